/*
 * Builds an alert dialog around a numeric password field. OK passes the typed text to the parent's
 * onPinEntered; the Cancel button and cancelling the dialog otherwise call onCancel. The parent
 * fragment must implement PinEntryListener, as listener casts it on each use.
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import hr.galraria.mtoken.R;

/**
 * Asks for the PIN and tells the parent screen ({@link PinEntryListener}) what was entered, or that
 * the dialog was cancelled.
 */
public final class PinDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText pinField = new EditText(requireContext());
        // Digit keyboard, with the typed text masked.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.enter_pin)
                .setView(pinField)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener().onPinEntered(pinField.getText().toString()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener().onCancel())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The Cancel button reports through its own handler; this covers cancelling by other
        // means, such as the back key.
        listener().onCancel();
    }

    private PinEntryListener listener() {
        return (PinEntryListener) requireParentFragment();
    }
}
