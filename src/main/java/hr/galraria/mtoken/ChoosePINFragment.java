/*
 * Completes activation by letting the user choose a PIN. onCreate reads the identifier and
 * activation code from the fragment arguments, and onCreateView binds the layout. onViewCreated
 * attaches the submit listener and, when biometrics are available, shows a biometrics switch that
 * starts checked. submitActivation sends hashes of the activation code, pinCode, device key and
 * app key, plus a Base64 device name, through OTPLogin.activate, and shows the loading state while
 * the call runs. The binding, the PIN strings and the lazily built helpers are shared with
 * listeners and callbacks that receive this fragment. The binding is null outside the view's
 * lifetime.
 */
package hr.galraria.mtoken;

import actions.ChoosePinInitializer;
import actions.ResponseCallback;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import checks.NullChecks;

import com.google.android.material.switchmaterial.SwitchMaterial;

import crypto.OtpCrypto;

import databinding.ChoosePinBinding;

import device.BiometricHelper;
import device.DeviceSupport;

import hr.galraria.mtoken.api.OTPLogin;
import hr.galraria.mtoken.model.ActivationResponse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

import lazyinit.LazyValue;

import listeners.SwitchListener;

import retrofit2.Call;

import storage.TokenStore;

import ui.FragmentClickListener;

public final class ChoosePINFragment extends Fragment {
    public static final int DEFAULT_STATE;

    public ChoosePinBinding binding;
    public String identifier;
    public String activationCode;
    public Executor executor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public BiometricHelper biometricHelper;
    /**
     * Each LazyValue is read through getValue(), and each ChoosePinInitializer gets this fragment
     * and its own selector (0 to 3).
     */
    public final LazyValue lazyTokenStore = new LazyValue(new ChoosePinInitializer(this, 3));
    public String pinCode = "";
    public final LazyValue lazyHttpClient = new LazyValue(new ChoosePinInitializer(this, 0));
    public String repeatPin = "";
    public final LazyValue lazyRetrofit = new LazyValue(new ChoosePinInitializer(this, 2));
    public final LazyValue lazyOtpLogin = new LazyValue(new ChoosePinInitializer(this, 1));
    /**
     * Created eagerly, unlike the lazy helpers. The DeviceSupport methods used here are called on
     * the class, so this instance is only touched through getClass().
     */
    public final DeviceSupport deviceHelper = new DeviceSupport();
    /**
     * A single listener instance, built with selector 6, is attached to the proceed button each
     * time the view is created.
     */
    public final FragmentClickListener submitListener = new FragmentClickListener(6, this);

    static {
        DEFAULT_STATE = 0;
    }

    public final void submitActivation() {
        // String.valueOf turns a null activationCode (no arguments or no "act" key) into the text
        // "null" before hashing, so the request still goes out.
        String activationHash = OtpCrypto.hash(String.valueOf(this.activationCode));
        String pinHash = OtpCrypto.hash(this.pinCode);
        String appKeyHash = OtpCrypto.hash(getTokenStore().getAppKey());
        String deviceKeyHash = OtpCrypto.hash(getTokenStore().getDeviceKey());
        this.deviceHelper.getClass();
        // The manufacturer and model are joined with " - ", so manufacturer M and model N give "M
        // - N" before encoding.
        String manufacturer = Build.MANUFACTURER;
        NullChecks.checkExpression("MANUFACTURER", manufacturer);
        String model = Build.MODEL;
        NullChecks.checkExpression("MODEL", model);
        // The device name is sent Base64-encoded
        byte[] bytes = (manufacturer + " - " + model).getBytes(StandardCharsets.UTF_8);
        NullChecks.checkExpression("this as java.lang.String).getBytes(charset)", bytes);
        String phoneModelBase64 = Base64.getEncoder().encodeToString(bytes);
        NullChecks.checkExpression("phoneModelBase64", phoneModelBase64);
        // The arguments are, in order: activation hash, PIN hash, device key hash, app key hash
        // and the encoded device name. identifier is not passed to this call.
        Call<ActivationResponse> activate = ((OTPLogin) this.lazyOtpLogin.getValue()).activate(activationHash, pinHash, deviceKeyHash, appKeyHash, phoneModelBase64);
        setLoading(true);
        // The ResponseCallback is built with selector 2 and this fragment, while ChangePINFragment
        // uses selector 1.
        activate.enqueue(new ResponseCallback(2, this));
    }

    public final TokenStore getTokenStore() {
        return (TokenStore) this.lazyTokenStore.getValue();
    }

