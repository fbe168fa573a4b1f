/*
 * Dialog for setting an alarm: the user picks a time, switches the alarm on or off, can turn on
 * repeat and choose days, previews a track, and saves. Every setting lives in the default shared
 * preferences: start hour and minute, enable and repeat flags, the track position, and one flag
 * per day. onViewCreated binds the views and restores stored values before onActivityCreated
 * attaches the day adapter and track spinner. saveAlarm writes the choices and then reschedules or
 * cancels through AlarmScheduler. The preview MediaPlayer is owned here and released whenever
 * playback stops, including on pause.
 */
package ui;

import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.alarm.ThemeResources;

import god.R;

import logging.DebugLog;

import app.gallery.ToggleButtonAdapter;

import app.scheduling.AlarmScheduler;

import util.Toaster;

public class AlarmDialogFragment extends DialogFragment implements View.OnClickListener
{

	private TextView timeLabel;
	private ImageButton playButton;
	private Spinner trackSpinner;
	private Button saveButton;
	/**
	 * Non-null only while a preview is playing; the play button uses this to choose between
	 * starting and stopping.
	 */
	private MediaPlayer player;
	private RecyclerView dayList;
	private ToggleButtonAdapter dayAdapter;

	/**
	 * Its length of seven sets how many day flags loadDays reads, keyed DAYS_SELECTED_1 to
	 * DAYS_SELECTED_7.
	 */
	private final String[] dayNames = new String[] { "S", "M", "T", "W", "T", "F", "S" };
	private CheckBox repeatCheckBox;
	private SwitchCompat alarmSwitch;
	/**
	 * Time picked in this dialog session; -1 means nothing was picked yet, and saveAlarm uses that
	 * to decide whether to store a new time.
	 */
	private int hour = -1;
	private int minute = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated has bound dayList and trackSpinner, so both are non-null here.
		dayAdapter = new ToggleButtonAdapter(getActivity(), dayNames, loadDays());
		dayList.setAdapter(dayAdapter);
		trackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The chosen track is stored at once, but the preview switches to it only if one
				// is already playing.
				getPreferences().edit().putInt("ALARM_TRACK", position).apply();
				if (player != null && player.isPlaying())
				{
					playTrack(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});
		// Restoring the stored position after the listener is attached may fire onItemSelected,
		// which writes back the same value.
		trackSpinner.setSelection(getPreferences().getInt("ALARM_TRACK", 0));
		playButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.timeLabel:
				showTimePicker();
				break;
			case R.id.playButton:
				// A null player means nothing is playing, so the click starts the stored track;
				// otherwise it stops the preview.
				if (player == null)
				{
					playTrack(getPreferences().getInt("ALARM_TRACK", 0));
				} else
				{
					stopTrack();
				}
				break;
			case R.id.save_button:
				saveAlarm();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WhiteDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_alarm_interface, container);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops and releases the preview so it does not keep playing after the dialog leaves the
		// foreground.
		stopTrack();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		dayList = (RecyclerView) view.findViewById(R.id.day_list);
		alarmSwitch = (SwitchCompat) view.findViewById(R.id.alarm_switch);
		timeLabel = (TextView) view.findViewById(R.id.timeLabel);
		playButton = (ImageButton) view.findViewById(R.id.playButton);
		trackSpinner = (Spinner) view.findViewById(R.id.trackSpinner);
		saveButton = (Button) view.findViewById(R.id.save_button);
		repeatCheckBox = (CheckBox) view.findViewById(R.id.repeat_checkbox);
		saveButton.setOnClickListener(this);
		timeLabel.setOnClickListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		dayList.setLayoutManager(layoutManager);
		// The listener is cleared while the stored state is restored, so setChecked cannot fire
		// it; it is attached again below.
		repeatCheckBox.setOnCheckedChangeListener(null);
		boolean isRepeatEnabled = getPreferences().getBoolean("key_repeat", false);
		timeLabel.setText(getTimeText());
		alarmSwitch.setChecked(isAlarmEnabled());
		repeatCheckBox.setChecked(isRepeatEnabled);
		setDayListVisible(isRepeatEnabled);
		repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				setDayListVisible(isChecked);
			}
		});
	}

	private void playTrack(int trackIndex)
	{
		try
		{
			// Releases any earlier player first so at most one preview plays. trackIndex is the
			// spinner position, used directly as an index into LIGHT_THEME_IDS.
			stopTrack();
			playButton.setImageResource(R.drawable.ic_pause);
			player = MediaPlayer.create(getActivity(), ThemeResources.LIGHT_THEME_IDS[trackIndex]);
			// When the track ends on its own, the button icon is reset and the player released.
			player.setOnCompletionListener(mediaPlayer -> AlarmDialogFragment.this.onTrackCompleted(mediaPlayer));
			player.start();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}


	private String getTimeText()
	{
		int startHour = (int) getPreferences().getInt("START_HOUR_KEY", -1);
		int startMinute = (int) getPreferences().getInt("START_MINUTE_KEY", -1);
		// -1 marks a part that was never saved; if either part is missing, the label shows a fixed
		// placeholder.
		if (startHour == -1 || startMinute == -1)
		{
			return "00:00 AM";
		}
		return formatTime(startHour, startMinute);

	}

	private String formatTime(int startHour, int startMinute)
	{
		// Parses the raw hour and minute back into a Date, then reformats it in 24-hour or 12-hour
		// style to match the device setting. For example, 9 and 5 give "9:5", which becomes
		// "09:05" or "09:05 AM".
		SimpleDateFormat sdf = new SimpleDateFormat("K:mm", Locale.ENGLISH);
		try
		{
			final Date date = sdf.parse(startHour + ":" + startMinute);
			if (DateFormat.is24HourFormat(getActivity()))
			{
				return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);
			}
			return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);

		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Returned only when parsing throws.
		return "00:00";
	}

	private SharedPreferences getPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	private boolean isAlarmEnabled()
	{
		return getPreferences().getBoolean("ALARM_ENABLE", false);
	}

	private void stopTrack()
	{
		// The icon is reset even when nothing is playing, so this can be called at any time.
		// Clearing the field afterwards makes the play button's null check read as not playing.
		playButton.setImageResource(R.drawable.ic_play);
		if (player == null)
			return;
		player.stop();
		player.release();
		player = null;
	}

	private void onTrackCompleted(MediaPlayer mediaPlayer)
	{
		stopTrack();
	}

	private void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
	{

		DebugLog.log("hourOfDay =  " + hourOfDay + " minute =  " + minute);
		// The picked time is kept only in fields; it reaches the preferences only when the user
		// saves.
		this.hour = hourOfDay;
		this.minute = minute;
		timeLabel.setText(formatTime(hourOfDay, minute));
		// Picking a time turns the alarm switch on.
		alarmSwitch.setChecked(true);
	}


	private void showTimePicker()
	{
		Calendar cal = Calendar.getInstance();
		int hour = (int) getPreferences().getInt("START_HOUR_KEY", -1);
		int minute = (int) getPreferences().getInt("START_MINUTE_KEY", -1);
		// With no stored hour, the picker opens on the current time of day.
		if (hour == -1)
		{
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
		}
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), (timePicker, hourOfDay, minuteOfHour) -> onTimeSet(timePicker, hourOfDay, minuteOfHour)
				, hour, minute, DateFormat.is24HourFormat(getActivity()));
		dialog.show();
	}

	private void saveAlarm()
	{

		// The repeat and enable flags are stored on every save, whether or not a time was picked.
		getPreferences().edit().putBoolean("key_repeat", repeatCheckBox.isChecked()).apply();
		getPreferences().edit().putBoolean("ALARM_ENABLE",alarmSwitch.isChecked()).apply();
		// A time was picked in this session, so it is stored along with the day flags and the
		// alarm is rescheduled.
		if (hour != -1 && minute != -1 && getView() != null)
		{
			SharedPreferences.Editor edi = getPreferences().edit();
			edi.putBoolean("ALARM_ENABLE", alarmSwitch.isChecked());
			edi.putInt("START_HOUR_KEY", hour);
			edi.putInt("START_MINUTE_KEY", minute);
			saveDays(dayAdapter.getChecked());
			edi.apply();
			new AlarmScheduler(getActivity()).rescheduleAlarm(true);
		} else
		{
			// No new time: a switched-off alarm is cancelled, and a switched-on one is rescheduled
			// only if a time was saved earlier.
			if (!alarmSwitch.isChecked())
			{
				if (!alarmSwitch.isChecked())
				{
					new AlarmScheduler(getActivity()).cancelAlarm();
					Toaster.show(getActivity(), "Alarm canceled", 0);
				}
			} else
			{
				int storedHour = getPreferences().getInt("START_HOUR_KEY", -1);
				if (storedHour != -1)
				{
					saveDays(dayAdapter.getChecked());
					new AlarmScheduler(getActivity()).rescheduleAlarm(true);
				} else
				{
					Toaster.show(getActivity(), "Please select the time", 0);
					// Returns without dismissing so the user can still pick a time.
					return;
				}
			}
		}
		dismiss();
	}

	private void setDayListVisible(boolean isVisible)
	{
		dayList.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private List<Boolean> loadDays()
	{
		List<Boolean> selectedDays = new ArrayList<>();
		for (int i = 0; i < dayNames.length; i++)
		{
			// A day with no stored flag counts as selected, so on first use every day is on.
			boolean isSelected = getPreferences().getBoolean(String.format(Locale.ENGLISH, "%s%d", "DAYS_SELECTED_", i + 1), true);
			selectedDays.add(isSelected);
		}
		return selectedDays;
	}

	private void saveDays(List<Boolean> selectedDays)
	{
		for (int i = 0; i < selectedDays.size(); i++)
		{
			// Each day flag is written with its own editor, under the same 1-based keys that
			// loadDays reads.
			getPreferences().edit().putBoolean(String.format(Locale.ENGLISH, "%s%d", "DAYS_SELECTED_", i + 1), selectedDays.get(i)).apply();
		}
	}
}
