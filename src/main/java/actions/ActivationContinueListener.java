/*
 * Reads the identifier and activation code typed on the activation data screen and opens the
 * choose-PIN screen with them as navigation arguments.
 */
package actions;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import hr.galraria.mtoken.R;

/**
 * Continue of the activation data screen: hands the identifier and activation code to the
 * choose-PIN screen.
 */
public final class ActivationContinueListener implements View.OnClickListener {
    private final View view;
    private final Fragment fragment;

    public ActivationContinueListener(View view, Fragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View clicked) {
        Bundle arguments = new Bundle();
        // The keys ident and act must match what the choose-PIN screen reads; the text is taken at
        // click time, so an empty field passes an empty string.
        arguments.putString("ident", ((EditText) view.findViewById(R.id.activation_ident)).getText().toString());
        arguments.putString("act", ((EditText) view.findViewById(R.id.activation_code)).getText().toString());
        NavHostFragment.findNavController(fragment).navigate(R.id.ChoosePINFragment, arguments);
    }
}
