package ui;

import androidx.fragment.app.Fragment;

import hr.galraria.mtoken.BiometricSettingsFragment;
import kotlin.jvm.functions.Function0;
import security.CipherHelper;
import settings.AppSettings;

/**
 * Lazy dependencies of the device-authentication screen: 1 cipher helper, 4 settings.
 */
public final class BiometricSettingsProvider implements Function0<Object> {
    private final Fragment fragment;
    private final int index;

    public BiometricSettingsProvider(Fragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 1:
                return new CipherHelper(((BiometricSettingsFragment) fragment).getSettings());
            case 4:
                return new AppSettings(fragment.requireContext());
            default:
                throw new IllegalArgumentException("No dependency at index " + index);
        }
    }
}
