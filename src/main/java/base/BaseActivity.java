/*
 * Shared lifecycle for the app's activities: onCreate starts and binds the music service and
 * listens for local count broadcasts, onDestroy undoes both, and the empty methods at the end are
 * hooks for subclasses. Remote config runs in two stages: onPostCreate sets the defaults, and the
 * first onCreateOptionsMenu fetches and activates the config, then calls applyRemoteConfig and the
 * in-app update check. The update check reads the immediate-update JSON from the config to pick
 * the flow type and reports the outcome through onUpdateCheckComplete.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import god.GodActivity;
import god.InAppImmediateUpdate;
import god.service.MusicService;

import java.util.HashMap;
import java.util.Map;

import util.Toaster;

/**
 * Base of the app's screens. It starts and binds MusicService, hands its session token to
 * onSessionTokenReady, passes the service's count broadcasts to onCountUpdate, keeps int and
 * boolean settings in the default SharedPreferences, fetches the remote config and runs the
 * in-app update check.
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * Request codes passed to the update flow; the mandatory code goes with an immediate update
	 * and the other with a flexible one.
	 */
	private static final int REQUEST_CODE_UPDATE = 1091;
	private static final int REQUEST_CODE_UPDATE_MANDATORY = 1092;
	private static final String KEY_IMMEDIATE_UPDATE = "in_app_immediate_update";
	/**
	 * Int setting read by getSettings: 0 means vibration off, and any other value, unset included,
	 * means on.
	 */
	protected static final String KEY_VIBRATION = "key_vibration";

	/**
	 * Null until the binding connects; getMusicService, getPlaybackControls and the sound index in
	 * getSettings all depend on it.
	 */
	private MusicService musicService;
	private final PlaybackControls playbackControls = new PlaybackControls();
	private AppUpdateManager appUpdateManager;
	private AppUpdateInfo appUpdateInfo;
	/**
	 * Set on the first menu creation so that a rebuilt options menu does not fetch the config
	 * again in this activity instance.
	 */
	private boolean remoteConfigRequested;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast requires MusicService to return its LocalBinder from onBind.
			musicService = ((MusicService.LocalBinder) binder).getService();
			onSessionTokenReady(musicService.getSessionToken());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra reports a count of 0.
			onCountUpdate(intent.getIntExtra("REPEAT_COUNT", 0));
		}
	};

	/**
	 * Registered only for flexible updates; once the download finishes, the subclass's
	 * showUpdateSnackbar is called.
	 */
	private final InstallStateUpdatedListener installListener = state -> {
		if (state.installStatus() == InstallStatus.DOWNLOADED) {
			showUpdateSnackbar();
		}
	};

	/**
	 * Sound and vibration choices shown by the options screen.
	 */
	public static class SoundSettings {
		public int soundIndex;
		public int vibrationIndex;
	}

	/**
	 * Commands that only the started service handles: the alarm track and the bell that ends it.
	 */
	public class PlaybackControls {
		public void startAlarm() {
			sendCommand("CMD_ALARM");
		}

		public void cancelAlarm() {
			sendCommand("ALARM_CANCEL");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MusicService.class);
		// Started as well as bound, so the service keeps running after unbind; the commands from
		// sendCommand reach this same started service.
		startService(intent);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		// Only local broadcasts with the action NOTIFY_UPDATE_COUNT arrive here, and only between
		// onCreate and onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver, new IntentFilter("NOTIFY_UPDATE_COUNT"));
	}

	/**
	 * Runs after the subclass's onCreate. The defaults answer until the fetched config is active.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Subclass hook, run before the config defaults are set.
		loadDefaultPrivacyPolicy();
		Map<String, Object> defaults = new HashMap<>();
		defaults.put(GodActivity.allMoreAppsKey, "");
		defaults.put(GodActivity.externalLinkWarningKey, "You are about to open an external link. Continue?");
		defaults.put(GodActivity.horoscopeEnabledKey, true);
		defaults.put(GodActivity.customMenuKey, "");
		defaults.put(GodActivity.customNavMenuKey, "");
		defaults.put(GodActivity.privacyPolicyKey, "");
		defaults.put(KEY_IMMEDIATE_UPDATE, "");
		// Returns before the defaults are stored.
		getRemoteConfig().setDefaultsAsync(defaults);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver);
		// Unbinding does not stop the service, because onCreate also started it.
		unbindService(serviceConnection);
		// The manager exists only if an update check or requestAppUpdate created it.
		if (appUpdateManager != null) {
			appUpdateManager.unregisterListener(installListener);
		}
		super.onDestroy();
	}

	/**
	 * Adds the alarm and ringtone entries, which run onAlarmClick and onSetRingtone. The remote
	 * config is fetched once the menu exists, as applyRemoteConfig changes it, and the update
	 * check follows.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!remoteConfigRequested) {
			remoteConfigRequested = true;
			// The listener is tied to this activity, so it is dropped if the activity stops first.
			// It runs on failure as well as success, applying whatever config is active.
			getRemoteConfig().fetchAndActivate().addOnCompleteListener(this, task -> {
				applyRemoteConfig();
				checkForUpdate();
			});
		}
		// The listener returns true, so the click is consumed and never reaches
		// onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.NONE, 172, "Set Alarm").setOnMenuItemClickListener(item -> {
			onAlarmClick();
			return true;
		});
		menu.add(Menu.NONE, Menu.NONE, 173, "Set as Ringtone").setOnMenuItemClickListener(item -> {
			onSetRingtone();
			return true;
		});
		return super.onCreateOptionsMenu(menu);
	}

	private void sendCommand(String command) {
		// Each command is a new startService call with ACTION_CMD and the command name in
		// CMD_NAME, so it works whether or not the binding has connected yet.
		startService(new Intent(this, MusicService.class).setAction(MusicService.ACTION_CMD).putExtra("CMD_NAME", command));
	}

	/**
	 * An available update is started as immediate when the remote config describes one, else as
	 * flexible.
	 */
	private void checkForUpdate() {
		getAppUpdateManager().getAppUpdateInfo().addOnCompleteListener(this, task -> {
			// Decided before the result is read; config JSON that does not parse counts as no
			// immediate update.
			boolean immediate = getImmediateUpdate() != null;
			boolean started = false;
			if (task.isSuccessful()) {
				appUpdateInfo = task.getResult();
				int type = immediate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
				// startUpdate runs only when an update is available and the chosen type is
				// allowed. With no config JSON and an available update that allows flexible
				// installs, a flexible flow starts and started is true.
				started = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
						&& appUpdateInfo.isUpdateTypeAllowed(type) && startUpdate(type);
			}
			// Also called when the check fails, with started false, so subclasses always hear the
			// outcome.
			onUpdateCheckComplete(started, immediate);
		});
	}

	private boolean startUpdate(int type) {
		try {
			if (type == AppUpdateType.FLEXIBLE) {
				// Only flexible updates download in the background, so only they need the
				// install-state listener.
				getAppUpdateManager().registerListener(installListener);
			}
			// The returned flag becomes the started value passed to onUpdateCheckComplete.
			return getAppUpdateManager().startUpdateFlowForResult(appUpdateInfo, type, this,
					type == AppUpdateType.IMMEDIATE ? REQUEST_CODE_UPDATE_MANDATORY : REQUEST_CODE_UPDATE);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void requestAppUpdate() {
		// Does nothing until a successful check has stored appUpdateInfo, and always asks for the
		// immediate flow.
		if (appUpdateInfo != null) {
			startUpdate(AppUpdateType.IMMEDIATE);
		}
	}

	public AppUpdateManager getAppUpdateManager() {
		if (appUpdateManager == null) {
			appUpdateManager = AppUpdateManagerFactory.create(this);
		}
		return appUpdateManager;
	}

	/**
	 * The immediate update described in the remote config, or null when there is none.
	 */
	public InAppImmediateUpdate getImmediateUpdate() {
		String json = getRemoteConfig().getString(KEY_IMMEDIATE_UPDATE);
		try {
			// An empty or whitespace-only config value gives null, and so does JSON that Gson
			// cannot parse into InAppImmediateUpdate.
			return json.trim().isEmpty() ? null : new Gson().fromJson(json, InAppImmediateUpdate.class);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	public FirebaseRemoteConfig getRemoteConfig() {
		return FirebaseRemoteConfig.getInstance();
	}

	public MusicService getMusicService() {
		return musicService;
	}

	public PlaybackControls getPlaybackControls() {
		// Null until the service is bound, so callers must check it before sending alarm commands.
		return musicService != null ? playbackControls : null;
	}

	public SoundSettings getSettings() {
		SoundSettings settings = new SoundSettings();
		// Without a bound service the first sound is reported.
		settings.soundIndex = musicService != null ? musicService.backgroundPosition : 0;
		// With no choice made the clicks vibrate, so the spinner shows "On".
		settings.vibrationIndex = getIntPreference(KEY_VIBRATION) == 0 ? 0 : 1;
		return settings;
	}

	public int getIntPreference(String key) {
		// A key that was never set reads as -1.
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, -1);
	}

	public void putIntPreference(String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(key, value).apply();
	}

	public void putBooleanPreference(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, value).apply();
	}

	public void showMessage(String message) {
		Toaster.show(this, message, Toast.LENGTH_SHORT);
	}

	public void showLongMessage(String message) {
		Toaster.show(this, message, Toast.LENGTH_LONG);
	}

	/**
	 * Called on the main thread each time the service binding connects.
	 */
	public void onSessionTokenReady(MediaSessionCompat.Token token) {
	}

	/**
	 * Receives the repeat count from each NOTIFY_UPDATE_COUNT broadcast.
	 */
	protected void onCountUpdate(int count) {
	}

	public void onUpdateCheckComplete(boolean updateStarted, boolean immediate) {
	}

	public void showUpdateSnackbar() {
	}

	/**
	 * Runs after the config fetch completes, whether it succeeded or not.
	 */
	public void applyRemoteConfig() {
	}

	public void loadDefaultPrivacyPolicy() {
	}

	public void onSetRingtone() {
	}

	public void onAlarmClick() {
	}

	public void playTrack(int trackIndex) {
	}
}
