/*
 * Exercises MusicService through the transport controls of its media session, using the
 * MediaSessionBridge shadows in place of the platform session classes. Every MediaPlayer the code
 * creates is collected in order, so a test can fire the completion or prepared callback on a
 * particular one. start seeds integer preferences before creating the service, idle advances the
 * main looper's clock, and state reads the player's state code.
 */
package god.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import god.GodActivity;
import god.MediaSessionBridge;
import god.R;
import playback.MediaNotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionBridge.Session.class, MediaSessionBridge.Controller.class, MediaSessionBridge.Controls.class})
public class MusicServiceTest {
    // Filled in creation order, so index 0 is the first player the service made.
    private final List<MediaPlayer> players = new ArrayList<>();
    private MusicService service;
    private MediaControllerCompat.TransportControls controls;

    @Before
    public void setUp() {
        // Every data source reports a 600000 ms duration and no preparation delay, so prepare
        // completes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Runs for each new MediaPlayer, including ones made by MediaPlayer.create.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    // Takes key, value pairs, so an odd count fails on the missing value and every value must be
    // an Integer; the pairs are committed before the service is created so its creation reads
    // them.
    private void start(Object... prefs) {
        for (int i = 0; i < prefs.length; i += 2) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt((String) prefs[i], (Integer) prefs[i + 1]).commit();
        }
        service = Robolectric.buildService(MusicService.class).create().get();
        // A controller on the service's own session token sends these controls to the session's
        // callback.
        controls = new MediaControllerCompat(service, service.getSessionToken()).getTransportControls();
    }

    // idleFor moves the clock forward, so tasks posted with a delay inside the window also run.
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int state() {
        return service.getPlayer().getState();
    }

    @Test
    public void playPauseShowsTheMediaNotification() {
        start();
        controls.play();
        idle(10);
        // The state after play, 3, differs from the state after pause, 2, checked below.
        assertEquals(3, state());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(666, shadowOf(service).getLastForegroundNotificationId());
        // With no stored track the first title is shown.
        assertEquals(service.getResources().getStringArray(R.array.track_titles)[0],
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GodActivity.class.getName(), tap.getComponent().getClassName());
        controls.pause();
        idle(10);
        assertEquals(2, state());
    }

    @Test
    public void notificationActionsSkipTracks() throws Exception {
        start();
        controls.play();
        idle(10);
        // Going by the track changes asserted below, action 2 moves to the next track and action 0
        // moves back.
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
        actions[2].actionIntent.send();
        idle(10);
        assertEquals(1, service.trackIndex);
        actions[0].actionIntent.send();
        idle(10);
        assertEquals(0, service.trackIndex);
        assertEquals(3, state());
    }

    @Test
    public void skipWrapsAroundAtBothEnds() {
        // Starting on the stored track 13, next wraps to 0 and previous wraps back to 13, which is
        // therefore the last index; the index is stored again after the move.
        start("key_last_played", 13);
        controls.skipToNext();
        idle(10);
        assertEquals(0, service.trackIndex);
        controls.skipToPrevious();
        idle(10);
        assertEquals(13, service.trackIndex);
        assertEquals(13, PreferenceManager.getDefaultSharedPreferences(service).getInt("key_last_played", -1));
    }

    @Test
    public void notificationStopIntentStopsTheService() {
        start();
        controls.play();
        idle(10);
        // MediaStyle shows its cancel button only before API 21, so the stop intent MNR built is looked up.
        PendingIntent stop = PendingIntent.getService(service, 0,
                new Intent(service, MusicService.class).setAction(MusicService.ACTION_CMD),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // The saved stop intent is handed straight to onStartCommand; it must leave the player
        // stopped, end foreground mode and unregister the notification receiver.
        service.onStartCommand(shadowOf(stop).getSavedIntent(), 0, 2);
        assertEquals(1, state());
        assertTrue(shadowOf(service).isForegroundStopped());
        for (ShadowApplication.Wrapper registered : shadowOf(service.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver() instanceof MediaNotificationReceiver);
        }
    }

    @Test
    public void headsetButtonPlays() {
        start();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        // MediaButtonReceiver turns the headset key into a service start; Robolectric only records
        // that start, so the test delivers it itself.
        service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(service, MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, key));
        idle(10);
        Intent started = shadowOf(service.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        // A longer idle allows any delayed playback start to run.
        idle(1000);
        assertEquals(3, state());
    }

    @Test
    public void countLimitStopsAndBroadcastsCountsAfterReset() {
        // Seeds key_count 6 and key_count_manual 2 before the service reads them.
        start("key_count", 6, "key_count_manual", 2);
        List<Integer> counts = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra("REPEAT_COUNT", 0));
            }
        }, new IntentFilter("NOTIFY_UPDATE_COUNT"));
        controls.play();
        idle(10);
        // Each completion leads to a new player, which is why later completions use indexes 1 and
        // 2.
        shadowOf(players.get(0)).invokeCompletionListener();
        assertEquals(1, service.getPlayCount());
        // After the reset, the next completion broadcasts 1 again and the one after it broadcasts
        // -1, stopping playback, which gives the list 1, 1, -1.
        service.setPlayCount(0);
        assertEquals(0, service.getPlayCount());
        shadowOf(players.get(1)).invokeCompletionListener();
        shadowOf(players.get(2)).invokeCompletionListener();
        idle(10);
        assertEquals(List.of(1, 1, -1), counts);
        assertEquals(1, state());
    }

    @Test
    public void backgroundSoundPlaysAndStops() {
        start();
        Bundle extras = new Bundle();
        extras.putInt("KEY_BG_POSITION", 1);
        // Starting background sound 1 makes two players; the first one is the background player,
        // prepared by hand below.
        controls.sendCustomAction("BG_MEDIA_PLAY", extras);
        idle(10);
        assertEquals(2, players.size());
        // On a device MediaPlayer.create's prepared event arrives afterwards; Robolectric posts none.
        shadowOf(players.get(0)).invokePreparedListener();
        assertTrue(players.get(0).isPlaying());
        // Position 0 releases the playing background player, leaving it in END.
        extras.putInt("KEY_BG_POSITION", 0);
        controls.sendCustomAction("BG_MEDIA_PLAY", extras);
        idle(10);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
