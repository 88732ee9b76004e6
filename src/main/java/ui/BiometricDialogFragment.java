/*
 * Shows the system biometric prompt as soon as the fragment is created, bound to a decrypt-mode
 * cipher from CipherHelper over a new ConfigStore. A successful prompt decrypts the Base64 PIN
 * hash from the arguments and hands it to the parent OTPFragment. Failing to build the cipher,
 * failing to decrypt, or an error from the prompt all go through cancel, which reports to the
 * parent as a CancelListener. The parent fragment must therefore be both an OTPFragment and a
 * CancelListener.
 */
package ui;

import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import config.ConfigStore;
import hr.galraria.mtoken.OTPFragment;
import security.CipherHelper;

/**
 * Asks for the biometric instead of the PIN: the prompt's cipher decrypts the stored PIN hash
 * (argument "param1") and the code screen shows its code; on error or cancel the screen is told
 * ({@link CancelListener}).
 */
public final class BiometricDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the system's biometric prompt is the dialog
        setShowsDialog(false);
        try {
            // The cipher is built before any prompt exists; if the key cannot be loaded, the outer
            // catch cancels without showing a prompt.
            Cipher cipher = new CipherHelper(new ConfigStore(requireContext())).getCipher(Cipher.DECRYPT_MODE);
            new BiometricPrompt(this, ContextCompat.getMainExecutor(requireContext()), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    // The argument is decoded with NO_WRAP, so it must be Base64 without line
                    // breaks.
                    byte[] encryptedPin = Base64.decode(requireArguments().getString("param1"), Base64.NO_WRAP);
                    try {
                        String pinHash = new String(result.getCryptoObject().getCipher().doFinal(encryptedPin), StandardCharsets.UTF_8);
                        // The dialog is dismissed before the code is shown.
                        dismiss();
                        ((OTPFragment) requireParentFragment()).showOtp(pinHash, true);
                    } catch (GeneralSecurityException e) {
                        // A wrong key or altered ciphertext ends here and is handled like a
                        // cancel.
                        cancel();
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    // Covers both the prompt's cancel button and system errors; the error code is
                    // not looked at.
                    cancel();
                }
            }).authenticate(BiometricAuthCallback.promptInfo(requireContext()), new BiometricPrompt.CryptoObject(cipher));
        } catch (GeneralSecurityException e) {
            cancel();
        }
    }

    private void cancel() {
        CancelListener listener = (CancelListener) requireParentFragment();
        // The parent is read first; dismissAllowingStateLoss lets this run even after the state
        // was saved.
        dismissAllowingStateLoss();
        listener.onCancel();
    }
}
