/*
 * Checks PIN changes against the test server: the current change screen with its local and
 * server-side failures, the screen without network, the older ChangePINActivity, and migration of
 * an installation made by the old version, including its need for an enrolled biometric.
 * assertCode restarts the app and generates a code with a given PIN to see whether the server
 * takes it.
 */
package hr.galraria.mtoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

public class PinChangeTest extends AppTestBase {
    /**
     * Restarting first makes the check independent of whatever screen the test left open.
     */
    private void assertCode(String serial, String pin, boolean accepted) {
        start();
        click(R.id.home_generate_button);
        enterPin(pin);
        assertEquals(accepted, server.acceptsCode(serial, ((TextView) view(R.id.otp_code)).getText().toString().replace(" ", "")));
    }

    @Test
    public void changesPin() {
        String serial = activate("1234");
        go(R.id.ChangePINFragment);
        type(R.id.change_pin_old, "9999");
        type(R.id.change_pin_new, "5678");
        // A repeat that differs is caught on the phone, before any request, with the pins_differ
        // toast.
        type(R.id.change_pin_repeat, "567");
        click(R.id.change_pin_button);
        assertEquals(context.getString(R.string.pins_differ), toast());
        type(R.id.change_pin_repeat, "5678");
        click(R.id.change_pin_button);
        // With matching new PINs but the wrong old one, the server refuses, the screen stays open
        // and its loading indicator is hidden again.
        await(() -> context.getString(R.string.pin_change_failed).equals(toast()));
        assertEquals(R.id.ChangePINFragment, at());
        assertEquals(View.INVISIBLE, view(R.id.change_pin_loading).getVisibility());

        // Only the old PIN is retyped; the new and repeat fields still hold 5678.
        type(R.id.change_pin_old, "1234");
        click(R.id.change_pin_button);
        await(() -> context.getString(R.string.pin_change_success).equals(toast()));
        assertEquals(R.id.HomeFragment, at());
        // After the change, only the new PIN yields accepted codes.
        assertCode(serial, "5678", true);
        assertCode(serial, "1234", false);
    }

    @Test
    public void noNetworkDisablesAndCancelGoesBack() {
        // A null active network is how the shadow reports no connection.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        go(R.id.ChangePINFragment);
        assertFalse(view(R.id.change_pin_button).isEnabled());
        assertEquals(context.getString(0x7f1200e7), toast());
        click(R.id.change_pin_cancel);
        assertEquals(R.id.HomeFragment, at());
    }

    @Test
    public void oldScreenChangesPin() {
        activateOld("1234");
        ChangePINActivity old = Robolectric.buildActivity(ChangePINActivity.class).setup().get();
        old.<EditText>findViewById(R.id.old_pin_id).setText("1234");
        old.<EditText>findViewById(R.id.pin1_id).setText("4444");
        old.<EditText>findViewById(R.id.pin2_id).setText("4445");
        old.findViewById(R.id.btnChangePIN).performClick();
        assertEquals("Novi PINovi nisu isti", toast());
        old.<EditText>findViewById(R.id.pin2_id).setText("4444");
        shadowOf(old).setCurrentFocus(old.findViewById(R.id.pin2_id));
        old.findViewById(R.id.btnChangePIN).performClick();
        // The old activity finishes itself after a successful change, so the test waits for that.
        await(old::isFinishing);
        assertEquals("PIN je uspješno promijenjen!", toast());
        // The server keeps the counter of the code that authorised the change, and a fresh token's
        // first code has counter 1.
        assertEquals(1, server.lastCounter(TokenUtils.readFile(context, "CFG2")));
    }

    private void migrate(String oldPin, String newPin) {
        type(R.id.migration_old_pin, oldPin);
        type(R.id.migration_new_pin, newPin);
        type(R.id.migration_repeat_pin, newPin);
        click(R.id.migration_button);
    }

    @Test
    public void migratesOldInstallation() {
        start();
        go(R.id.MigrationFragment);
        // With no old installation, the button does nothing visible: there is no progress and no
        // toast.
        migrate("1234", "8642");
        assertEquals(View.INVISIBLE, view(R.id.migration_progress).getVisibility());
        assertNull(toast());

        activateOld("1234");
        // the old version's code screen used counter 1
        TokenUtils.computeOtpForPin(context, "1234");
        // A wrong old PIN makes the server refuse, so migration fails.
        migrate("1111", "8642");
        await(() -> context.getString(R.string.migration_failed).equals(toast()));

        start();
        go(R.id.MigrationWelcomeFragment);
        click(R.id.migration_welcome_start);
        assertEquals(R.id.MigrationFragment, at());
        // The right old PIN migrates: the app lands on HomeFragment, copies the serial from file
        // CFG2 into MTOKEN_CFG_2, and codes then use the new PIN.
        migrate("1234", "8642");
        await(() -> at() == R.id.HomeFragment);
        String serial = TokenUtils.readFile(context, "CFG2");
        assertEquals(serial, store().preferences.getString("MTOKEN_CFG_2", null));
        assertEquals(3, store().preferences.getInt("MTOKEN_CFG_3", 0));
        assertCode(serial, "8642", true);
    }

    @Test
    public void migrationNeedsEnrolledBiometric() {
        ShadowBiometricManager sensor = Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
        // With this authenticator type migration is blocked: the button is disabled, a toast
        // explains why, and the biometric switch is not shown.
        sensor.setAuthenticatorType(11);
        start();
        go(R.id.MigrationFragment);
        assertFalse(view(R.id.migration_button).isEnabled());
        assertEquals(context.getString(R.string.migration_not_enrolled), toast());
        assertTrue(view(R.id.migration_biometric_switch).getVisibility() != View.VISIBLE);
    }
}
