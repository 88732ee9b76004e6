package settings;

import android.content.Context;

import config.ConfigStore;

/**
 * The token's settings as the Home, device-authentication and migration screens name them.
 */
public final class AppSettings extends ConfigStore {
    public AppSettings(Context context) {
        super(context);
    }

    /**
     * Same value as getApplicationId; loadStoredSecret likewise returns getAndroidId.
     */
    public String loadStoredId() {
        return getApplicationId();
    }

    public String loadStoredSecret() {
        return getAndroidId();
    }
}
