package ui;

import android.content.Context;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import config.ConfigStore;
import hr.galraria.mtoken.BiometricSettingsFragment;
import hr.galraria.mtoken.R;
import security.CipherHelper;

/**
 * On the user's biometric, encrypts the PIN hash with the prompt's cipher and stores it with its IV,
 * and turns biometrics on. Index 0: the device-authentication screen (owner), which then offers to
 * disable; index 1: after an activation, migration or PIN change (owner: the store), where a cancelled prompt
 * leaves biometrics off.
 */
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    private final int index;
    private final Object owner;
    private final String pinHash;
    /**
     * Runs once the prompt has ended, whether it succeeded or failed; it does nothing unless enrol
     * sets it.
     */
    private Runnable ended = () -> { };

    public BiometricAuthCallback(int index, Object owner, String pinHash) {
        this.index = index;
        this.owner = owner;
        this.pinHash = pinHash;
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        // Index 0 reaches the store through the settings screen; any other index takes the owner
        // itself as the store.
        ConfigStore store = index == 0 ? ((BiometricSettingsFragment) owner).getSettings() : (ConfigStore) owner;
        Cipher cipher = result.getCryptoObject().getCipher();
        try {
            // The IV is stored beside the encrypted hash because decrypting it later needs the
            // same IV.
            store.saveEncryptedPin(cipher.doFinal(pinHash.getBytes(StandardCharsets.UTF_8)), cipher.getIV());
        } catch (GeneralSecurityException e) {
            // A failed encryption takes the error path, so with index 1 biometrics end up off and
            // ended still runs.
            onAuthenticationError(BiometricPrompt.ERROR_VENDOR, e.toString());
            return;
        }
        // Turned on only after the encrypted hash has been saved.
        store.setBiometricEnabled(true);
        ended.run();
        // Only the device-authentication screen has texts to update.
        if (index == 0) {
            showEnabled((BiometricSettingsFragment) owner, true);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        // Index 0 leaves the setting as it was; the other owners end with biometrics off.
        if (index != 0) {
            ((ConfigStore) owner).setBiometricEnabled(false);
        }
        ended.run();
    }

    /** The device-authentication screen's texts for biometrics on or off. */
    public static void showEnabled(BiometricSettingsFragment screen, boolean enabled) {
        screen.getBinding().summaryText.setText(enabled ? R.string.disable_biometric_summary : R.string.enable_biometric_summary);
        ((Button) screen.getBinding().toggleButton).setText(enabled ? R.string.disable_device_authentication : R.string.enable_device_authentication);
    }

    /** The prompt for a strong biometric, with a cancel button. */
    public static BiometricPrompt.PromptInfo promptInfo(Context context) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.biometric_promt_title))
                .setSubtitle(context.getString(R.string.biometric_promt_description))
                .setNegativeButtonText(context.getString(R.string.cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
    }

    /** Asks for the biometric that stores the new PIN's hash under a new key; ended runs when the prompt has ended. */
    public static void enrol(FragmentActivity activity, ConfigStore store, String pinHash, Runnable ended) {
        // With index 1 the store is the owner, so any error turns biometrics off.
        BiometricAuthCallback callback = new BiometricAuthCallback(1, store, pinHash);
        // Set before anything can fail, so an error before the prompt still runs ended.
        callback.ended = ended;
        try {
            // Runs before the cipher is made, so the new hash is encrypted under a new key.
            CipherHelper.deleteKey();
            Cipher cipher = new CipherHelper(store).getCipher(Cipher.ENCRYPT_MODE);
            new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
                    .authenticate(promptInfo(activity), new BiometricPrompt.CryptoObject(cipher));
        } catch (GeneralSecurityException e) {
            // No prompt was shown; the error path turns biometrics off and runs ended.
            callback.onAuthenticationError(BiometricPrompt.ERROR_VENDOR, e.toString());
        }
    }
}
