package hr.galraria.mtoken;

import actions.ViewClickAction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import binding.SharedBinding;

import checks.NullChecks;

import java.util.Calendar;

public final class AboutFragment extends Fragment {
    public static final int DEFAULT_STATE;
    /**
     * Holds the views found in onCreateView; it is null until that method succeeds, and nothing in
     * this class sets it back to null.
     */
    public SharedBinding binding;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        int year = Calendar.getInstance().get(1);
        SharedBinding copyrightBinding = this.binding;
        // Binding is set only by onCreateView(), so this runs after the view is inflated; a null binding here
        // fails fast instead of silently skipping the text.
        NullChecks.checkNotNull(copyrightBinding);
        ((TextView) copyrightBinding.thirdView).setText("\u00a9 " + year + ". Examplenet - Sample Organization");
        // The field is read and checked again before the second TextView is set.
        SharedBinding versionBinding = this.binding;
        NullChecks.checkNotNull(versionBinding);
        ((TextView) versionBinding.sixthView).setText("Version 2.1/32");
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("view", view);
        SharedBinding sharedBinding = this.binding;
        // The image button is passed to the constructor as the second argument and is read back as
        // secondView. It gets a ViewClickAction built from the root view and selector 0; the other
        // fragments use the same class with selectors 2 and 4.
        NullChecks.checkNotNull(sharedBinding);
        ((ImageButton) sharedBinding.secondView).setOnClickListener(new ViewClickAction(view, 0));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("inflater", layoutInflater);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View inflate = layoutInflater.inflate(2131558446, viewGroup, false);
        // missingId is updated before every lookup, so when a lookup returns null the exception
        // below names the first view not found. For example, if the image button is found but the
        // text view is not, missingId is 2131361808 when the throw is reached.
        int missingId = 2131361807;
        ImageButton imageButton = ViewBindings.findChildViewById(inflate, 2131361807);
        if (imageButton != null) {
            missingId = 2131361808;
            TextView textView = ViewBindings.findChildViewById(inflate, 2131361808);
            if (textView != null) {
                // The root is cast to ConstraintLayout and passed twice to SharedBinding: as the
                // root and again as the fourth argument.
                ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                missingId = 2131361811;
                TextView secondTextView = ViewBindings.findChildViewById(inflate, 2131361811);
                if (secondTextView != null) {
                    missingId = 2131361812;
                    TextView thirdTextView = ViewBindings.findChildViewById(inflate, 2131361812);
                    if (thirdTextView != null) {
                        // Passes 1 as the last SharedBinding argument, while
                        // MigrationWelcomeFragment passes 2 and uses a different view order.
                        this.binding = new SharedBinding(constraintLayout, imageButton, textView, constraintLayout, secondTextView, thirdTextView, 1);
                        NullChecks.checkExpression("binding.root", constraintLayout);
                        return constraintLayout;
                    }
                }
            }
        }
        // Reached only when a lookup fails. getResourceName turns the stored ID into its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
}
