/*
 * Adds the migration screen's dependencies to the base provider: 1 a Storage for the fragment's
 * context, 2 an OTPLogin client built by ChoosePinInitializer.retrofit over a new OkHttpClient.
 * Other indexes, such as 4, go to the base switch.
 */
package ui;

import androidx.fragment.app.Fragment;

import actions.ChoosePinInitializer;
import hr.galraria.mtoken.api.OTPLogin;
import okhttp3.OkHttpClient;
import security.Storage;

/**
 * Lazy dependencies of the migration screen: 1 old installation's storage, 2 server API, 4 settings.
 */
public final class MigrationProvider extends BiometricSettingsProvider {
    public MigrationProvider(Fragment fragment, int index) {
        super(fragment, index);
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 1:
                return new Storage(fragment.requireContext());
            case 2:
                return ChoosePinInitializer.retrofit(fragment.requireContext(), new OkHttpClient()).create(OTPLogin.class);
            default:
                // Index 1 is answered above, so the base's CipherHelper case is never reached
                // through this class.
                return super.invoke();
        }
    }
}
