package device;

/**
 * The activation and change-PIN screens' name for {@link security.BiometricHelper}.
 */
public final class BiometricHelper extends security.BiometricHelper {
}
