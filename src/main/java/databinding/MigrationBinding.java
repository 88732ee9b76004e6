/*
 * Groups the migration screen's views as final fields: old, new and repeat PIN entries, a migrate
 * and a back button, progress views, and a biometrics switch with its label.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Views of the migration screen.
 */
public final class MigrationBinding {
    public final ConstraintLayout root;
    public final Button migrateButton;
    public final ImageButton backButton;
    public final EditText oldPinField;
    public final TextView oldPinLabel;
    public final EditText newPinField;
    public final EditText repeatPinField;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final TextView biometricLabel;
    public final SwitchMaterial biometricSwitch;

    /**
     * Eleven positional parameters, three of them EditText and four TextView, so an order slip
     * compiles and binds the wrong view.
     */
    public MigrationBinding(ConstraintLayout root, Button migrateButton, ImageButton backButton, EditText oldPinField, TextView oldPinLabel, EditText newPinField, EditText repeatPinField, ProgressBar progressBar, TextView progressText, TextView biometricLabel, SwitchMaterial biometricSwitch) {
        this.root = root;
        this.migrateButton = migrateButton;
        this.backButton = backButton;
        this.oldPinField = oldPinField;
        this.oldPinLabel = oldPinLabel;
        this.newPinField = newPinField;
        this.repeatPinField = repeatPinField;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.biometricLabel = biometricLabel;
        this.biometricSwitch = biometricSwitch;
    }
}
