package ui;

/**
 * Told the PIN entered in {@link PinDialogFragment}, or that it was cancelled.
 */
public interface PinEntryListener extends CancelListener {
    /**
     * Gets the text as typed, possibly empty.
     */
    void onPinEntered(String pin);
}
