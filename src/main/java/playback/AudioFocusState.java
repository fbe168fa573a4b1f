/*
 * Focus-loss kinds; stopNotification acts only on FULL_FOCUS_LOSS, on non-full stops.
 */
package playback;

public enum AudioFocusState {
    TEMPORARY_FOCUS_LOSS,
    FULL_FOCUS_LOSS,
    NO_LOSS,
    STOP_FOCUS,
    PAUSE_FOCUS;
}
