/*
 * Each method forwards to a ConfigStore method of another name, so both names read and write the
 * same preference keys.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import config.ConfigStore;

/**
 * The token's settings as the activation and change-PIN screens name them.
 */
public final class TokenStore extends ConfigStore {
    /**
     * Same SharedPreferences object as preferences, assigned after the superclass constructor has
     * set it.
     */
    public final SharedPreferences prefs = preferences;

    public TokenStore(Context context) {
        super(context);
    }

    public String getDeviceKey() {
        return getApplicationId();
    }

    public String getAppKey() {
        return getAndroidId();
    }

    public void setBiometricsEnabled(boolean enabled) {
        setBiometricEnabled(enabled);
    }

    public void setCounter(int counter) {
        setOtpCounter(counter);
    }
}
