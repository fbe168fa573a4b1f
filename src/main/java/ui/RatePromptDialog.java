/*
 * Dialog asking the user to rate the app, with its state kept in the APP_RATER preferences. Each
 * showIfDue call counts as one launch in LAUNCHES and stamps LAST_PROMPT on first use. Once the
 * count passes LAUNCHES_UNTIL_PROMPT and more than a day has passed since the stamp, it resets
 * both and shows the dialog. Rating or declining sets DISABLED, which stops all later counting and
 * prompting, while Later only dismisses.
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import god.R;

public class RatePromptDialog extends DialogFragment
{


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.rate_prompt) + " " + getString(R.string.app_name) + "!")
				.setMessage(R.string.rate_prompt_detail)
				.setPositiveButton(R.string.rate_prompt_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						openStore();
						getRatePreferences(requireActivity()).edit().putBoolean("DISABLED", true).commit();
						dismiss();
					}
				}).setNeutralButton(R.string.rate_prompt_later, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dismiss();
					}
				}).setNegativeButton(R.string.rate_prompt_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						getRatePreferences(requireContext()).edit().putBoolean("DISABLED", true).commit();
						dismiss();

					}
				}).create();
	}


	private static final int DAYS_UNTIL_PROMPT = 1;
	// The prompt is due once the launch count exceeds this value
	private static final int LAUNCHES_UNTIL_PROMPT = 2;

	public static SharedPreferences getRatePreferences(Context context)
	{
		return context.getSharedPreferences(
				"APP_RATER", 0);
	}

	private void openStore()
	{
		try
		{
			// Tries the store app first, then the store web page, then a toast; the finally block
			// sets DISABLED whatever the outcome.
			final Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse
					(String.format("market://details?id=%s", requireActivity().getPackageName())));
			startActivity(intent1);
		} catch (ActivityNotFoundException e)
		{
			try
			{
				final Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse
						(String.format("http://play.google.com/store/apps/details?id=%s",
								getActivity().getPackageName())));
				startActivity(intent1);

			} catch (ActivityNotFoundException e2)
			{
				Toast.makeText(getActivity(), "You don't have any app that can open this link",
						Toast.LENGTH_SHORT).show();
			}
		} finally
		{

			getRatePreferences(requireActivity()).edit().putBoolean("DISABLED", true).apply();
		}

	}

	public static void showIfDue(Context context, FragmentManager supportFragmentManager)
	{
		SharedPreferences prefs = getRatePreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		long currentTime = System.currentTimeMillis();
		long lastPrompt = prefs.getLong("LAST_PROMPT", 0);

		// The first call starts the clock, so the first prompt comes at least a day after the
		// first launch.
		if (lastPrompt == 0)
		{

			editor.putLong("LAST_PROMPT", currentTime);
			lastPrompt = currentTime;
		}

		if (!prefs.getBoolean("DISABLED", false))
		{
			int launchAttempts = prefs.getInt("LAUNCHES", 0);
			launchAttempts += 1;
			// Counting from zero, the third call gives 3 > 2. The dialog shows only if more than a
			// day has passed since LAST_PROMPT; otherwise the count keeps growing and is checked
			// again on the next call.
			if (launchAttempts > LAUNCHES_UNTIL_PROMPT)
			{
				if (currentTime > lastPrompt
						+ DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS)
				{

					editor.putInt("LAUNCHES", 0)
							.putLong("LAST_PROMPT", System.currentTimeMillis())
							.apply();

					RatePromptDialog prompt = new RatePromptDialog();
					prompt.show(supportFragmentManager, null);
					return;
				}
			}
			editor.putInt("LAUNCHES", launchAttempts);
		}
		editor.apply();
	}


}
