/*
 * Keeps a media-style notification for MusicService in step with the service's media session, and
 * receives the notification's prev, play/pause and next broadcasts to forward them to the
 * session's transport controls. The constructor builds the four action intents and the controller
 * callback, attaches a controller via updateSession, creates the channel and cancels existing
 * notifications. startNotification reads current metadata and state, builds the notification,
 * registers the callback and this receiver, and makes the service foreground under id 666.
 * Afterwards each metadata or state change rebuilds and reposts it, until a stopped or none state
 * or a full stopNotification tears everything down.
 */
package playback;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import god.GodActivity;
import god.service.MusicService;
import util.PendingIntentFlagsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import logging.DebugLog;
import com.google.android.material.color.MaterialColors;

/**
 * Registered as a runtime receiver on the service only from a successful startNotification until a
 * full stopNotification, so onReceive sees button taps only in that window.
 */
public final class MediaNotificationReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion(null);
    private final String channelDescription;
    private final String channelId;
    private final String channelName;
    /**
     * True from a startNotification that managed to build a notification until a full
     * stopNotification. updateSession reads it to decide whether to register the callback, and
     * updateNotificationPlaybackState reads it to decide whether to leave foreground.
     */
    private boolean isStarted;
    /**
     * Null until the service has a session token; updateSession replaces it whenever the service's
     * token changes to a new non-null value.
     */
    private MediaControllerCompat mediaController;
    /**
     * Last state read in startNotification or delivered to the callback; buildNotification returns
     * null while this or metadata is null.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Computed once by ColorLambda on the first getAccentColor call, then cached.
     */
    private final Lazy accentColor$delegate;
    private final PendingIntent nextPendingIntent;
    private final MediaControllerCompat.Callback controllerCallback;
    private final PendingIntent pausePendingIntent;
    private final PendingIntent playPendingIntent;
    private final PendingIntent prevPendingIntent;
    private final MusicService service;
    /**
     * Null until updateSession has seen a non-null token; onReceive drops every action while it is
     * null.
     */
    private MediaControllerCompat.TransportControls transportControls;
    private MediaMetadataCompat metadata;
    /**
     * Compared with the service's current token on each updateSession call to detect that the
     * session changed.
     */
    private MediaSessionCompat.Token sessionToken;
    private final NotificationManagerCompat notificationManager;

    public MediaNotificationReceiver(MusicService mService) {
        super();
        Intrinsics.checkNotNullParameter(mService, "mService");
        this.service = mService;
        // Channel id, name and description all come from string resources of the service.
        String string = mService.getString(2131886310);
        this.channelId = string;
        String string2 = mService.getString(2131886312);
        this.channelName = string2;
        String string3 = mService.getString(2131886308);
        this.channelDescription = string3;
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(mService);
        this.notificationManager = managerCompat;
        // Each action broadcast is tied to this package via setPackage; the same four action
        // strings appear in the filter registered by startNotification and in the branches of
        // onReceive.
        this.pausePendingIntent = createActionIntent("com.pricefull.hanumanchalisa.pause");
        this.playPendingIntent = createActionIntent("com.pricefull.hanumanchalisa.play");
        this.prevPendingIntent = createActionIntent("com.pricefull.hanumanchalisa.prev");
        this.nextPendingIntent = createActionIntent("com.pricefull.hanumanchalisa.next");
        this.accentColor$delegate = LazyKt.lazy(new ColorLambda());
        // Registered on the controller only while started; its methods write the same metadata and
        // playbackState fields that buildNotification reads.
        this.controllerCallback = new MediaControllerCompat.Callback() {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                DebugLog.Companion logger;
                String str;
                Notification buildNotification;
                MusicService service2;
                NotificationManagerCompat manager;
                int notificationId;
                // Stored before building, so a null metadata makes buildNotification return null
                // and nothing is posted.
                MediaNotificationReceiver.this.metadata = metadata;
                logger = DebugLog.Companion;
                str = "Received new metadata %s";
                logger.debug(str, metadata);
                buildNotification = MediaNotificationReceiver.this.buildNotification();
                if (buildNotification != null) {

                    service2 = MediaNotificationReceiver.this.service;
                    // Posting is skipped unless POST_NOTIFICATIONS is granted. The stored
                    // metadata is still kept for the next build.
                    if (ContextCompat.checkSelfPermission(service2, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    	return;
                    }
                    manager = MediaNotificationReceiver.this.notificationManager;
                    // Same id as the startForeground call in startNotification, so this notify
                    // replaces the foreground notification instead of adding a second one.
                    notificationId = 666;
                    manager.notify(notificationId, buildNotification);
                }
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                DebugLog.Companion logger;
                String str;
                Intrinsics.checkNotNullParameter(state, "state");
                MediaNotificationReceiver.this.playbackState = state;
                logger = DebugLog.Companion;
                str = "Received new playback state %s";
                logger.debug(str, state);
                // STATE_NONE and STATE_STOPPED tear the notification down. Every other state rebuilds
                // and reposts it.
                if (state.getState() != PlaybackStateCompat.STATE_STOPPED && state.getState() != PlaybackStateCompat.STATE_NONE) {
                    Notification buildNotification = MediaNotificationReceiver.this.buildNotification();
                    if (buildNotification != null) {
                    	NotificationManagerCompat manager;
                        int notificationId;
                        MusicService musicService = MediaNotificationReceiver.this.service;
                        if (ContextCompat.checkSelfPermission(musicService, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        	return;
                        }
                        manager = MediaNotificationReceiver.this.notificationManager;
                        notificationId = 666;
                        manager.notify(notificationId, buildNotification);
                    }
                } else {
                    // With fullStop true the focus value is never read; stopNotification
                    // unregisters the callback and this receiver, cancels id 666 and leaves
                    // foreground.
                    MediaNotificationReceiver.this.stopNotification(true, AudioFocusState.STOP_FOCUS);
                }
            }

            @Override
            public void onSessionDestroyed() {
                DebugLog.Companion logger;
                String str;
                super.onSessionDestroyed();
                logger = DebugLog.Companion;
                str = "Session was destroyed, resetting to the new session token";
                logger.debug(str);
                try {
                    // keeps the RemoteException handler compilable
                    if (false) {
                        throw (RemoteException) null;
                    }
                    // Picks up the service's current token; if it differs, the old controller's
                    // callback is dropped and a new controller is built, with the callback
                    // re-registered only while started.
                    MediaNotificationReceiver.this.updateSession();
                } catch (RemoteException ex) {
                    DebugLog.Companion.error("could not connect media controller");
                }
            }
        };

        // Runs before any startNotification call, so a controller already exists when the service
        // holds a session token at construction time.
        updateSession();
        // On API 26+ the channel must exist before anything is posted on channelId.
        createNotificationChannel();

        // Removes every notification the app currently has posted before this instance posts its
        // own.
        notificationManager.cancelAll();
    }

    /**
     * Adds the middle action, index 1 in the compact view, as pause or play depending on the last
     * playback state. playbackState must be non-null here, which buildNotification checks before
     * calling.
     */
    private final void updatePlayPauseAction(NotificationCompat.Builder builder) {
        String string;
        int iconRes;
        PendingIntent pendingIntent;
        DebugLog.Companion logger;
        String str;
        logger = DebugLog.Companion;
        str = "updatePlayPauseAction";
        logger.debug(str);
        PlaybackStateCompat playbackStateCompat = this.playbackState;
        // Pause is offered while playing or buffering, play otherwise
        boolean showPause = playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING;
        if (!showPause) {
            PlaybackStateCompat playbackStateCompat2 = this.playbackState;
            showPause = playbackStateCompat2.getState() == PlaybackStateCompat.STATE_BUFFERING;
        }
        if (showPause) {
            string = this.service.getString(2131886192);
            iconRes = 2131230905;
            pendingIntent = this.pausePendingIntent;
        } else {
            string = this.service.getString(2131886193);
            iconRes = 2131230906;
            pendingIntent = this.playPendingIntent;
        }
        builder.addAction(new NotificationCompat.Action(iconRes, string, pendingIntent));
    }

    /**
     * Tapping the notification opens GodActivity with a launcher-style MAIN intent; SINGLE_TOP
     * reuses an instance already on top instead of stacking another.
     */
    private final PendingIntent createContentIntent() {
        Intent intent = new Intent(this.service, (Class<?>) GodActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // FLAG_CANCEL_CURRENT replaces the previous PendingIntent on each build; FLAG_IMMUTABLE is
        // added from API 23, where the flag exists.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent activity = PendingIntent.getActivity(this.service, 100, intent, flags);
        return activity;
    }

    /**
     * Returns null until both metadata and playbackState are set. Otherwise the actions are added
     * as prev, play/pause, next, in that order, which is what makes compact-view indices 0, 1 and
     * 2 show all three buttons.
     */
    private final Notification buildNotification() {
        DebugLog.Companion logger;
        String str;
        MediaMetadataCompat metadata = this.metadata;
        logger = DebugLog.Companion;
        str = "updateNotificationMetadata. mMetadata=%s";
        logger.debug(str, metadata);
        if (this.metadata == null || this.playbackState == null) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service, this.channelId);

        builder.addAction(2131230907, this.service.getString(2131886194), this.prevPendingIntent);

        updatePlayPauseAction(builder);
        builder.addAction(2131230904, this.service.getString(2131886191), this.nextPendingIntent);

        MediaMetadataCompat mediaMetadataCompat = this.metadata;
        MediaDescriptionCompat description = mediaMetadataCompat.getDescription();

        // Falls back to a bundled drawable when the media description carries no icon bitmap.
        Bitmap bitmap = description.getIconBitmap() != null ? description.getIconBitmap() : BitmapFactory.decodeResource(this.service.getResources(), 2131689472);

        // The cancel button sends CMD_STOP to the service; the session token links the
        // notification to the media session for the system's media controls.
        builder.setStyle(new MediaStyle().setShowActionsInCompactView(0, 1, 2).setMediaSession(this.sessionToken).setShowCancelButton(true).setCancelButtonIntent(createStopIntent(this.service)))
               
               .setColor(getAccentColor())
        
               .setSmallIcon(2131230936)
        
               .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
               
               .setContentIntent(createContentIntent())
        
               .setContentTitle(description.getTitle())
        
               .setContentText(description.getSubtitle())
               
               .setLargeIcon(bitmap);
        
        // While isStarted is false, as on the first build inside startNotification, this call
        // stops foreground and returns early, so that notification carries no when, chronometer or
        // ongoing settings; startForeground is invoked only afterwards.
        updateNotificationPlaybackState(builder);
        Notification notification = builder.build();
        // On API 31+ the notification is copied through a platform builder to request
        // FOREGROUND_SERVICE_IMMEDIATE, so the system shows it at once rather than deferring it.
        if (Build.VERSION.SDK_INT >= 31) {
            notification = Notification.Builder.recoverBuilder(this.service, notification).setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE).build();
        }
        return notification;
    }

    /**
     * Channels exist only from API 26; creating one again with the same id is accepted by the
     * platform and updates its name and description.
     */
    private final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(
                        this.channelId,
                        this.channelName,
                        2
            );
            
            notificationChannel.setDescription(this.channelDescription);
            NotificationManager systemService = this.service.getSystemService(NotificationManager.class);
            systemService.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * All four action intents share request code 100 and differ only by action, which keeps them
     * distinct PendingIntents. FLAG_IMMUTABLE is added only from API 31 here, unlike the API 23
     * cutoff in createContentIntent.
     */
    private final PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(action).setPackage(this.service.getPackageName());
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.service, 100, intent, flags);
        return pendingIntent;
    }
    /**
     * Targets MusicService with action ACTION_CMD and extra CMD_NAME set to CMD_STOP; the flags
     * come from the shared pendingIntentFlags helper.
     */
    private final PendingIntent createStopIntent(MusicService context) {
        Intent stopIntent = new Intent(context, MusicService.class);
        stopIntent.setAction(MusicService.ACTION_CMD);
        stopIntent.putExtra("CMD_NAME", "CMD_STOP");
        PendingIntent pendingIntent  = PendingIntent.getService(
        	context, 
        	0, 
        	stopIntent, 
        	PendingIntentFlagsKt.pendingIntentFlags()
        );

        return pendingIntent;
    }

    /**
     * The first call runs ColorLambda; later calls return the cached Integer.
     */
    private final int getAccentColor() {
        return ((Number) this.accentColor$delegate.getValue()).intValue();
    }

    /**
     * Requires playbackState to be non-null, or checkNotNull throws. When not started it calls
     * stopForeground(true) and returns without touching when, chronometer or ongoing on the
     * builder.
     */
    private final void updateNotificationPlaybackState(NotificationCompat.Builder builder) {
        DebugLog.Companion logger;
        String str;
        DebugLog.Companion logger2;
        String str2;
        logger = DebugLog.Companion;
        str = "setNotificationPlaybackState";
        logger.debug(str);
        
        PlaybackStateCompat playbackStateCompat = this.playbackState;
        Intrinsics.checkNotNull(playbackStateCompat);
        logger2 = DebugLog.Companion;
        str2 = "updateNotificationPlaybackState. mPlaybackState=%s";
        logger2.debug(str2, playbackStateCompat);
        PlaybackStateCompat playbackStateCompat2 = this.playbackState;
        
        if (
        playbackStateCompat2 == null || !this.isStarted) {
        	logger = DebugLog.Companion;
            str = "updateNotificationPlaybackState. cancelling notification!";
            logger.debug(str);
            this.service.stopForeground(true);
            return;
        }
        
        // The time base is the current time minus getPosition(). For example, now = 100000 and
        // getPosition() = 30000 give 70000, logged as 70 seconds. The getPosition() >= 0 check keeps
        // the subtraction out of this branch when getPosition() is negative.
        if (playbackStateCompat2.getState() == PlaybackStateCompat.STATE_PLAYING && playbackStateCompat2.getPosition() >= 0) {
            long currentTimeMillis = System.currentTimeMillis();

            PlaybackStateCompat playbackStateCompat4 = this.playbackState;
            logger = DebugLog.Companion;
            str = "updateNotificationPlaybackState. updating playback position to %s seconds";
            logger.debug(
                str,
                (currentTimeMillis - playbackStateCompat4.getPosition()) / 1000
            );
            long currentTimeMillis2 = System.currentTimeMillis();
            PlaybackStateCompat playbackStateCompat5 = this.playbackState;
            // setUsesChronometer makes the system count up from the when value, so the shown time
            // starts at the current position, 30 seconds in the example above.
            builder
            	.setWhen(currentTimeMillis2 - playbackStateCompat5.getPosition())
            	.setShowWhen(true)
            	.setUsesChronometer(true);

        } else {
            logger2 = DebugLog.Companion;
            str2 = "updateNotificationPlaybackState. hiding playback position";
            logger2.debug(str2);
            // Any state but playing hides the timestamp, so a paused or buffering track shows no
            // running clock.
            builder
            	.setWhen(0)
            	.setShowWhen(false)
            	.setUsesChronometer(false);
        }
        
        PlaybackStateCompat playbackStateCompat6 = this.playbackState;
        logger2 = DebugLog.Companion;
        String str3 = "setNotificationPlaybackState ongoing = %s";
        // Only STATE_PLAYING marks the notification ongoing. Every other state leaves it dismissible.
        boolean ongoing = false;
        if (playbackStateCompat6.getState() == PlaybackStateCompat.STATE_PLAYING) {
            ongoing = true;
        }
        
        logger2.debug(str3, Boolean.valueOf(ongoing));
        builder.setOngoing(ongoing);
    }

    /**
     * Acts only when the token changed: null to non-null, or non-null to a different or null
     * value. The callback is unregistered from the old controller first so it never fires from two
     * sessions. A null new token leaves mediaController and transportControls holding the old
     * objects.
     */
    private final void updateSession() {
        MediaSessionCompat.Token token = this.service.getSessionToken();
        if (this.sessionToken == null && token != null || this.sessionToken != null && !this.sessionToken.equals(token)) {
            if (this.mediaController != null) {
                MediaControllerCompat mediaControllerCompat = this.mediaController;
                mediaControllerCompat.unregisterCallback(this.controllerCallback);
            }
            this.sessionToken = token;
            if (this.sessionToken != null) {
                MusicService musicService = this.service;
                this.mediaController = new MediaControllerCompat(musicService, token);
                MediaControllerCompat mediaControllerCompat2 = this.mediaController;
                this.transportControls = mediaControllerCompat2.getTransportControls();
                // While not started the callback is left off, since startNotification registers it
                // itself.
                if (this.isStarted) {
                    MediaControllerCompat mediaControllerCompat3 = this.mediaController;
                    mediaControllerCompat3.registerCallback(this.controllerCallback);
                }
            }
        }
    }

    /**
     * Requires a controller, so the service must already have a session token, otherwise
     * Intrinsics.checkNotNull throws. Repeated calls are ignored once started.
     */
    public final void startNotification() {
        DebugLog.Companion logger;
        String str;
        logger = DebugLog.Companion;
        str = "startNotification request mStarted = %s and is musicservice foreground = %s";
        logger.debug(str, Boolean.valueOf(this.isStarted), MusicService.isServiceRunning());
        // If buildNotification returns null because metadata or state is still missing, nothing is
        // registered and isStarted stays false, so a later call retries from scratch.
        if (!this.isStarted) {
            MediaControllerCompat mediaControllerCompat = this.mediaController;
            this.metadata = mediaControllerCompat.getMetadata();
            MediaControllerCompat mediaControllerCompat2 = this.mediaController;
            this.playbackState = mediaControllerCompat2.getPlaybackState();
            Notification buildNotification = buildNotification();
            if (buildNotification != null) {
                MediaControllerCompat mediaControllerCompat3 = this.mediaController;
                mediaControllerCompat3.registerCallback(this.controllerCallback);
                // Matches the four actions made by createActionIntent, so the notification's
                // buttons reach onReceive.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.pricefull.hanumanchalisa.next");
                intentFilter.addAction("com.pricefull.hanumanchalisa.pause");
                intentFilter.addAction("com.pricefull.hanumanchalisa.play");
                intentFilter.addAction("com.pricefull.hanumanchalisa.prev");


                int sdkInt = Build.VERSION.SDK_INT;

                // From API 33 the receiver is registered as not exported, so only broadcasts from
                // this app are delivered to it.
                if (sdkInt >= 33) {
                    int receiverFlags = Context.RECEIVER_NOT_EXPORTED;
                    this.service.registerReceiver(
                                        this, 
                                        intentFilter, receiverFlags
                    );
                } else {
                    this.service.registerReceiver(this, intentFilter);
                }
                // The service is started before startForeground is called on it.
                MusicService.startMusicService(this.service);
                // Any exception from startForeground is caught and logged only on API 31+;
                // isStarted still becomes true either way.
                try {
                    if (sdkInt >= Build.VERSION_CODES.Q) {
                        this.service.startForeground(666, buildNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        this.service.startForeground(666, buildNotification);
                    }
                } catch (Exception ex) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        DebugLog.e(ex);
                    }
                }
                this.isStarted = true;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        Intrinsics.checkNotNull(action);
        DebugLog.Companion.debug("Received intent with action %s", action);

        if (action.equals("com.pricefull.hanumanchalisa.next")) {
            MediaControllerCompat.TransportControls controls = this.transportControls;
            if (controls != null) {
                controls.skipToNext();
            }
        } else if (action.equals("com.pricefull.hanumanchalisa.pause")) {
            MediaControllerCompat.TransportControls controls = this.transportControls;
            if (controls != null) {
                controls.pause();
            }
        } else if (action.equals("com.pricefull.hanumanchalisa.play")) {
            MediaControllerCompat.TransportControls controls = this.transportControls;
            if (controls != null) {
                controls.play();
            }
        } else if (action.equals("com.pricefull.hanumanchalisa.prev")) {
            MediaControllerCompat.TransportControls controls = this.transportControls;
            if (controls != null) {
                controls.skipToPrevious();
            }
        } else {
            DebugLog.Companion.warn("Unknown intent ignored. Action=%s", action);
        }
    }

    /**
     * A full stop unregisters the callback, cancels id 666, unregisters this receiver, leaves
     * foreground and clears isStarted. unregisterReceiver throws IllegalArgumentException when the
     * receiver was never registered, as on a stop before a successful start; cancel runs before
     * it, so the notification is still removed. A non-full stop acts only on FULL_FOCUS_LOSS, by
     * resetting the service's stop timer.
     */
    public final void stopNotification(boolean fullStop, AudioFocusState focusLossState) {
        Intrinsics.checkNotNullParameter(focusLossState, "focusLossState");
        DebugLog.Companion.debug("stopNotification mStarted = %s", Boolean.valueOf(this.isStarted));
        if (fullStop) {
        	try {
            	MediaControllerCompat mediaControllerCompat = this.mediaController;
            	if (mediaControllerCompat != null) {
                	mediaControllerCompat.unregisterCallback(this.controllerCallback);
            	}
            	this.notificationManager.cancel(666);
            	this.service.unregisterReceiver(this);
        	} catch (IllegalArgumentException ex) {
            	ex.printStackTrace();
        	}
            // Outside the try, so the service leaves foreground even when unregistering failed.
            MusicService.stopForegroundCompat(this.service);
            this.isStarted = false;
        } else if (focusLossState == AudioFocusState.FULL_FOCUS_LOSS) {
            this.service.resetStopTimer();
        }
    }

    /**
     * Reads the theme's colorPrimary from the service context, using dark gray as the default and
     * also when the lookup throws.
     */
    private final class ColorLambda extends Lambda<Integer> implements Function0<Integer> {
        

        ColorLambda() {
            super(0);
            
        }

        @Override
        public final Integer invoke() {
            int color;
            try {
                color = MaterialColors.getColor(MediaNotificationReceiver.this.service, android.R.attr.colorPrimary, Color.DKGRAY);
            } catch (Exception unused) {
                color = Color.DKGRAY;
            }
            return color;
        }
    }

    /**
     * Has no members; the constructor taking a marker only delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
