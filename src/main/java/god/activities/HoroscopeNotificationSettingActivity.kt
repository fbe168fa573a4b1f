/*
 * Lets the user edit horoscope notification preferences declared in R.xml.notification_settings.
 * The activity reads an optional sign position from its intent extras and passes it to
 * SettingsFragment as a fragment argument under the same "SIGN_POSITION" key, where -1 means none.
 * The fragment preselects that sign only while notifications are off, keeps the weekday summary in
 * step with stored and newly chosen values, and opens a custom dialog for TimePreference rows.
 * Each pause posts UpdateHoroscopeNotification on the default EventBus.
 */
package god.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import databinding.NotificationSettingBinding
import app.alarm.ZodiacPrefs
import god.R
import god.UpdateHoroscopeNotification
import god.extras.TimePreference
import god.extras.TimePreferenceDialogFragment
import org.greenrobot.eventbus.EventBus

class HoroscopeNotificationSettingActivity : AppCompatActivity() {

    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * Falls back to -1 when the fragment has no arguments, which onCreate treats as no sign to
         * preselect.
         */
        private val signPosition: Int by lazy {
            arguments?.getInt("SIGN_POSITION") ?: -1
        }

        /**
         * These lazy lookups use !!, so reading them before the preference XML has been added
         * throws.
         */
        private val weekDaysPreference: MultiSelectListPreference by lazy {
            findPreference("keyZodiacWeek")!!
        }

        private val signPreference: ListPreference by lazy {
            findPreference("keyZodiacSign")!!
        }

        /**
         * Entries are indexed by position, matching the index strings that the weekday preference
         * stores.
         */
        private val weekDayNames by lazy { weekDaysPreference.entries }

        companion object {

            fun newInstance(signPosition: Int) = SettingsFragment().apply {
                arguments = Bundle().apply {
                    putInt("SIGN_POSITION", signPosition)
                }
            }

        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            // PreferenceFragmentCompat calls onCreatePreferences inside super.onCreate, so the
            // lazy preference lookups below only work after this call.
            super.onCreate(savedInstanceState)
            val zodiacPrefs = ZodiacPrefs(requireActivity())
            applyWeekDays(zodiacPrefs.zodiacWeekdays)
            // The stored sign is overridden only while notifications are disabled, so an enabled
            // setup keeps its own sign.
            if (!zodiacPrefs.isNotificationEnabled && signPosition != -1)
                signPreference.value = signPosition.toString()
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.notification_settings)
            // The summary is rebuilt from the new set, and returning true lets that set be saved.
            weekDaysPreference.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    applyWeekDays(newValue)
                    true
                }
        }

        // Shows the names of the selected entries (stored as index strings) as the summary
        private fun applyWeekDays(newValue: Any?) {
            (newValue as Set<*>).let { selectedWeekDays ->
                weekDaysPreference.summary =
                    TextUtils.join(" ", weekDayNames.indices.filter { index ->
                        selectedWeekDays.contains(index.toString())
                    }.map { weekDayNames[it] }.toSet())
            }
        }

        override fun onDisplayPreferenceDialog(preference: Preference) {
            if (preference is TimePreference) {
                val f: DialogFragment = TimePreferenceDialogFragment
                    .newInstance(preference.key)
                // The dialog finds its preference by key through its target fragment, so the
                // target must be this fragment.
                f.setTargetFragment(this, 0)
                f.show(parentFragmentManager, null)
            } else {
                super.onDisplayPreferenceDialog(preference)
            }
        }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private lateinit var binding: NotificationSettingBinding
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationSettingBinding.inflate(layoutInflater)
        val root = binding.root
        setContentView(root)
        title = "Notification Settings"

        // Stays -1 when the intent has no extras, and getInt also gives -1 when the bundle lacks
        // the key.
        var signPosition = -1

        intent?.extras?.let {
            signPosition = it.getInt("SIGN_POSITION", -1)
        }
        // replace rather than add leaves a single SettingsFragment in the container each time
        // onCreate runs.
        supportFragmentManager.beginTransaction().replace(
            R.id.settings, SettingsFragment.newInstance(signPosition)
        ).commit()

        binding.toolbar.setNavigationOnClickListener(::onNavigationClick)
    }

    override fun onPause() {
        super.onPause()
        // Posted on every pause, even when no setting changed.
        EventBus.getDefault().post(UpdateHoroscopeNotification.INSTANCE)
    }
}
