/*
 * Full-screen alarm screen that can show over the lock screen and turns the display on. On
 * creation it registers on EventBus, schedules the next occurrence if the alarm repeats, shows the
 * layout, starts a pulsing animation on the dismiss button, and arms a two-minute timeout.
 * Playback begins when the media session token arrives. A long press or the timeout calls
 * dismissAlarm, which stops the pulse, cancels the timeout, vibrates and cancels playback. The
 * activity finishes when an AlarmBellEndEvent arrives, and it unregisters from EventBus in
 * onDestroy.
 */
package god.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.alarm.AlarmPrefs;
import app.alarm.AlarmUtilsKt;
import app.scheduling.AlarmScheduler;

import base.BaseActivity;

import com.squareup.picasso.Picasso;

import god.AlarmBellEndEvent;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlarmActivity extends BaseActivity {
    /**
     * Two minutes, i.e. 120000 ms, before the alarm dismisses itself.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(2);

    /**
     * The handler is created during field initialisation, so it binds to the main thread's looper.
     * It reaches the activity only through a weak reference, so a pending delayed message does not
     * keep a destroyed activity in memory.
     */
    private final TimeoutHandler timeoutHandler = new TimeoutHandler(this);
    private final EventBus eventBus = EventBus.getDefault();

    private boolean onViewLongClick(View view) {
        dismissAlarm();
        // Returning true consumes the long press so no ordinary click follows it.
        return true;
    }

    @Override
    public void onSessionTokenReady(MediaSessionCompat.Token token) {
        // Playback starts here rather than in onCreate because it needs the media session token
        // first.
        getPlaybackControls().startAlarm();
    }

    protected void dismissAlarm() {
        // Stops the pulse on the dismiss button if the view is present.
        if (findViewById(2131296377) != null) {
            findViewById(2131296377).clearAnimation();
        }
        // Removes the pending timeout so that a long press is not followed by a second dismiss two
        // minutes later.
        timeoutHandler.removeCallbacksAndMessages(null);
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
        // Cancelling playback is skipped when the playback controls are not available.
        if (getPlaybackControls() != null) {
            getPlaybackControls().cancelAlarm();
        }
    }

    @Subscribe
    public void alarmBellEndEvent(AlarmBellEndEvent alarmBellEndEvent) {
        // Guard so a repeated event does not call finish on an activity that is already closing.
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AlarmUtilsKt.ensureRegistered(eventBus, this);
        AlarmPrefs prefs = new AlarmPrefs(this);
        // A repeating alarm schedules its next occurrence as soon as it fires, so the next one is
        // set even if the user never dismisses this one.
        if (prefs.isRepeating()) {
            AlarmScheduler alarmScheduler = new AlarmScheduler(this);
            alarmScheduler.rescheduleAlarm(false);
        }
        setContentView(2131492892);
        ImageView imageView = findViewById(2131296496);
        Picasso.get().load(2131230845).into(imageView);
        Window window = getWindow();
        // Together these flags show the screen over the keyguard, wake the display, keep it on,
        // hide the status bar and dismiss a non-secure keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Clearing this flag stops the device from locking while the alarm is showing.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        ImageButton imageButton = findViewById(2131296377);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), god.R.anim.alarm_button_pulse);
        imageButton.startAnimation(animation);
        // Dismissal needs a long press, so a brief accidental touch does not stop the alarm.
        imageButton.setOnLongClickListener(this::onViewLongClick);
        // Dismiss automatically if nobody reacts in time.
        timeoutHandler.removeCallbacksAndMessages(null);
        // Message code 0 is arbitrary, since handleMessage ignores it. The earlier
        // removeCallbacksAndMessages call ensures only one timeout is pending.
        timeoutHandler.sendEmptyMessageDelayed(0, TIMEOUT_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches the activity after teardown.
        AlarmUtilsKt.unregisterIfNeeded(eventBus, this);
        super.onDestroy();
    }

    private static class TimeoutHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        private TimeoutHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = this.activityRef.get();
            // Does nothing if the activity was garbage-collected or is already closing.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ((AlarmActivity) activity).dismissAlarm();
        }
    }
}
