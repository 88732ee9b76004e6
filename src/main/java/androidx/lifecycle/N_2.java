package androidx.lifecycle;

import androidx.fragment.app.Fragment;

import config.ConfigStore;
import ui.BiometricSettingsProvider;

/**
 * Lazy store of the Home (4, settings), one-time-code (6) and settings (7) screens.
 */
public final class N_2 extends BiometricSettingsProvider {
    public N_2(int index, Fragment fragment) {
        super(fragment, index);
    }

    @Override
    public Object invoke() {
        return index == 6 || index == 7 ? new ConfigStore(fragment.requireContext()) : super.invoke();
    }
}
