// Stand-in for the phone's "AndroidKeyStore" JCA provider (Robolectric has none): in-memory AES keys and their AES/CBC/PKCS7Padding cipher.
package devicekeystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import java.io.*;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.*;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStub extends Provider {
    private static final Map<String, StubKey> KEYS = new ConcurrentHashMap<>();
    private static final Set<StubKey> INVALIDATED = ConcurrentHashMap.newKeySet();

    public AndroidKeyStoreStub() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the AndroidKeyStore provider");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", AesCbc.class.getName());
    }

    /** A fresh phone: this provider first, no keys. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.insertProviderAt(new AndroidKeyStoreStub(), 1);
        KEYS.clear();
        INVALIDATED.clear();
    }

    /** The user enrols a new fingerprint: keys made with setInvalidatedByBiometricEnrollment(true) die for good. */
    public static void enrolNewBiometric() {
        KEYS.values().stream().filter(StubKey::invalidatedByEnrollment).forEach(INVALIDATED::add);
    }

    /** Opaque, as on a phone: no encoding, so other providers refuse it. */
    private record StubKey(byte[] bytes, boolean invalidatedByEnrollment) implements SecretKey {
        public String getAlgorithm() { return "AES"; }
        public String getFormat() { return null; }
        public byte[] getEncoded() { return null; }
    }

    public static final class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * On a phone, AndroidKeyStore returns an entry's creation date; this stub throws instead.
         */
        public Date engineGetCreationDate(String alias) { throw new UnsupportedOperationException(); }
        /**
         * On a phone, AndroidKeyStore can import a key through setKeyEntry; this stub refuses
         * every import.
         */
        public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(new ArrayList<>(KEYS.keySet())); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] pw) { throw new UnsupportedOperationException(); }
        public void engineLoad(InputStream stream, char[] pw) { if (stream != null) throw new IllegalArgumentException("no stream"); }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        // runtime exceptions let KeyGenerator.getInstance("AES") without a provider fall through to the JVM's generator
        protected void engineInit(SecureRandom r) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        protected void engineInit(int keySize, SecureRandom r) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
            spec = (KeyGenParameterSpec) params;
        }
        protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("not initialized");
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            new SecureRandom().nextBytes(bytes);
            // Only the spec's alias, key size and enrolment flag are kept. Purposes, block modes
            // and user-authentication requirements are ignored, so unlike on a phone, a key here
            // works without any completed biometric prompt.
            StubKey key = new StubKey(bytes, spec.isInvalidatedByBiometricEnrollment());
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    /** Takes only this stub's keys; the JVM's AES/CBC/PKCS5Padding (the same padding for 16-byte blocks) does the work. */
    public static final class AesCbc extends CipherSpi {
        private final Cipher aes;
        public AesCbc() throws GeneralSecurityException { aes = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE"); }

        private static SecretKeySpec unwrap(Key key) throws InvalidKeyException {
            if (!(key instanceof StubKey)) throw new InvalidKeyException("not an AndroidKeyStore key");
            if (INVALIDATED.contains(key)) throw new KeyPermanentlyInvalidatedException();
            return new SecretKeySpec(((StubKey) key).bytes, "AES");
        }

        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"CBC".equalsIgnoreCase(mode)) throw new NoSuchAlgorithmException(mode);
        }
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"PKCS7Padding".equalsIgnoreCase(padding)) throw new NoSuchPaddingException(padding);
        }
        protected int engineGetBlockSize() { return 16; }
        protected int engineGetOutputSize(int inputLen) { return aes.getOutputSize(inputLen); }
        protected byte[] engineGetIV() { return aes.getIV(); }
        protected AlgorithmParameters engineGetParameters() { return aes.getParameters(); }
        protected void engineInit(int mode, Key key, SecureRandom r) throws InvalidKeyException { aes.init(mode, unwrap(key), r); }
        protected void engineInit(int mode, Key key, AlgorithmParameterSpec ps, SecureRandom r)
                throws InvalidKeyException, InvalidAlgorithmParameterException { aes.init(mode, unwrap(key), ps, r); }
        protected void engineInit(int mode, Key key, AlgorithmParameters ps, SecureRandom r)
                throws InvalidKeyException, InvalidAlgorithmParameterException { aes.init(mode, unwrap(key), ps, r); }
        protected byte[] engineUpdate(byte[] in, int off, int len) { return aes.update(in, off, len); }
        protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) throws ShortBufferException {
            return aes.update(in, off, len, out, outOff);
        }
        // Cipher.doFinal() without input passes null
        protected byte[] engineDoFinal(byte[] in, int off, int len) throws IllegalBlockSizeException, BadPaddingException {
            return in == null ? aes.doFinal() : aes.doFinal(in, off, len);
        }
        protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return in == null ? aes.doFinal(out, outOff) : aes.doFinal(in, off, len, out, outOff);
        }
    }
}
