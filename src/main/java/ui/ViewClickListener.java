package ui;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import config.ConfigStore;
import hr.galraria.mtoken.R;
import hr.galraria.mtoken.SettingsFragment;

/**
 * Click on a screen's button, by index: 0 About back, 1 device-authentication back, 2 change-PIN
 * cancel, 3 migration back, 4 migration welcome to migration, 5 settings to the code screen,
 * 6 settings to change PIN, 7 settings to device authentication, 8 light theme.
 */
public class ViewClickListener implements View.OnClickListener {
    private final View view;
    private final int index;

    public ViewClickListener(View view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onClick(View clicked) {
        // Looked up from the view given at construction, not from the clicked one.
        NavController navController = Navigation.findNavController(view);
        switch (index) {
            case 4:
                navController.navigate(R.id.MigrationFragment);
                break;
            case 5:
                navController.navigate(R.id.OTPDialog);
                break;
            case 6:
                navController.navigate(R.id.ChangePINFragment);
                break;
            case 7:
                navController.navigate(R.id.BiometricSettingsFragment);
                break;
            case 8:
                // The fragment holding the view must be the settings screen.
                chooseTheme(FragmentManager.findFragment(view), "MTOKEN_THEME_LIGHT");
                break;
            // 0 to 3 and any unlisted index go back up.
            default:
                navController.navigateUp();
        }
    }

    /** Stores the light or dark theme, marks it as chosen and applies it. */
    public static void chooseTheme(SettingsFragment fragment, String theme) {
        // Any value other than dark shows the light image.
        boolean dark = "MTOKEN_THEME_DARK".equals(theme);
        ((ConfigStore) fragment.configStore.getValue()).preferences.edit().putString("MTOKEN_CFG_8", theme).apply();
        ((ImageView) fragment.binding.systemThemeImage).setImageResource(dark ? R.drawable.theme_dark_chosen : R.drawable.theme_light_chosen);
        // Applied last because it can recreate the activity; the stored choice and the image are
        // set first.
        AppCompatDelegate.setDefaultNightMode(nightMode(theme));
    }

    /** The night mode of a stored theme; none or MTOKEN_THEME_DEFAULT follows the system. */
    public static int nightMode(String theme) {
        // null or any unknown value follows the system.
        return "MTOKEN_THEME_DARK".equals(theme) ? AppCompatDelegate.MODE_NIGHT_YES
                : "MTOKEN_THEME_LIGHT".equals(theme) ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    }
}
