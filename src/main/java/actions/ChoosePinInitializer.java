/*
 * Builds each dependency of the choose-PIN screen on first use, one initializer per index, for
 * that screen's lazy values. The server API (1) reads the screen's lazy Retrofit (2), which reads
 * its lazy HTTP client (0), so each is made once and shared. The change-PIN subclass reuses this
 * chain and overrides only screenLazy to point at its own screen's lazy values.
 */
package actions;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import hr.galraria.mtoken.ChoosePINFragment;
import hr.galraria.mtoken.TokenUtils;
import hr.galraria.mtoken.api.OTPLogin;
import kotlin.jvm.functions.Function0;
import lazyinit.LazyValue;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import storage.TokenStore;

/**
 * Lazy dependencies of the choose-PIN screen: 0 HTTP client, 1 server API, 2 Retrofit, 3 token store.
 */
public class ChoosePinInitializer implements Function0<Object> {
    protected final Fragment fragment;
    /**
     * Selects the dependency; any index outside 0 to 3 makes invoke throw.
     */
    private final int index;

    public ChoosePinInitializer(Fragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 0:
                return new OkHttpClient();
            case 1:
                return ((Retrofit) screenLazy(2).getValue()).create(OTPLogin.class);
            case 2:
                // requireContext throws when the fragment is not attached, so this value must
                // first be read while the screen is attached.
                return retrofit(fragment.requireContext(), (OkHttpClient) screenLazy(0).getValue());
            case 3:
                return new TokenStore(fragment.requireContext());
            default:
                throw new IllegalArgumentException("No dependency at index " + index);
        }
    }

    /** The screen's own lazy HTTP client (0) or Retrofit (2). */
    protected LazyValue screenLazy(int index) {
        ChoosePINFragment screen = (ChoosePINFragment) fragment;
        return index == 0 ? screen.lazyHttpClient : screen.lazyRetrofit;
    }

    /** Retrofit for the OTP server, with Moshi, delivering its callbacks on the main thread. */
    public static Retrofit retrofit(Context context, OkHttpClient client) {
        // The main-thread executor lets response callbacks update views directly.
        return new Retrofit.Builder()
                .baseUrl(TokenUtils.serverUrl())
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create(new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build()))
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }
}
