/*
 * Shows the start screen and, before wiring its buttons, checks whether a stored
 * device-authentication setting can still be honoured. If the lock screen is no longer secure, the
 * setting and the encrypted PIN are cleared. If a test initialisation of a cipher with the
 * keystore key reports the key as invalidated, the key is also deleted and the user is told. The
 * generate and logout buttons then navigate to their destinations through the navigation graph.
 */
package hr.galraria.mtoken

import settings.AppSettings

import security.CipherHelper

import ui.SettingsProvider

import android.app.KeyguardManager
import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast

import androidx.biometric.BiometricManager
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.android.material.button.MaterialButton

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class HomeFragment : Fragment() {

    /**
     * The provider is called on the first read of settings, and the lazy delegate keeps that
     * instance afterwards.
     */
    val settingsLazy = lazy(SettingsProvider(4, this)) as Lazy<AppSettings>

    val settings: AppSettings by settingsLazy

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {

        return inflater.inflate(R.layout.home_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // A secure lock screen is a condition for the feature, so losing it turns the setting off
        // and drops the encrypted PIN.
        if (settings.isBiometricEnabled() &&
                        !(requireContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
        ) {
            settings.setBiometricEnabled(false)
            settings.clearEncryptedPin()
        }
        // The key test runs only while settings still reports the feature on and canAuthenticate
        // returns 0.
        if (settings.isBiometricEnabled() && BiometricManager.from(requireContext()).canAuthenticate() == 0) {
            // Setting up the cipher reveals a key invalidated by a change of the enrolled biometrics
            try {
                val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                // If no key exists under the alias, a newly generated one is used for the init.
                // Only KeyPermanentlyInvalidatedException is caught, so a failure elsewhere, for
                // example in loadIv, propagates out of onViewCreated.
                cipher.init(
                        2,
                        keyStore.getKey("MTOKEN_CFG_9", null) as SecretKey? ?: CipherHelper.generateKey(),
                        IvParameterSpec(settings.loadIv())
                )
            } catch (invalidated: KeyPermanentlyInvalidatedException) {
                // Key, setting and encrypted PIN are cleared together so that none of them is left
                // without the others.
                CipherHelper.deleteKey()
                settings.setBiometricEnabled(false)
                settings.clearEncryptedPin()
                Toast.makeText(context, resources.getString(R.string.key_invalidated), Toast.LENGTH_SHORT)
                        .show()
            }
        }
        val logout = view.findViewById<ImageButton>(R.id.home_logout)

        view.findViewById<MaterialButton>(R.id.home_generate_button)
                .setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_HomeFragment_to_ActivationCodeFragment, null))

        logout.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_HomeFragment_to_LandingFragment, null))
    }
}
