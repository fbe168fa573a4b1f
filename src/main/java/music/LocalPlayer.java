/*
 * Plays a pair of bundled tracks one after the other on a loop, using two MediaPlayers chained for
 * gapless hand-off. It also drives a BackgroundMusic instance and manages audio focus and an
 * AUDIO_BECOMING_NOISY receiver for both. play builds primaryPlayer from the first id, and
 * loadResource prepares secondaryPlayer from the second; when secondaryPlayer is prepared,
 * linkNextPlayer chains it after primaryPlayer. When primaryPlayer is prepared,
 * configMediaPlayerState decides whether to start it. Each track completion promotes the secondary
 * player and loads the other id. Focus changes set audioFocus to 2 (held), 1 (ducked) or 0 (lost),
 * and configMediaPlayerState then pauses, lowers the volume or resumes. State changes go to the
 * listener through dispatchState.
 */
package music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import app.alarm.AlarmUtilsKt;

import god.service.MusicService;

import logging.DebugLog;

import java.io.IOException;

import playback.AudioFocusState;

import controller.PlaybackController;

import util.LogUtil;

public class LocalPlayer implements PlaybackController, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener
{
    private final MusicService service;
    private final AudioManager audioManager;
    private final BackgroundMusic backgroundMusic;
    private final MediaPlayer.OnCompletionListener completionHandler;
    private final IntentFilter noisyFilter;
    private final BroadcastReceiver noisyReceiver;
    /**
     * Positions saved by pause and used by startMediaPlayer to seek before restarting; volatile
     * because they may be read from a thread other than the one that wrote them.
     */
    private volatile int primaryPausePosition;
    private volatile int secondaryPausePosition;
    /**
     * Set to 6 while a new track prepares, 3 when a player starts, 2 on pause, and 1 or 6 on stop;
     * setInitialState can overwrite it.
     */
    private int state;
    private int currentResId;
    private int audioFocus;
    /**
     * The two requested track ids; onFirstTrackCompleted alternates between them by comparing each
     * with loadedResId.
     */
    private int pendingResId;
    private int pendingResIdSecond;
    /**
     * Id last loaded into secondaryPlayer; -1 until the first load succeeds.
     */
    private int loadedResId;
    /**
     * Background track currently requested, or -1 when there is none; playBackground compares
     * against it to choose between starting a new track and resuming.
     */
    private int pendingRequestId;
    private AudioFocusState focusLoss;
    private MediaPlayer primaryPlayer;
    private MediaPlayer secondaryPlayer;
    private PlaybackController.Listener callback;
    /**
     * Allows startMediaPlayer to start a player; it is cleared after one start, so a single
     * request restarts at most one player.
     */
    private boolean wasPlaying;
    /**
     * Set by startPlayback and by a transient focus loss while audio plays; configMediaPlayerState
     * resumes playback only while it is set.
     */
    private boolean resumeOnFocus;
    private int playCount;
    private volatile boolean receiverRegistered;
    private boolean wakeModeEnabled;

