/*
 * Groups the views of the device-authentication settings screen as final fields, set once by the
 * constructor in its parameter order.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the device-authentication settings screen.
 */
public final class BiometricSettingsBinding {
    public final ConstraintLayout root;
    public final ImageButton backButton;
    public final TextView titleText;
    public final TextView summaryText;
    public final TextView descriptionText;
    public final TextView noteText;
    /**
     * Typed as a plain View, unlike its neighbours, so callers can use only View methods on it
     * without a cast.
     */
    public final View toggleButton;
    public final TextView unavailableText;

    /**
     * Arguments are positional and four share the TextView type, so swapping two of them compiles
     * but binds the wrong view.
     */
    public BiometricSettingsBinding(ConstraintLayout root, ImageButton backButton, TextView titleText, TextView summaryText, TextView descriptionText, TextView noteText, View toggleButton, TextView unavailableText) {
        this.root = root;
        this.backButton = backButton;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.descriptionText = descriptionText;
        this.noteText = noteText;
        this.toggleButton = toggleButton;
        this.unavailableText = unavailableText;
    }
}
