package ui;

import kotlin.jvm.functions.Function0;
import security.BiometricHelper;

/**
 * Lazy biometric helpers of the device-authentication and migration screens.
 */
public final class HelperProvider {
    /**
     * Each supplier makes a new helper on every call.
     */
    public static final Function0<BiometricHelper> forBiometricSettings = BiometricHelper::new;
    public static final Function0<BiometricHelper> forMigration = BiometricHelper::new;

    private HelperProvider() {
    }
}
