package actions;

import androidx.fragment.app.Fragment;

import hr.galraria.mtoken.ChangePINFragment;
import lazyinit.LazyValue;

/**
 * Lazy dependencies of the change-PIN screen, by the same indexes as {@link ChoosePinInitializer}.
 */
public final class ChangePinInitializer extends ChoosePinInitializer {
    public ChangePinInitializer(Fragment fragment, int index) {
        super(fragment, index);
    }

    @Override
    protected LazyValue screenLazy(int index) {
        // Only the screen type differs. Index 0 gives its HTTP client; any other index gives its
        // Retrofit.
        ChangePINFragment screen = (ChangePINFragment) fragment;
        return index == 0 ? screen.lazyHttpClient : screen.lazyRetrofit;
    }
}
