package device;

import android.app.KeyguardManager;
import android.content.Context;

import hr.galraria.mtoken.TokenUtils;

/**
 * What the device allows: biometrics need the hardware and a secure lock screen, a PIN change
 * needs the network.
 */
public final class DeviceSupport {
    public static boolean biometricsAvailable(Context context) {
        // Hardware alone is not enough. The key needs user authentication, and that requires a
        // secure lock screen.
        return new BiometricHelper().hasBiometricHardware(context)
                && ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
    }

    public static boolean pinChangeAllowed(Context context) {
        // Only connectivity is checked; the server may still be unreachable.
        return TokenUtils.isNetworkAvailable(context);
    }
}
