/*
 * Shows a TimePicker dialog for a TimePreference and writes the chosen time back.
 * onCreateDialogView splits the preference's stored time into hour and minute, seeds a new picker
 * with them and follows the device's 12/24-hour setting. onDialogClosed reads the picker only when
 * the user confirms, so cancelling leaves the stored time unchanged.
 */
package god.extras

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TimePicker
import androidx.preference.PreferenceDialogFragmentCompat

class TimePreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    private lateinit var picker: TimePicker
    private val timePreference: TimePreference
        get() = preference as TimePreference

    override fun onCreateDialogView(context: Context): View? {
        val hours: Int = TimePreference.Companion.getHour(timePreference.time)
        val minutes: Int = TimePreference.Companion.getMinute(timePreference.time)
        picker = TimePicker(context)
        picker.setIs24HourView(DateFormat.is24HourFormat(context))
        // hour and minute exist only from API 23, so older versions use the deprecated currentHour
        // and currentMinute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            picker.currentHour = hours
            picker.currentMinute = minutes
        } else {
            picker.hour = hours
            picker.minute = minutes
        }
        return picker
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val hours: Int
            val minutes: Int
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                hours = picker.currentHour
                minutes = picker.currentMinute
            } else {
                hours = picker.hour
                minutes = picker.minute
            }
            timePreference.setTime(hours, minutes)
        }
    }

    companion object {
        fun newInstance(key: String): TimePreferenceDialogFragment {
            val fragment = TimePreferenceDialogFragment()
            // "key" is the argument name PreferenceDialogFragmentCompat reads to look up its
            // preference.
            val bundle = Bundle(1)
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }
}
