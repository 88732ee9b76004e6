package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.UUID;

/**
 * The token's settings, one SharedPreferences file with one key per value. MTOKEN_CFG_1 biometrics
 * flag, _2 serial number, _3 next counter, _4 application id, _5 android id, _6 encrypted PIN hash,
 * _7 its IV, _8 theme.
 */
public class ConfigStore {
    public final SharedPreferences preferences;

    public ConfigStore(Context context) {
        // MODE_PRIVATE keeps the file to this app. Every subclass shares this one file and its
        // keys.
        this.preferences = context.getSharedPreferences("MTOKEN", Context.MODE_PRIVATE);
    }

    public boolean isBiometricEnabled() {
        return preferences.getBoolean("MTOKEN_CFG_1", false);
    }

    public void setBiometricEnabled(boolean enabled) {
        // apply() writes in the background, but the in-memory value changes at once, so a read
        // right after sees it.
        preferences.edit().putBoolean("MTOKEN_CFG_1", enabled).apply();
    }

    public void saveEncryptedPin(byte[] encryptedPin, byte[] iv) {
        // The PIN hash and IV go in one edit, so they are stored together. NO_WRAP keeps each on
        // one line; decode must use the same flag.
        preferences.edit()
                .putString("MTOKEN_CFG_6", Base64.encodeToString(encryptedPin, Base64.NO_WRAP))
                .putString("MTOKEN_CFG_7", Base64.encodeToString(iv, Base64.NO_WRAP))
                .apply();
    }

    public void clearEncryptedPin() {
        preferences.edit().remove("MTOKEN_CFG_6").remove("MTOKEN_CFG_7").apply();
    }

    /**
     * The IV of the encrypted PIN; sixteen zero bytes while none is stored, so a decrypt cipher can
     * still be set up to probe the key.
     */
    public byte[] loadIv() {
        String iv = preferences.getString("MTOKEN_CFG_7", null);
        // Sixteen bytes is the AES block size that the CBC IV must have.
        return iv == null ? new byte[16] : Base64.decode(iv, Base64.NO_WRAP);
    }

    public void saveToken(String serialNumber, int counter) {
        // Serial and counter are written in one edit, so a saved token always comes with its
        // counter.
        preferences.edit().putString("MTOKEN_CFG_2", serialNumber).putInt("MTOKEN_CFG_3", counter).apply();
    }

    public void setOtpCounter(int counter) {
        preferences.edit().putInt("MTOKEN_CFG_3", counter).apply();
    }

    public String getApplicationId() {
        return storedId("MTOKEN_CFG_4");
    }

    public String getAndroidId() {
        return storedId("MTOKEN_CFG_5");
    }

    /** A random identifier, made once and kept. */
    private String storedId(String key) {
        String id = preferences.getString(key, null);
        // The first call makes and stores the id; later calls return the same one until the
        // preferences are cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