    /**
     * Checks binding once before branching, then switches the indicator and its text together
     * between View.VISIBLE (0) and View.INVISIBLE (4). INVISIBLE keeps their layout space.
     */
    public final void setLoading(boolean z) {
        ChoosePinBinding checkedBinding = this.binding;
        NullChecks.checkNotNull(checkedBinding);
        if (z) {
            ChoosePinBinding indicatorBinding = this.binding;
            NullChecks.checkNotNull(indicatorBinding);
            indicatorBinding.loadingIndicator.setVisibility(0);
            ChoosePinBinding textBinding = this.binding;
            NullChecks.checkNotNull(textBinding);
            textBinding.loadingText.setVisibility(0);
            return;
        }
        ChoosePinBinding indicatorBinding = this.binding;
        NullChecks.checkNotNull(indicatorBinding);
        indicatorBinding.loadingIndicator.setVisibility(4);
        ChoosePinBinding textBinding = this.binding;
        NullChecks.checkNotNull(textBinding);
        textBinding.loadingText.setVisibility(4);
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("view", view);
        ChoosePinBinding buttonBinding = this.binding;
        NullChecks.checkNotNull(buttonBinding);
        buttonBinding.proceedButton.setOnClickListener(this.submitListener);
        Context context = requireContext();
        this.deviceHelper.getClass();
        // With biometrics available, the switch is shown checked and TokenStore is set to enabled
        // at once, so biometrics are on even if the user never touches the switch. The listener is
        // attached after setChecked(true), so that first change does not reach it. Without
        // biometrics, the label and switch keep their visibility from the layout.
        if (DeviceSupport.biometricsAvailable(context)) {
            ChoosePinBinding labelBinding = this.binding;
            NullChecks.checkNotNull(labelBinding);
            labelBinding.biometricsLabel.setVisibility(0);
            ChoosePinBinding switchBinding = this.binding;
            NullChecks.checkNotNull(switchBinding);
            switchBinding.biometricsSwitch.setVisibility(0);
            ChoosePinBinding checkedBinding = this.binding;
            NullChecks.checkNotNull(checkedBinding);
            checkedBinding.biometricsSwitch.setChecked(true);
            getTokenStore().setBiometricsEnabled(true);
            ChoosePinBinding listenerBinding = this.binding;
            NullChecks.checkNotNull(listenerBinding);
            listenerBinding.biometricsSwitch.setOnCheckedChangeListener(new SwitchListener(1, this));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments are optional. Without them, identifier and activationCode stay null, and
        // getString also returns null for an absent key.
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            this.identifier = arguments.getString("ident");
            this.activationCode = arguments.getString("act");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        NullChecks.checkParameter("inflater", layoutInflater);
        // attachToRoot is false because the fragment manager attaches the returned view.
        View inflate = layoutInflater.inflate(2131558451, viewGroup, false);
        // Each lookup first stores its ID in missingId, so the first null result throws with that
        // view's name. For example, if the EditText at 2131361956 is absent, the message names
        // 2131361956.
        int missingId = 2131361869;
        Button button = ViewBindings.findChildViewById(inflate, 2131361869);
        if (button != null) {
            missingId = 2131361877;
            ProgressBar progressBar = ViewBindings.findChildViewById(inflate, 2131361877);
            if (progressBar != null) {
                missingId = 2131361878;
                TextView textView = ViewBindings.findChildViewById(inflate, 2131361878);
                if (textView != null) {
                    missingId = 2131361956;
                    EditText editText = ViewBindings.findChildViewById(inflate, 2131361956);
                    if (editText != null) {
                        missingId = 2131361957;
                        ImageView imageView = ViewBindings.findChildViewById(inflate, 2131361957);
                        if (imageView != null) {
                            missingId = 2131361959;
                            if (ViewBindings.findChildViewById(inflate, 2131361959) != null) {
                                // The root cast does not depend on the lookups around it; the root
                                // is only used once the binding is built.
                                ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                                missingId = 2131361961;
                                if (ViewBindings.findChildViewById(inflate, 2131361961) != null) {
                                    missingId = 2131361962;
                                    TextView secondTextView = ViewBindings.findChildViewById(inflate, 2131361962);
                                    if (secondTextView != null) {
                                        missingId = 2131361963;
                                        TextView thirdTextView = ViewBindings.findChildViewById(inflate, 2131361963);
                                        if (thirdTextView != null) {
                                            missingId = 2131361964;
                                            SwitchMaterial switchMaterial = ViewBindings.findChildViewById(inflate, 2131361964);
                                            if (switchMaterial != null) {
                                                missingId = 2131361976;
                                                EditText secondEditText = ViewBindings.findChildViewById(inflate, 2131361976);
                                                if (secondEditText != null) {
                                                    missingId = 2131361977;
                                                    TextView fourthTextView = ViewBindings.findChildViewById(inflate, 2131361977);
                                                    if (fourthTextView != null) {
                                                        // Eleven views are kept. 2131361959 and 2131361961
                                                        // must exist but are not stored.
                                                        this.binding = new ChoosePinBinding(constraintLayout, button, progressBar, textView, editText, imageView, secondTextView, thirdTextView, switchMaterial, secondEditText, fourthTextView);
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
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view hierarchy. setLoading and onViewCreated then need a new
        // onCreateView before they can run.
        this.binding = null;
    }
}
