package listeners;

import androidx.fragment.app.Fragment;

/**
 * The migration screen's name for {@link SwitchListener}.
 */
public final class BiometricSwitchListener extends SwitchListener {
    /**
     * SwitchListener treats 1 as choose-PIN and any other index as migration.
     */
    public BiometricSwitchListener(int index, Fragment fragment) {
        super(index, fragment);
    }
}
