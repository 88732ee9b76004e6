/*
 * Shows a welcome screen whose views are found and stored in a SharedBinding during onCreateView.
 * onViewCreated then attaches a ViewClickAction with selector 4 to one of the buttons. binding is
 * set only in onCreateView, so onViewCreated depends on that having run first.
 */
package hr.galraria.mtoken;

import actions.ViewClickAction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import binding.SharedBinding;

import checks.NullChecks;

public final class MigrationWelcomeFragment extends Fragment {
    public static final int DEFAULT_STATE;
    public SharedBinding binding;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("view", view);
        SharedBinding sharedBinding = this.binding;
        // In the constructor call below, the third argument is the button found under 2131362167,
        // not secondButton; that button is read back and cast here as thirdView.
        NullChecks.checkNotNull(sharedBinding);
        ((Button) sharedBinding.thirdView).setOnClickListener(new ViewClickAction(view, 4));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("inflater", layoutInflater);
        View inflate = layoutInflater.inflate(2131558454, viewGroup, false);
        // The root is cast before any lookup and fills both the first and second SharedBinding
        // arguments.
        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
        // missingId is set before each lookup, so the first absent view is named in the exception;
        // if the second button is missing, it names 2131362168.
        int missingId = 2131362167;
        Button button = ViewBindings.findChildViewById(inflate, 2131362167);
        if (button != null) {
            missingId = 2131362168;
            Button secondButton = ViewBindings.findChildViewById(inflate, 2131362168);
            if (secondButton != null) {
                missingId = 2131362169;
                TextView textView = ViewBindings.findChildViewById(inflate, 2131362169);
                if (textView != null) {
                    missingId = 2131362170;
                    TextView secondTextView = ViewBindings.findChildViewById(inflate, 2131362170);
                    if (secondTextView != null) {
                        // Passes 2 as the last argument, while AboutFragment passes 1 with a
                        // different view order.
                        this.binding = new SharedBinding(constraintLayout, constraintLayout, button, secondButton, textView, secondTextView, 2);
                        NullChecks.checkExpression("binding.root", constraintLayout);
                        return constraintLayout;
                    }
                }
            }
        }
        // Reached only when a lookup fails, with missingId naming the view that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
}
