/*
 * Drives the biometric settings screen and the fingerprint path for codes, with FingerprintStub
 * standing in for BiometricPrompt so a test plays the finger by calling touch(). Before each test
 * the lock screen is reported secure, since the app keeps biometrics only on a secure device. The
 * tests enable and disable twice around a new fingerprint enrolment, cover a sensor with nothing
 * enrolled and an insecure lock screen, and follow activation and a PIN change into biometric code
 * generation.
 */
package hr.galraria.mtoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import devicebiometric.FingerprintStub;
import devicekeystore.AndroidKeyStoreStub;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/**
 * Without this shadow no prompt callback is recorded, so touch() and cancel() would have nothing
 * to call.
 */
@Config(shadows = FingerprintStub.class)
public class BiometricTest extends AppTestBase {
    @Before
    public void secureLockScreen() {
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    private static void touch() {
        // Success goes through the executor the app passed to authenticate, and idle() follows so
        // any work it queued has run before the next assertion.
        FingerprintStub.touch();
        idle();
    }

    private String toggleText() {
        return ((Button) view(R.id.biometric_toggle)).getText().toString();
    }

    @Test
    public void enablesAndDisables() {
        start();
        go(R.id.BiometricSettingsFragment);
        assertEquals(context.getString(R.string.enable_device_authentication), toggleText());
        // The second round shows that enabling works again after disabling, and after the first
        // round's key was invalidated.
        for (int round = 0; round < 2; round++) {
            click(R.id.biometric_toggle);
            // Enabling asks for the PIN first and then a finger; only after the touch is the flag
            // set and MTOKEN_CFG_6 stored.
            enterPin("1234");
            touch();
            assertTrue(store().isBiometricEnabled());
            assertNotNull(store().preferences.getString("MTOKEN_CFG_6", null));
            assertEquals(context.getString(R.string.disable_device_authentication), toggleText());
            // Disabling takes a single click, with no PIN or finger.
            click(R.id.biometric_toggle);
            assertFalse(store().isBiometricEnabled());
            assertNull(store().preferences.getString("MTOKEN_CFG_6", null));
            assertEquals(context.getString(R.string.enable_device_authentication), toggleText());
            // a new fingerprint invalidates the key: the next enabling makes a new one
            AndroidKeyStoreStub.enrolNewBiometric();
        }
    }

    @Test
    public void unavailableOrNotEnrolled() {
        ShadowBiometricManager sensor = Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
        sensor.setAuthenticatorType(11);
        start();
        go(R.id.BiometricSettingsFragment);
        assertFalse(view(R.id.biometric_toggle).isEnabled());
        assertEquals(context.getString(R.string.not_enrolled), toast());

        // With an insecure lock screen and the flag still stored, opening the screen hides the
        // toggle, shows biometric_unavailable and clears the flag.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        store().setBiometricEnabled(true);
        go(R.id.BiometricSettingsFragment);
        assertEquals(View.GONE, view(R.id.biometric_toggle).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.biometric_unavailable).getVisibility());
        assertFalse(store().isBiometricEnabled());
    }

    @Test
    public void activationEnrolsAndCodeComesByBiometric() {
        // With a secure lock screen, activation ends in a biometric prompt, and the touch
        // completes enrolment.
        String serial = activate("1234");
        touch();
        assertTrue(store().isBiometricEnabled());

        click(R.id.home_generate_button);
        touch();
        String code = ((TextView) view(R.id.otp_code)).getText().toString();
        assertTrue(server.acceptsCode(serial, code.replace(" ", "")));

        go(R.id.OTPDialog);
        // Cancelling the prompt leaves the code dialog for SettingsFragment.
        FingerprintStub.cancel();
        idle();
        assertEquals(R.id.SettingsFragment, at());
    }

    @Test
    public void pinChangeFromCodeScreenEnrolsNewPin() {
        String serial = activate("7391");
        touch();
        click(R.id.home_generate_button);
        touch();
        // After the PIN change succeeds, one touch enrols the new PIN and returns to the code
        // dialog, whose prompt takes the second touch; that code must match the new PIN.
        click(R.id.otp_change_pin);
        type(R.id.change_pin_old, "7391");
        type(R.id.change_pin_new, "5086");
        type(R.id.change_pin_repeat, "5086");
        click(R.id.change_pin_button);
        // The change goes to the server, so the test waits for the success toast instead of
        // asserting at once.
        await(() -> context.getString(R.string.pin_change_success).equals(toast()));
        touch();
        assertEquals(R.id.OTPDialog, at());
        touch();
        assertTrue(server.acceptsCode(serial, ((TextView) view(R.id.otp_code)).getText().toString().replace(" ", "")));
    }
}
