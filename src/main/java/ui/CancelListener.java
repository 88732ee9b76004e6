package ui;

/**
 * Told when the user backs out of a dialog of the screen.
 */
public interface CancelListener {
    /**
     * Called on the parent fragment, which the dialog casts to this type.
     */
    void onCancel();
}
