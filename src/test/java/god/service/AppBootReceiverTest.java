/*
 * Checks that a boot broadcast re-arms the alarm. It stores an enabled 7:30 alarm, schedules it
 * through AlarmScheduler, and confirms the boot receiver component is then enabled. It cancels the
 * pending alarm to imitate a reboot, delivers BOOT_COMPLETED, and compares the new alarm with the
 * old one.
 */
package god.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.scheduling.AlarmScheduler;

import god.activities.AlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppBootReceiverTest {
    @Test
    public void bootRearmsTheScheduledAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Makes the shadow report that exact alarms may be scheduled, so scheduling is not refused
        // for that reason.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // commit writes synchronously, so the scheduler created on the next line reads these
        // values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ALARM_ENABLE", true)
                .putInt("START_HOUR_KEY", 7).putInt("START_MINUTE_KEY", 30).commit();
        new AlarmScheduler(app).rescheduleAlarm(false);
        // The first alarm is kept both for cancelling its PendingIntent and as the reference
        // trigger time.
        ShadowAlarmManager.ScheduledAlarm before = shadowOf(alarmManager).peekNextScheduledAlarm();
        // Scheduling an alarm leaves the boot receiver component enabled, which is what lets it
        // receive the broadcast below.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AppBootReceiver.class)));
        // A reboot clears every alarm.
        alarmManager.cancel(before.operation);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        // Broadcasts are delivered on the main looper, so idling runs the receiver before the
        // alarm is inspected.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm after = shadowOf(alarmManager).peekNextScheduledAlarm();
        // The two trigger times are computed at different moments, so up to one second of
        // difference is allowed.
        assertEquals(before.getTriggerAtMs(), after.getTriggerAtMs(), 1000);
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(after.operation).getSavedIntent().getComponent().getClassName());
    }
}
