/*
 * Handles each screen's main button by casting the held fragment to the screen its index names,
 * copying the typed fields onto that screen and starting the screen's action once the PINs pass
 * pinsValid. The toggle case reads and writes biometric state in the screen's ConfigStore, and
 * turning it on goes through PinDialogFragment, whose answer the screen receives. The index must
 * match the fragment's type, or the cast fails on the first click.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import config.ConfigStore;
import databinding.ChangePinBinding;
import databinding.ChoosePinBinding;
import databinding.MigrationBinding;
import hr.galraria.mtoken.BiometricSettingsFragment;
import hr.galraria.mtoken.ChangePINFragment;
import hr.galraria.mtoken.ChoosePINFragment;
import hr.galraria.mtoken.MigrationFragment;
import hr.galraria.mtoken.R;
import hr.galraria.mtoken.SettingsFragment;
import hr.galraria.mtoken.TokenUtils;

/**
 * Click on a screen's main button, by index: 4 device-authentication toggle, 5 change-PIN submit,
 * 6 choose-PIN proceed, 7 migrate, 8 dark theme.
 */
public final class FragmentClickListener implements View.OnClickListener {
    private final int index;
    private final Fragment fragment;

    public FragmentClickListener(int index, Fragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View clicked) {
        switch (index) {
            case 4: {
                BiometricSettingsFragment screen = (BiometricSettingsFragment) fragment;
                ConfigStore settings = screen.getSettings();
                // Turning off takes effect at once: the flag is cleared, the stored encrypted PIN
                // removed and the texts switched back to the enable wording.
                if (settings.isBiometricEnabled()) {
                    settings.setBiometricEnabled(false);
                    settings.clearEncryptedPin();
                    BiometricAuthCallback.showEnabled(screen, false);
                } else {
                    // Turning on needs the PIN first; the dialog is added as the screen's child so
                    // that it reports to the screen as its PinEntryListener.
                    new PinDialogFragment().show(screen.getChildFragmentManager(), "PINDialog");
                }
                break;
            }
            case 5: {
                ChangePINFragment screen = (ChangePINFragment) fragment;
                ChangePinBinding binding = screen.binding;
                // The values are stored on the screen before validation, so the screen's submit
                // reads them from its own fields.
                screen.oldPin = binding.oldPinField.getText().toString();
                screen.newPin = binding.newPinField.getText().toString();
                screen.confirmPin = binding.repeatPinField.getText().toString();
                if (pinsValid(screen.requireContext(), screen.newPin, screen.confirmPin)) {
                    screen.submitPinChange();
                }
                break;
            }
            case 6: {
                ChoosePINFragment screen = (ChoosePINFragment) fragment;
                ChoosePinBinding binding = screen.binding;
                screen.pinCode = binding.pinField.getText().toString();
                screen.repeatPin = binding.repeatPinField.getText().toString();
                if (pinsValid(screen.requireContext(), screen.pinCode, screen.repeatPin)) {
                    screen.submitActivation();
                }
                break;
            }
            case 7: {
                MigrationFragment screen = (MigrationFragment) fragment;
                MigrationBinding binding = screen.getBinding();
                screen.setOldPin(binding.oldPinField.getText().toString());
                screen.setNewPin(binding.newPinField.getText().toString());
                // Unlike the other PIN cases, the repeated PIN is only compared, not stored on the
                // screen.
                if (pinsValid(screen.requireContext(), screen.getNewPin(), binding.repeatPinField.getText().toString())) {
                    screen.migratePin();
                }
                break;
            }
            default:
                // Any index not listed, not only 8, chooses the dark theme and needs a
                // SettingsFragment.
                ViewClickListener.chooseTheme((SettingsFragment) fragment, "MTOKEN_THEME_DARK");
        }
    }

    /** The PIN rule of every screen: digits only, at least 4, typed the same twice. */
    private static boolean pinsValid(Context context, String pin, String repeated) {
        // Example: "12a4" fails as non-numeric and "123" as too short, both with the pin_too_short
        // message; "1234" against "1235" passes here and fails the next check.
        if (!TokenUtils.isNumeric(pin) || pin.length() < 4) {
            Toast.makeText(context, R.string.pin_too_short, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The length check runs first, so a bad PIN typed the same twice still reports as too
        // short.
        if (!pin.equals(repeated)) {
            Toast.makeText(context, R.string.pins_differ, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
