/*
 * Tests the alarm screen from start to dismissal using the service and session shadows. A shared
 * start step sets a chosen track, records every media source the player is given, binds the test's
 * own MusicService and then forwards the screen's service commands. It then checks the played
 * track, the session metadata and the notification title. Each test then dismisses the screen, by
 * long press or by waiting out the timeout, and checks the same end state.
 */
package god.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import app.alarm.ThemeResources;

import god.MediaSessionBridge;
import god.service.MusicService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionBridge.Session.class, MediaSessionBridge.Controller.class, MediaSessionBridge.Controls.class})
public class AlarmActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    // Every data source given to a MediaPlayer, in order; the first is the alarm track and the
    // last is checked after dismissal.
    private final List<String> played = new ArrayList<>();
    private MusicService service;

    /** Hands the service the commands the screen started it with, as the system would. */
    private void deliverCommands() {
        // Drains every recorded start in order, since the screen may start the service more than
        // once; the loop ends when none is left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        // Two seconds of main-looper time let work posted by the service commands run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Starts the alarm screen with track 2 chosen, and checks that track is played and named. */
    private AlarmActivity start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads the data source from the player's shadow so the test can tell which sound was
            // played.
            played.add(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "god.com.squareup.picasso");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ALARM_TRACK", 2).commit();
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));

        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        deliverCommands();
        // Passes only if the first played source ends with the raw resource number at index 2 of
        // the light theme list; the played list is shown if it fails.
        assertTrue(played.toString(), played.get(0).endsWith("/" + ThemeResources.LIGHT_THEME_IDS[2]));
        // the session and the notification name the track that rings
        assertEquals(2, new MediaControllerCompat(app, service.getSessionToken()).getMetadata()
                .getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
        assertEquals(app.getResources().getStringArray(god.R.array.track_titles)[2],
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return activity;
    }

    /** The dismissal rang the bell, vibrated and closed the screen. */
    private void assertBellRangAndClosed(AlarmActivity activity) {
        deliverCommands();
        // The last played source must end with this resource number, so the dismissal must start a
        // new sound after the track.
        assertTrue(played.toString(), played.get(played.size() - 1).endsWith("/2131820545"));
        assertTrue(activity.isFinishing());
        assertEquals(800L, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void playsTheChosenTrackArmsARepeatingAlarmAgainAndTheLongPressRingsTheBell() {
        // Allows exact alarms, so the screen can arm the next alarm with an exact schedule.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // A repeating alarm at 00:00 on day 1, so the screen has a next time to arm before it is
        // dismissed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ALARM_ENABLE", true).putBoolean("key_repeat", true)
                .putInt("START_HOUR_KEY", 0).putInt("START_MINUTE_KEY", 0).putBoolean("DAYS_SELECTED_1", true).commit();
        AlarmActivity activity = start();
        PendingIntent next = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation;
        // The next alarm's pending intent must open AlarmActivity again.
        assertEquals(AlarmActivity.class.getName(), shadowOf(next).getSavedIntent().getComponent().getClassName());
        activity.findViewById(2131296377).performLongClick();
        assertBellRangAndClosed(activity);
    }

    @Test
    public void afterTwoMinutesTheBellRingsAndTheScreenCloses() {
        AlarmActivity activity = start();
        // No user action: two minutes of main-looper time must trigger the same ringing and
        // closing as the long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertBellRangAndClosed(activity);
    }
}
