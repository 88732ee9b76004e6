/*
 * Supplies the two primitives the token code builds on: a text digest, used for PIN and identifier
 * hashes and for key derivation, and the counter-based one-time code.
 */
package crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The token's hash (SHA-256, lowercase hex) and one-time code (HOTP, RFC 4226, 8 digits).
 */
public class CryptoUtils {
    protected CryptoUtils() {
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String generateOtp(byte[] key, int counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low four bits of the last byte pick where four bytes are read; a 20-byte SHA-1
            // MAC gives an offset of at most 15, so offset + 3 stays in range.
            int offset = h[h.length - 1] & 0x0f;
            // Masking the first byte with 0x7f drops the sign bit, so the value is non-negative
            // before the modulo.
            int binary = ((h[offset] & 0x7f) << 24) | ((h[offset + 1] & 0xff) << 16)
                    | ((h[offset + 2] & 0xff) << 8) | (h[offset + 3] & 0xff);
            return String.format("%08d", binary % 100000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
