/*
 * Checks where AlarmScheduler.rescheduleAlarm puts the next alarm, read back through Robolectric's
 * shadow AlarmManager. Every test starts from the state allowExactAlarms stores: alarms on, start
 * time at midnight and exact alarms allowed. Each test then adds or removes preference keys before
 * making one call. Trigger times are compared with midnightPlusDays within one second, so the
 * expected values depend only on the day the test runs.
 */
package app.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    /**
     * JUnit makes a new instance for each test, so these fields are built again from that test's
     * Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void allowExactAlarms() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // commit writes synchronously, so the scheduler reads these values. A midnight start has
        // always passed during the day, which the tomorrow and next-week cases rely on.
        prefs.edit().putBoolean("ALARM_ENABLE", true).putInt("START_HOUR_KEY", 0).putInt("START_MINUTE_KEY", 0).commit();
    }

    /** Midnight today plus the given number of days. */
    private static long midnightPlusDays(int days) {
        // Works in the default time zone. Clearing the time fields before add keeps the result on
        // a local midnight, because add rolls months and years as needed.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis();
    }

    @Test
    public void repeatingAlarmWrapsRoundTheWeekToTheOnlySelectedDay() {
        // Only yesterday's weekday is selected and today's midnight has passed, so the next
        // matching midnight is six days ahead. For example, run on a Wednesday with Tuesday
        // selected, the alarm lands on next Tuesday.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        prefs.edit().putBoolean("key_repeat", true)
                .putBoolean("DAYS_SELECTED_" + yesterday.get(Calendar.DAY_OF_WEEK), true).commit();

        new AlarmScheduler(app).rescheduleAlarm(false);

        assertEquals(midnightPlusDays(6), alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void oneShotAlarmIgnoresTheDaysAndMovesAPassedTimeToTomorrow() {
        // key_repeat is unset, so the day flags are not consulted. Midnight today is past, so the
        // alarm moves to midnight tomorrow.
        new AlarmScheduler(app).rescheduleAlarm(false);

        assertEquals(midnightPlusDays(1), alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void repeatingAlarmWithoutDaysIsNotScheduled() {
        prefs.edit().putBoolean("key_repeat", true).commit();

        // The toast is checked only here, where the flag is true. Idling the main looper lets a
        // toast posted to it appear before it is read.
        new AlarmScheduler(app).rescheduleAlarm(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("No Week Selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmWithoutAStoredTimeIsNotScheduled() {
        // With both time keys gone, getScheduledAlarms covers every alarm, not just the next one,
        // and must be empty.
        prefs.edit().remove("START_HOUR_KEY").remove("START_MINUTE_KEY").commit();

        new AlarmScheduler(app).rescheduleAlarm(false);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
