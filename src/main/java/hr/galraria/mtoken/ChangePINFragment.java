/*
 * Lets the user change the token PIN. onCreateView binds the layout. onViewCreated disables the
 * change button when DeviceSupport does not allow a PIN change, then attaches the submit and
 * cancel listeners. submitPinChange proves the old PIN with a one-time code derived from hashes of
 * oldPin, the device key and the app key, and sends hashes of newPin and both keys to
 * OTPLogin.changePIN. State is shared through public fields: the PIN strings, the binding, and the
 * helpers held in LazyValue fields. The binding is cleared in onDestroyView, so setLoading and the
 * other binding readers need a live view.
 */
package hr.galraria.mtoken;

import actions.ChangePinInitializer;
import actions.DeviceSupportInitializer;
import actions.ResponseCallback;
import actions.ViewClickAction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import checks.NullChecks;

import crypto.OtpCrypto;

import databinding.ChangePinBinding;

import device.BiometricHelper;
import device.DeviceSupport;

import hr.galraria.mtoken.api.OTPLogin;
import hr.galraria.mtoken.model.ChangePINResponse;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import lazyinit.LazyValue;

import retrofit2.Call;

import storage.TokenStore;

import ui.FragmentClickListener;

public final class ChangePINFragment extends Fragment {
    public static final int DEFAULT_STATE;
    public ChangePinBinding binding;
    public Executor executor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public BiometricHelper biometricHelper;
    public String storedPin;
    public byte[] storedPinBytes;
    /**
     * Each helper is read through getValue(). The ChangePinInitializer fields get this fragment
     * and a different selector each, with 0 to 3 used across the class.
     */
    public final LazyValue lazyBiometricChecker = new LazyValue(DeviceSupportInitializer.INSTANCE);
    public final LazyValue lazyOtpLogin = new LazyValue(new ChangePinInitializer(this, 1));
    public final LazyValue lazyTokenStore = new LazyValue(new ChangePinInitializer(this, 3));
    /**
     * One listener instance, built with selector 5 and this fragment, is reused for every view
     * this fragment creates.
     */
    public final FragmentClickListener submitListener = new FragmentClickListener(5, this);

    static {
        DEFAULT_STATE = 0;
    }

    public final void submitPinChange() {
        String str;
        // The counter defaults to 1 when MTOKEN_CFG_3 has not been stored. It is written back as
        // counter + 1 before the request is enqueued, so that value is used up even if the request
        // later fails.
        int counter = getTokenStore().prefs.getInt("MTOKEN_CFG_3", 1);
        // A missing MTOKEN_CFG_2 value is sent as an empty string rather than null.
        String string = getTokenStore().prefs.getString("MTOKEN_CFG_2", (String) null);
        if (string == null) {
            str = "";
        } else {
            str = string;
        }
        // The OTP key is the UTF-8 bytes of hash(hash(oldPin) + hash(deviceKey) + hash(appKey)).
        // Each part is hashed, the three results are joined as strings, and the joined string is
        // hashed again.
        byte[] bytes = (OtpCrypto.hash(OtpCrypto.hash(this.oldPin) + OtpCrypto.hash(getTokenStore().getDeviceKey()) + OtpCrypto.hash(getTokenStore().getAppKey()))).getBytes(StandardCharsets.UTF_8);
        NullChecks.checkExpression("this as java.lang.String).getBytes(charset)", bytes);
        // The stored counter is advanced after each generated code
        String otp = OtpCrypto.generateOtp(bytes, counter);
        getTokenStore().setCounter(counter + 1);
        String newPinHash = OtpCrypto.hash(this.newPin);
        String deviceKeyHash = OtpCrypto.hash(getTokenStore().getDeviceKey());
        String appKeyHash = OtpCrypto.hash(getTokenStore().getAppKey());
        // The arguments are, in order: the stored MTOKEN_CFG_2 value, the OTP, the new PIN hash,
        // the device key hash and the app key hash. The plain new PIN is not sent in this call.
        Call<ChangePINResponse> changePIN = ((OTPLogin) this.lazyOtpLogin.getValue()).changePIN(str, otp, newPinHash, deviceKeyHash, appKeyHash);
        // The loading state is shown before enqueue, which runs the call asynchronously. Nothing
        // in this method hides the loading state again.
        setLoading(true);
        changePIN.enqueue(new ResponseCallback(1, this));
    }

    public final TokenStore getTokenStore() {
        return (TokenStore) this.lazyTokenStore.getValue();
    }

