package actions;

import android.view.View;

import ui.ViewClickListener;

/**
 * The About, change-PIN and migration welcome screens' name for {@link ViewClickListener}.
 */
public final class ViewClickAction extends ViewClickListener {
    /**
     * Adds nothing; view and index pass unchanged to ViewClickListener.
     */
    public ViewClickAction(View view, int index) {
        super(view, index);
    }
}
