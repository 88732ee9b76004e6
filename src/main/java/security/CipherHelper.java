package security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import config.ConfigStore;

/**
 * Ciphers with the biometric-bound AndroidKeyStore key that wraps the PIN hash.
 */
public final class CipherHelper {
    private static final String KEY_ALIAS = "MTOKEN_CFG_9";
    private final ConfigStore store;

    public CipherHelper(ConfigStore store) {
        this.store = store;
    }

    /**
     * An AES/CBC/PKCS7Padding cipher in the given mode; the key is made when missing, and decrypting
     * uses the stored IV.
     */
    public Cipher getCipher(int mode) throws GeneralSecurityException {
        // An AndroidKeyStore key takes no password; the key material never leaves the keystore.
        SecretKey key = (SecretKey) keyStore().getKey(KEY_ALIAS, null);
        if (key == null) {
            // A missing key is made here, so the first encrypt needs no setup. A fresh key cannot
            // decrypt data sealed by an earlier one.
            key = generateKey();
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        if (mode == Cipher.DECRYPT_MODE) {
            // Decryption needs the IV that encryption produced, so saveEncryptedPin must have
            // stored it first.
            cipher.init(mode, key, new IvParameterSpec(store.loadIv()));
        } else {
            // The provider picks a random IV here. The caller reads it from cipher.getIV() to
            // store it.
            cipher.init(mode, key);
        }
        return cipher;
    }

    public static void deleteKey() throws GeneralSecurityException {
        // After this, any PIN hash sealed with the key can no longer be decrypted.
        keyStore().deleteEntry(KEY_ALIAS);
    }

    /** A new key that needs the user's biometric for each use and dies with a new enrolment. */
    public static SecretKey generateKey() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true)
                .build());
        return generator.generateKey();
    }

    private static KeyStore keyStore() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        try {
            // AndroidKeyStore takes no stream; load(null) just opens it.
            keyStore.load(null);
        } catch (IOException e) {
            throw new KeyStoreException(e);
        }
        return keyStore;
    }
}
