/*
 * Counts down a duration, storing the milliseconds left at each tick and passing ticks and the
 * finish to listeners. The tick listener is optional and null-checked. The finish listener is
 * called without a check, so it must be set before the countdown ends.
 */
package god.service;

import android.os.CountDownTimer;

public class SleepTimer extends CountDownTimer {

    private FinishListener finishListener;
    private TickListener tickListener;

    public static interface FinishListener {
        public void onFinished();
    }
    public static interface TickListener {
        public void onTick(long millisUntilFinished);
        public void onFinished();
    }
    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }


    /**
     * Stays 0 until the first tick updates it.
     */
    private long remainingMillis;
    public long getRemainingMillis() {
        return remainingMillis;
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public SleepTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        if(tickListener!=null){
            tickListener.onFinished();
        }
        // Called without a null check, so setFinishListener is a precondition of start.
        finishListener.onFinished();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        remainingMillis = millisUntilFinished;
        if(tickListener!=null){
            tickListener.onTick(millisUntilFinished);
        }
    }
}
