/*
 * Schedules a single alarm-clock alarm that opens AlarmActivity, timed from the AlarmPrefs start
 * time, repeat flag and selected weekdays. rescheduleAlarm cancels any existing alarm and converts
 * the stored start time to a Calendar. scheduleNextAlarm then picks the due day via
 * computeNextAlarmTime and registers it through setExactAlarm. AppBootReceiver's enabled state
 * follows the alarm: setExactAlarm enables it after registering, and cancelAlarm disables it.
 */
package app.scheduling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import app.alarm.AlarmPrefs
import app.alarm.AlarmUtilsKt.formatTimeRemaining
import app.alarm.AlarmUtilsKt.showShortToast
import org.threeten.bp.DateTimeException
import org.threeten.bp.DateTimeUtils
import god.GodActivity
import god.activities.AlarmActivity
import god.service.AppBootReceiver
import timber.log.Timber
import java.util.Calendar

/**
 * Handles scheduling and cancelation of alarms using AlarmManager.
 */
class AlarmScheduler(private val context: Context) {

    companion object {
        /**
         * Both PendingIntents share this request code; they stay distinct because their intents
         * target different activities.
         */
        private const val ALARM_REQUEST_CODE = 99
    }

    private val settings: AlarmPrefs by lazy { AlarmPrefs(context) }

    /** Gets the PendingIntent for the alarm that will trigger the AlarmActivity */
    private fun getAlarmPendingIntent(flags: Int): PendingIntent? {
        val intent = Intent(context, AlarmActivity::class.java)
        val updatedFlags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                // Android 12 (S) and above require a PendingIntent to declare mutability, so
                // FLAG_MUTABLE is added there, and older versions keep the caller's flags.
                flags or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            else flags

        // With FLAG_NO_CREATE this returns null when no matching PendingIntent exists, which is
        // how cancelAlarm skips cancelling.
        return PendingIntent.getActivity(context, ALARM_REQUEST_CODE, intent, updatedFlags)
    }

    /** Computes the next alarm time based on repeat settings */
    private fun computeNextAlarmTime(calendar: Calendar, weekDays: Set<String>): Calendar {
        Timber.Forest.d("getNextAlarmTime calendar = %s and selectedWeeks = %s ", calendar.time, weekDays)

        // Push to the next day if the calendar time has already passed
        if (calendar.time.before(Calendar.getInstance().time)) {
            // Only one day is added, so 07:00 checked at 09:00 becomes 07:00 tomorrow.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        if (!settings.isRepeating) return calendar

        // Advance day by day until a selected weekday is reached
        while (!weekDays.contains(calendar.get(Calendar.DAY_OF_WEEK).toString())) {
            Timber.Forest.d("Calendar = %s ", calendar.get(Calendar.DAY_OF_WEEK).toString())
            // weekDays holds Calendar.DAY_OF_WEEK numbers as strings (1 Sunday to 7 Saturday): a
            // Friday (6) with {"2"} advances three days to Monday. The loop ends only if some
            // entry matches, which is why scheduleNextAlarm rejects an empty set for repeating
            // alarms.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        return calendar
    }

    /** Cancels the currently scheduled alarm */
    fun cancelAlarm() {
        getAlarmPendingIntent(PendingIntent.FLAG_NO_CREATE)?.let { pendingIntent ->
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
        }

        // Runs even when no alarm was found, so cancelling always leaves the boot receiver
        // disabled.
        disableBootReceiver()
    }

    /** Reschedules the next alarm */
    fun rescheduleAlarm(showToast: Boolean) {
        if (!settings.isAlarmEnabled) return

        try {
            // setExactAlarm re-enables the boot receiver only if it actually registers the alarm.
            cancelAlarm()
            val calendar = DateTimeUtils.toGregorianCalendar(settings.startTime)
            scheduleNextAlarm(calendar, settings.selectedDays, showToast)
        } catch (e: DateTimeException) {
            // If conversion fails, the alarm cancelled above stays cancelled and the error is only
            // logged.
            Timber.Forest.e(e)
        }
    }

    /** Schedules the next alarm based on calculated time */
    private fun scheduleNextAlarm(calendar: Calendar, weekDays: Set<String>, showToast: Boolean): Int {
        if (weekDays.isEmpty() && settings.isRepeating) {
            if (showToast) showShortToast("No Week Selected")
            // -1 marks that no weekday was selected; 0 below is returned once the time is
            // computed.
            return -1
        }

        val nextAlarmTime = computeNextAlarmTime(calendar, weekDays)
        val nextAlarmIn = nextAlarmTime.timeInMillis - Calendar.getInstance().timeInMillis

        if (showToast) showShortToast(formatTimeRemaining(nextAlarmTime.timeInMillis))

        Timber.Forest.d("Calculate next Alarm = %s", formatTimeRemaining(nextAlarmTime.timeInMillis))

        // The delay measured against the Calendar clock is added to the current system time to get
        // the absolute trigger time.
        setExactAlarm(System.currentTimeMillis() + nextAlarmIn)
        return 0
    }

    /** Sets an exact alarm */
    private fun setExactAlarm(timeInMillis: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(AlarmManager::class.java)!!
            // Without exact-alarm permission, the user is sent to the system settings screen and
            // nothing is scheduled, leaving the boot receiver disabled.
            if (alarmManager.canScheduleExactAlarms().not()) {
                val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                context.startActivity(intent)
                return
            }
        }

        val alarmIntent = getAlarmPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT) ?: return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The AlarmClockInfo PendingIntent, which opens GodActivity, is what the system uses to
        // show the scheduled alarm's details.
        alarmManager.setAlarmClock(
            AlarmManager.AlarmClockInfo(timeInMillis, getShowAlarmPendingIntent()),
            alarmIntent
        )

        enableBootReceiver()
    }

    /** Gets the PendingIntent that opens GodActivity */
    private fun getShowAlarmPendingIntent(): PendingIntent? {
        val showAlarmIntent = Intent(context, GodActivity::class.java)
        showAlarmIntent.putExtra("SHOW_ALARM", true)
        // This intent is only handed to AlarmClockInfo, so it is made immutable on Android 12 and
        // above.
        val pendingFlags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_CANCEL_CURRENT

        return PendingIntent.getActivity(context, ALARM_REQUEST_CODE, showAlarmIntent, pendingFlags)
    }

    /** Enables AppBootReceiver */
    private fun enableBootReceiver() {
        val receiver = ComponentName(context, AppBootReceiver::class.java)
        // DONT_KILL_APP keeps the app process running while the component state changes.
        context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /** Disables AppBootReceiver */
    private fun disableBootReceiver() {
        val receiver = ComponentName(context, AppBootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
