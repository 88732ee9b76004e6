package androidx.lifecycle;

import androidx.fragment.app.Fragment;

import config.ConfigStore;
import kotlin.jvm.functions.Function0;
import settings.AppSettings;

/**
 * Lazy store of the Home (4), one-time-code (6) and settings (7) screens.
 */
public final class N_2 implements Function0<Object> {
    private final int index;
    private final Fragment fragment;

    public N_2(int index, Fragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 4:
                return new AppSettings(fragment.requireContext());
            case 6:
            case 7:
                return new ConfigStore(fragment.requireContext());
            default:
                throw new IllegalArgumentException("No store at index " + index);
        }
    }
}
