/*
 * Covers the code dialog (OTPDialog) and the screens around it: home buttons, the start-up checks
 * that turn biometrics off, codes checked against the test server and their expiry, cancelling and
 * pausing, stored themes and the About screen. One further test drives class f directly. Tests
 * reach screens through clicks or through go(), and read results from views, toasts, stored
 * preferences and the server.
 */
package hr.galraria.mtoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import com.google.android.material.internal.f;
import com.google.android.material.resources.TextAppearance;
import devicekeystore.AndroidKeyStoreStub;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import security.CipherHelper;

public class CodeScreenTest extends AppTestBase {
    private String code() {
        return ((TextView) view(R.id.otp_code)).getText().toString();
    }

    @Test
    public void homeButtonsAndStaleBiometrics() throws Exception {
        start();
        // Logging out sends the app back to activation data entry.
        click(R.id.home_logout);
        assertEquals(R.id.ActivationDataFragment, at());
        start();
        click(R.id.home_generate_button);
        assertEquals(R.id.OTPDialog, at());

        // no secure lock screen any more
        store().setBiometricEnabled(true);
        store().saveEncryptedPin(new byte[16], new byte[16]);
        // With the flag and an encrypted PIN stored but the lock screen not secure, start() turns
        // biometrics off and removes MTOKEN_CFG_6.
        start();
        assertFalse(store().isBiometricEnabled());
        assertNull(store().preferences.getString("MTOKEN_CFG_6", null));

        // a new fingerprint invalidated the key
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // The key is made before the enrolment so that enrolNewBiometric marks it; a key created
        // afterwards would stay valid.
        CipherHelper.generateKey();
        AndroidKeyStoreStub.enrolNewBiometric();
        store().setBiometricEnabled(true);
        // On start the app meets the invalidated key: it turns biometrics off, shows
        // key_invalidated and deletes the MTOKEN_CFG_9 alias.
        start();
        assertFalse(store().isBiometricEnabled());
        assertEquals(context.getString(R.string.key_invalidated), toast());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before containsAlias, which otherwise throws
        // KeyStoreException, and the AndroidKeyStore provider takes only a null stream.
        keyStore.load(null);
        assertFalse(keyStore.containsAlias("MTOKEN_CFG_9"));
    }

    @Test
    public void showsCodesTheServerAccepts() {
        String serial = activate("2468");
        click(R.id.home_generate_button);
        enterPin("2468");
        // The code shows as two groups of four digits, e.g. 1234 5678; removing the space gives
        // the eight digits the server compares.
        assertTrue(code().matches("\\d{4} \\d{4}"));
        assertTrue(server.acceptsCode(serial, code().replace(" ", "")));
        assertEquals(serial, ((TextView) view(R.id.otp_identifier)).getText().toString());
        assertEquals(2, store().preferences.getInt("MTOKEN_CFG_3", 0));

        // Moving the shadow clock on by 61 seconds lets the app's timed work run on idle, after
        // which the dialog shows "-" instead of a code.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        idle();
        assertEquals("-", code());

        // a wrong PIN gives a code the server refuses
        controller.pause().resume();
        idle();
        go(R.id.OTPDialog);
        // A wrong PIN is not refused on the phone: it still yields a code, which the server
        // rejects because its key is built from the PIN hash given at activation.
        enterPin("1111");
        assertFalse(server.acceptsCode(serial, code().replace(" ", "")));
    }

    @Test
    public void cancelPauseAndButtons() {
        start();
        click(R.id.home_generate_button);
        // The negative button of the newest dialog cancels PIN entry and leads to
        // SettingsFragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(R.id.SettingsFragment, at());

        click(R.id.settings_back);
        assertEquals(R.id.OTPDialog, at());
        enterPin("1234");
        TextView shown = view(R.id.otp_code);
        assertFalse("-".equals(shown.getText().toString()));
        // Pausing while a code shows clears it to "-" and leaves the dialog for SettingsFragment.
        controller.pause();
        idle();
        assertEquals("-", shown.getText().toString());
        assertEquals(R.id.SettingsFragment, at());

        controller.resume();
        go(R.id.OTPDialog);
        click(R.id.otp_change_pin);
        assertEquals(R.id.ChangePINFragment, at());
        go(R.id.OTPDialog);
        click(R.id.otp_settings);
        assertEquals(R.id.SettingsFragment, at());
    }

    @Test
    public void settingsThemesAndRoutes() {
        start();
        go(R.id.SettingsFragment);
        // Before any choice is made, the theme image shows the system option.
        assertEquals(R.drawable.theme_system_chosen, shadowOf(((ImageView) view(R.id.settings_theme_image)).getDrawable()).getCreatedFromResId());
        click(R.id.settings_theme_dark);
        assertEquals("MTOKEN_THEME_DARK", store().preferences.getString("MTOKEN_CFG_8", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // a fresh process follows the system until the start applies the stored theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The resources now report day mode, so a night configuration after start() can only come
        // from the dark theme stored in MTOKEN_CFG_8.
        RuntimeEnvironment.setQualifiers("notnight");
        start();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        go(R.id.SettingsFragment);
        assertEquals(R.drawable.theme_dark_chosen, shadowOf(((ImageView) view(R.id.settings_theme_image)).getDrawable()).getCreatedFromResId());
        click(R.id.settings_theme_light);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("MTOKEN_THEME_LIGHT", store().preferences.getString("MTOKEN_CFG_8", null));

        start();
        go(R.id.SettingsFragment);
        click(R.id.settings_change_pin);
        assertEquals(R.id.ChangePINFragment, at());
        go(R.id.SettingsFragment);
        click(R.id.settings_device_auth);
        assertEquals(R.id.BiometricSettingsFragment, at());
        // The default night mode is static and outlives this test, so it is reset to keep other
        // tests on the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void about() {
        start();
        go(R.id.AboutFragment);
        assertTrue(((TextView) view(R.id.about_copyright)).getText().toString().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // The check is on exact text, so any change to the version shown on this screen breaks it.
        assertEquals("Version 2.1/32", ((TextView) view(R.id.about_version)).getText().toString());
        click(R.id.about_back);
        assertEquals(R.id.HomeFragment, at());
    }

    @Test
    public void measuresTextWidthUntilDirty() {
        // An array lets the anonymous listener below change a count that the assertions then read.
        int[] told = {0};
        f measurer = new f(new f.b_2() {
            public void a() {
                told[0]++;
            }

            public int[] getState() {
                return new int[0];
            }

            public boolean onStateChange(int[] state) {
                return false;
            }
        });
        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_AppCompat_Body1);
        measurer.a(appearance, context);
        measurer.a(appearance, context);
        assertEquals(1, told[0]);
        float width = measurer.a("1234");
        assertTrue(width > 0);
        assertEquals(width, measurer.a("1234 5678"), 0);
        measurer.a(true);
        assertTrue(measurer.a("1234 5678") > width);
    }
}
