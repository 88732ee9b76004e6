package crypto;

/**
 * The change-PIN and activation screens' name for {@link CryptoUtils}.
 */
public final class OtpCrypto extends CryptoUtils {
    /**
     * No members of its own; only the inherited static helpers.
     */
    private OtpCrypto() {
    }
}
