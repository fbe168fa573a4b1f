/*
 * Runs the main playback screen. It wires the transport buttons, a wallpaper pager, a navigation
 * drawer and an options menu, and it controls a media session through a MediaControllerCompat once
 * onSessionTokenReady hands over the session token. Playback state and metadata come back through
 * mediaCallback into the title, the subtitle, the play button and the count text. That text shows
 * either the music service's play count against its count limit or the time left on its sleep
 * timer. Settings callbacks choose a replay count or a timer and store key_count and key_timer,
 * setting the unused one to -1. Remote config later fills in menu titles, custom menu items and
 * the drawer rotator through applyRemoteConfig. A background task writes a raw track out as the
 * device ringtone once the permission checks pass.
 */
package god;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.gallery.MenuItemAdapter;
import app.gallery.WallpaperPagerAdapter;

import base.BaseActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import common.AutoScroller;
import common.HoroscopeNavigator;

import dialogs.PromptDialog;

import app.ui.DefaultSettingsFragment;
import app.ui.HoroscopeListFragment;
import app.ui.NamesFragment;
import app.ui.WebPageFragment;

import god.service.MusicService;
import god.service.SleepTimer;

import app.alarm.AlarmUtilsKt;
import app.alarm.MenuItemDedupKt;
import app.alarm.ThemeResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import logging.DebugLog;

import app.scheduling.AlarmScheduler;

import ui.AlarmDialogFragment;
import ui.OptionsFragment;
import ui.RatePromptDialog;

import util.ConnectivityReceiver;
import util.LogUtil;
import util.MenuRotator;
import util.Toaster;

/**
 * The activity listens for the options screen, the connectivity receiver, the names list, view
 * clicks and the drawer rotator. Each of those components reports back here, and this class turns
 * their events into transport-control calls, preference writes or fragment changes.
 */
