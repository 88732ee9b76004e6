/*
 * Inflates a fixed layout and, once the view exists, attaches an ActivationContinueListener to one
 * button, passing it both the root view and this fragment. No binding is kept, so the button is
 * looked up again with findViewById each time a view is created.
 */
package hr.galraria.mtoken;

import actions.ActivationContinueListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import checks.NullChecks;

public final class ActivationDataFragment extends Fragment {
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("view", view);
        ((Button) view.findViewById(2131362228)).setOnClickListener(new ActivationContinueListener(view, this));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        NullChecks.checkParameter("inflater", layoutInflater);
        // Returns the view unattached, because the fragment manager adds it to the container.
        return layoutInflater.inflate(2131558447, viewGroup, false);
    }
}
