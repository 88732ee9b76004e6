// Stand-in for the phone's fingerprint sensor under Robolectric (a shadow of the framework's
// BiometricPrompt, for tests' @Config(shadows)): it keeps the authentication the app asks for;
// touch() plays the user's finger and hands the prompt's crypto object back, as a phone does
// (Robolectric's own shadow hands back none), cancel() plays the user's cancel.
package devicebiometric;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BiometricPrompt.class)
public class FingerprintStub {
    private static BiometricPrompt.CryptoObject crypto;
    private static Executor executor;
    private static BiometricPrompt.AuthenticationCallback callback;

    /**
     * Shows no prompt and ignores the cancellation signal, unlike BiometricPrompt.
     */
    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
            BiometricPrompt.AuthenticationCallback callback) {
        FingerprintStub.crypto = crypto;
        FingerprintStub.executor = executor;
        FingerprintStub.callback = callback;
    }

    public static void touch() {
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        BiometricPrompt.AuthenticationCallback session = callback;
        executor.execute(() -> session.onAuthenticationSucceeded(result));
    }

    public static void cancel() {
        BiometricPrompt.AuthenticationCallback session = callback;
        executor.execute(() -> session.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled"));
    }
}
