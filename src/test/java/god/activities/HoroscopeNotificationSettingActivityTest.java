/*
 * Runs the horoscope notification settings screen under Robolectric from start to finish. It seeds
 * the stored weekdays and passes a sign position extra, then checks that the preferences show
 * both. It edits the days through the change listener and the time through the real dialog, then
 * checks that pausing the activity posts an UpdateHoroscopeNotification on the default EventBus.
 * The test object is the subscriber, and its flag is the only state shared between the event
 * handler and the test body.
 */
package god.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.alarm.ZodiacPrefs;

import god.R;
import god.UpdateHoroscopeNotification;
import god.extras.TimePreference;
import god.extras.TimePreferenceDialogFragment;

import java.util.Arrays;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeNotificationSettingActivityTest {
    /**
     * Set only by the subscriber below, so it stays false unless the event arrives while this
     * object is registered.
     */
    private boolean updatePosted;

    /**
     * EventBus finds this handler through the annotation and needs it to be public; the event's
     * contents are ignored.
     */
    @Subscribe
    public void onUpdateHoroscopeNotification(UpdateHoroscopeNotification event) {
        updatePosted = true;
    }

    @Test
    public void editsSignDaysAndTimeThenAsksForNewSubscriptions() {
        // Seeded before the activity is built so the screen reads it at setup; the assertions show
        // "1" and "3" summarised as "Monday Wednesday", so "0" is Sunday.
        new ZodiacPrefs(RuntimeEnvironment.getApplication()).setZodiacWeekdays(new HashSet<>(Arrays.asList("1", "3")));
        // The sign position is expected back as the string value "3" of the sign list preference.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoroscopeNotificationSettingActivity.class)
                .putExtra("SIGN_POSITION", 3);
        ActivityController<HoroscopeNotificationSettingActivity> controller =
                Robolectric.buildActivity(HoroscopeNotificationSettingActivity.class, intent).setup();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                controller.get().getSupportFragmentManager().findFragmentById(R.id.settings);

        assertEquals("3", ((ListPreference) settings.findPreference("keyZodiacSign")).getValue());
        MultiSelectListPreference days = settings.findPreference("keyZodiacWeek");
        assertEquals("Monday Wednesday", days.getSummary().toString());
        // callChangeListener runs the preference's own listener, as a user edit would, and returns
        // true when the change is accepted; the listener also rewrites the summary, here from "0"
        // and "6" to "Sunday Saturday".
        assertTrue(days.callChangeListener(new HashSet<>(Arrays.asList("0", "6"))));
        assertEquals("Sunday Saturday", days.getSummary().toString());

        PreferenceScreen screen = settings.getPreferenceScreen();
        // The time preference is found by its type instead of a key, and the loop keeps the last
        // one on the screen.
        TimePreference time = null;
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) instanceof TimePreference) {
                time = (TimePreference) screen.getPreference(i);
            }
        }
        // Opening the dialog commits a fragment asynchronously, so the main looper must be idled
        // before the fragment can be looked up.
        settings.onDisplayPreferenceDialog(time);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is added to the settings fragment's parent manager, so that is where
        // it is searched for.
        DialogFragment picker = (DialogFragment) settings.getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TimePreferenceDialogFragment).findFirst().get();
        AlertDialog dialog = (AlertDialog) picker.requireDialog();
        // The TimePicker is the first child of the AlertDialog's custom view container.
        TimePicker timePicker = (TimePicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        timePicker.setHour(7);
        timePicker.setMinute(30);
        // The positive button stores the picked time, and the idle lets that run; the stored form
        // is "7:30", with no padding on the hour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7:30", time.getTime());

        // Registering only around pause means the flag records an event posted by onPause and
        // nothing earlier.
        EventBus.getDefault().register(this);
        controller.pause();
        EventBus.getDefault().unregister(this);
        assertTrue(updatePosted);
    }
}
