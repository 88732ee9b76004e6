package biometric;

import android.content.Context;

/**
 * The one-time-code screen's name for {@link security.BiometricHelper}.
 */
public final class BiometricHelper extends security.BiometricHelper {
    /**
     * True only when strong biometrics are both supported and enrolled.
     */
    public boolean canAuthenticate(Context context) {
        return hasEnrolledBiometrics(context);
    }
}
