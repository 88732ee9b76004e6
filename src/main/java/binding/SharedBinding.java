package binding;

import android.view.View;

/**
 * Holds the views of the small screens that share one binding shape (About, migration welcome).
 */
public final class SharedBinding {
    public final View root;
    public final View secondView;
    public final View thirdView;
    public final View fourthView;
    public final View fifthView;
    public final View sixthView;
    public final int variant;

    /**
     * Fields are final and set only here. The argument order decides which view lands in which
     * field.
     */
    public SharedBinding(View root, View secondView, View thirdView, View fourthView, View fifthView, View sixthView, int variant) {
        this.root = root;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
        this.sixthView = sixthView;
        this.variant = variant;
    }
}
