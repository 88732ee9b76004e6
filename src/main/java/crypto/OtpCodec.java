package crypto;

/**
 * The one-time-code screen's name for {@link CryptoUtils}.
 */
public final class OtpCodec extends CryptoUtils {
    private OtpCodec() {
    }

    /**
     * Same code as CryptoUtils.generateOtp: 8 digits for the given key and counter.
     */
    public static String generate(byte[] key, int counter) {
        return generateOtp(key, counter);
    }
}