    public LocalPlayer(final MusicService service)
    {
        this.audioFocus = 0;
        this.pendingResId = 0;
        this.pendingResIdSecond = -1;
        this.loadedResId = -1;
        this.pendingRequestId = -1;
        this.primaryPlayer = null;
        this.secondaryPlayer = null;
        this.playCount = 0;
        this.wakeModeEnabled = true;
        // Bound once, so the same handler instance is attached to each primaryPlayer in turn.
        this.completionHandler = this::onFirstTrackCompleted;
        this.noisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
        this.noisyReceiver = new BroadcastReceiver()
        {
            public void onReceive(final Context context, final Intent intent)
            {
                if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction()))
                {
                    LogUtil.debug("LocalPlayer", "Headphones disconnected.");
                    if (LocalPlayer.this.isPlaying())
                    {
                        // PAUSE_FOCUS is passed to the listener; background music is paused
                        // separately because it runs on its own players.
                        LocalPlayer.this.pause(AudioFocusState.PAUSE_FOCUS);
                        LocalPlayer.this.backgroundMusic.pause();
                    }
                }
            }
        };
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        this.backgroundMusic = new BackgroundMusic(service);
    }

    /**
     * The prepared listener is removed first so that a prepareAsync finishing later cannot call
     * back into this player for a released instance.
     */
    private void releasePlayers()
    {
        if (this.primaryPlayer != null)
        {
            this.primaryPlayer.setOnPreparedListener(null);
            this.primaryPlayer.stop();
            this.primaryPlayer.reset();
            this.primaryPlayer.release();
            this.primaryPlayer = null;
        }
        if (this.secondaryPlayer != null)
        {
            this.secondaryPlayer.setOnPreparedListener(null);
            this.secondaryPlayer.stop();
            this.secondaryPlayer.reset();
            this.secondaryPlayer.release();
            this.secondaryPlayer = null;
        }
    }

    private void resetPausePositions(final int position)
    {
        this.primaryPausePosition = position;
        this.secondaryPausePosition = position;
    }

    private void dispatchNoLoss()
    {
        this.dispatchState(AudioFocusState.NO_LOSS);
    }

    private void dispatchState(final AudioFocusState focusLoss)
    {
        // Stored even when no listener is set, so getFocusLoss always returns the last state
        // dispatched.
        this.focusLoss = focusLoss;
        if (this.callback != null)
        {
            this.callback.onPlaybackStateChanged(this.state, focusLoss);
        }
    }

    private void tryToGetAudioFocus()
    {
        LogUtil.debug("LocalPlayer", "tryToGetAudioFocus");
        // When refused, audioFocus stays unchanged.
        if (this.audioFocus != 2)
        {
            final int requestAudioFocus = this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                this.audioFocus = 2;
            }
        }
    }

    private void unregisterNoisyReceiver()
    {
        if (!this.receiverRegistered)
        {
            return;
        }
        this.service.unregisterReceiver(this.noisyReceiver);
        this.receiverRegistered = false;
    }

    /**
     * Counts only when the key_timer preference is -1; the listener is called without a null
     * check, so setCallback must come before any track completes.
     */
    private void notifyPlayCount()
    {
        if (this.service.getIntPreference("key_timer") != -1)
        {
            return;
        }
        ++this.playCount;
        this.callback.onRepeatCountChanged(this.playCount);
    }

    /**
     * Without focus, a player in state 3 is paused and wasPlaying is set, so that regaining focus
     * restarts it; background music is paused as well.
     */
    private void configMediaPlayerState(final AudioFocusState audioFocusState)
    {
        LogUtil.debug("LocalPlayer", "configMediaPlayerState. mAudioFocus=", this.audioFocus);
        if (this.audioFocus == 0)
        {
            if (this.getState() == 3)
            {
                this.pause(audioFocusState);
                this.wasPlaying = true;
            }
            if (this.backgroundMusic.isPlaying())
            {
                this.backgroundMusic.pause();
            }
        }
        else
        {
            // duck while another app holds transient focus
            float volume;
            // While ducked (audioFocus 1), all four players play at volume 0.2; otherwise they
            // play at 1.0, which restores full volume after ducking ends.
            if (this.audioFocus == 1)
            {
                volume = 0.2f;
            }
            else
            {
                volume = 1.0f;
            }
            this.setVolume(this.primaryPlayer, volume);
            this.setVolume(this.secondaryPlayer, volume);
            this.setVolume(this.backgroundMusic.getPlayer(), volume);
            this.setVolume(this.backgroundMusic.getNextPlayer(), volume);
            if (this.resumeOnFocus)
            {
                // startMediaPlayer returns false when the primary player is null, is already
                // playing, or wasPlaying is false; only then is the secondary player tried.
                if (!this.startMediaPlayer(this.primaryPlayer, this.primaryPausePosition))
                {
                    this.startMediaPlayer(this.secondaryPlayer, this.secondaryPausePosition);
                }
                // Background music is replayed only when a request is pending and BackgroundMusic
                // reports state 2, the value its pause sets.
                if (this.pendingRequestId != -1 && this.backgroundMusic.getState() == 2)
                {
                    this.playBackground(this.pendingRequestId);
                }
                this.resumeOnFocus = false;
            }
        }
    }

    /**
     * Builds secondaryPlayer from an android.resource URI made of the package name and the id.
     * loadedResId changes only if setDataSource does not throw, and the completion handler is
     * attached to whichever player is primary at that moment.
     */
    private void loadResource(final int loadedResId)
    {
        final Uri uri = Uri.parse("android.resource://" + this.service.getApplicationContext().getPackageName() + "/" + loadedResId);
        AlarmUtilsKt.setAlarmAudioUsage(this.secondaryPlayer = new MediaPlayer(), this.wakeModeEnabled);
        try
        {
            this.secondaryPlayer.setDataSource(this.service, uri);
            this.secondaryPlayer.prepareAsync();
            this.secondaryPlayer.setWakeMode(this.service.getApplicationContext(), 1);
            this.secondaryPlayer.setOnPreparedListener(this::linkNextPlayer);
            if (this.primaryPlayer != null)
            {
                this.primaryPlayer.setOnCompletionListener(this.completionHandler);
            }
            this.loadedResId = loadedResId;
        }
        catch (final IOException ex)
        {
            ex.printStackTrace();
        }
    }

    private void giveUpAudioFocus()
    {
        LogUtil.debug("LocalPlayer", "giveUpAudioFocus");
        if (this.audioFocus == 2 && this.audioManager.abandonAudioFocus(this) == 1)
        {
            this.audioFocus = 0;
        }
    }

    /**
     * Called when secondaryPlayer is prepared; the identity check keeps a player from being
     * chained to itself.
     */
    private void linkNextPlayer(final MediaPlayer mediaPlayer)
    {
        if (this.primaryPlayer != null && mediaPlayer != this.primaryPlayer)
        {
            this.primaryPlayer.setNextMediaPlayer(mediaPlayer);
        }
    }

    /**
     * The platform has already moved playback to secondaryPlayer. For play(A, B), loadedResId is
     * B, so when A ends B becomes primary and A is loaded next; when B ends, loadedResId is A,
     * which equals pendingResId, so B is loaded. The result is A, B, A, B, and each completion
     * counts one play.
     */
    private void onFirstTrackCompleted(final MediaPlayer mediaPlayer)
    {
        if (this.primaryPlayer != null)
        {
            this.primaryPlayer.release();
        }
        this.primaryPlayer = this.secondaryPlayer;
        // alternate between the two requested tracks
        if (this.loadedResId == this.pendingResId)
        {
            this.loadResource(this.pendingResIdSecond);
        }
        else
        {
            this.loadResource(this.pendingResId);
        }
        this.notifyPlayCount();
    }

    private void setVolume(final MediaPlayer mediaPlayer, final float volume)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private boolean startMediaPlayer(final MediaPlayer mediaPlayer, final int position)
    {
        if (!this.wasPlaying)
        {
            return false;
        }
        if (mediaPlayer == null || mediaPlayer.isPlaying())
        {
            return false;
        }
        LogUtil.debug("LocalPlayer", "configMediaPlayerState startMediaPlayer. seeking to ", position);
        // The seek is skipped when the player is already at the saved position; a new track starts
        // from 0 because play resets both positions.
        if (position != mediaPlayer.getCurrentPosition())
        {
            mediaPlayer.seekTo(position);
        }
        mediaPlayer.start();
        this.state = 3;
        this.dispatchNoLoss();
        this.wasPlaying = false;
        return true;
    }

    private void startPlayback()
    {
        // Both flags are set before focus is requested, so the configMediaPlayerState call from
        // onPrepared or from a focus gain will start playback.
        this.wasPlaying = true;
        this.resumeOnFocus = true;
        this.tryToGetAudioFocus();
        this.registerNoisyReceiver();
    }

    private void registerNoisyReceiver()
    {
        if (this.receiverRegistered)
        {
            return;
        }
        this.service.registerReceiver(this.noisyReceiver, this.noisyFilter);
        this.receiverRegistered = true;
    }

    @Override
    public void stopBackground()
    {
        this.pendingRequestId = -1;
        // Focus and the noisy receiver are released only when the main tracks are idle with state
        // 1; otherwise the main playback still needs them.
        if (!this.isPlaying() && this.getState() == 1)
        {
            this.giveUpAudioFocus();
            this.unregisterNoisyReceiver();
        }
        this.backgroundMusic.stop();
    }

    @Override
    public boolean isConnected()
    {
        return true;
    }

    @Override
    public void play(final int firstResId, final int secondResId, final boolean wakeModeEnabled)
    {
        this.wakeModeEnabled = wakeModeEnabled;
        DebugLog.print("Play request resId1 = %s and resId2 = %s", firstResId, secondResId);
        this.startPlayback();
        final boolean isNewTrack = firstResId != this.currentResId;
        if (isNewTrack)
        {
            this.resetPausePositions(0);
            this.currentResId = firstResId;
        }
        // The players are reused only when the same first track is paused (state 2); then
        // configMediaPlayerState restarts them at the saved positions. Any other case rebuilds
        // both players from position 0.
        if (this.state != 2 || isNewTrack)
        {
            this.releasePlayers();
            this.resetPausePositions(0);
            this.pendingResId = firstResId;
            this.pendingResIdSecond = secondResId;
            final Uri uri = Uri.parse("android.resource://" + this.service.getApplicationContext().getPackageName() + "/" + this.pendingResId);
            AlarmUtilsKt.setAlarmAudioUsage(this.primaryPlayer = new MediaPlayer(), this.wakeModeEnabled);
            try
            {
                this.primaryPlayer.setDataSource(this.service, uri);
                this.primaryPlayer.prepareAsync();
                this.primaryPlayer.setWakeMode(this.service.getApplicationContext(), 1);
                this.primaryPlayer.setOnPreparedListener(this);
                this.loadResource(this.pendingResIdSecond);
                // State 6 is dispatched before preparation ends; onPrepared later decides whether
                // to start.
                this.state = 6;
                this.dispatchNoLoss();
            }
            catch (final IOException ex)
            {
                ex.printStackTrace();
            }
            return;
        }
        this.configMediaPlayerState(AudioFocusState.NO_LOSS);
    }

    @Override
    public void stop(final boolean releaseFocus)
    {
        this.playCount = 0;
        if (releaseFocus)
        {
            this.giveUpAudioFocus();
            this.unregisterNoisyReceiver();
        }
        // With releaseFocus false, the focus and the receiver are kept and the state becomes 6
        // instead of 1.
        this.state = (releaseFocus ? 1 : 6);
        this.dispatchNoLoss();
        this.releasePlayers();
    }

    @Override
    public void seekTo(final int position)
    {
    }

    @Override
    public void setCallback(final PlaybackController.Listener callback)
    {
        this.callback = callback;
    }

    @Override
    public void playBackground(final int pendingRequestId)
    {
        if (pendingRequestId != this.pendingRequestId)
        {
            this.pendingRequestId = pendingRequestId;
            // Focus and the receiver are acquired here only when the main tracks are neither
            // playing nor paused, since main playback already holds them otherwise.
            if (!this.isPlaying() && this.getState() != 2)
            {
                this.registerNoisyReceiver();
                this.tryToGetAudioFocus();
            }
            this.backgroundMusic.play(pendingRequestId);
        }
        else
        {
            this.backgroundMusic.resume();
        }
    }

    @Override
    public int getState()
    {
        return this.state;
    }

    @Override
    public void pause(final AudioFocusState audioFocusState)
    {
        // Focus is released before pausing; each player that was playing saves its position and
        // dispatches state 2.
        this.giveUpAudioFocus();
        if (this.primaryPlayer != null && this.primaryPlayer.isPlaying())
        {
            this.primaryPlayer.pause();
            this.primaryPausePosition = this.primaryPlayer.getCurrentPosition();
            this.state = 2;
            this.dispatchState(audioFocusState);
        }
        if (this.secondaryPlayer != null && this.secondaryPlayer.isPlaying())
        {
            this.secondaryPlayer.pause();
            this.secondaryPausePosition = this.secondaryPlayer.getCurrentPosition();
            this.state = 2;
            this.dispatchState(audioFocusState);
        }
    }

    @Override
    public AudioFocusState getFocusLoss()
    {
        return this.focusLoss;
    }

    @Override
    public boolean isPlaying()
    {
        return (this.primaryPlayer != null && this.primaryPlayer.isPlaying()) || (this.secondaryPlayer != null && this.secondaryPlayer.isPlaying());
    }

    @Override
    public boolean isPaused()
    {
        return this.state == 2;
    }

    @Override
    public int getPlayCount()
    {
        return this.playCount;
    }

    @Override
    public int getCurrentPosition()
    {
        return 0;
    }

    @Override
    public void setPlayCount(final int playCount)
    {
        this.playCount = playCount;
    }

    @Override
    public void onAudioFocusChange(final int focusChange)
    {
        LogUtil.debug("LocalPlayer", "onAudioFocusChange. focusChange=", focusChange);
        AudioFocusState audioFocusState = null;
        // Only a transient loss keeps resumeOnFocus, and only if something was playing.
        switch (focusChange)
        {
            default:
            {
                LogUtil.warn("LocalPlayer", "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
                return;
            }
            case AudioManager.AUDIOFOCUS_GAIN:
            {
                // resumeOnFocus is read here to restart the service, and is cleared only after
                // configMediaPlayerState has used it to resume.
                this.audioFocus = 2;
                if (this.resumeOnFocus)
                {
                    MusicService.startMusicService(this.service);
                }
                this.configMediaPlayerState(AudioFocusState.NO_LOSS);
                this.resumeOnFocus = false;
                return;
            }
            case AudioManager.AUDIOFOCUS_LOSS:
            {
                this.audioFocus = 0;
                audioFocusState = AudioFocusState.FULL_FOCUS_LOSS;
                this.resumeOnFocus = false;
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            {
                this.audioFocus = 0;
                audioFocusState = AudioFocusState.TEMPORARY_FOCUS_LOSS;
                this.resumeOnFocus = (this.isPlaying() || this.backgroundMusic.isPlaying());
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            {
                // Ducking keeps playback running: NO_LOSS is dispatched and configMediaPlayerState
                // only lowers the volume.
                this.audioFocus = 1;
                audioFocusState = AudioFocusState.NO_LOSS;
                break;
            }
        }
        this.configMediaPlayerState(audioFocusState);
    }

    /**
     * Only primaryPlayer uses this listener. With focus granted (audioFocus 2),
     * configMediaPlayerState sets volume 1.0 and, because startPlayback set both flags, starts
     * primaryPlayer at position 0; with audioFocus 0 and state 6, nothing starts.
     */
    public void onPrepared(final MediaPlayer mediaPlayer)
    {
        this.configMediaPlayerState(AudioFocusState.NO_LOSS);
    }

    @Override
    public void start()
    {
    }

    @Override
    public void setInitialState(final int state)
    {
        this.state = state;
    }
}
