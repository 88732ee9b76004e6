/*
 * Builds the settings screen, wires its buttons and marks the theme saved in the config.
 * onCreateView checks that each required child view exists and builds the binding. onViewCreated
 * then attaches click listeners and picks the chosen-theme image from the stored preference. The
 * binding lives only until onDestroyView.
 */
package hr.galraria.mtoken;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import config.ConfigStore;
import databinding.FragmentSettingsBinding;
import ui.SettingsProvider;
import ui.ViewClickListener;
import util.LazyValue;

import ui.FragmentClickListener;

public final class SettingsFragment extends Fragment
{
	public static final int ZERO_VALUE = 0;
	/**
	 * Set in onCreateView and cleared in onDestroyView; onViewCreated relies on it being set.
	 */
	public FragmentSettingsBinding binding;
	/**
	 * Created on first getValue and cast to ConfigStore where it is read.
	 */
	public final LazyValue configStore = new LazyValue(new SettingsProvider(7, this));

	@Override
	public final View onCreateView(
		LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState)
	{
		View view = inflater.inflate(2131558457, container, false);
		// Same pattern as the OTP screen: id tracks the view being looked up so the exception
		// names the first missing one.
		int id = 2131361898;
		ImageButton backToOtpButton = ViewBindings.findChildViewById(view, 2131361898);

		if (backToOtpButton != null)
		{
			id = 2131362101;
			TextView lightThemeButton = ViewBindings.findChildViewById(view, 2131362101);

			if (lightThemeButton != null)
			{
				id = 2131362102;
				TextView changePINButton = ViewBindings.findChildViewById(view, 2131362102);

				if (changePINButton != null)
				{
					id = 2131362103;
					TextView darkThemeButton = ViewBindings.findChildViewById(view, 2131362103);

					if (darkThemeButton != null)
					{
						id = 2131362104;
						TextView mboButton = ViewBindings.findChildViewById(view, 2131362104);

						if (mboButton != null)
						{
							ConstraintLayout layout = (ConstraintLayout) view;
							id = 2131362327;
							ImageView systemThemeImage = ViewBindings.findChildViewById(view, 2131362327);

							if (systemThemeImage != null)
							{
								id = 2131362328;
								TextView titleText = ViewBindings.findChildViewById(view, 2131362328);

								if (titleText != null)
								{
									binding = new FragmentSettingsBinding(layout, backToOtpButton, lightThemeButton, changePINButton, darkThemeButton, mboButton, systemThemeImage, titleText);
									return layout;
								}
							}
						}
					}
				}
			}
		}

		// Only reached when a lookup returned null.
		String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final void onViewCreated(View view, android.os.Bundle savedInstanceState)
	{
		// Each button gets its own listener instance, told apart by the int passed in; the dark
		// theme button uses a different listener class that receives this fragment.
		binding.backToOtpButton.setOnClickListener(new ViewClickListener(view, 5));
		binding.changePINButton.setOnClickListener(new ViewClickListener(view, 6));
		binding.mboButton.setOnClickListener(new ViewClickListener(view, 7));
		binding.lightThemeButton.setOnClickListener(new ViewClickListener(view, 8));
		binding.darkThemeButton.setOnClickListener(new FragmentClickListener(8, this));

		String theme = ((ConfigStore)configStore.getValue()).preferences.getString("MTOKEN_CFG_8", null);

		// A null theme means nothing is stored yet; replacing it also matters because a switch on
		// a null String throws NullPointerException.
		if (theme == null)
			theme = "MTOKEN_THEME_DEFAULT";

		// Mark the currently chosen theme.
		switch (theme) {
			// Any stored value other than these three matches no case and leaves the image
			// unchanged.
			case "MTOKEN_THEME_DEFAULT":
				((ImageView) binding.systemThemeImage).setImageResource(R.drawable.theme_system_chosen);
				break;
			case "MTOKEN_THEME_LIGHT":
				((ImageView) binding.systemThemeImage).setImageResource(R.drawable.theme_light_chosen);
				break;
			case "MTOKEN_THEME_DARK":
				((ImageView) binding.systemThemeImage).setImageResource(R.drawable.theme_dark_chosen);
				break;
		}
	}

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		// Releases the view references once the view is destroyed.
		binding = null;
	}
}
