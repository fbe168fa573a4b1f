/*
 * Repeats a callback every five seconds on the main looper: start schedules the first tick one
 * period ahead, each tick schedules the next, and stop removes the pending one.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Calls the tick callback on the main thread every period while started.
 */
public class AutoScroller {
    private static final long PERIOD_MILLIS = 5000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Function0<Unit> onTick;
    /**
     * Set by start and cleared by stop; the tick itself leaves it unchanged.
     */
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick.invoke();
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    public AutoScroller(Function0<Unit> onTick) {
        this.onTick = onTick;
    }

    public void start() {
        // Removing first keeps a second start from running two chains of ticks at once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, PERIOD_MILLIS);
        running = true;
    }

    public void stop() {
        handler.removeCallbacks(tick);
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
