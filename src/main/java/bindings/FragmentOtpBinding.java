/*
 * Holds the views of the one-time-code screen; variant is fixed at construction, while every view
 * field starts null and stays so until assigned.
 */
package bindings;

import android.view.View;

/**
 * Views of the one-time-code screen, filled in by OTPFragment.
 */
public final class FragmentOtpBinding {
    public final int variant;
    public View root;
    public View countDownProgressBar;
    public View changePinButton;
    public View logoImageView;
    public View settingsButton;
    public View titleText;
    public View otpLayout;
    public View identifierText;
    public View labelText;
    public View statusIndicator;
    public View seed;
    public View logoutText;

    public FragmentOtpBinding(int variant) {
        this.variant = variant;
    }
}
