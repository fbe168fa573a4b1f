/*
 * Drives AlarmDialogFragment through its views and checks what reaches AlarmManager, the default
 * preferences and the toast. showDialog adds the fragment through the platform fragment manager
 * and idles, so the view exists before the test clicks it. One test schedules a repeating alarm
 * for a chosen time, track and weekday. The other turns off an existing alarm and checks that it
 * is cancelled.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.scheduling.AlarmScheduler;

import god.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmDialogFragmentTest {
    private Activity host;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(Activity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(host);
        alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
        // Makes the shadow report that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private View showDialog() {
        AlarmDialogFragment dialog = new AlarmDialogFragment();
        dialog.show(host.getFragmentManager(), "Alarm Pick");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void pickedTimeTrackAndDayAreScheduledAndTheTimeLeftShown() {
        View view = showDialog();
        view.findViewById(R.id.timeLabel).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked time is 6:45, and the trigger must land on it.
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) view.findViewById(R.id.trackSpinner)).setSelection(3);
        view.findViewById(R.id.repeat_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The target weekday is three days from today, so the trigger cannot fall on today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        RecyclerView days = view.findViewById(R.id.day_list);
        // Position i matches Calendar.DAY_OF_WEEK i+1, with Sunday at 0; every day except the
        // target is clicked, and the saved alarm must then fall on that one unclicked day.
        for (int i = 0; i < 7; i++) {
            if (i + 1 != day.get(Calendar.DAY_OF_WEEK)) {
                // A view holder is only found for a bound position, so the list is scrolled and
                // idled before each lookup.
                days.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                days.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), trigger.get(Calendar.DAY_OF_YEAR));
        assertEquals(6, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, trigger.get(Calendar.MINUTE));
        assertTrue(prefs.getBoolean("ALARM_ENABLE", false));
        assertEquals(3, prefs.getInt("ALARM_TRACK", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));
        // Saving dismisses the dialog, so its tag is no longer found.
        assertNull(host.getFragmentManager().findFragmentByTag("Alarm Pick"));
    }

    @Test
    public void switchingOffWithoutANewTimeCancelsTheAlarm() {
        // An enabled 7:30 alarm is stored and scheduled first, so there is something to cancel.
        prefs.edit().putBoolean("ALARM_ENABLE", true).putInt("START_HOUR_KEY", 7).putInt("START_MINUTE_KEY", 30).commit();
        new AlarmScheduler(host).rescheduleAlarm(false);
        View view = showDialog();

        // Clicking the switch turns the alarm off, and saving without picking a new time cancels
        // it, clears ALARM_ENABLE and shows the cancel toast.
        view.findViewById(R.id.alarm_switch).performClick();
        view.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(prefs.getBoolean("ALARM_ENABLE", true));
        assertEquals("Alarm canceled", ShadowToast.getTextOfLatestToast());
    }
}
