/*
 * Shows a one-time code after the user authenticates, and hides it again when the screen is left.
 * On each resume it shows a biometric dialog when the stored config enables biometrics and the
 * helper reports the device can authenticate; otherwise it shows a PIN dialog. An entered PIN
 * reaches showOtp through onPinEntered. showOtp builds a key from hashes of the PIN, application
 * ID and Android ID, generates a code from the stored counter, advances that counter and starts a
 * countdown. onPause blanks the code, cancels the timer and leaves the OTP dialog destination.
 */
package hr.galraria.mtoken;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewbinding.ViewBindings;

import biometric.BiometricHelper;
import bindings.FragmentOtpBinding;
import config.ConfigStore;
import crypto.OtpCodec;
import ui.BiometricDialogFragment;
import ui.BiometricHelperFactory;
import ui.ButtonClickListener;
import ui.CancelListener;
import ui.OtpCountDownTimer;
import ui.PinDialogFragment;
import ui.PinEntryListener;
import ui.SettingsProvider;
import util.LazyValue;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.nio.charset.StandardCharsets;

public final class OTPFragment extends Fragment implements CancelListener, PinEntryListener
{
	public static final int ZERO_VALUE = 0;
	/**
	 * Non-null only between onCreateView and onDestroyView; onResume, onPause and showOtp
	 * dereference it without a check.
	 */
	public FragmentOtpBinding binding;
	/**
	 * Holds the timer from the latest showOtp call so onPause can cancel it; stays null until a
	 * code has been shown.
	 */
	public CountDownTimer countDownTimer;
	/**
	 * Created on first getValue; getConfigStore casts the result to ConfigStore.
	 */
	public final LazyValue configStore = new LazyValue(new SettingsProvider(6, this));
	/**
	 * Its value is cast to BiometricHelper in onResume.
	 */
	public final LazyValue viewModel = new LazyValue(BiometricHelperFactory.INSTANCE);

	@Override
	public final View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(2131558455, container, false);
		// id is updated before each lookup, so if a child is missing the exception below names
		// that first missing view.
		int id = 2131361987;
		CircularProgressIndicator countDownProgressBar = ViewBindings.findChildViewById(view, 2131361987);

