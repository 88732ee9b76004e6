/*
 * Builds one dependency per invoke, chosen by the index given at construction: 1 a CipherHelper
 * over the BiometricSettingsFragment's settings, 4 an AppSettings for the fragment's context.
 * Subclasses answer their own indexes and fall back to this switch.
 */
package ui;

import androidx.fragment.app.Fragment;

import hr.galraria.mtoken.BiometricSettingsFragment;
import kotlin.jvm.functions.Function0;
import security.CipherHelper;
import settings.AppSettings;

/**
 * Lazy dependencies of the device-authentication screen: 1 cipher helper, 4 settings (index 4 is
 * the settings on every screen).
 */
public class BiometricSettingsProvider implements Function0<Object> {
    protected final Fragment fragment;
    protected final int index;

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
                // Any other index throws when invoke runs, instead of yielding null.
                throw new IllegalArgumentException("No dependency at index " + index);
        }
    }
}
