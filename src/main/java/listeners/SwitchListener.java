/*
 * Saves a biometrics switch's new state into the token settings of the screen it was made for, as
 * soon as the state changes.
 */
package listeners;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import hr.galraria.mtoken.ChoosePINFragment;
import hr.galraria.mtoken.MigrationFragment;

/**
 * Stores the biometrics choice of the choose-PIN (1) or migration (2) screen.
 */
public class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final int index;
    private final Fragment fragment;

    public SwitchListener(int index, Fragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Any index other than 1 is treated as the migration screen, so the fragment must then be
        // a MigrationFragment or the cast throws.
        if (index == 1) {
            ((ChoosePINFragment) fragment).getTokenStore().setBiometricsEnabled(checked);
        } else {
            ((MigrationFragment) fragment).getSettings().setBiometricEnabled(checked);
        }
    }
}
