/*
 * Groups the change-PIN screen's views as final fields: the three PIN entry fields, the change and
 * cancel buttons, and a progress bar with text for the wait.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the change-PIN screen.
 */
public final class ChangePinBinding {
    public final ConstraintLayout root;
    public final ImageButton cancelButton;
    public final Button changeButton;
    public final ProgressBar loadingBar;
    public final TextView loadingText;
    public final EditText oldPinField;
    public final EditText newPinField;
    public final EditText repeatPinField;

    /**
     * The three EditText parameters come in the order old, new, repeat; a misordered call still
     * compiles but binds the wrong fields.
     */
    public ChangePinBinding(ConstraintLayout root, ImageButton cancelButton, Button changeButton, ProgressBar loadingBar, TextView loadingText, EditText oldPinField, EditText newPinField, EditText repeatPinField) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.changeButton = changeButton;
        this.loadingBar = loadingBar;
        this.loadingText = loadingText;
        this.oldPinField = oldPinField;
        this.newPinField = newPinField;
        this.repeatPinField = repeatPinField;
    }
}
