/*
 * showIfDue decides whether the notification prompt is due and records in shared preferences that
 * it was shown. It then shows this fragment. The dialog's Allow button starts the system
 * permission request on the hosting activity, and the result reaches that activity under the
 * request code below.
 */
package dialogs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Asks once, from Android 13 on, for the permission to post notifications, which the playback
 * controls, the alarm and the horoscope messages need.
 */
public class PromptDialog extends DialogFragment
{
	/**
	 * Comes back in the activity's onRequestPermissionsResult; other requests handled there need a
	 * different number to tell the results apart.
	 */
	private static final int CODE_NOTIFICATION_PERMISSION = 299;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setMessage("Allow notifications to control playback, hear your alarm and get the daily horoscope.")
				.setPositiveButton("Allow", (dialogInterface, i) -> ActivityCompat.requestPermissions(requireActivity(),
						new String[]{Manifest.permission.POST_NOTIFICATIONS}, CODE_NOTIFICATION_PERMISSION))
				.setNegativeButton("Not now", null)
				.create();
	}

	public static void showIfDue(Context context, FragmentManager supportFragmentManager)
	{
		SharedPreferences prefs = context.getSharedPreferences("NOTIFICATION_PROMPT", Context.MODE_PRIVATE);
		// Skipped below API 33, where this permission is not requested at run time, after one
		// showing, or when the permission is already granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || prefs.getBoolean("SHOWN", false)
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		// Marked before the dialog appears, so "Not now", a dismissal or the process ending all
		// still count as the one showing.
		prefs.edit().putBoolean("SHOWN", true).apply();
		new PromptDialog().show(supportFragmentManager, null);
	}
}
