/*
 * Contract between MusicService and its player: the service sets a listener and an initial state,
 * then drives play, pause, stop, seek and the background loop, and reads back the state, position,
 * play count and focus loss.
 */
package controller;

import playback.AudioFocusState;

/**
 * The player behind MusicService: plays a pair of raw tracks, counts completed plays and runs an
 * optional background loop. Listener hears every state change and every counted play.
 */
public interface PlaybackController {

    interface Listener {
        void onPlaybackStateChanged(int state, AudioFocusState focusLoss);

        void onRepeatCountChanged(int repeatCount);
    }

    void setInitialState(int state);

    void setCallback(Listener callback);

    void start();

    void play(int firstResId, int secondResId, boolean wakeModeEnabled);

    void pause(AudioFocusState audioFocusState);

    void stop(boolean releaseFocus);

    void seekTo(int position);

    void playBackground(int resId);

    void stopBackground();

    int getState();

    boolean isPlaying();

    boolean isPaused();

    boolean isConnected();

    int getCurrentPosition();

    int getPlayCount();

    void setPlayCount(int playCount);

    AudioFocusState getFocusLoss();
}