public class GodActivity extends BaseActivity implements OptionsFragment.OptionsListener, ConnectivityReceiver.Listener,
		NamesFragment.Callbacks, View.OnClickListener, MenuRotator.Listener {

	/**
	 * Each action goes through showActionDialog first, which shows the remote-config warning text.
	 * onActionConfirmed then maps the positive button to the matching page, link or store listing.
	 */
	private enum MenuAction {
		MORE_APPS,
		WIKI,
		RATE,
		URL,
		PRIVACY_POLICY
	}

	/**
	 * These keys name remote-config entries. They are read with getRemoteConfig in
	 * updateMenuTitles, addCustomMenuItems, setupTimer, removeHoroscopeItemIfDisabled,
	 * showActionDialog and the default branch of onOptionsItemSelected.
	 */
	public static String allMoreAppsKey = "all_more_apps";
	public static String externalLinkWarningKey = "all_external_link_warning_message";
	public static String horoscopeEnabledKey = "hanuman_enable_daily_horoscope";
	public static String customMenuKey = "hanuman_custom_menu";
	public static String customNavMenuKey = "hanuman_custom_nav_menu";
	public static String privacyPolicyKey = "privacy_policy";

	private static final String TAG = "GodActivity";
	/**
	 * Request codes that tell the permission and activity results apart in
	 * onRequestPermissionsResult and onActivityResult. CODE_WRITE_SETTINGS_PERMISSION is used on
	 * both paths, because the grant comes back through a different callback depending on the
	 * platform level.
	 */
	private static final int CODE_WRITE_STORAGE_PERMISSION = 99;
	private static final int CODE_WRITE_SETTINGS_PERMISSION = 199;
	private static final int REQUEST_CODE_UPDATE = 1091;
	private static final int REQUEST_CODE_UPDATE_MANDATORY = 1092;
	/**
	 * Item id of the rate entry that onCreateOptionsMenu adds in code; onOptionsItemSelected
	 * matches it before the inflated ids.
	 */
	private static final int ACTION_RATE_ID = 9797;

	// menu title
	private static final String SUB_TITLE = "KEY_SUB_TITLE";
	/**
	 * setCount tests only whether REM_COUNT_KEY exists, not its stored value, so once the remember
	 * box has been toggled the restart dialog is no longer shown. From then on REM_COUNT_REST,
	 * written by the dialog buttons, decides whether the play count is reset.
	 */
	private static final String REM_COUNT_REST = "KEY_REM_COUNT_REST";
	private static final String REM_COUNT_KEY = "KEY_REM_COUNT";
	/**
	 * Only read, in the subtitle click handler, to choose which screen opens; missing means 0.
	 */
	private static final String KEY_LAST_SELECTED_ITEM = "key_last_played";

	/**
	 * Link waiting for confirmation in the external-link warning dialog; openUrl clears it after
	 * every attempt.
	 */
	String externalUrl;
	RecyclerView recyclerView;
	MenuItemAdapter menuAdapter;

	/**
	 * Sleep timer whose tick listener writes the remaining time into countText. The listener is
	 * removed in onPause and in stopTimerAndNotify so that a running timer stops reaching this
	 * screen.
	 */
	private SleepTimer timerCallback;
	private MenuRotator rotator;
	private ViewPager viewPager;
	private TextView countText, subTitleText, titleText;
	private ImageButton playPauseButton, previousButton, nextButton;
	private AdView adView;
	private ProgressBar progressBar;
	/**
	 * Track number from the latest metadata; startRingtoneTask uses it as the index into
	 * ThemeResources.LIGHT_THEME_IDS to choose the raw resource.
	 */
	private long lastTrackNumber = 0L;
	private SoundPool soundPool;
	/**
	 * Sample ids returned by SoundPool.load, played by the previous and next buttons respectively.
	 */
	private int clickSoundId, secondClickSoundId;
	/**
	 * Turns true on the first load-complete callback, whichever sample finishes first; until then
	 * playClickFeedback neither plays sound nor vibrates.
	 */
	private boolean soundEnabled;
	private Vibrator vibrator;
	private ConnectivityReceiver connectivityReceiver;
	private WallpaperPagerAdapter pagerAdapter;
	private String[] trackNames;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Set by adListener; onConnectivityRestored asks for a new ad only while this is still false.
	 */
	private boolean adLoaded = false;
	private TypedArray backgroundImages;
	/**
	 * Queue index from the play_audio launch extra, held until the session token arrives because
	 * the transport controls don't exist before that; -1 means nothing is pending.
	 */
	private int pendingPlayIndex = -1;
	private AdRequest adRequest;
	/**
	 * Persisted under SUB_TITLE. New metadata makes the subtitle visible only when this is true,
	 * and the metadata path never hides it.
	 */
	private boolean showSubTitle;
	private MediaControllerCompat mediaController;
	private MediaControllerCompat.TransportControls transportControls;
	private Toolbar toolbar;
	private DrawerLayout drawerLayout;
	/**
	 * Set in onCreateOptionsMenu; updateMenuTitles and addCustomMenuItems log a warning and do
	 * nothing while it is still null.
	 */
	private Menu optionsMenu;
	private String privacyPolicyUrl;
	private TextView timerText;
	/**
	 * Calls onAutoScrollTick on every tick to advance the wallpaper pager. It starts in onResume
	 * and stops in onPause or through the animate menu toggle.
	 */
	private final AutoScroller animationHandler = new AutoScroller(() -> onAutoScrollTick());
	/**
	 * Set when setupDrawerMenu schedules the first-run drawer opening. setupTimer then creates
	 * neither the rotator nor the ticker click handler.
	 */
	private boolean firstRunPending = false;

	/**
	 * Adapts drawer clicks to onNavMenuItemClick; the Unit return satisfies the Kotlin function
	 * type that MenuItemAdapter expects.
	 */
	Function3<View, Integer, MenuItem, Unit> menuItemListener =
			(view, position, menuItem) -> onNavMenuItemClick(view, position, menuItem);

	private final AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			// Code to be executed when an ad finishes loading.
			adLoaded = true;
		}
	};

	/**
	 * Registered in onSessionTokenReady and unregistered in onDestroy. Both callbacks ignore null
	 * arguments, so a session that reports no metadata or state leaves the screen as it was.
	 */
	private final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata) {
			if (metadata == null) {
				return;
			}
			titleText.setText(metadata.getDescription().getTitle());

			if (trackNames != null) {
				if (showSubTitle)
					subTitleText.setVisibility(View.VISIBLE);
				// The track number is used directly as an index into trackNames, so track numbers
				// must be valid positions in R.array.menu_names_ablum; track 2 shows
				// trackNames[2].
				subTitleText.setText(trackNames[(int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)]);
			}
			lastTrackNumber = metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
			LogUtil.debug(TAG, "mediaControllerCallback " + metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
		}

		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state) {
			if (state == null) {
				return;
			}
			// Hands the bare state constant to the int overload, which updates the button, the
			// spinner, the count and the favourite icon.
			GodActivity.this.onPlaybackStateChanged(state.getState());
			LogUtil.debug(TAG, "mediaControllerCallback.onPlaybackStateChanged: hiding controls because state is ", state.getState());
		}
	};

	/**
	 * Builds the drawer entries from R.array.menu_names, hands them to the adapter, attaches the
	 * toolbar toggle and handles the first-run drawer opening.
	 */
	private void setupDrawerMenu() {

		List<MenuItem> menuItems = new ArrayList<>();
		recyclerView = findViewById(R.id.navigation_menu);
		String[] stringArray = getResources().getStringArray(R.array.menu_names);
		// count is one past the array length because the loop counts from 1; with three names, i
		// runs 1, 2, 3 and reads indexes 0, 1, 2.
		int count = stringArray.length + 1;
		for (int i = 1; i < count; i++) {
			String name = stringArray[i - 1];
			MenuItem menuItem = new MenuItem();
			menuItem.setName(name);
			// Drawer item ids and orders are the position times ten, counting from 1. With three
			// names the ids are 10, 20 and 30. onNavMenuItemClick and removeHoroscopeItemIfDisabled
			// depend on these exact ids, so reordering R.array.menu_names changes which entry
			// opens which screen.
			int order = i * 10;
			menuItem.setOrder(order);
			menuItem.setId(order);
			menuItems.add(menuItem);
		}
		// distinctById drops entries whose id repeats before the adapter sees them; the same call
		// is made again when remote items are merged in setupTimer.
		menuAdapter = new MenuItemAdapter(MenuItemDedupKt.distinctById(menuItems), menuItemListener);
		recyclerView.setAdapter(menuAdapter);

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(toggle);
		// syncState makes the toolbar icon match whether the drawer is open at this moment.
		toggle.syncState();
		// First launch of this version (43): show the drawer and hold back the menu rotator
		UserPrefs prefs = UserPrefs.INSTANCE;
		DebugLog.debug("Previous recorded version = %s and current version = %s", prefs.getPreviouslyRecordedVersion(), 43);
		// The version is stored right away, so this branch runs once per install of the version.
		// The drawer opens 2 seconds later.
		if (prefs.getPreviouslyRecordedVersion() != 43) {
			firstRunPending = true;
			if (drawerLayout != null)
				drawerLayout.postDelayed(() -> openDrawer(), 2000L);
			prefs.setPreviouslyRecordedVersion(43);
		}
	}

	/**
	 * Merges the remote-config drawer items into the adapter and then, unless a first run is
	 * pending, starts the menu rotator and makes the ticker text clickable.
	 */
	private void setupTimer() {
		try {
			String json = getRemoteConfig().getString(customNavMenuKey);
			if (!json.trim().isEmpty()) {
				Gson gson = new Gson();
				CustomMenu customMenu = gson.fromJson(json, CustomMenu.class);
				// A copy of the current items is extended and deduplicated, and updateItems then
				// replaces the adapter contents; nothing is appended in place.
				List<MenuItem> items = new ArrayList<>(menuAdapter.getItems());
				items.addAll(customMenu.getListOfMenuItems());
				menuAdapter.updateItems(MenuItemDedupKt.distinctById(items));
			}

		} catch (com.google.gson.JsonSyntaxException jsonSyntaxException) {
			jsonSyntaxException.printStackTrace();
		} finally {
			// The finally block runs whether or not the JSON parses, so a malformed remote value
			// still leaves the rotator running over the built-in items.
			if (!firstRunPending) {
				// The rotator receives the adapter's items, steps every 5000 ms and runs in the
				// activity's lifecycle scope; onDestroy also stops it explicitly.
				rotator = new MenuRotator(menuAdapter.getItems(), 5000L, androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(this));
				rotator.start(this);

				// The listener is installed only in the same branch that creates rotator, so
				// onTimerClick can call rotator.stop() without a null check.
				timerText.setOnClickListener(view -> onTimerClick(view));
			}
		}
	}

	/**
	 * Each channel is created from three strings looked up by raw resource id, so the values come
	 * from the string resources rather than from this code.
	 */
	private void createNotificationChannels() {
		AlarmUtilsKt.createNotificationChannel(this, getString(2131886309),
				getString(2131886311), getString(2131886307));
		AlarmUtilsKt.createNotificationChannel(this, getString(2131886310),
				getString(2131886312), getString(2131886308));
	}

	/**
	 * The pool uses sonification usage and content type, so the click sounds are treated as
	 * interface feedback rather than as media.
	 */
	private void initSoundPool() {

		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

		soundPool = new SoundPool.Builder()
				.setAudioAttributes(audioAttributes)
				.build();

		loadSounds();
	}

	/**
	 * This is true only when track 3 is loaded and the state is playing, buffering, or not yet
	 * reported (null). Track 3 is the one onFavoriteChanged plays.
	 */
	private Boolean isPlaybackActive() {
		boolean isPlaying = mediaController.getPlaybackState() == null
				|| mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_BUFFERING
				|| mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
		boolean isFavoriteTrack = mediaController.getMetadata() != null &&
				mediaController.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER) == 3L;

		return isPlaying && isFavoriteTrack;
	}

	/**
	 * The positive button leads to the external-link warning for RATE, so the store listing opens
	 * only after a second confirmation.
	 */
	private void onRateDialogResult(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				showActionDialog(MenuAction.RATE);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
		}
	}

	/**
	 * Only the positive and negative buttons fall through to dismiss; any other button value
	 * returns early and leaves the dialog open.
	 */
	private void onActionConfirmed(MenuAction menuAction, DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				switch (menuAction) {
					case MORE_APPS:
						openDeveloperPage();
						break;
					case WIKI:
						openUrl(getString(R.string.wiki_url).trim());
						break;
					case RATE:
						openStoreListing(true);
						break;
					case URL:
						openUrl(externalUrl);
						// The URL action can start from the drawer, so the drawer is closed after
						// the link is handed off.
						drawerLayout.closeDrawers();
						break;
					case PRIVACY_POLICY:
						openUrl(privacyPolicyUrl);
						break;
				}

				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			default:
				return;
		}
		dialog.dismiss();
	}

	/**
	 * Checks for null because it also runs from postDelayed two seconds after setup.
	 */
	private void openDrawer() {
		if (drawerLayout != null) {
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Opening the drawer from the ticker stops the rotator for good, since the rotator is created
	 * in setupTimer only, and it clears the ticker text.
	 */
	private void onTimerClick(View view) {
		drawerLayout.openDrawer(Gravity.START);
		rotator.stop();
		timerText.setText("");
	}

	/**
	 * Ids 10, 20 and 30 are the fixed entries built in setupDrawerMenu. Every other id comes from
	 * the remote-config items merged in setupTimer and is handled as a web link.
	 */
	private Unit onNavMenuItemClick(View view, Integer position, MenuItem menuItem) {
		DebugLog.debug("menuItem  = %s", menuItem);
		int id = menuItem.getId();
		switch (id) {

			case 10:
				Fragment fragmentSettings = DefaultSettingsFragment.newInstance();
				showFragment(fragmentSettings, R.id.fragment_option_container);

				break;
			case 20:
				Fragment fragment = NamesFragment.newInstance();
				showFragment(fragment, R.id.fragment_option_container);

				break;

			case 30:
				Fragment fragmentHoro = HoroscopeListFragment.Factory.create();
				showFragment(fragmentHoro, R.id.fragment_option_container);

				break;
			default:
				// A link that asks for a warning is stored in externalUrl and opened only after
				// the user confirms; otherwise it loads inside the app in a web fragment.
				if (menuItem.getShowExternalLinkWarning()) {
					externalUrl = menuItem.getLink();
					showActionDialog(MenuAction.URL);
				} else {
					int containerViewId;
					Fragment fragmentWeb = WebPageFragment.Companion.newInstance(menuItem.getLink());
					// showAds false selects the container without the ad, so the page gets the
					// full area.
					containerViewId = !menuItem.getShowAds() ? R.id.fragment_option_container_no_ad : R.id.fragment_option_container;
					// Show Web page inside the frame layout
					showFragment(fragmentWeb, containerViewId);
					drawerLayout.closeDrawers();
				}
				break;
		}

		return Unit.INSTANCE;
	}

	/**
	 * Used as the "Update Now" action of the mandatory-update dialog in onActivityResult.
	 */
	private Unit startAppUpdate() {
		requestAppUpdate();
		return null;
	}

	/**
	 * A strict update closes the activity when declined. Otherwise the launch extras that were
	 * held back during the update check are handled now.
	 */
	private Unit handleUpdateChoice(InAppImmediateUpdate update) {
		// Close app in case of strict update
		if (update.isStrict()) {
			finish();
		} else {
			handleIntent(getIntent());
		}
		return null;
	}

	/**
	 * Asks the update manager to finish installing the downloaded update; called from the snackbar
	 * action.
	 */
	private void onRestartAppClick(View view) {
		getAppUpdateManager().completeUpdate();
	}

	/**
	 * The result of the anonymous sign-in is only logged; a failure doesn't change what the screen
	 * does.
	 */
	private static void logSignInResult(Task<?> task) {
		if (task.isSuccessful()) {
			DebugLog.debug("signInAnonymously:success");
		} else {
			Exception e = task.getException();
			DebugLog.error(e, "signInAnonymously:failure");
		}
	}

	/**
	 * SoundPool.load returns the sample id at once and decodes in the background; the completion
	 * listener enables feedback when loading finishes.
	 */
	private void loadSounds() {

		clickSoundId = soundPool.load(this, R.raw.click_sound, 1);
		secondClickSoundId = soundPool.load(this, R.raw.click_sound_reversed, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundEnabled = true;
			}
		});

	}

	/**
	 * A copy of the view intent is first tied to the Play Store package. If that app is missing,
	 * the plain intent lets any handler open the link, and if nothing handles it the outer catch
	 * only logs.
	 */
	private void openDeveloperPage() {
		try {
			Uri developerUri = Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio");
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(developerUri);

			// Prefer the Play Store app, fall back to any app that handles the link
			try {
				startActivity(new Intent(intent).setPackage("com.android.vending"));
			} catch (ActivityNotFoundException anfe) {
				startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * From M on, modifying system settings is granted on a system screen for this package, and the
	 * answer comes back in onActivityResult. Below M a normal permission request is made, and its
	 * answer arrives in onRequestPermissionsResult.
	 */
	private void requestWriteSettingsPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String package_name = getPackageName();
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			intent.setData(Uri.parse("package:" + package_name));
			startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
		} else {
			String permission = Manifest.permission.WRITE_SETTINGS;
			ActivityCompat.requestPermissions(this, new String[]{permission}, CODE_WRITE_SETTINGS_PERMISSION);
		}
	}

	/**
	 * Any exception while parsing or starting the viewer becomes a short message instead of a
	 * crash.
	 */
	private void openUrl(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			showMessage("Cant open the browser");
			e.printStackTrace();
		}
		// Cleared after every attempt, successful or not, so a later URL action can't reuse an old
		// link.
		externalUrl = null;
	}

	/**
	 * This gives a 100 ms vibration, unless it is chosen off, plus the sound at full volume,
	 * priority 1, no loop, normal rate.
	 */
	private void playClickFeedback(int soundId) {

		// No sound and no vibration play until at least one sample has finished loading.
		if (soundEnabled) {
			if (getSettings().vibrationIndex == 1) {
				vibrator.vibrate(100L);
			}
			soundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
		}
	}

	/**
	 * key_timer of -1 means no timer option is chosen. When playing with no timer and play count
	 * 0, the count shows "1". Buffering shows the spinner, and every other state shows the play
	 * icon.
	 */
	private void onPlaybackStateChanged(int state) {
		LogUtil.debug(TAG, "playStateChange " + state);
		switch (state) {
			case PlaybackStateCompat.STATE_PLAYING:
				setPlayButtonState(true);
				// With a timer preference set and a timer still alive in the service, the tick
				// listener is attached again. Otherwise, a fresh play with count 0 refreshes the
				// count through onCountUpdate.
				if (getIntPreference("key_timer") != -1 && getMusicService().getSleepTimer() != null) {
					startTimerListener();
				} else if (getMusicService().getPlayCount() == 0) {
					onCountUpdate(0);
				}
				break;
			case PlaybackStateCompat.STATE_BUFFERING:
				setProgressVisible(true);
				break;
			default:
				setPlayButtonState(false);
				break;
		}
		// The favourite icon in the names screen is refreshed after every state change, whatever
		// the branch.
		refreshPlaybackFragment();
	}

	/**
	 * Only a visible options fragment is refreshed, so its controls show the values just stored in
	 * preferences.
	 */
	private void refreshSettingsFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(OptionsFragment.class.getSimpleName());
		if (fragment != null && fragment.isVisible()) {
			((OptionsFragment) fragment).refresh();
		}
	}

	/**
	 * The timer is cancelled without a message, the play count goes to 0 and the limit to -1.
	 * setCountText then turns the -1 into 2999 and shows "1" with no limit suffix.
	 */
	private void resetCount() {
		stopTimerAndNotify(false);
		getMusicService().setPlayCount(0);
		getMusicService().setCountLimit(-1);
		setCountText("1");
	}

	/**
	 * From M on the system answers through Settings.System.canWrite; below it, through the
	 * WRITE_SETTINGS permission check. A refusal shows a dialog whose OK button starts the
	 * request.
	 */
	private void checkWriteSettings() {
		boolean permission;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			permission = Settings.System.canWrite(this);
		else
			permission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED);
		if (!permission) {
			showErrorDialog("You need to allow " + getResources().getString(R.string.app_name) + " app to modify system settings, in-order to change ringtone or alarm.");
		} else {
			setRingtoneIfPermitted();
		}
	}

	/**
	 * Example: with a target of 10 and a play count of 4, the first time a dialog asks whether to
	 * restart and setCount returns. Once the choice is remembered, REM_COUNT_REST decides whether
	 * the count goes back to 0. With a play count of 12 the count always restarts. The limit is
	 * then set to 10 and the text shows the next play, such as "5/10" or "1/10".
	 */
	private void setCount(final int count) {
		int targetCount = MusicService.resolveCountOption(count, this);
		stopTimerAndNotify(false);
		if (getMusicService().getPlayCount() <= targetCount) {
			boolean remCountKey = getPreferences().contains(REM_COUNT_KEY);
			if (!remCountKey) {
				showRemainingCountDialog(targetCount);
				return;
			}
			if (getPreferences().getBoolean(REM_COUNT_REST, false))
				getMusicService().setPlayCount(0);
		} else {
			getMusicService().setPlayCount(0);
		}
		getMusicService().setCountLimit(targetCount);
		incrementCountText();
	}

	/**
	 * A limit of -1 is replaced by 2999 before the text is shown; formatCount treats 2999 as
	 * having no limit and adds no "/limit" suffix.
	 */
	private void setCountText(String text) {
		if (getMusicService().getCountLimit() == -1)
			getMusicService().setCountLimit(2999);
		countText.setText(text);
	}

	/**
	 * Only YES goes on, to the write-settings check and then to the storage check before the
	 * ringtone task starts.
	 */
	private void showRingtoneDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ignore negative button
				if (which == DialogInterface.BUTTON_POSITIVE) {
					checkWriteSettings();
				}
			}
		};
		new AlertDialog.Builder(this).setMessage("Set the current track as your ringtone?").setPositiveButton("Yes", listener)
				.setNegativeButton("No", listener).show();
	}

	/**
	 * A count limit of 9999 is at or above 2999, so formatCount shows no suffix while the timer
	 * runs. The timer starts before the listener is attached so that startTimerListener finds it.
	 */
	private void setTimerMinutes(int minutes) {
		int timerMillis = MusicService.resolveTimerMillis(minutes, this);
		getMusicService().setPlayCount(0);
		getMusicService().setCountLimit(9999);
		getMusicService().startSleepTimer(timerMillis);
		startTimerListener();
	}

	/**
	 * Runs once the controller connects. It returns at once when the session has no metadata yet,
	 * and then only mediaCallback updates the screen.
	 */
	private void updatePlaybackInfo() {
		MediaMetadataCompat metadata = mediaController.getMetadata();
		if (metadata == null) {
			return;
		}
		startTimerListener();
		if (getIntPreference("key_count") != -1) {
			// When a count option is stored but the service still has a sleep timer, the count
			// text shows that timer's remaining time instead of the play count.
			if (getMusicService().getSleepTimer() != null) {
				String timeLeftFormatted = formatElapsed(getMusicService().getSleepTimer().getRemainingMillis());
				if (timeLeftFormatted != null) {
					countText.setText(timeLeftFormatted);
				} else {
					countText.setText("");
				}
			} else {
				setCountText(getMusicService().getPlayCount());
			}
		} else if (getIntPreference("key_timer") == -1 || getMusicService() != null) {
			setCountText(getMusicService().getPlayCount());
		}
		// The current state is applied straight away so the play button and spinner match a
		// session that was already playing before this screen connected.
		PlaybackStateCompat state = mediaController.getPlaybackState();
		if (state != null) {
			onPlaybackStateChanged(state.getState());
		}

		titleText.setText(metadata.getDescription().getTitle());

		if (trackNames != null) {
			if (showSubTitle)
				subTitleText.setVisibility(View.VISIBLE);
			subTitleText.setText(trackNames[(int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)]);
		}
	}

	/**
	 * Used only by the write-settings check; its OK button starts the permission request for the
	 * running platform level.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				requestWriteSettingsPermission();
			}
		});
		builder.create().show();
	}

	/**
	 * The drawer and any visible options fragment close first. The fragment is then added on top
	 * with a tag and back-stack name equal to its class's simple name. refreshSettingsFragment,
	 * closeSettingsFragment and refreshPlaybackFragment find fragments by that tag, so a different
	 * tag would break those lookups.
	 */
	private void showFragment(Fragment fragment, int containerViewId) {
		drawerLayout.closeDrawers();
		closeSettingsFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(
				R.anim.slide_up_anim, R.anim.slide_down_anim,
				R.anim.slide_up_anim, R.anim.slide_down_anim);
		fragmentTransaction.add(containerViewId, fragment, fragment.getClass().getSimpleName());
		fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
		fragmentTransaction.commit();
	}

	/**
	 * Both buttons go to onRateDialogResult; only "Review this app" leads on to the warning
	 * dialog.
	 */
	private void showRateDialog() {
		DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onRateDialogResult(dialog, which);

		new AlertDialog.Builder(this).setMessage(getString(R.string.app_name) + " 6.7.3")
				.setPositiveButton("Review this app", dialogClickListener).setNegativeButton("OK", dialogClickListener).show();
	}

	/**
	 * The field takes digits only, at most three, and any minus signs are removed, so the value
	 * typed lies between 0 and 999 and 0 is refused. The number typed is stored under key.
	 * key_count or key_timer gets the option index, and setCount or setTimerMinutes also gets the
	 * option, not the number.
	 */
	private void showCountInputDialog(String message, final String key, final int option) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(3);
		input.setFilters(filters);

		final AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

				try {
					String text = input.getText().toString().replace("-", "");
					if (!text.trim().isEmpty()) {
						int countAsInt = Integer.parseInt(text);
						if (0 != countAsInt) {
							putIntPreference(key, countAsInt);
							// The key chooses the mode: the manual count key switches to count
							// mode, and any other key switches to timer mode. In each case the
							// unused preference is set to -1.
							if (key.equalsIgnoreCase("key_count_manual")) {
								putIntPreference("key_timer", -1);
								putIntPreference("key_count", option);
								setCount(option);
							} else {
								putIntPreference("key_count", -1);
								putIntPreference("key_timer", option);
								setTimerMinutes(option);
							}
						} else {
							dialogInterface.cancel();
							Toaster.show(GodActivity.this, "Cant be zero", Toast.LENGTH_SHORT);
						}

					} else {
						dialogInterface.cancel();
						Toaster.show(GodActivity.this, "Cant be empty", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					refreshSettingsFragment();
					Toaster.show(GodActivity.this, "Only numbers are allowed", Toast.LENGTH_SHORT);
				}
			}
		}).create();
		dialog.setMessage(message);
		dialog.setView(input);
		// The dismiss listener runs however the dialog closes, including the cancel calls above,
		// so the options fragment always reflects the stored choice.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				refreshSettingsFragment();
			}
		});
		dialog.show();
	}

	private void showAlarmPicker() {
		// Shown through the framework fragment manager, unlike the support manager used for the
		// other fragments.
		AlarmDialogFragment dialog = new AlarmDialogFragment();
		dialog.show(getFragmentManager(), "Alarm Pick");
	}

	/**
	 * With toSetRingtone false the dialog only informs the user; with true, its OK button requests
	 * the storage permission again.
	 */
	private void showStoragePermissionDialog(String withMessage, final boolean toSetRingtone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(withMessage);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
				if (toSetRingtone) {
					ActivityCompat.requestPermissions(GodActivity.this, new String[]{
									Manifest.permission.WRITE_EXTERNAL_STORAGE},
							CODE_WRITE_STORAGE_PERMISSION);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Pops the top back-stack entry only while the options fragment is visible, which pops that
	 * fragment when it was the last one added.
	 */
	private void closeSettingsFragment() {
		try {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(OptionsFragment.class.getSimpleName());
			if (fragment != null && fragment.isVisible()) {
				getSupportFragmentManager().popBackStack();
			}
		} catch (Exception e) {
			LogUtil.debug("Unable to execute checkAndCloseSettingFragment");
		}
	}

	// We need to add padding in the playing duration text view
	private void setProgressVisible(boolean playbackPreparing) {
		progressBar.setVisibility(playbackPreparing ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each auto-scroll tick moves the pager one page; its Unit return fits the AutoScroller
	 * callback.
	 */
	private Unit onAutoScrollTick() {
		DebugLog.debug("Test Vp Timer");
		scrollToNextPage();
		return null;
	}

	/**
	 * The alarm extra takes priority. A horoscope item opens the list first and then the detail
	 * screen on top of it. Both extras are removed from the intent after handling.
	 */
	private void handleIntent(Intent newIntent) {
		final Bundle newBundle = newIntent.getExtras();
		if (null != newBundle) {
			try {
				if (newBundle.getBoolean("SHOW_ALARM")) {
					showAlarmPicker();
				} else {
					String itemId = newBundle.getString("horoscope_item");
					if (itemId != null) {
						showFragment(HoroscopeListFragment.Factory.create(), R.id.fragment_option_container);
						startActivity(HoroscopeNavigator.createIntent(this, itemId));
					}
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			// Both extras are removed after handling so that handling the same intent again, from
			// onActivityResult, handleUpdateChoice or onUpdateCheckComplete, does not repeat the
			// action.
			newIntent.removeExtra("SHOW_ALARM");
			newIntent.removeExtra("horoscope_item");
		}
	}

	private void showSettingsFragment() {
		// The options screen goes into the container without an ad.
		showFragment(OptionsFragment.newInstance(), R.id.fragment_option_container_no_ad);
	}

	/**
	 * Only the music stream is checked; at 0 a long message asks for more volume before play
	 * starts.
	 */
	private void checkVolume() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volumeLevel <= 0) {
				showLongMessage("Please turn up the volume");
			}
		} catch (Exception e) {
			LogUtil.debug("AudioManager is null");
		}
	}

	/**
	 * The completion listener is scoped to this activity, so it is dropped if the activity stops
	 * before sign-in finishes.
	 */
	private void signInAnonymously() {
		FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> logSignInResult(task));
	}

	/**
	 * Above P no storage permission is needed, because writeRingtone then writes through a
	 * MediaStore relative path. At P and below it needs the write permission and explains why
	 * first when the platform asks for a rationale.
	 */
	private void setRingtoneIfPermitted() {
		boolean permission;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
			permission = true;
		else
			permission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		if (permission) {
			startRingtoneTask();
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showStoragePermissionDialog("You need to grant access to read and write external storage in order to set the selected " +
						"track as your ringtone or alarm.", true);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						CODE_WRITE_STORAGE_PERMISSION);
			}
		}
	}

	/**
	 * Removing the tick listener before cancelling means this screen gets no further ticks or
	 * finish call from the old timer.
	 */
	private void stopTimerAndNotify(boolean showMessage) {

		if (timerCallback != null) {
			timerCallback.setTickListener(null);
		}
		if (getMusicService().getSleepTimer() != null) {
			getMusicService().cancelSleepTimer();
		}

		// A message is requested only by the timer's onFinished; the message also stops playback
		// through the transport controls.
		if (showMessage) {
			showMessage("Playing completed");
			if (transportControls != null) {
				transportControls.stop();
			}
		}
	}

	/**
	 * Adds each remote item with its own id and order. onOptionsItemSelected parses the same JSON
	 * again to find the item by that id, so the ids must stay stable between the two reads.
	 */
	private void addCustomMenuItems() {
		if (optionsMenu == null) {
			DebugLog.warn("Menu is empty");
			return;
		}
		String json = getRemoteConfig().getString(customMenuKey);
		try {
			if (!json.trim().isEmpty()) {
				Gson gson = new Gson();
				CustomMenu customMenu = gson.fromJson(json, CustomMenu.class);
				for (MenuItem menuItem : customMenu.getListOfMenuItems()) {
					optionsMenu.add(Menu.NONE, menuItem.getId(), menuItem.getOrder(), menuItem.getName());
				}
			}
		} catch (com.google.gson.JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * isShown is false also when an ancestor is hidden, so the toggle goes by what is on screen,
	 * not by the visibility flag alone. The new choice is saved under SUB_TITLE.
	 */
	private void toggleSubTitle() {
		if (!subTitleText.isShown()) {
			showSubTitle = true;
			subTitleText.setVisibility(View.VISIBLE);
		} else {
			showSubTitle = false;
			subTitleText.setVisibility(View.GONE);
		}

		putBooleanPreference(SUB_TITLE, showSubTitle);
	}

	private void removeHoroscopeItemIfDisabled() {
		boolean isEnabled = getRemoteConfig().getBoolean(horoscopeEnabledKey);
		if (!isEnabled) {
			// 30 is the id setupDrawerMenu gives the third built-in entry, the one that opens the
			// horoscope list.
			menuAdapter.removeItemById(30);
		}
	}

	private void toggleAnimation(android.view.MenuItem item) {
		String actionTitle;
		// The menu item's title is changed to offer the opposite action on the next tap.
		if (animationHandler.isRunning()) {
			animationHandler.stop();
			showMessage("Animation Stopped");
			actionTitle = "Start Animation";
		} else {
			animationHandler.start();
			showMessage("Animation started");
			actionTitle = "Stop Animation";
		}
		item.setTitle(actionTitle);
	}

	private void startRingtoneTask() {
		// The raw resource is chosen by lastTrackNumber, and the app name becomes the ringtone's
		// file name through the task's argument.
		RingtoneSetterTask detailsTask = new RingtoneSetterTask(this, ThemeResources.LIGHT_THEME_IDS[(int) lastTrackNumber]);
		detailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getString(R.string.app_name));
	}

	private void incrementCountText() {
		// Shows the number of the next play. The check for 0 matters only for a play count of -1,
		// which would otherwise show "0".
		int currentPosition = getMusicService().getPlayCount() + 1;
		if (currentPosition == 0) {
			currentPosition = 1;
		}
		countText.setText(formatCount(currentPosition));
	}

	/**
	 * Takes the service's current sleep timer and does nothing when there is none, as in count
	 * mode.
	 */
	private void startTimerListener() {
		timerCallback = getMusicService().getSleepTimer();
		if (timerCallback == null) {
			return;
		}
		LogUtil.info(TAG, "timer Getting ", timerCallback);
		timerCallback.setTickListener(new SleepTimer.TickListener() {
			@Override
			public void onFinished() {
				stopTimerAndNotify(true);
			}

			@Override
			public void onTick(long timeLeft) {
				// timeLeft is in milliseconds; 90500 goes through formatElapsed as 90 seconds and
				// shows "01:30".
				countText.setText(formatElapsed(timeLeft));
			}
		});
	}

	/**
	 * The play count is zero-based and the display is one-based. A count of 4 shows "5", or "5/10"
	 * when the limit is 10.
	 */
	private void setCountText(int currentCount) {
		countText.setText(formatCount(currentCount + 1));
	}

	/**
	 * From Q on, a MediaStore row is inserted under the Ringtones relative path first and the
	 * bytes are streamed into it. Below Q, the file is written into the public Ringtones directory
	 * and the row is inserted afterwards. This returns false if storage is not mounted, the
	 * directory can't be created, no output stream is obtained, the row isn't inserted, or anything
	 * throws.
	 */
	private static boolean writeRingtone(Context context, int ringtoneRes, String ringtoneFileName) {
		String mimetype = "audio/mpeg";
		boolean result = true;
		InputStream fin = null;
		OutputStream out = null;
		try {
			fin = context.getResources().openRawResource(ringtoneRes);
			ContentValues values = new ContentValues();
			Uri ringtoneUri = null;
			File ringtoneDir = null;

			// From Q on, the insert creates the row first and the stream goes into it; a null
			// insert leaves out null, and the method returns false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneFileName);
				values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);

				ringtoneUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (ringtoneUri != null) {
					out = context.getContentResolver().openOutputStream(ringtoneUri);
				}
			} else {
				// Below Q the file is written directly, so shared storage has to be mounted; the
				// early return still runs the finally block and closes the input.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					return false;
				}

				ringtoneDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
				// The directory is used if it exists or can be created; otherwise out stays null
				// and the result is false.
				if (ringtoneDir.exists() || ringtoneDir.mkdirs()) {
					File ringtoneFile = new File(ringtoneDir, ringtoneFileName);
					values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
					out = new FileOutputStream(ringtoneFile);
				}
			}

			if (out != null) {
				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1 at the end of the raw resource.
				while ((len = fin.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					values.put(MediaStore.MediaColumns.TITLE, ringtoneFileName);
					values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneDir.getAbsolutePath());
					// Any row already pointing at the same file path is deleted before inserting,
					// so setting the same ringtone again doesn't leave two rows.
					context.getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?",
							new String[]{values.getAsString(MediaStore.MediaColumns.DATA)});
					Uri uri = context.getContentResolver().insert(contentUri, values);
					if (uri == null) {
						return false;
					}

					// The scanner is given the new content URI and the MIME type, and then the
					// system default ringtone points at the inserted row.
					MediaScannerConnection.scanFile(context, new String[]{uri.toString()}, new String[]{mimetype}, null);
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
				} else {
					// On Q and later the default ringtone is the row inserted before the write.
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
				}
			} else {
				result = false;
			}

		} catch (Exception e) {
			Log.e("Ringtone", "Error writing " + ringtoneFileName, e);
			result = false;
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Hides the buffering spinner whichever icon is set, so the spinner shows only during the
	 * buffering state.
	 */
	private void setPlayButtonState(boolean playing) {
		setProgressVisible(false);
		playPauseButton.setImageResource(playing ? R.drawable.pause : R.drawable.play);
	}

	/**
	 * YES restarts the play count at 0, and NO keeps it; both set the limit and redraw the count.
	 * Cancelling also sets the limit but stores nothing, so the next setCount asks again unless
	 * the remember box was toggled.
	 */
	private void showRemainingCountDialog(final int count) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean restartCount = false;
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
					getMusicService().setPlayCount(0);
					getMusicService().setCountLimit(count);
					incrementCountText();
					restartCount = true;
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					getMusicService().setCountLimit(count);
					incrementCountText();
				}
				// Both buttons store their answer, YES as true and NO as false, for setCount to
				// reuse once the choice is remembered.
				getPreferences().edit().putBoolean(REM_COUNT_REST, restartCount).apply();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The layout and the check box are looked up by raw resource id; the dialog's own buttons
		// carry the answer.
		View view = LayoutInflater.from(this).inflate(2131493017, new LinearLayout(this));
		// "Remember my choice" check box
		((AppCompatCheckBox) view.findViewById(2131296728))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						getPreferences().edit().putBoolean(REM_COUNT_KEY, isChecked).apply();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getMusicService().setCountLimit(count);
				incrementCountText();
			}
		});
		builder.setView(view);
		builder.setMessage("Start count from beginning?").setPositiveButton("YES", listener).setNegativeButton("NO", listener)
				.show();
	}

	/**
	 * Needs the controller because isPlaybackActive reads its state and metadata; the names screen
	 * is updated only while it is visible.
	 */
	private void refreshPlaybackFragment() {
		if (mediaController != null) {
			Fragment navigationFragment = getSupportFragmentManager().findFragmentByTag(NamesFragment.class.getSimpleName());
			if (navigationFragment != null && navigationFragment.isVisible()) {
				((NamesFragment) navigationFragment).setFavoriteIcon(isPlaybackActive());
			}
		}
	}

	/**
	 * Stops the music service before finishing, so playback and its notification end with the
	 * screen.
	 */
	private void stopServiceAndExit() {
		Intent intent = new Intent(this, MusicService.class);
		stopService(intent);
		finish();
	}

	private String formatElapsed(long timeLeft) {
		// Milliseconds become whole seconds first; 3725000 ms gives 3725 seconds and shows
		// "1:02:05".
		return DateUtils.formatElapsedTime(timeLeft / 1000L);
	}

	private void showExitDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ignore negative button
				if (which == DialogInterface.BUTTON_POSITIVE) {
					stopServiceAndExit();
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit " + getString(R.string.app_name) + "?");
		builder.setMessage("App exit will stop music and notification").setPositiveButton("Yes", listener)
				.setNegativeButton("No", listener).show();
	}

	private void showActionDialog(MenuAction action) {
		// The warning text comes from remote config, so the same dialog serves every MenuAction
		// and onActionConfirmed picks the target.
		DialogInterface.OnClickListener listener = (dialog, which) -> onActionConfirmed(action, dialog, which);
		String message = getRemoteConfig().getString(externalLinkWarningKey);
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", listener)
				.setNegativeButton("CANCEL", listener).show();
	}

	private void scrollToPage(int position, boolean smoothScroll) {
		viewPager.setCurrentItem(position, smoothScroll);
	}

	private String formatCount(int count) {
		LogUtil.debug(TAG, "getService().getmCountLimit()", getMusicService().getCountLimit());
		// A limit below 2999 other than -1 shows as "count/limit", so count 5 with limit 10 shows
		// "5/10". The values 2999 and 9999 mark no limit, so the text shows "5".
		return getMusicService().getCountLimit() < 2999 && getMusicService().getCountLimit() != -1
				? count + "/" + getMusicService().getCountLimit() : String.valueOf(count);
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	// Opens the Play Store listing, or the Amazon one when googlePlay is false
	private void openStoreListing(boolean googlePlay) {
		try {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse((googlePlay ? "market://details?id=" : "amzn://apps/android?p=") + getPackageName())));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse((googlePlay ? "http://play.google.com/store/apps/details?id="
								: "http://www.amazon.com/gp/mas/dl/android?p=") + getPackageName())));
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
		} finally {
			// The finally block disables the rate option even when no app could open the link, so
			// onCreateOptionsMenu stops adding it.
			RatePromptDialog.getRatePreferences(this).edit().putBoolean("DISABLED", true).apply();
		}
	}

	/**
	 * Playing or buffering calls pause(). None, stopped or paused checks the volume and then calls
	 * play(). Any other state is only logged. An NPE while the controller is still connecting shows a
	 * retry message.
	 */
	private void togglePlayback() {
		try {
			PlaybackStateCompat state = mediaController.getPlaybackState();
			// A null state falls through to the volume check and play, like the none, stopped and
			// paused states.
			if (state != null) {
				int playbackState = state.getState();
				if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
					if (transportControls != null) {
						transportControls.pause();
					}
					return;
				}
				if (playbackState != PlaybackStateCompat.STATE_NONE && playbackState != PlaybackStateCompat.STATE_STOPPED
						&& playbackState != PlaybackStateCompat.STATE_PAUSED) {
					LogUtil.debug(TAG, "onClick with state ", state.getState());
					return;
				}
			}
			checkVolume();
			if (transportControls != null) {
				transportControls.play();
			}
		} catch (NullPointerException e) {
			showMessage("Please try after some time.");
		}
	}

	private void rescheduleAlarms() {
		new AlarmScheduler(this).rescheduleAlarm(false);
	}

	private void updateMenuTitles() {
		if (optionsMenu == null) {
			DebugLog.warn("Menu is empty");
			return;
		}
		try {
			// An empty more-apps title hides that item; otherwise the remote text becomes its
			// title.
			String moreAppsTitle = getRemoteConfig().getString(allMoreAppsKey);
			if (moreAppsTitle.trim().isEmpty()) {
				optionsMenu.findItem(R.id.action_all_more_apps).setVisible(false);
			} else {
				optionsMenu.findItem(R.id.action_all_more_apps).setTitle(moreAppsTitle);
			}
			String json = getRemoteConfig().getString(privacyPolicyKey);
			if (!json.trim().isEmpty()) {
				// The privacy policy JSON is searched for this package. A hidden policy hides the
				// item, and a visible one sets the title and the URL. No match leaves the title
				// and the URL that loadDefaultPrivacyPolicy set.
				PrivacyPolicy policy = new Gson().fromJson(json, PrivacyPolices.class)
						.findPackage(getPackageName());
				if (policy != null && !policy.isVisible()) {
					optionsMenu.findItem(R.id.action_privacy_policy).setVisible(false);
				} else if (policy != null) {
					optionsMenu.findItem(R.id.action_privacy_policy).setTitle(policy.getName());
					privacyPolicyUrl = policy.getPrivacyPolicyURL();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSetRingtone() {
		showRingtoneDialog();
	}

	@Override
	public void onRotationComplete() {
	}

	@Override
	public void onTickerText(String text) {
		// The rotator reports each text step here, and it goes straight into the ticker view.
		timerText.setText(text);
	}

	@Override
	public void onTimerChanged(int timerOption) {
		switch (timerOption) {
			case 0: // Done
				putIntPreference("key_count", timerOption);
				putIntPreference("key_timer", -1);
				resetCount();
				break;
			case 7: // Manual entry
				showCountInputDialog("Enter the time in minutes (1-999)", "key_time_manual", timerOption);
				break;
			default:
				// The option index itself is stored; MusicService.resolveTimerMillis turns it into
				// milliseconds inside setTimerMinutes.
				putIntPreference("key_timer", timerOption);
				putIntPreference("key_count", -1);
				setTimerMinutes(timerOption);
		}
	}

	@Override
	public void onSessionTokenReady(MediaSessionCompat.Token token) {
		LogUtil.debug(TAG, "mSessionToken " + token);
		// The callback is registered before updatePlaybackInfo so that no change is missed between
		// the first read and the next update.
		mediaController = new MediaControllerCompat(this, token);
		mediaController.registerCallback(mediaCallback);
		transportControls = mediaController.getTransportControls();
		// In timer mode the count text starts at "0", and setCountText replaces the unset limit
		// with 2999.
		if (getIntPreference("key_count") == -1) {
			setCountText("0");
		}
		updatePlaybackInfo();
		// A queue index from the launch extras is used once and then reset to -1. play_audio is
		// removed from the intent so that later reads don't see it again.
		if (pendingPlayIndex != -1 && transportControls != null) {
			transportControls.skipToQueueItem(pendingPlayIndex);
			pendingPlayIndex = -1;
			Bundle extras = getIntent().getExtras();
			Objects.requireNonNull(extras);
			getIntent().removeExtra("play_audio");
		}
	}

	/**
	 * If the com.whatsapp package is installed, the chooser opens with it as the main target and
	 * the generic text share as an extra choice. Otherwise the generic share is the main target
	 * and the extra list is empty.
	 */
	public void shareText(String text) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setType("text/plain");
		List<Intent> intents = new ArrayList<>();
		Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
		whatsappIntent.setType("text/plain");
		whatsappIntent.setPackage("com.whatsapp");
		whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
			intents.add(whatsappIntent);
		} catch (PackageManager.NameNotFoundException e) {
			// WhatsApp is not installed
		}
		intents.add(shareIntent);
		Intent chooser = Intent.createChooser(intents.remove(0), "Share via");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
		try {
			startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showMessage("Unable to share");
		}
	}

	@Override
	protected void onCountUpdate(int count) {
		LogUtil.info(TAG, "Count update call  count = " + count);
		// The service reports -1 when the count is used up; that shows a message and the play icon
		// instead of a number.
		if (count != -1) {
			setCountText(count);
		} else {
			showMessage("Playing completed");
			setPlayButtonState(false);
		}
	}

	/**
	 * play=true always starts track 3. Otherwise the call toggles track 3: an active track 3 gets
	 * pause(), a loaded but inactive one gets play(), and any other track is replaced by track 3.
	 */
	@Override
	public void onFavoriteChanged(Boolean play) {
		if (play) {
			playTrack(3);
			return;
		}
		// Nothing happens before the controller connects; after that, the track-3 checks decide
		// between pause, play and switching tracks.
		if (mediaController != null && mediaController.getTransportControls() != null) {
			if (isPlaybackActive()) {
				mediaController.getTransportControls().pause();
			} else if (mediaController.getMetadata() != null
					&& mediaController.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER) == 3L) {
				mediaController.getTransportControls().play();
			} else {
				playTrack(3);
			}
		}
	}

	@Override
	public void onUpdateCheckComplete(boolean updateStarted, boolean immediate) {
		// If an update flow started, the launch extras are handled later, from onActivityResult or
		// from the choice in the mandatory-update dialog.
		if (!updateStarted) {
			handleIntent(getIntent());
		}
	}

	@Override
	public void loadDefaultPrivacyPolicy() {
		// A string resource looked up by raw id becomes the privacy link until updateMenuTitles
		// finds a matching remote policy.
		privacyPolicyUrl = getString(2131886333);
	}

	@Override
	public void onAlarmClick() {
		showAlarmPicker();
	}

	protected void scrollToNextPage() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		// Advances one page, or goes back to the first page without animation from the last; with
		// five pages, page 4 goes to page 0.
		if (viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()) {
			scrollToPage(viewPager.getCurrentItem() + 1, true);
		} else {
			scrollToPage(0, false);
		}
	}

	@Override
	public void onSoundChanged(int bgPosition) {

		Bundle bundle = new Bundle();
		bundle.putInt("KEY_BG_POSITION", bgPosition);

		// The position travels as KEY_BG_POSITION in a BG_MEDIA_PLAY custom action; nothing is
		// sent before the controller connects.
		if (transportControls != null) {
			transportControls.sendCustomAction("BG_MEDIA_PLAY", bundle);
		}
	}

	@Override
	public void onVibrationChanged(int position) {
		// Stored under the preference that playClickFeedback reads through
		// getSettings().vibrationIndex.
		putIntPreference(KEY_VIBRATION, position);
	}

	@Override
	public void onCancel() {
		closeSettingsFragment();
	}

	@Override
	public void onConfirm() {
		closeSettingsFragment();
	}

	@Override
	public void onCountChanged(int countOption) {

		switch (countOption) {
			// Option 0 clears both modes: it stores 0 as the count, turns the timer off and resets
			// the count display to "1".
			case 0: // Done
				putIntPreference("key_count", countOption);
				putIntPreference("key_timer", -1);
				resetCount();
				break;
			case 6: // Manual entry
				showCountInputDialog("Enter the replay count (1-999)", "key_count_manual", countOption);
				break;
			default:
				putIntPreference("key_count", countOption);
				putIntPreference("key_timer", -1);
				setCount(countOption);
		}
	}

	public ConnectivityReceiver getConnectivityReceiver() {
		return connectivityReceiver;
	}

	@Override
	public void onFragmentClosed() {
		refreshPlaybackFragment();
	}

	// Displays the snackbar notification and call to action.
	@Override
	public void showUpdateSnackbar() {
		// The snackbar stays until acted on, and it is moved to the top of the drawer layout. The
		// cast assumes that layout gives it frame layout parameters.
		Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
		View snackView = snackbar.getView();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackView.getLayoutParams();
		params.gravity = Gravity.TOP;
		snackView.setLayoutParams(params);
		snackbar.setAction("RESTART APP", view -> onRestartAppClick(view));
		snackbar.setActionTextColor(getResources().getColor(R.color.snack_bar_action_color));
		snackbar.show();
	}

	@Override
	public void playTrack(int trackIndex) {
		// Before the session connects the request is dropped; launch requests use pendingPlayIndex
		// instead.
		if (transportControls != null) {
			transportControls.skipToQueueItem(trackIndex);
		}
	}

	@Override
	public void applyRemoteConfig() {
		// The menu items need optionsMenu, and setupTimer needs the adapter built in onCreate.
		// Horoscope removal comes after the remote drawer items are merged.
		updateMenuTitles();
		addCustomMenuItems();
		setupTimer();
		removeHoroscopeItemIfDisabled();
	}

	@Override
	public void onConnectivityRestored() {
		// A new ad is requested only while none has loaded yet.
		if (!adLoaded) {
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Declining an optional update shows a reminder and then handles the held launch extras.
		if (requestCode == REQUEST_CODE_UPDATE && resultCode != Activity.RESULT_OK) {
			AlarmUtilsKt.showLongToast("Don't miss out on new features. Please consider updating the app.");
			handleIntent(getIntent());
		}
		// Declining a mandatory update shows a dialog; its second button is "Exit" for strict
		// updates and "Later" otherwise. An empty remote message falls back to the default text.
		if (requestCode == REQUEST_CODE_UPDATE_MANDATORY && resultCode != Activity.RESULT_OK) {
			InAppImmediateUpdate update = getImmediateUpdate();
			if (update != null) {
				String toastMsg = update.getToastMsg();
				if (toastMsg.isEmpty()) {
					toastMsg = "The update is mandatory. Please update the app to use it.";
				}
				AlarmUtilsKt.showDialog(this, toastMsg, "Update Alert", () -> startAppUpdate(), "Update Now",
						update.isStrict() ? "Exit" : "Later", () -> handleUpdateChoice(update),
						null, null, false);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Returning from the write-settings screen goes on to the storage check only if the
			// grant was given there.
			if (requestCode == CODE_WRITE_SETTINGS_PERMISSION && Settings.System.canWrite(this)) {
				LogUtil.debug("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
				setRingtoneIfPermitted();
			}
		} else {
			LogUtil.debug("Ignoring onActivityResult for lower versions " + "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; otherwise it pops fragments or leaves, as the base
		// class does.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The previous and next buttons only play their animation and feedback sound; the
			// transport calls come from repeat_last (skip to next) and stop (skip to previous).
			case R.id.previous:
				previousButton.clearAnimation();
				previousButton.startAnimation(fadeInAnimation);
				playClickFeedback(clickSoundId);
				break;
			case R.id.next:
				nextButton.clearAnimation();
				nextButton.startAnimation(fadeOutAnimation);
				playClickFeedback(secondClickSoundId);
				break;
			case R.id.repeat_last:
				if (transportControls != null) {
					transportControls.skipToNext();
				}
				break;
			case R.id.play:
				togglePlayback();
				break;
			case R.id.stop:
				if (transportControls != null) {
					transportControls.skipToPrevious();
				}
				break;
			case R.id.menu_sub_title:
				try {
					// The stored position chooses the screen: 0 to 2 open the default settings and
					// 3 opens the names list. Any other value returns without opening anything.
					int lastSelectedItem = getPreferences().getInt(KEY_LAST_SELECTED_ITEM, 0);
					Fragment fragment;
					switch (lastSelectedItem) {
						case 0:
						case 1:
						case 2:
							fragment = DefaultSettingsFragment.newInstance();
							break;
						case 3:
							fragment = NamesFragment.newInstance();
							break;
						default:
							return;
					}
					showFragment(fragment, R.id.fragment_option_container);
				} catch (Exception e) {
					showMessage("Please try again");
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so it applies to everything inflated afterwards.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		signInAnonymously();
		createNotificationChannels();
		rescheduleAlarms();
		setContentView(R.layout.activity_god);
		showSubTitle = getPreferences().getBoolean(SUB_TITLE, true);
		backgroundImages = getResources().obtainTypedArray(R.array.background_images);
		// trackNames is later indexed by the session's track number, so its length bounds the
		// valid track numbers.
		trackNames = getResources().getStringArray(R.array.menu_names_ablum);
		progressBar = findViewById(R.id.progress_bar);
		viewPager = findViewById(R.id.vp_bg_images);
		countText = findViewById(R.id.count_text);
		subTitleText = findViewById(R.id.menu_sub_title);
		titleText = findViewById(R.id.menu_title);
		ImageButton stopButton = findViewById(R.id.stop);
		playPauseButton = findViewById(R.id.play);
		ImageButton restartButton = findViewById(R.id.repeat_last);
		previousButton = findViewById(R.id.previous);
		nextButton = findViewById(R.id.next);
		adView = findViewById(R.id.ad_view);
		toolbar = findViewById(R.id.app_toolbar);
		drawerLayout = findViewById(R.id.drawer_layout);
		setSupportActionBar(toolbar);
		timerText = findViewById(R.id.timer_text);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		playPauseButton.setOnClickListener(this);
		restartButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		subTitleText.setOnClickListener(this);
		initSoundPool();
		// Get instance of Vibrator from current Context
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		pagerAdapter = new WallpaperPagerAdapter(this, backgroundImages);
		viewPager.setAdapter(pagerAdapter);

		try {
			if (getIntent().getExtras() != null) {
				// Only String extras are read. play_audio becomes pendingPlayIndex, or 0 if it
				// doesn't parse, and open_drawer opens the drawer at once. Key names match without
				// regard to case.
				for (String key : getIntent().getExtras().keySet()) {
					Object value = getIntent().getExtras().get(key);
					if (value instanceof String) {
						String stringValue = (String) value;
						LogUtil.debug(TAG, "Key: " + key + " Value: " + stringValue);
						if (key.equalsIgnoreCase("play_audio")) {
							try {
								pendingPlayIndex = Integer.parseInt(stringValue.trim());
							} catch (Exception e) {
								e.printStackTrace();
								pendingPlayIndex = 0;
							}
						} else if (key.equalsIgnoreCase("open_drawer")) {
							drawerLayout.openDrawer(Gravity.START);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same request is kept for onConnectivityRestored to retry with.
		adRequest = new AdRequest.Builder().build();
		adView.setAdListener(adListener);
		adView.loadAd(adRequest);

		// Check for connectivity changes
		connectivityReceiver = new ConnectivityReceiver();
		connectivityReceiver.setListener(this);

		RatePromptDialog.showIfDue(getApplicationContext(), getSupportFragmentManager());

		PromptDialog.showIfDue(getApplicationContext(), getSupportFragmentManager());

		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);

		// Runs last because it needs drawerLayout, toolbar and the menu resources already bound.
		setupDrawerMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Rate option is shown until the user has opened the store listing once
		boolean rate_option_enabled = !RatePromptDialog.getRatePreferences(this).getBoolean("DISABLED", false);
		if (rate_option_enabled)
			menu.add(Menu.NONE, ACTION_RATE_ID, 171, "Rate this app!");
		menuInflater.inflate(R.menu.options_menu, menu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad view, the rotator, the sound pool and the media callback that onCreate
		// and onSessionTokenReady set up.
		adView.destroy();
		if (rotator != null) {
			rotator.stop();
		}
		soundPool.release();
		if (mediaController != null) {
			mediaController.unregisterCallback(mediaCallback);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugLog.debug("onNewIntent %s", intent.hasExtra("horoscope_item"));
		// A new intent for this running activity goes straight to handleIntent, without waiting
		// for an update check.
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Allows to use dynamic option menu items
		switch (item.getItemId()) {
			case ACTION_RATE_ID:
				showActionDialog(MenuAction.RATE);
				return true;
			case R.id.action_rate:
				showRateDialog();
				return true;
			case R.id.action_wiki:
				showActionDialog(MenuAction.WIKI);
				return true;
			case R.id.action_wallpaper:
				pagerAdapter.showSetWallpaperDialog(this, backgroundImages.getResourceId(viewPager.getCurrentItem(), 0));
				return true;
			case R.id.action_settings:
				showSettingsFragment();
				return true;
			case R.id.action_share:
				String message = "Discover daily bhakti with " + getString(R.string.app_name)
						+ "! Bhajans, aartis, and spiritual wisdom in your pocket. Download now: " +
						"http://play.google.com/store/apps/details?id=" + getPackageName();
				shareText(message);
				return true;
			case R.id.action_animate:
				toggleAnimation(item);
				return true;
			case R.id.action_exit:
				showExitDialog();
				return true;
			case R.id.action_all_more_apps:
				showActionDialog(MenuAction.MORE_APPS);
				return true;
			case R.id.action_privacy_policy:
				showActionDialog(MenuAction.PRIVACY_POLICY);
				return true;
			case R.id.action_show_sub_title:
				toggleSubTitle();
				return true;
			default:
				// Unknown ids are looked up in the custom-menu JSON, parsed again here. The first
				// matching id opens its link, with the warning dialog if asked, and the loop stops
				// there.
				String jsonString = getRemoteConfig().getString(customMenuKey);
				try {
					if (!jsonString.trim().isEmpty()) {
						Gson gson = new Gson();
						CustomMenu customMenu = gson.fromJson(jsonString, CustomMenu.class);
						for (MenuItem menuItem : customMenu.getListOfMenuItems()) {
							if (menuItem.getId() == item.getItemId()) {
								if (menuItem.getShowExternalLinkWarning()) {
									externalUrl = menuItem.getLink();
									showActionDialog(MenuAction.URL);
								} else {
									Fragment fragment = WebPageFragment.Companion.newInstance(menuItem.getLink());
									showFragment(fragment, !menuItem.getShowAds() ?
											R.id.fragment_option_container_no_ad : R.id.fragment_option_container);
								}
								break;
							}
						}
					}
				} catch (com.google.gson.JsonSyntaxException e) {
					e.printStackTrace();
				}
		}

		// Every selection counts as handled, including ids that match no item.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the auto-scroll stops, timer ticks detach, the ad pauses and the
		// connectivity receiver is unregistered.
		animationHandler.stop();
		if (timerCallback != null) {
			timerCallback.setTickListener(null);
		}
		adView.pause();
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case CODE_WRITE_STORAGE_PERMISSION:
				// A granted storage permission starts the ringtone task straight away. A refusal
				// shows instructions without asking again, because toSetRingtone is false.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startRingtoneTask();
				} else {
					showStoragePermissionDialog("We need write permission to your external storage inorder " +
							"to set ringtone. Please go to " + getResources().getString(R.string.app_name) + " App info or "
							+ "App settings -> permissions and give access storage. Then try again.", false);
				}
				break;
			case CODE_WRITE_SETTINGS_PERMISSION:

				int result = grantResults[0];

				// A granted write-settings permission goes on to the storage check; a refusal is
				// only logged.
				if (result == PackageManager.PERMISSION_GRANTED) {
					setRingtoneIfPermitted();
				} else {
					LogUtil.warn("CODE_WRITE_SETTINGS_PERMISSION grantResults = ", result);
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Auto-scroll restarts on every resume, even after the menu toggle stopped it.
		animationHandler.start();
	}

	/**
	 * Writes the ringtone on the thread pool while a progress dialog shows. The activity is held
	 * weakly so that the running task does not keep it alive.
	 */
	static class RingtoneSetterTask extends AsyncTask<String, Void, Boolean> {
		private final WeakReference<GodActivity> activityRef;
		private final int ringtoneResId;
		private final ProgressDialog progressDialog;

		RingtoneSetterTask(GodActivity activity, int ringtoneResId) {
			this.activityRef = new WeakReference<>(activity);
			this.ringtoneResId = ringtoneResId;
			// The dialog is created with the activity in the constructor, on the calling thread,
			// before the weak reference can be cleared.
			this.progressDialog = new ProgressDialog(activityRef.get());
			this.progressDialog.setMessage("Please wait...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... names) {
			// The first argument is the file name. A cleared reference gives false without
			// touching storage.
			return activityRef.get() != null && writeRingtone(activityRef.get(), ringtoneResId, names[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			GodActivity activity = activityRef.get();
			// The dialog goes while its window is there, also when the activity is finishing.
			if (progressDialog != null && activity != null && !activity.isDestroyed()) {
				progressDialog.dismiss();
			}
			// No toast is shown once the activity is gone or finishing; otherwise the result picks
			// the success or failure text.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			Toast.makeText(activity, result ? "Ringtone set successfully" : "Failed to set Ringtone", Toast.LENGTH_SHORT).show();
		}
	}
}
