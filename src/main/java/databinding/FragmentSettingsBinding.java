/*
 * Groups the settings screen's views as final fields; apart from the root, each is typed as a
 * plain View, so click listeners can be set without casts but widget-specific methods need one.
 */
package databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the settings screen.
 */
public final class FragmentSettingsBinding {
    public final ConstraintLayout root;
    public final View backToOtpButton;
    public final View lightThemeButton;
    public final View changePINButton;
    public final View darkThemeButton;
    public final View mboButton;
    public final View systemThemeImage;
    public final View titleText;

    /**
     * Parameters of the same type are positional, so swapping the light and dark theme buttons
     * would compile and bind the wrong button.
     */
    public FragmentSettingsBinding(ConstraintLayout root, View backToOtpButton, View lightThemeButton, View changePINButton, View darkThemeButton, View mboButton, View systemThemeImage, View titleText) {
        this.root = root;
        this.backToOtpButton = backToOtpButton;
        this.lightThemeButton = lightThemeButton;
        this.changePINButton = changePINButton;
        this.darkThemeButton = darkThemeButton;
        this.mboButton = mboButton;
        this.systemThemeImage = systemThemeImage;
        this.titleText = titleText;
    }
}
