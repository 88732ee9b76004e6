package ui;

import androidx.fragment.app.Fragment;

import config.ConfigStore;

/**
 * Lazy store of the Home (4, settings), one-time-code (6) and settings (7) screens.
 */
public final class SettingsProvider extends BiometricSettingsProvider {
    /**
     * Takes its arguments in the reverse order of the parent's.
     */
    public SettingsProvider(int index, Fragment fragment) {
        super(fragment, index);
    }

    @Override
    public Object invoke() {
        // 6 and 7 each get a new store; 4 gets settings from the parent; other indexes throw.
        return index == 6 || index == 7 ? new ConfigStore(fragment.requireContext()) : super.invoke();
    }
}
