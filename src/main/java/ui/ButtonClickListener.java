/*
 * Navigates away from the code screen on click: index 0 to the change-PIN destination, any other
 * index along the action to settings.
 */
package ui;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import hr.galraria.mtoken.OTPFragment;
import hr.galraria.mtoken.R;

/**
 * The code screen's buttons: 0 change PIN, 1 settings.
 */
public final class ButtonClickListener implements View.OnClickListener {
    private final OTPFragment fragment;
    private final int index;

    public ButtonClickListener(OTPFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View clicked) {
        // Only 0 is tested, so an index other than 0 or 1 also opens settings.
        NavHostFragment.findNavController(fragment).navigate(index == 0 ? R.id.ChangePINFragment : R.id.action_OTPFragment_to_SettingsFragment);
    }
}
