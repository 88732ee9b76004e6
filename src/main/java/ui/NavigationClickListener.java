package ui;

import android.view.View;

/**
 * The device-authentication and migration screens' name for {@link ViewClickListener}.
 */
public final class NavigationClickListener extends ViewClickListener {
    /**
     * Same indexes as ViewClickListener; 1 and 3 go back.
     */
    public NavigationClickListener(View view, int index) {
        super(view, index);
    }
}
