/*
 * Returns a new BiometricHelper on each invoke; the shared INSTANCE serves wherever a Kotlin
 * Function0 is expected, such as a lazy value.
 */
package ui;

import biometric.BiometricHelper;
import kotlin.jvm.functions.Function0;

/**
 * Lazy biometric helper of the one-time-code screen.
 */
public final class BiometricHelperFactory implements Function0<BiometricHelper> {
    public static final BiometricHelperFactory INSTANCE = new BiometricHelperFactory();

    @Override
    public BiometricHelper invoke() {
        return new BiometricHelper();
    }
}
