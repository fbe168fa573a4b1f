/*
 * Supplies the missing in-process link between media sessions and media controllers for
 * Robolectric tests. Two static registries are shared by all shadows: sessions keyed by token, and
 * every live controller shadow. A session registers itself whenever its flags, metadata or
 * playback state are set, then pushes metadata and state to the controllers holding its token. A
 * controller copies whatever its session already has when it is built. Transport controls and
 * media-button events go the other way, into the session's dispatch methods by reflection. Both
 * registries are cleared between tests by the session shadow's resetter.
 */
package god;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric has no media session service: controllers get neither the session's metadata and
 * state nor deliver their transport controls to it. These shadows play that service's part, in
 * process. Use with @Config(shadows = {MediaSessionBridge.Session.class, ...Controller.class, ...Controls.class}).
 */
public final class MediaSessionBridge {
    /**
     * Filled only by the Session shadow setters, so a session is found here only after it has set
     * its flags, metadata or playback state at least once.
     */
    private static final Map<MediaSession.Token, MediaSession> sessions = new HashMap<>();
    /**
     * Every controller shadow built in the current test, never removed before reset; more than one
     * controller per token is allowed, and each gets the updates.
     */
    private static final List<Controller> controllers = new ArrayList<>();

    /**
     * Keeps the last metadata and playback state so that a controller built later can start with
     * them.
     */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession session;
        private MediaMetadata metadata;
        private PlaybackState state;

        /**
         * Only records the session under its token; the flags value is not stored here.
         */
        @Implementation
        protected void setFlags(int flags) {
            sessions.put(session.getSessionToken(), session);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            sessions.put(session.getSessionToken(), session);
            // Iterates over a copy because a listener run from the callback may build another
            // controller, which would add to the list during iteration.
            for (Controller c : new ArrayList<>(controllers)) {
                if (c.token.equals(session.getSessionToken())) {
                    // Sets what the controller's getMetadata returns before its callbacks run, so
                    // a callback that reads the controller sees the new value.
                    c.setMetadata(metadata);
                    c.executeOnMetadataChanged(metadata);
                }
            }
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            this.state = state;
            // The session's own media-button handling reads the state from this field.
            ReflectionHelpers.setField(session, "mPlaybackState", state);
            sessions.put(session.getSessionToken(), session);
            for (Controller c : new ArrayList<>(controllers)) {
                if (c.token.equals(session.getSessionToken())) {
                    c.executeOnPlaybackStateChanged(state);
                }
            }
        }

        /**
         * Robolectric calls this between tests, so tokens and controllers from one test never
         * receive updates in the next.
         */
        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            sessions.clear();
            controllers.clear();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        /**
         * Matched against a session's token in the Session setters to decide which controllers
         * hear that session.
         */
        private MediaSession.Token token;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            this.token = token;
            controllers.add(this);
            // Catches up with a session that published before this controller existed; a token not
            // yet registered leaves the controller empty until the session's next set call.
            MediaSession session = sessions.get(token);
            if (session != null) {
                Session shadow = org.robolectric.shadow.api.Shadow.extract(session);
                setMetadata(shadow.metadata);
                setPlaybackState(shadow.state);
            }
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // Wraps the key event in a media-button intent and hands it to the session's own
            // media-button path, which reads the playback state set through mPlaybackState.
            dispatch(sessions.get(token), "dispatchMediaButton", ClassParameter.from(Intent.class,
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)));
            // Reports the event as handled regardless of whether the session acted on it.
            return true;
        }
    }

    /**
     * Calls a session's dispatch method with a RemoteUserInfo for this process prepended; for
     * example, dispatch(s, "dispatchSkipToItem", long id) calls dispatchSkipToItem(RemoteUserInfo,
     * long) on s.
     */
    private static void dispatch(MediaSession session, String method, ClassParameter<?>... args) {
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
        all[0] = ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("god", Process.myPid(), Process.myUid()));
        System.arraycopy(args, 0, all, 1, args.length);
        ReflectionHelpers.callInstanceMethod(session, method, all);
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject private MediaController.TransportControls controls;

        private void dispatch(String method, ClassParameter<?>... args) {
            // TransportControls is an inner class, so its enclosing MediaController is read from
            // the outer-instance field to find the session's token.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            MediaSessionBridge.dispatch(sessions.get(controller.getSessionToken()), method, args);
        }

        @Implementation protected void play() { dispatch("dispatchPlay"); }
        @Implementation protected void pause() { dispatch("dispatchPause"); }
        @Implementation protected void stop() { dispatch("dispatchStop"); }
        @Implementation protected void skipToNext() { dispatch("dispatchNext"); }
        @Implementation protected void skipToPrevious() { dispatch("dispatchPrevious"); }

        @Implementation
        protected void skipToQueueItem(long id) {
            dispatch("dispatchSkipToItem", ClassParameter.from(long.class, id));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            dispatch("dispatchCustomAction", ClassParameter.from(String.class, action), ClassParameter.from(Bundle.class, args));
        }
    }
}
