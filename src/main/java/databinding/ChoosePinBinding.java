/*
 * Groups the views of the activation's choose-PIN screen as final fields: the PIN and repeat
 * fields, a proceed button, loading views, and a biometrics switch with its label.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Views of the choose-PIN screen of the activation.
 */
public final class ChoosePinBinding {
    public final ConstraintLayout root;
    public final Button proceedButton;
    public final ProgressBar loadingIndicator;
    public final TextView loadingText;
    public final EditText pinField;
    public final ImageView logoImage;
    public final TextView subtitleText;
    public final TextView biometricsLabel;
    public final SwitchMaterial biometricsSwitch;
    public final EditText repeatPinField;
    public final TextView repeatPinLabel;

    /**
     * Parameters are positional; pinField and repeatPinField are both EditText, and subtitleText,
     * biometricsLabel and repeatPinLabel are all TextView, so an order slip compiles and binds the
     * wrong view.
     */
    public ChoosePinBinding(ConstraintLayout root, Button proceedButton, ProgressBar loadingIndicator, TextView loadingText, EditText pinField, ImageView logoImage, TextView subtitleText, TextView biometricsLabel, SwitchMaterial biometricsSwitch, EditText repeatPinField, TextView repeatPinLabel) {
        this.root = root;
        this.proceedButton = proceedButton;
        this.loadingIndicator = loadingIndicator;
        this.loadingText = loadingText;
        this.pinField = pinField;
        this.logoImage = logoImage;
        this.subtitleText = subtitleText;
        this.biometricsLabel = biometricsLabel;
        this.biometricsSwitch = biometricsSwitch;
        this.repeatPinField = repeatPinField;
        this.repeatPinLabel = repeatPinLabel;
    }
}
