package ui;

import androidx.fragment.app.Fragment;

import actions.ChoosePinInitializer;
import hr.galraria.mtoken.api.OTPLogin;
import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;
import security.Storage;
import settings.AppSettings;

/**
 * Lazy dependencies of the migration screen: 1 old installation's storage, 2 server API, 4 settings.
 */
public final class MigrationProvider implements Function0<Object> {
    private final Fragment fragment;
    private final int index;

    public MigrationProvider(Fragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 1:
                return new Storage(fragment.requireContext());
            case 2:
                return ChoosePinInitializer.retrofit(fragment.requireContext(), new OkHttpClient()).create(OTPLogin.class);
            case 4:
                return new AppSettings(fragment.requireContext());
            default:
                throw new IllegalArgumentException("No dependency at index " + index);
        }
    }
}
