/*
 * Ticks once a second over the lifetime given in milliseconds, setting the indicator to the share
 * left in percent; at the end it sets zero and replaces the code text with a dash.
 */
package ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import hr.galraria.mtoken.OTPFragment;

/**
 * Counts the shown code's lifetime down on the progress indicator; at the end the code is gone.
 */
public final class OtpCountDownTimer extends CountDownTimer {
    private final CircularProgressIndicator progress;
    private final OTPFragment fragment;
    private final long lifetime;

    public OtpCountDownTimer(CircularProgressIndicator progress, OTPFragment fragment, long lifetime) {
        super(lifetime, 1000);
        this.progress = progress;
        this.fragment = fragment;
        this.lifetime = lifetime;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 18000 ms left of 30000 gives 18000 * 100 / 30000 = 60; multiplying before
        // dividing keeps integer division from dropping to 0.
        progress.setProgress((int) (millisUntilFinished * 100 / lifetime));
    }

    @Override
    public void onFinish() {
        progress.setProgress(0);
        ((TextView) fragment.binding.seed).setText("-");
    }
}
