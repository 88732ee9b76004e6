package ui;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import config.ConfigStore;
import crypto.CryptoUtils;
import hr.galraria.mtoken.ChangePINFragment;
import hr.galraria.mtoken.ChoosePINFragment;
import hr.galraria.mtoken.MigrationFragment;
import hr.galraria.mtoken.R;
import hr.galraria.mtoken.TokenUtils;
import hr.galraria.mtoken.model.ActivationResponse;
import hr.galraria.mtoken.model.ChangePINResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server's answer to a screen, by index: 1 change PIN (back), 2 activation and 3 migration (to
 * Home). Hides the loading views, acts on the answer and shows the result; a failed request shows a
 * network error.
 */
public class ApiCallback<T> implements Callback<T> {
    private final int index;
    private final Fragment fragment;

    public ApiCallback(int index, Fragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // An answer without a 2xx status has a null body, so it reads as a network error.
        handle(response.body());
    }

    @Override
    public void onFailure(Call<T> call, Throwable failure) {
        // A failed request takes the same path as an empty answer.
        handle(null);
    }

    private void handle(Object body) {
        // requireContext throws if the screen is no longer attached when the answer arrives.
        Context context = fragment.requireContext();
        int message;
        if (index == 1) {
            ChangePINFragment screen = (ChangePINFragment) fragment;
            // Loading ends first, whatever the answer.
            screen.setLoading(false);
            boolean changed = body != null && ((ChangePINResponse) body).getChanged();
            message = body == null ? R.string.network_error : changed ? R.string.pin_change_success : R.string.pin_change_failed;
            if (changed) {
                // back once the new PIN's prompt has ended, so that a code screen's own prompt follows it
                offerBiometric(screen.getTokenStore(), screen.newPin, NavHostFragment.findNavController(screen)::navigateUp);
            }
        } else if (index == 2) {
            ChoosePINFragment screen = (ChoosePINFragment) fragment;
            screen.setLoading(false);
            ActivationResponse answer = (ActivationResponse) body;
            // Activation needs both the flag and a serial number. A true flag without a serial
            // counts as failed.
            boolean activated = answer != null && answer.getActivated() && answer.getSerialNumber() != null;
            message = body == null ? R.string.network_error : activated ? R.string.activation_success : R.string.activation_failed;
            if (activated) {
                // the server's counter starts at 0, so the first code uses 1
                screen.getTokenStore().saveToken(answer.getSerialNumber(), 1);
                offerBiometric(screen.getTokenStore(), screen.pinCode, () -> { });
                // Home stays on the stack (inclusive false); the activation screens above it are
                // dropped.
                NavHostFragment.findNavController(screen).popBackStack(R.id.HomeFragment, false);
            }
        } else {
            MigrationFragment screen = (MigrationFragment) fragment;
            screen.setProgressVisible(false);
            boolean changed = body != null && ((ChangePINResponse) body).getChanged();
            message = body == null ? R.string.network_error : changed ? R.string.migration_success : R.string.migration_failed;
            if (changed) {
                // the code sent used the old counter + 1; the next one follows it
                screen.getSettings().saveToken(TokenUtils.readFile(context, "CFG2"), screen.getStorage().loadCounter() + 2);
                offerBiometric(screen.getSettings(), screen.getNewPin(), () -> { });
                NavHostFragment.findNavController(screen).popBackStack(R.id.HomeFragment, false);
            }
        }
        // The toast shows for every outcome, after the screen's own handling.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** With biometrics chosen, the new PIN's hash is stored under the biometric key on the user's touch; then ended runs. */
    private void offerBiometric(ConfigStore store, String pin, Runnable ended) {
        // Without biometrics chosen, ended runs at once, so navigation never waits.
        if (store.isBiometricEnabled()) {
            BiometricAuthCallback.enrol(fragment.requireActivity(), store, CryptoUtils.hash(pin), ended);
        } else {
            ended.run();
        }
    }
}
