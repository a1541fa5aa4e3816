/*
 * Wraps Android's CountDownTimer so a screen can react through two listener interfaces instead of
 * subclassing it. start() and cancel() come from the parent; this class only forwards the parent's
 * two callbacks. A listener can be set or changed at any time, and the next callback uses whatever
 * is set then.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.os.CountDownTimer;

/**
 * A countdown that reports the time left on every tick and tells when it has run out.
 */
public class PeterTimeCountTimer extends CountDownTimer {

    public interface OnTimerProgressListener {
        void onTimerProgress(long millisUntilFinished);
    }

    public interface OnTimerFinishListener {
        void onTimerFinish();
    }

    /**
     * One listener of each kind: setting again replaces the earlier one, and setting null stops
     * the reports.
     */
    private OnTimerProgressListener onTimerProgressListener;
    private OnTimerFinishListener onTimerFinishListener;

    public PeterTimeCountTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setOnTimerProgressListener(OnTimerProgressListener listener) {
        this.onTimerProgressListener = listener;
    }

    public void setOnTimerFinishListener(OnTimerFinishListener listener) {
        this.onTimerFinishListener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A tick with no listener set is dropped, and onFinish does the same when no finish
        // listener is set.
        if (onTimerProgressListener != null) {
            onTimerProgressListener.onTimerProgress(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (onTimerFinishListener != null) {
            onTimerFinishListener.onTimerFinish();
        }
    }
}
