package actions;

import androidx.fragment.app.Fragment;

import ui.ApiCallback;

/**
 * The change-PIN and activation screens' name for {@link ApiCallback}.
 */
public final class ResponseCallback<T> extends ApiCallback<T> {
    /**
     * The index picks the screen as in ApiCallback: 1 change PIN, 2 activation.
     */
    public ResponseCallback(int index, Fragment fragment) {
        super(index, fragment);
    }
}