		if (countDownProgressBar != null)
		{
			id = 2131362255;
			ImageButton changePinButton = ViewBindings.findChildViewById(view, 2131362255);

			if (changePinButton != null)
			{
				id = 2131362257;
				ImageView logoImageView = ViewBindings.findChildViewById(view, 2131362257);

				if (logoImageView != null)
				{
					id = 2131362258;
					ImageButton settingsButton = ViewBindings.findChildViewById(view, 2131362258);

					if (settingsButton != null)
					{
						id = 2131362259;
						TextView titleText = ViewBindings.findChildViewById(view, 2131362259);

						if (titleText != null)
						{
							// The root is cast only after the earlier children are found, and the
							// same layout fills both root and otpLayout.
							ConstraintLayout layout = (ConstraintLayout) view;
							id = 2131362261;
							TextView identifierText = ViewBindings.findChildViewById(view, 2131362261);

							if (identifierText != null)
							{
								id = 2131362262;
								TextView labelText = ViewBindings.findChildViewById(view, 2131362262);

								if (labelText != null)
								{
									id = 2131362263;
									TextView statusIndicator = ViewBindings.findChildViewById(view, 2131362263);

									if (statusIndicator != null)
									{
										id = 2131362264;
										TextView seed = ViewBindings.findChildViewById(view, 2131362264);

										if (seed != null)
										{
											id = 2131362265;
											TextView logoutText = ViewBindings.findChildViewById(view, 2131362265);

											if (logoutText != null)
											{
												FragmentOtpBinding otpBinding = new FragmentOtpBinding(0);
												otpBinding.root = layout;
												otpBinding.countDownProgressBar = countDownProgressBar;
												otpBinding.changePinButton = changePinButton;
												otpBinding.logoImageView = logoImageView;
												otpBinding.settingsButton = settingsButton;
												otpBinding.titleText = titleText;
												otpBinding.otpLayout = layout;
												otpBinding.identifierText = identifierText;
												otpBinding.labelText = labelText;
												otpBinding.statusIndicator = statusIndicator;
												otpBinding.seed = seed;
												otpBinding.logoutText = logoutText;
												binding = otpBinding;
												return layout;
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

		// Reached only when a lookup returned null; id still holds that view's ID, which is turned
		// into its resource name for the message.
		String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		// Starts true so the PIN dialog is the fallback both when biometrics are disabled and when
		// the helper cannot authenticate.
		boolean biometricAuthenticationFailed = true;

		if (getConfigStore().isBiometricEnabled())
		{
			BiometricHelper biometricHelper = (BiometricHelper) viewModel.getValue();
			Context context = requireContext();

			if (biometricHelper.canAuthenticate(context))
			{
				String dialogParameter = getConfigStore().preferences.getString("MTOKEN_CFG_6", null);
				BiometricDialogFragment biometricDialogFragment = new BiometricDialogFragment();
				Bundle bundle = new Bundle();

				// A missing stored value becomes an empty string, so the dialog always receives a
				// non-null argument.
				bundle.putString("param1", dialogParameter == null ? "" : dialogParameter);
				biometricDialogFragment.setArguments(bundle);
				biometricDialogFragment.show(getChildFragmentManager(), "BiometricDialog");
				// Only this path skips the PIN dialog below.
				biometricAuthenticationFailed = false;
			}
		}

		if (biometricAuthenticationFailed)
		{
			// Show PIN dialog.
			PinDialogFragment pinDialogFragment = new PinDialogFragment();

			pinDialogFragment.show(getChildFragmentManager(), "PINDialog");
		}

		((ImageButton) binding.changePinButton).setOnClickListener(new ButtonClickListener(this, 0));
		((ImageButton) binding.settingsButton).setOnClickListener(new ButtonClickListener(this, 1));
	}

	@Override
	public final void onPause()
	{
		// Clearing here means a code is never left on screen once the fragment pauses; the next
		// resume asks for authentication again.
		super.onPause();

		// Clear the last OTP code.
		((TextView) binding.seed).setText("-");
		((CircularProgressIndicator) binding.countDownProgressBar).setProgress(0);

		// No timer exists until showOtp has run at least once.
		if (countDownTimer != null)
			countDownTimer.cancel();

		popOtpDialog();
	}

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();

		// Drops the view references, since the fragment can outlive its view.
		binding = null;
	}

	@Override
	public final void onCancel()
	{
		NavController navController = NavHostFragment.findNavController(this);
		NavDestination navDestination = navController.getCurrentDestination();

		// Navigation's navigate throws IllegalArgumentException for an action the current
		// destination lacks, so it only navigates from the OTP dialog destination.
		if (navDestination != null && navDestination.getId() == R.id.OTPDialog)
			navController.navigate(R.id.action_OTPFragment_to_SettingsFragment, null);
	}

	@Override
	public final void onPinEntered(String pin)
	{
		// Passes false so showOtp hashes the raw PIN before deriving the key.
		showOtp(pin, false);
	}

	public final void popOtpDialog()
	{
		// Leave the OTP dialog destination if it is still the current one.
		View view = getView();

		// getView is null before the view exists or after it is destroyed; then nothing happens.
		if (view != null)
		{
			NavDestination navDestination = Navigation.findNavController(view).getCurrentDestination();

			if (navDestination != null && navDestination.getId() == R.id.OTPDialog)
			{
				view = getView();

				if (view != null)
					Navigation.findNavController(view).navigate(R.id.action_OTPFragment_to_SettingsFragment, null);
			}
		}
	}

	public final ConfigStore getConfigStore()
	{
		return (ConfigStore)configStore.getValue();
	}

	/**
	 * Requires a live binding; pin must be the raw PIN when biometric is false, and an already
	 * hashed value when true.
	 */
	public final void showOtp(String pin, boolean biometric)
	{
		((ConstraintLayout) binding.otpLayout).setVisibility(View.VISIBLE);

		// The counter defaults to 1 when none is stored yet.
		int OTPcounter = getConfigStore().preferences.getInt("MTOKEN_CFG_3", 1);
		String mOTPHash = biometric ? pin : OtpCodec.hash(pin); // pin is already a hash after biometric authentication.
		// key = hash(pinHash + hash(applicationId) + hash(androidId)), so the code depends on both
		// IDs as well as the PIN.
		mOTPHash = OtpCodec.hash(mOTPHash + OtpCodec.hash(getConfigStore().getApplicationId()) + OtpCodec.hash(getConfigStore().getAndroidId()));
		byte[] kBytes = mOTPHash.getBytes(StandardCharsets.UTF_8);
		String fullSeed = OtpCodec.generate(kBytes, OTPcounter);
		// Puts a space after the first four characters, e.g. "12345678" becomes "1234 5678"; a
		// result shorter than four characters makes substring throw
		// StringIndexOutOfBoundsException.
		String seed = fullSeed.substring(0, 4) + " " + fullSeed.substring(4);

		((TextView) binding.seed).setText(seed);
		String identifier = getConfigStore().preferences.getString("MTOKEN_CFG_2", null);
		((TextView) binding.identifierText).setText(identifier == null ? "" : identifier);
		// Each shown code advances the counter: a stored 1 produces a code from 1 and stores 2.
		getConfigStore().setOtpCounter(OTPcounter + 1);

		// heightPixels / density gives the height in dp, e.g. 1000 px at density 2.0 is 500 dp,
		// under 600, so the logo, logout text and status indicator are hidden.
		CircularProgressIndicator countDownProgressBar = (CircularProgressIndicator) binding.countDownProgressBar;
		countDownProgressBar.setIndeterminate(false);
		// The progress bar starts full and determinate before the timer takes over.
		countDownProgressBar.setProgress(100);

		// Hide some views on short screens.
		if (getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density < 600.0F)
		{
			((ImageView) binding.logoImageView).setVisibility(View.GONE);
			((TextView) binding.logoutText).setVisibility(View.GONE);
			((TextView) binding.statusIndicator).setVisibility(View.GONE);
		}

		// Start the countdown for the shown code.
		countDownTimer = new OtpCountDownTimer(countDownProgressBar, this, 60 * 1000).start();
	}
}
