/*
 * Drives GodActivity end to end under Robolectric: drawer and ticker, playback, counts, timer,
 * menus, dialogs, wallpapers, vibration, ringtone permission, update results and ad reloading.
 * bindService creates one MusicService and returns its binder to every bind. Each test starts the
 * activity from the launcher intent and advances the main looper clock with idle so posted and
 * delayed work runs. Remote config is read from a JSON file whose path sits in a system property,
 * empty unless a test writes its own. Playback is checked through a controller on the service's
 * session token.
 */
package god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.service.AppService;

import god.service.MusicService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Applies MediaSessionBridge's three classes as shadows to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionBridge.Session.class, MediaSessionBridge.Controller.class, MediaSessionBridge.Controls.class})
public class GodActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private MusicService service;

    /** The remote config the stand-in fetches: a JSON object of key and value. */
    private static void remoteConfig(String json) throws java.io.IOException {
        // The file is deleted when the JVM exits. Only its path is stored, so a later call simply
        // points the property at a new file.
        java.io.File file = java.io.File.createTempFile("remote", ".json");
        file.deleteOnExit();
        java.nio.file.Files.writeString(file.toPath(), json);
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
    }

    @After
    public void clearRemoteConfig() {
        // Clearing the property keeps this class's config from reaching later tests.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    @Before
    public void bindService() throws java.io.IOException {
        // Starts each test with an empty object. Tests that need values call remoteConfig again
        // before starting the activity.
        remoteConfig("{}");
        // Robolectric installs manifest providers only when used; Picasso needs its own at start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "god.com.squareup.picasso");
        // Every media source reports a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(MusicService.class).create().get();
        // Any bind to MusicService returns this service's binder, so the activity and controller()
        // see the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static void idle(long millis) {
        // idleFor advances the looper clock, running everything due within that span. A value of 0
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private GodActivity start(Intent intent) {
        // setup takes the activity through create, start and resume. The idle that follows runs
        // what it posted along the way.
        GodActivity activity = Robolectric.buildActivity(GodActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    private static String text(GodActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickMenu(GodActivity activity, String title) {
        // Matches on title text rather than id, so items added from remote config can be clicked
        // too. Fails the test if nothing matches.
        Menu menu = ((Toolbar) activity.findViewById(R.id.app_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static void clickDrawer(GodActivity activity, String name) {
        // Only rows currently laid out as children are searched, so the item must be on screen.
        RecyclerView menu = activity.findViewById(R.id.navigation_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                row.performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    private static boolean prompted(GodActivity activity) {
        // True while any PromptDialog fragment is attached to the activity.
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof dialogs.PromptDialog);
    }

    private static AlertDialog clickDialog(int button) {
        // Assumes the latest dialog is a framework AlertDialog. Idling after the click lets its
        // handlers run.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    private MediaControllerCompat controller() {
        // Builds a fresh controller on each call, so every read reflects the session's current
        // state.
        return new MediaControllerCompat(app, service.getSessionToken());
    }

    private long playingTrack() {
        return controller().getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
    }

    @Test
    public void startShowsTheMainScreenAndOpensTheDrawerOnFirstRun() {
        // A recorded version of 0 makes this start count as the first run.
        UserPrefs.INSTANCE.setPreviouslyRecordedVersion(0);
        GodActivity activity = start(launcher());
        assertNotNull(activity.getSupportActionBar());
        String[] names = activity.getResources().getStringArray(R.array.menu_names);
        assertEquals(names.length, ((RecyclerView) activity.findViewById(R.id.navigation_menu)).getAdapter().getItemCount());
        assertEquals(activity.getResources().obtainTypedArray(R.array.background_images).length(),
                ((ViewPager) activity.findViewById(R.id.vp_bg_images)).getAdapter().getCount());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        // After three seconds the delayed drawer opening has fired. computeScroll finishes the
        // slide so the drawer counts as visible.
        idle(3000);
        drawer.computeScroll(); // the frame a real screen would draw
        assertTrue(drawer.isDrawerVisible(Gravity.START));
        assertEquals("", text(activity, R.id.timer_text));
        assertTrue(prompted(activity)); // notifications aren't allowed yet on Android 13+

        // Later starts run the menu names through the ticker instead, and don't ask again.
        GodActivity again = start(launcher());
        assertEquals(names[0], text(again, R.id.timer_text));
        assertFalse(prompted(again));
        // The ticker moves on to the next menu name within five seconds.
        idle(5000);
        assertEquals(names[1], text(again, R.id.timer_text));
    }

    @Test
    public void playbackButtonsAndPlayAudioExtra() {
        GodActivity activity = start(launcher());
        // With the music volume at 0, the first play shows a warning toast but still starts track
        // 0 and shows its title and album.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.findViewById(R.id.play).performClick();
        idle(0);
        assertTrue(ShadowToast.showedToast("Please turn up the volume"));
        assertEquals(0, playingTrack());
        assertEquals(activity.getResources().getStringArray(R.array.track_titles)[0], text(activity, R.id.menu_title));
        assertEquals(activity.getResources().getStringArray(R.array.menu_names_ablum)[0], text(activity, R.id.menu_sub_title));
        // A second play click pauses playback.
        activity.findViewById(R.id.play).performClick();
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller().getPlaybackState().getState());
        // In these tests repeat_last advances one track: 0 to 1 here, and later 5 to 6. stop
        // returns to track 0.
        activity.findViewById(R.id.repeat_last).performClick();
        idle(0);
        assertEquals(1, playingTrack());
        activity.findViewById(R.id.stop).performClick();
        idle(0);
        assertEquals(0, playingTrack());

        // The request is taken from the intent, so a re-created screen doesn't play it again.
        ActivityController<GodActivity> launched = Robolectric.buildActivity(GodActivity.class,
                launcher().putExtra("play_audio", "5")).setup();
        idle(0);
        assertEquals(5, playingTrack());
        launched.get().findViewById(R.id.repeat_last).performClick();
        GodActivity destroyed = launched.get();
        String shown = text(destroyed, R.id.menu_title);
        // After the re-creation the track is 6, set by the click before it, and not a replay of
        // track 5.
        launched.recreate();
        idle(0);
        assertEquals(6, playingTrack());
        // The screen that was destroyed hears of no later track.
        launched.get().findViewById(R.id.repeat_last).performClick();
        idle(0);
        assertEquals(shown, text(destroyed, R.id.menu_title));
    }

    @Test
    public void countFromTheServiceIsShownAndReset() {
        GodActivity activity = start(launcher());
        activity.findViewById(R.id.play).performClick();
        idle(0);
        // With playback running, count choice 1 opens a dialog. Ticking remember_choice and
        // answering yes shows 1 of 11.
        activity.onCountChanged(1);
        idle(0);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.remember_choice).performClick();
        AlertDialog asked = clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1/11", text(activity, R.id.count_text));
        // The service reporting 3 repeats shows 4/11, so the shown number is repeats plus one.
        service.onRepeatCountChanged(3);
        idle(0);
        assertEquals("4/11", text(activity, R.id.count_text));
        // The remembered YES restarts the count without asking again.
        activity.onCountChanged(2);
        idle(0);
        assertSame(asked, ShadowAlertDialog.getLatestDialog());
        assertEquals("1/21", text(activity, R.id.count_text));
        // Choice 0 resets the service's play count to 0 and shows a bare 1 with no total.
        activity.onCountChanged(0);
        assertEquals(0, service.getPlayCount());
        assertEquals("1", text(activity, R.id.count_text));
    }

    private static void enterCount(GodActivity activity, String count) {
        // Choice 6 opens a dialog whose view is an EditText. The count is typed into it and
        // confirmed.
        activity.onCountChanged(6);
        ((android.widget.EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(count);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void manualCountRefusesZeroAndCountsToTheEnteredNumber() {
        GodActivity activity = start(launcher());
        enterCount(activity, "0");
        assertEquals("Cant be zero", ShadowToast.getTextOfLatestToast());
        enterCount(activity, "25");
        // A further dialog must be confirmed after 25 is entered before the count reads 1 of 25.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1/25", text(activity, R.id.count_text));
    }

    @Test
    public void sleepTimerTicksReachTheCountText() {
        GodActivity activity = start(launcher());
        activity.findViewById(R.id.play).performClick();
        idle(0);
        // Choice 1 acts as a five-minute timer: two seconds later the text reads 04:5x, for
        // example 04:58, and five minutes on playback stops with a toast.
        activity.onTimerChanged(1);
        idle(2000);
        assertTrue(text(activity, R.id.count_text), text(activity, R.id.count_text).startsWith("04:5"));
        idle(5 * 60 * 1000);
        assertEquals("Playing completed", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller().getPlaybackState().getState());
    }

    @Test
    public void drawerOpensTheHoroscopesAfterSignInAndRemoteWebPages() throws Exception {
        // Remote config adds a drawer item named Temple, with id 600 and order 40, that opens a
        // local link without a warning.
        remoteConfig("{\"" + GodActivity.customNavMenuKey + "\": {\"listOfMenuItems\": [{\"id\": 600, \"order\": 40,"
                + " \"name\": \"Temple\", \"link\": \"http://localhost/temple\", \"showExternalLinkWarning\": false}]}}");
        // No horoscope server listens on that port.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppService.KEY_HOROSCOPE_URL, "http://localhost:1/horoscopes").apply();
        GodActivity activity = start(launcher());
        // As if the start's own sign-in had not come back yet.
        ReflectionHelpers.setField(FirebaseAuth.getInstance(), "currentUser", null);
        clickDrawer(activity, "Horoscope");
        // Opening the horoscopes with no current user must sign in again first.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("HoroscopeListFragment");
        assertTrue(list.isVisible());
        assertEquals(R.id.fragment_option_container, list.getId());
        TextView error = list.requireView().findViewById(R.id.errorText);
        // The failed request completes away from the test thread, so this sleeps and pumps the
        // looper for up to about five seconds until the error text fills.
        for (int i = 0; i < 250 && error.length() == 0; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals("Please try after some time.", error.getText().toString());
        // The remote item must open a WebPageFragment in the same container that loads its link.
        clickDrawer(activity, "Temple");
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("WebPageFragment");
        assertTrue(page.isVisible());
        assertEquals(R.id.fragment_option_container, page.getId());
        assertEquals("http://localhost/temple", shadowOf((android.webkit.WebView) page.requireView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void namesScreenFavouritePlaysItsTrack() {
        GodActivity activity = start(launcher());
        clickDrawer(activity, "Ashtottaram");
        Fragment names = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_option_container);
        ((Toolbar) names.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.make_fav, 0);
        idle(0);
        assertEquals(3, playingTrack());
    }

    @Test
    public void wallpapersScrollAndCanBeSet() {
        GodActivity activity = start(launcher());
        ViewPager pager = activity.findViewById(R.id.vp_bg_images);
        // After five seconds the pager has moved to page 1. Once Stop Animation is chosen, it
        // stays there.
        idle(5000);
        assertEquals(1, pager.getCurrentItem());
        clickMenu(activity, "Stop Animation");
        idle(5000);
        assertEquals(1, pager.getCurrentItem());
        clickMenu(activity, "Set as wallpaper");
        // Setting the wallpaper asks for confirmation first.
        assertEquals("Set as wallpaper?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Opens the options screen, which shows the stored vibration choice, chooses one and closes it. */
    private static void chooseVibration(GodActivity activity, String shown, int position) {
        // The tick button closes the options screen, so its spinner is gone afterwards.
        clickMenu(activity, "Settings");
        android.widget.Spinner vibration = activity.findViewById(R.id.vibration_spinner);
        assertEquals(shown, vibration.getSelectedItem());
        vibration.setSelection(position);
        idle(0);
        activity.findViewById(R.id.tick).performClick();
        idle(0);
        assertNull(activity.findViewById(R.id.vibration_spinner));
    }

    @Test
    public void previousAndNextClickWithSoundAndTheChosenVibrationOnceTheSoundsLoaded() {
        GodActivity activity = start(launcher());
        org.robolectric.shadows.ShadowVibrator vibrator = shadowOf(app.getSystemService(android.os.Vibrator.class));
        // The activity's private soundPool field is read by reflection to inspect what it played.
        org.robolectric.shadows.ShadowSoundPool sounds = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
        activity.findViewById(R.id.next).performClick();
        // Before any sound reports loaded, a click plays nothing.
        assertFalse(sounds.wasResourcePlayed(R.raw.click_sound_reversed));
        // Once the click sound reports loaded, the buttons play their sounds from then on.
        sounds.notifyResourceLoaded(R.raw.click_sound, true);
        // with no choice made, the clicks vibrate and the options screen says so
        chooseVibration(activity, "On", 1);
        activity.findViewById(R.id.previous).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.click_sound));
        assertEquals(100L, vibrator.getMilliseconds());

        chooseVibration(activity, "On", 0);
        // Resetting clears the recorded duration, so reading 0 proves the click did not vibrate.
        org.robolectric.shadows.ShadowVibrator.reset();
        activity.findViewById(R.id.next).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.click_sound_reversed));
        assertEquals(0L, vibrator.getMilliseconds());

        chooseVibration(activity, "Off", 1);
        activity.findViewById(R.id.next).performClick();
        assertEquals(100L, vibrator.getMilliseconds());
    }

    @Test
    public void subtitleHidesForLaterStartsAndItAndTheDrawerOpenTheDefaultSettings() {
        GodActivity activity = start(launcher());
        activity.findViewById(R.id.play).performClick();
        idle(0);
        clickMenu(activity, "Show/Hide subtitle");
        assertEquals(View.GONE, activity.findViewById(R.id.menu_sub_title).getVisibility());
        // A fresh start keeps the subtitle hidden, because the choice is stored.
        assertEquals(View.GONE, start(launcher()).findViewById(R.id.menu_sub_title).getVisibility());
        clickMenu(activity, "Show/Hide subtitle");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_sub_title).getVisibility());
        activity.findViewById(R.id.menu_sub_title).performClick();
        idle(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_option_container) instanceof app.ui.DefaultSettingsFragment);
        // Popping succeeds only if the subtitle tap added the settings screen to the back stack.
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
        clickDrawer(activity, "Settings");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_option_container) instanceof app.ui.DefaultSettingsFragment);
    }

    @Test
    public void ringtoneAsksForTheSettingsPermissionFirst() {
        // Runs AsyncTask work inline so the ringtone steps finish within each click.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GodActivity activity = start(launcher());
        android.app.AppOpsManager appOps = activity.getSystemService(android.app.AppOpsManager.class);
        // With WRITE_SETTINGS refused for this app, the two confirmations end in a request to open
        // the system settings screen.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ERRORED);
        clickMenu(activity, "Set as Ringtone");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
        // Once the mode is allowed, delivering result 199 completes setting the ringtone.
        activity.onActivityResult(199, android.app.Activity.RESULT_OK, null);
        idle(0);
        assertEquals("Ringtone set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showAlarmExtraOpensTheAlarmDialogOnce() {
        ActivityController<GodActivity> controller = Robolectric.buildActivity(GodActivity.class,
                launcher().putExtra("SHOW_ALARM", true)).setup();
        idle(0);
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("Alarm Pick"));
        // The extra is removed from the activity's intent once the dialog is shown.
        assertFalse(controller.getIntent().hasExtra("SHOW_ALARM"));
    }

    private String confirmAndGetViewed() {
        // Returns the data URI of the next started activity as a string, or "null" when it carries
        // none.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return String.valueOf(shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void optionsMenuItemsAndRemoteItemsAskBeforeLeaving() throws Exception {
        // Supplies the More Apps label, the leave warning, a visible policy for this package and a
        // custom menu item that asks before leaving.
        remoteConfig("{\"all_more_apps\": \"More Apps\","
                + "\"all_external_link_warning_message\": \"Leaving the app\","
                + "\"privacy_policy\": {\"privacyPolicies\": [{\"packageName\": \"" + app.getPackageName() + "\", \"name\": \"Our Policy\","
                + " \"privacyPolicyURL\": \"http://localhost/policy\", \"isVisible\": true}]},"
                + "\"" + GodActivity.customMenuKey + "\": {\"listOfMenuItems\": [{\"id\": 500, \"order\": 300, \"name\": \"Blog\","
                + " \"link\": \"http://localhost/blog\", \"showExternalLinkWarning\": true}]}}");
        GodActivity activity = start(launcher());
        clickMenu(activity, "Wiki");
        assertEquals("Leaving the app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Each external link shows the warning first. Confirming it starts a view of the trimmed
        // link.
        assertEquals(activity.getString(R.string.wiki_url).trim(), confirmAndGetViewed());
        clickMenu(activity, "More Apps");
        assertEquals("http://play.google.com/store/apps/developer?id=Sample+Studio", confirmAndGetViewed());
        clickMenu(activity, "Our Policy");
        assertEquals("http://localhost/policy", confirmAndGetViewed());
        clickMenu(activity, "Blog");
        assertEquals("http://localhost/blog", confirmAndGetViewed());
        clickMenu(activity, "Share");
        // Share starts a chooser straight away, with no confirmation.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        clickMenu(activity, "Rate this app!");
        assertTrue(confirmAndGetViewed().startsWith("market://details?id=god"));
        clickMenu(activity, "Exit");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Confirming Exit finishes the activity and stops MusicService.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void declinedUpdatesToastOrAskAgain() throws Exception {
        // With isStrict set, cancelling result 1091 only shows a toast, while cancelling 1092 asks
        // again with an Exit button that finishes the activity.
        remoteConfig("{\"in_app_immediate_update\": {\"isStrict\": true}}");
        GodActivity activity = start(launcher());
        activity.onActivityResult(1091, android.app.Activity.RESULT_CANCELED, null);
        idle(0);
        assertEquals("Don't miss out on new features. Please consider updating the app.", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(1092, android.app.Activity.RESULT_CANCELED, null);
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Update Alert", shadowOf(dialog).getTitle().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    private void connectivity(boolean connected) {
        android.net.ConnectivityManager manager = app.getSystemService(android.net.ConnectivityManager.class);
        // Reports a Wi-Fi network as connected or disconnected, then broadcasts the change. The
        // idle lets the activity's receiver run.
        shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(null,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    @Test
    public void bannerIsLoadedAgainWhenTheConnectionReturns() {
        GodActivity activity = start(launcher());
        // adLoaded is private and read by reflection. A normal start sets it to true.
        assertEquals(true, ReflectionHelpers.getField(activity, "adLoaded"));
        // As if the first load had failed offline (the ads stand-in never fails).
        ReflectionHelpers.setField(activity, "adLoaded", false);
        // Losing the connection leaves adLoaded false. Getting it back loads the banner again and
        // sets it to true.
        connectivity(false);
        assertEquals(false, ReflectionHelpers.getField(activity, "adLoaded"));
        connectivity(true);
        assertEquals(true, ReflectionHelpers.getField(activity, "adLoaded"));
    }
}
