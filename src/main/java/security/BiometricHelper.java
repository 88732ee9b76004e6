package security;

import android.content.Context;

import androidx.biometric.BiometricManager;

/**
 * What the device's biometric sensor can do, for the strong biometrics that unlock the key.
 */
public class BiometricHelper {
    public boolean hasBiometricHardware(Context context) {
        int status = status(context);
        // Every status but no hardware or hardware unavailable counts. A sensor with nothing
        // enrolled still returns true.
        return status != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                && status != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    }

    public boolean hasEnrolledBiometrics(Context context) {
        return status(context) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private static int status(Context context) {
        // Only the strong class is checked, as the keystore key is bound to biometric
        // authentication.
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }
}
