/*
 * Runs devotional track playback as an Android service, exposing it to system media controls
 * through a media session and to in-process callers through a local binder. Session callbacks and
 * start commands funnel into a small set of private handlers that move trackIndex, stop or start
 * the player and persist the last track. The player reports state and repeat-count changes back
 * through the PlaybackController.Listener callbacks, which refresh the session, the notification
 * and a local broadcast. A repeat-count limit or a sleep timer ends playback, and a delayed-stop
 * handler ends the service itself once playback has been idle for three minutes.
 */
package god.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import app.alarm.AlarmUtilsKt;
import app.alarm.ThemeResources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import controller.PlaybackController;
import logging.DebugLog;
import org.greenrobot.eventbus.EventBus;
import music.LocalPlayer;
import playback.AudioFocusState;
import playback.MediaNotificationReceiver;
import util.LogUtil;

import god.AlarmBellEndEvent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class MusicService extends Service implements PlaybackController.Listener {

    /**
     * Action that onStartCommand treats as an internal command, with the command name carried in
     * the CMD_NAME extra.
     */
    public static final String ACTION_CMD = "com.example.hanumanchalisa.ACTION_CMD";
    /**
     * Idle time before the delayed-stop handler may stop the service: 180 seconds, or 180000 ms.
     */
    private static final long stopDelayMillis = TimeUnit.SECONDS.toMillis(180);
    /**
     * Static so startMusicService can skip starting an already running service; it is set there
     * and cleared by stopForegroundCompat and onDestroy.
     */
    private static volatile boolean isRunning;

    private PlaybackController player;
    private SleepTimer sleepTimer;
    private MediaSessionCompat.Token sessionToken;
    private boolean volumeAdjusted = false;
    /**
     * Shared index into the light and dark theme arrays and trackTitles, persisted under
     * key_last_played.
     */
    public int trackIndex = 0;
    /**
     * Index into ThemeResources.STYLE_IDS for the background layer, set from the BG_MEDIA_PLAY
     * custom action.
     */
    public int backgroundPosition = 0;
    /**
     * Playback stops when the repeat count reaches this value; -1 after a stop, 2999 as the
     * default, 9999 for alarms.
     */
    private int countLimit = -1;
    /**
     * Built at field initialisation, so its looper is the thread that constructs the service.
     */
    private final DelayedStopHandler stopHandler = new DelayedStopHandler(this);
    private MediaSessionCompat mediaSession;
    private MediaNotificationReceiver notificationManager;
    private String[] trackTitles;
    private Bitmap albumIcon = null;
    private final IBinder binder = new LocalBinder();

    /**
     * Lowers a stream only when it is above the target share of its maximum. For example, with max
     * 15 and current 14 (93.3% > 80), it sets 15 / 100 * 80 = 12. The flag is set in finally even
     * when nothing changed or an exception was caught, and both callers share it, so only the
     * first call per service instance has any effect.
     */
    private void capStreamVolume(final float targetVolumePercent, final int streamType) {
        if (volumeAdjusted) {
            return;
        }
        try {
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVol = audioManager.getStreamMaxVolume(streamType);
            int currentVol = audioManager.getStreamVolume(streamType);
            float currentVolumePercent = ((float) currentVol / maxVol) * 100;
            if (currentVolumePercent > targetVolumePercent) {
                Float maxFloat = Float.valueOf(String.valueOf(maxVol));
                float cappedMaxFloat = (maxFloat / 100) * targetVolumePercent;
                int volume = Math.round(cappedMaxFloat);
                audioManager.setStreamVolume(streamType, volume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            volumeAdjusted = true;
        }
    }



    /**
     * Acts as a toggle: a playing track is paused, otherwise the current trackIndex is started.
     * The count/timer limits are re-applied only for a fresh start, not when resuming from pause,
     * so a resume keeps the limit already in force.
     */
    private void playOrResume() {
        LogUtil.log("MusicService", player.getState());
        if (PlaybackStateCompat.STATE_PLAYING == player.getState()) {
            pausePlayback();
        } else {
            if (PlaybackStateCompat.STATE_PAUSED != player.getState()) {
                applyStopSettings();
            }
            capStreamVolume(80.0f, AudioManager.STREAM_MUSIC);
            startPlayback(ThemeResources.LIGHT_THEME_IDS[trackIndex], ThemeResources.DARK_THEME_IDS[trackIndex]);
        }
    }

    /**
     * Wraps from the last track to the first by setting -1 and recursing once, so the increment
     * lands on 0. The recursive call also saves, so the index is persisted twice on a wrap.
     */
    private void nextTrack() {
        if ((ThemeResources.LIGHT_THEME_IDS.length - 1) != trackIndex) {
            trackIndex += 1;
            stopPlayback(false);
            playOrResume();
        } else {
            trackIndex = -1;
            nextTrack();
        }
        saveLastPlayed();
    }

    /**
     * Wraps from the first track to the last by setting the array length and recursing once, so
     * the decrement lands on length - 1.
     */
    private void previousTrack() {
        if (trackIndex != 0) {
            trackIndex -= 1;
            stopPlayback(false);
            playOrResume();
        } else {
            trackIndex = ThemeResources.LIGHT_THEME_IDS.length;
            previousTrack();
        }
        saveLastPlayed();
    }

    private void saveLastPlayed() {
        SharedPreferences prefs = preferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("key_last_played", trackIndex).apply();
    }

    //handle count and timer
    private void applyStopSettings() {
        // 2999 is the count used when no count option is chosen and no sleep timer is started
        // here.
        int limit = 2999;
        if (getIntPreference("key_count") != -1) {
            int count = resolveCountOption(getIntPreference("key_count"), this);
            limit = count;
        } else if (getIntPreference("key_timer") != -1 && sleepTimer == null) {
            int millis = resolveTimerMillis(getIntPreference("key_timer"), this);
            startSleepTimer(millis);
            return;
        }
        setCountLimit(limit);
    }

    /**
     * Starting a foreground service obliges the service to post a notification promptly, which the
     * START_FOREGROUND command or a playing state provides.
     */
    public static void startMusicService(final Context context) {
        if (isRunning) {
            return;
        }
        Intent serviceIntent = new Intent(context, MusicService.class);
        ContextCompat.startForegroundService(context, serviceIntent);
        isRunning = true;
    }

    /**
     * Android 13 and later use the flag overload; earlier versions use the boolean form, where
     * true also removes the notification.
     */
    public static void stopForegroundCompat(Service serviceInstance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            serviceInstance.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            serviceInstance.stopForeground(true);
        }
        isRunning = false;
    }

    /**
     * Rebuilds metadata and the playback state on each player callback. A non-null error replaces
     * the player state with STATE_ERROR, which then triggers neither notification branch. Playing
     * starts the notification; paused stops it without removal, passing on the focus-loss reason.
     */
    private void updatePlaybackState(String error, AudioFocusState focusLoss) {
        LogUtil.log("MusicService", "updatePlaybackState, playback state=" + player.getState());
        mediaSession.setMetadata(buildMetadata());

        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // The position is read only from a connected player; otherwise the session reports an
        // unknown position.
        if (player != null && player.isConnected()) {
            position = player.getCurrentPosition();
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        int state = player.getState();
        if (error != null) {
            stateBuilder.setErrorMessage(error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        stateBuilder.setState(state,
                position,
                1.0f,
                SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(stateBuilder.build());
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            notificationManager.startNotification();
        }
        if (state == PlaybackStateCompat.STATE_PAUSED) {
            notificationManager.stopNotification(false, focusLoss);
        }
    }

    /**
     * Lets in-process clients obtain the service instance directly from onBind.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            DebugLog.log("onSkipToPrevious");
            skipPreviousFromSession(MusicService.this);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            super.onSkipToQueueItem(id);
            DebugLog.log("onSkipToQueueItem");
            skipToItemFromSession(MusicService.this, id);
        }

        @Override
        public void onStop() {
            super.onStop();
            DebugLog.log("onStop");
            stopPlayback(true);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            DebugLog.log("onCustomAction");
            // Only BG_MEDIA_PLAY is handled. A missing KEY_BG_POSITION reads as 0, and the
            // position picks the resource from STYLE_IDS.
            if (action.equals("BG_MEDIA_PLAY")) {
                backgroundPosition = extras.getInt("KEY_BG_POSITION");
                setBackgroundTrack(ThemeResources.STYLE_IDS[backgroundPosition]);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            DebugLog.log("onPause");
            // Pause is routed to the same toggle as play, so it pauses only when the player
            // reports STATE_PLAYING.
            playFromSession(MusicService.this);
        }

        @Override
        public void onPlay() {
            super.onPlay();
            DebugLog.log("onPlay");
            playFromSession(MusicService.this);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            DebugLog.log("onSkipToNext");
            skipNextFromSession(MusicService.this);
        }

    }

    static void skipToItemFromSession(MusicService musicService, long id) {
        musicService.skipToTrack(id);
    }

    static void playFromSession(MusicService musicService) {
        musicService.playOrResume();
    }

    static void skipNextFromSession(MusicService musicService) {
        musicService.nextTrack();
    }

    static void skipPreviousFromSession(MusicService musicService) {
        musicService.previousTrack();
    }

    /*handles skip to a queue item*/
    private void skipToTrack(long id) {
        // The queue id is used directly as the track index for the theme arrays and titles, with
        // no range check.
        trackIndex = (int) id;
        stopPlayback(false);
        playOrResume();
        saveLastPlayed();
    }

    /**
     * Play and skip actions are always offered; pause is added only while the player is playing.
     */
    private long getAvailableActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        if (player.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    private MediaMetadataCompat buildMetadata() {
        // trackTitles is indexed by trackIndex, so the title array must cover every index the
        // theme arrays allow, and loadTrackTitles must have run first.
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(2131886354))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Devotional")
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackIndex)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitles[trackIndex]);
        if (albumIcon != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, albumIcon);
        }
        return metadataBuilder.build();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Maps a count option position to a repeat limit. For example, position 5 gives 108 and
     * position 0 gives 2999. Position 6 reads key_count_manual, which is -1 when unset. A position
     * outside 0..6 throws ArrayIndexOutOfBoundsException.
     */
    public static int resolveCountOption(int position, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int[] counts = {2999, 11, 21, 28, 51, 108, prefs.getInt("key_count_manual", -1)};
        return counts[position];
    }

    /**
     * Maps a timer option position to milliseconds. For example, position 3 is 30 minutes =
     * 1800000 ms. Position 7 converts key_time_manual minutes, so an unset value of -1 gives
     * -60000.
     */
    public static int resolveTimerMillis(int position, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int[] times = {
                0,
                (int) TimeUnit.MINUTES.toMillis(5),
                (int) TimeUnit.MINUTES.toMillis(10),
                (int) TimeUnit.MINUTES.toMillis(30),
                (int) TimeUnit.MINUTES.toMillis(60),
                (int) TimeUnit.MINUTES.toMillis(120),
                (int) TimeUnit.MINUTES.toMillis(180),
                (int) TimeUnit.MINUTES.toMillis(prefs.getInt("key_time_manual", -1)),
        };
        return times[position];
    }

    private void startPlayback(int musicResource, int displayIcon) {
        LogUtil.log("MusicService", "handlePlayRequest: mState=" + player.getState());
        // The session must be active before play for media buttons and controllers to target it.
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }

        // Resetting stop for the next post
        stopHandler.removeCallbacksAndMessages(null);
        // Passes true here while startAlarm passes false for the same parameter.
        player.play(musicResource, displayIcon, true);
    }

    public static boolean isServiceRunning() {
        return isRunning;
    }

    /**
     * Completion callback for the alarm bell: it releases the one-off MediaPlayer, stops the
     * service and announces the end on the default EventBus.
     */
    private void endServiceWithBell(MediaPlayer mp) {
        DebugLog.log("endServiceWithBell mp CompletionListener");
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        stopSelf();
        EventBus.getDefault().post(new AlarmBellEndEvent());
    }

    //*************service lifecycle methods********************

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log("onCreate");
        // Restores the last played track before the session and player exist, so the first
        // metadata uses it.
        this.trackIndex = preferences().getInt("key_last_played", 0);
        //setup media session
        mediaSession = new MediaSessionCompat(this, "MusicService");
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(new SessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        //media buttons
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        // On Android 12 and later a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is supplied only there.
        PendingIntent mbrIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);
        mediaSession.setMediaButtonReceiver(mbrIntent);

        // Registering this service as callback before start() lets every player state change reach
        // updatePlaybackState.
        player = new LocalPlayer(this);
        player.setInitialState(PlaybackStateCompat.STATE_NONE);
        player.setCallback(this);
        player.start();
        //playback state
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        stateBuilder.setState(player.getState(), PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1, SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(stateBuilder.build());

        notificationManager = new MediaNotificationReceiver(this);
        loadTrackTitles();
        albumIcon = BitmapFactory.decodeResource(getResources(), 2131689472);
    }

    @Override
    public void onDestroy() {
        DebugLog.log("onDestroy");
        //release resources play,AudioFocus,media session
        isRunning = false;
        player.stop(true);
        notificationManager.stopNotification(true, AudioFocusState.STOP_FOCUS);
        stopHandler.removeCallbacksAndMessages(null);
        cancelSleepTimer();
        if (mediaSession != null) {
            mediaSession.release();
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("onStartCommand ");
        // With START_STICKY the system may restart the service with a null intent, in which case
        // only the delayed stop is re-armed.
        if (intent != null) {
            final String action = intent.getAction();
            String extra = intent.getStringExtra("CMD_NAME");
            if (ACTION_CMD.equals(action)) {
                if ("CMD_STOP".equals(extra)) {
                    if (player != null) {
                        stopPlayback(true);
                    }
                } else if ("CMD_ALARM".equals(extra)) {
                    startAlarm();
                } else if ("ALARM_CANCEL".equals(extra)) {
                    playAlarmBell();
                } else if ("START_FOREGROUND".equals(extra)) {
                    notificationManager.startNotification();
                }
            } else {
                // Any other intent is treated as a media-button broadcast and dispatched to the
                // session callback.
                MediaButtonReceiver.handleIntent(mediaSession, intent);
            }
        }
        // Every start command resets the idle countdown to a fresh 180 seconds.
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.sendEmptyMessageDelayed(0, stopDelayMillis);
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (!player.isPlaying()) {
            stopSelf();
        }
    }

    /**
     * Always stops the player and clears the repeat limit. With safeToStop true it also tears down
     * the session state: it arms the delayed stop, stops the background layer, deactivates the
     * session and removes the notification. Track skips pass false so the session stays active.
     */
    public void stopPlayback(boolean safeToStop) {
        DebugLog.log("mediaStop %s", safeToStop);
        player.stop(safeToStop);
        setCountLimit(-1);
        if (safeToStop) {
            stopHandler.removeCallbacksAndMessages(null);
            stopHandler.sendEmptyMessageDelayed(0, stopDelayMillis);
            player.stopBackground();
            mediaSession.setActive(false);
            notificationManager.stopNotification(true, AudioFocusState.STOP_FOCUS);
        }
    }

    public void playAlarmBell() {
        pausePlayback();
        // Builds an android.resource URI from the package name and a numeric raw resource id.
        Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545");
        MediaPlayer mp = new MediaPlayer();
        AlarmUtilsKt.setAlarmAudioUsage(mp, false);
        try {
            mp.setDataSource(this, uri);
            // Preparation is asynchronous; the prepared listener starts playback, and completion
            // ends the whole service through endServiceWithBell.
            mp.prepareAsync();
            // A partial wake lock keeps the CPU running while the bell plays, which needs the
            // WAKE_LOCK permission.
            mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mp.setOnPreparedListener(MediaPlayer::start);
            mp.setOnCompletionListener(this::endServiceWithBell);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays the stored alarm track, or track 0 when none is stored. The high count limit keeps it
     * repeating, and the pending delayed stop is cleared so the idle check cannot end it.
     */
    public void startAlarm() {
        int track = getIntPreference("ALARM_TRACK");
        if (track == -1) {
            track = 0;
        }
        setCountLimit(9999);
        capStreamVolume(90.0f, AudioManager.STREAM_ALARM);
        player.stop(false);
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }
        stopHandler.removeCallbacksAndMessages(null);
        // Keeps trackIndex in step with the alarm track so metadata and later skips follow it.
        trackIndex = track;
        player.play(ThemeResources.LIGHT_THEME_IDS[track], ThemeResources.DARK_THEME_IDS[track], false);
    }
    //*************************************************************************


    public void setPlayCount(int playCount) {
        player.setPlayCount(playCount);
    }

    /**
     * Replaces any running timer with one that ticks every second. On finish it clears itself,
     * which resets the count limit to 2999, and then fully stops playback.
     */
    public void startSleepTimer(int millis) {
        cancelSleepTimer();
        sleepTimer = new SleepTimer(millis, TimeUnit.SECONDS.toMillis(1));
        sleepTimer.setFinishListener(new SleepTimer.FinishListener() {
            @Override
            public void onFinished() {
                cancelSleepTimer();
                stopPlayback(true);
                LogUtil.log("MusicService", " onFinished ");
            }
        });
        LogUtil.logParts("MusicService", "timer started ", sleepTimer);
        sleepTimer.start();
    }

    public void setCountLimit(int count) {
        DebugLog.log("setmCountLimit = mCountLimit %s ", count);
        countLimit = count;
    }

    public void setSessionToken(MediaSessionCompat.Token token) {
        sessionToken = token;
    }

    /**
     * Public way to re-arm the 180-second idle stop from outside the service.
     */
    public void resetStopTimer() {
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.sendEmptyMessageDelayed(0, stopDelayMillis);
    }

    /**
     * Resets the count limit only when a timer was actually running.
     */
    public void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
            setCountLimit(2999);
        }
    }

    @Override
    public void onRepeatCountChanged(int repeatCount) {
        DebugLog.log("updateCount count = %s and mCountLimit = %s", repeatCount, countLimit);
        Intent intent = new Intent("NOTIFY_UPDATE_COUNT");
        if (countLimit > repeatCount) {
            intent.putExtra("REPEAT_COUNT", repeatCount);
        } else {
            countLimit = -1;
            intent.putExtra("REPEAT_COUNT", -1);
            stopPlayback(true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onPlaybackStateChanged(int state, AudioFocusState focusLoss) {
        updatePlaybackState(null, focusLoss);
    }

    public void setBackgroundTrack(final int resId) {
        player.stopBackground();
        // A resource id of 0 just silences the background layer.
        if (resId == 0) {
            return;
        }
            player.playBackground(resId);
    }

    public int getPlayCount() {
        return player.getPlayCount();
    }

    public SleepTimer getSleepTimer() {
        return sleepTimer;
    }

    public PlaybackController getPlayer() {
        return player;
    }

    /**
     * Returns -1 both for a missing key and for any read failure, such as a value stored with
     * another type; callers treat -1 as unset.
     */
    public int getIntPreference(String key) {
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MusicService.this);
            return defaultSharedPreferences.getInt(key, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public MediaSessionCompat.Token getSessionToken() {
        return sessionToken;
    }

    public int getCountLimit() {
        return countLimit;
    }

    /**
     * Handle a request to pause playback.
     */
    public void pausePlayback() {
        DebugLog.log("handlePauseRequest: mState=%s", player.getState());
        if (player.isPlaying()) {
            player.pause(AudioFocusState.PAUSE_FOCUS);
            stopHandler.removeCallbacksAndMessages(null);
            stopHandler.sendEmptyMessageDelayed(0, stopDelayMillis);
        }
    }

    //Helpers****************************************************
    private static class DelayedStopHandler extends Handler {
        private final WeakReference<MusicService> musicServiceRef;

        private DelayedStopHandler(MusicService musicService) {
            musicServiceRef = new WeakReference<MusicService>(musicService);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService musicService = musicServiceRef.get();
            if (musicService != null && musicService.getPlayer() != null) {
                // After a full focus loss a paused player no longer blocks the stop. The stop is
                // requested here, and the paused check below then returns without a second
                // request.
                if (musicService.getPlayer().getFocusLoss() == AudioFocusState.FULL_FOCUS_LOSS
                        && musicService.getPlayer().isPaused()) {
                    musicService.stopSelf();
                }
                if (musicService.getPlayer().isPlaying() || musicService.getPlayer().isPaused()) {
                    LogUtil.log("MusicService", "Ignoring delayed stop since the media player is in use.");
                    return;
                }
                LogUtil.log("MusicService", "Stopping service with delay handler.");
                musicService.stopSelf();
            }
        }
    }


    private void loadTrackTitles() {
        // Titles come from a string-array resource and are indexed by trackIndex in buildMetadata.
        trackTitles = getResources().getStringArray(2130903053);
    }


}
