/*
 * Acts only on the boot-completed broadcast and hands the work to AlarmScheduler, because alarms
 * set before a reboot are gone after it; any other action delivered here is ignored.
 */
package god.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.scheduling.AlarmScheduler;

/**
 * Re-arms the alarm after the device boots. AlarmScheduler enables this receiver only while an
 * alarm is set.
 */
public class AppBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new AlarmScheduler(context).rescheduleAlarm(false);
        }
    }
}