    /**
     * Switches the progress bar and its text together between View.VISIBLE (0) and View.INVISIBLE
     * (4). INVISIBLE keeps their layout space, so other views do not move. Both views come from
     * binding, which is null after onDestroyView.
     */
    public final void setLoading(boolean z) {
        if (z) {
            ChangePinBinding barBinding = this.binding;
            NullChecks.checkNotNull(barBinding);
            barBinding.loadingBar.setVisibility(0);
            ChangePinBinding textBinding = this.binding;
            NullChecks.checkNotNull(textBinding);
            textBinding.loadingText.setVisibility(0);
            return;
        }
        ChangePinBinding barBinding = this.binding;
        NullChecks.checkNotNull(barBinding);
        barBinding.loadingBar.setVisibility(4);
        ChangePinBinding textBinding = this.binding;
        NullChecks.checkNotNull(textBinding);
        textBinding.loadingText.setVisibility(4);
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("view", view);
        DeviceSupport deviceSupport = (DeviceSupport) this.lazyBiometricChecker.getValue();
        Context context = requireContext();
        deviceSupport.getClass();
        // pinChangeAllowed is called on the class with only the context. When it returns false,
        // the change button is disabled and a short toast (duration 0) shows a string resource,
        // but the listeners below are still attached.
        if (!DeviceSupport.pinChangeAllowed(context)) {
            ChangePinBinding disabledBinding = this.binding;
            NullChecks.checkNotNull(disabledBinding);
            disabledBinding.changeButton.setEnabled(false);
            Toast.makeText(getContext(), getResources().getString(2131886311), 0).show();
        }
        ChangePinBinding submitBinding = this.binding;
        NullChecks.checkNotNull(submitBinding);
        submitBinding.changeButton.setOnClickListener(this.submitListener);
        ChangePinBinding cancelBinding = this.binding;
        NullChecks.checkNotNull(cancelBinding);
        // The cancel button gets a ViewClickAction with the root view and selector 2.
        cancelBinding.cancelButton.setOnClickListener(new ViewClickAction(view, 2));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("inflater", layoutInflater);
        // Uses the same lookup chain as the other fragments: missingId holds the next ID to find,
        // so a null result throws with that name. For example, a missing progress bar leaves
        // missingId at 2131361951. IDs 2131361953, 2131361975, 2131361991 and 2131362227 are only
        // checked for presence and are not stored.
        View inflate = layoutInflater.inflate(2131558450, viewGroup, false);
        int missingId = 2131361947;
        ImageButton imageButton = ViewBindings.findChildViewById(inflate, 2131361947);
        if (imageButton != null) {
            missingId = 2131361948;
            Button button = ViewBindings.findChildViewById(inflate, 2131361948);
            if (button != null) {
                ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                missingId = 2131361951;
                ProgressBar progressBar = ViewBindings.findChildViewById(inflate, 2131361951);
                if (progressBar != null) {
                    missingId = 2131361952;
                    TextView textView = ViewBindings.findChildViewById(inflate, 2131361952);
                    if (textView != null) {
                        missingId = 2131361953;
                        if (ViewBindings.findChildViewById(inflate, 2131361953) != null) {
                            missingId = 2131361974;
                            EditText firstPinField = ViewBindings.findChildViewById(inflate, 2131361974);
                            if (firstPinField != null) {
                                missingId = 2131361975;
                                if (ViewBindings.findChildViewById(inflate, 2131361975) != null) {
                                    missingId = 2131361990;
                                    EditText secondPinField = ViewBindings.findChildViewById(inflate, 2131361990);
                                    if (secondPinField != null) {
                                        missingId = 2131361991;
                                        if (ViewBindings.findChildViewById(inflate, 2131361991) != null) {
                                            missingId = 2131362226;
                                            EditText thirdPinField = ViewBindings.findChildViewById(inflate, 2131362226);
                                            if (thirdPinField != null) {
                                                missingId = 2131362227;
                                                if (ViewBindings.findChildViewById(inflate, 2131362227) != null) {
                                                    // Keeps the root, image button, button, progress
                                                    // bar, text view and the three EditText fields in
                                                    // that order.
                                                    this.binding = new ChangePinBinding(constraintLayout, imageButton, button, progressBar, textView, firstPinField, secondPinField, thirdPinField);
                                                    NullChecks.checkExpression("binding.root", constraintLayout);
                                                    return constraintLayout;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets the destroyed view hierarchy go while the fragment instance
        // stays alive. The next onCreateView sets the binding again.
        this.binding = null;
    }

    /**
     * The PIN strings start empty, so they are non-null before anything assigns them.
     */
    public String oldPin = "";
    public String newPin = "";
    public String confirmPin = "";
    public final LazyValue lazyHttpClient = new LazyValue(new ChangePinInitializer(this, 0));
    public final LazyValue lazyRetrofit = new LazyValue(new ChangePinInitializer(this, 2));
}
