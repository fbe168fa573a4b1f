/*
 * Shows one horoscope on a detail screen. When opened from a notification, the text, image, sign
 * and date come from the launch intent's extras; otherwise they come from a sticky launch event
 * taken from the default EventBus. onStart registers with the bus and then fills the UI, so a
 * pending sticky event is already stored. onStop consumes that event unless the screen is only
 * being recreated. A banner ad is loaded once at creation, and its view's tag records the outcome
 * for later retries. The first visit may also offer to turn on daily notifications for the shown
 * sign.
 */
package god.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import databinding.HoroscopeDetailBinding
import god.HoroscopeDetailActivityLaunchEvent
import god.R
import god.UpdateHoroscopeNotification
import god.UserPrefs
import logging.DebugLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.ConnectivityReceiver
import app.alarm.ZodiacPrefs
import app.alarm.AlarmUtilsKt.ensureRegistered
import app.alarm.AlarmUtilsKt.setVisible
import app.alarm.AlarmUtilsKt.unregisterIfNeeded

class HoroscopeDetailActivity : AppCompatActivity(), ConnectivityReceiver.Listener {

    /**
     * Inflated in onCreate; every other method assumes it is already set.
     */
    private lateinit var binding: HoroscopeDetailBinding

    /**
     * Stays null until the sticky launch event arrives; the populateUi, menu and prompt code all
     * handle the null case.
     */
    private var horoscopeDetail: HoroscopeDetailActivityLaunchEvent? = null

    /**
     * Read from the intent in onCreate, before onStart calls populateUi, where it takes precedence
     * over any launch event.
     */
    private var fromNotification = false
    private val eventBus = EventBus.getDefault()
    private fun populateUi() {
        DebugLog.d("populateUi horoscopeDetail = %s ", horoscopeDetail)

        // Precedence is notification extras first, then the launch event, and the error message
        // only when neither is available.
        when {
            fromNotification -> {
                if (!intent.getStringExtra("KEY_IMAGE").isNullOrBlank()) {
                    // The enter transition waits for the image. Both callbacks restart it, so a
                    // failed load never leaves the transition stuck.
                    supportPostponeEnterTransition()
                    Picasso.get()
                        .load(intent.getStringExtra("KEY_IMAGE"))
                        .placeholder(R.drawable.ic_app_logo)
                        .into(binding.imageView, object : Callback {
                            override fun onSuccess() {
                                supportStartPostponedEnterTransition()
                            }

                            override fun onError(exception: Exception?) {
                                supportStartPostponedEnterTransition()
                                DebugLog.e(exception)
                            }
                        })
                } else {
                    val sign = intent.getStringExtra("KEY_SIGN")
                    // A missing sign becomes an empty string, getSignIndex returns -1, and the app
                    // logo is shown instead.
                    setSignImage(getSignIndex(sign ?: ""))
                }

                title = intent.getStringExtra("KEY_SIGN")
                binding.toolbar.subtitle = intent.getStringExtra("KEY_DATE")

                // The flags overload of Html.fromHtml exists only from API 24 (N); older devices
                // fall back to the single-argument form.
                binding.horoscopeText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(
                        intent.getStringExtra("KEY_HOROSCOPE_CONTENT"),
                        Html.FROM_HTML_MODE_COMPACT
                    )
                else
                    Html.fromHtml(intent.getStringExtra("KEY_HOROSCOPE_CONTENT"))
            }
            horoscopeDetail != null -> {
                horoscopeDetail?.let { horoscopeDetail ->

                    if (!horoscopeDetail.horoscope.image_url.isBlank()) {
                        supportPostponeEnterTransition()
                        Picasso.get()
                            .load(horoscopeDetail.horoscope.image_url)
                            .placeholder(R.drawable.ic_app_logo)
                            .into(binding.imageView, object : Callback {
                                override fun onSuccess() {
                                    supportStartPostponedEnterTransition()
                                }

                                override fun onError(exception: Exception?) {
                                    supportStartPostponedEnterTransition()
                                    DebugLog.e(exception)
                                }
                            })
                    } else {
                        // Without an image URL, the sign's bundled picture is used, or the logo if
                        // the sign name is not one of the twelve listed.
                        setSignImage(getSignIndex(horoscopeDetail.horoscope.sign))
                    }

                    title = horoscopeDetail.horoscope.sign
                    binding.toolbar.subtitle = horoscopeDetail.date

                    binding.horoscopeText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        Html.fromHtml(
                            horoscopeDetail.horoscope.horoscope_body,
                            Html.FROM_HTML_MODE_COMPACT
                        )
                    else
                        Html.fromHtml(horoscopeDetail.horoscope.horoscope_body)
                }
            }
            else -> {
                DebugLog.d("horoscopeDetail = %s", horoscopeDetail)

                binding.errorText.text = "Please go back and try again after somet time."
                setVisible(binding.errorText, true)
            }
        }
    }

    private fun setSignImage(index: Int) {
        val ta = resources.obtainTypedArray(R.array._zodiac_signs_images)
        // Falls back to ic_app_logo when there is no sign (index -1) or its entry has no resource id.
        binding.imageView.setImageResource(if (index < 0) R.drawable.ic_app_logo else ta.getResourceId(index, R.drawable.ic_app_logo))
        // The TypedArray must be recycled after reading so its backing storage is released.
        ta.recycle()
    }

    override fun onConnectivityRestored() {
    }

    /**
     * Finishing here with the shared-element transition and returning false replaces the default
     * up navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        supportFinishAfterTransition()
        return false
    }

    override fun loadAdIfNeeded() {
        // The ad view's tag records whether the last ad load succeeded.
        if (binding.adView.tag != null && !(binding.adView.tag as Boolean)) {
            // No retry happens while the tag is null, meaning no load has finished yet, or while
            // it is true after a success.
            binding.adView.loadAd(adRequest)
        }
    }

    override fun onBackPressed() {

        super.onBackPressed()
        // Runs after the default back handling, so the exit transition is requested as the screen
        // finishes.
        supportFinishAfterTransition()
    }

    /**
     * One request is built lazily and reused for both the first load and any retry.
     */
    private val adRequest: AdRequest by lazy {
        AdRequest.Builder().build()
    }

    private val adListener: AdListener by lazy {
        object : AdListener() {

            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                super.onAdFailedToLoad(errorCode)
                DebugLog.d("onAdFailedToLoad erroeCode = %s", errorCode)

                // False here is what allows loadAdIfNeeded to try again.
                binding.adView?.tag = false
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                DebugLog.d("onAdLoaded")

                binding.adView?.tag = true
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so each unregister matches an earlier
     * register. Unregistering a receiver that is not registered throws.
     */
    private val connectivityReceiver = ConnectivityReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fromNotification = intent.getBooleanExtra("REQUEST_FROM_NOTIFICATION", false)
        binding = HoroscopeDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // The listener is attached before loading so the outcome of this first request reaches the
        // tag.
        binding.adView.apply {
            setAdListener(this@HoroscopeDetailActivity.adListener)
            loadAd(adRequest)
        }
        connectivityReceiver.setListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_horoscope_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The ad view is released before the activity's own teardown.
        binding.adView.destroy()
        super.onDestroy()
    }

    /**
     * Being sticky, the event is delivered on registration even if it was posted before this
     * activity started; it is only stored here.
     */
    @Suppress("UNUSED")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onHoroscopeDetailActivityLaunchEvent(event: HoroscopeDetailActivityLaunchEvent) {
        horoscopeDetail = event
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_notification_settings) {
            val intent = Intent(this, HoroscopeNotificationSettingActivity::class.java)
            // Passes -1 when no launch event was received.
            intent.putExtra("SIGN_POSITION", horoscopeDetail?.position ?: -1)
            startActivity(intent)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        binding.adView.pause()

        // Paired with the registration in onResume.
        unregisterReceiver(connectivityReceiver)
    }

    override fun onResume() {
        super.onResume()

        binding.adView.resume()

        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onStart() {
        super.onStart()

        DebugLog.d("onStart horoscopeDetail = %s", horoscopeDetail)
        ensureRegistered(eventBus, this)
        // Called after registration so a sticky event can fill horoscopeDetail first; it runs
        // again on every return to the foreground.
        populateUi()
        showNotificationPrompt()
    }


    override fun onStop() {
        super.onStop()
        DebugLog.d("onStop horoscopeDetail = %s ", horoscopeDetail)

        // The launch event stays while the screen is recreated, so the new one shows it too.
        val event =
            eventBus.getStickyEvent(HoroscopeDetailActivityLaunchEvent::class.java)
        // Outside a configuration change, the event is removed so a later opening of this screen
        // does not show stale content.
        event?.takeUnless { isChangingConfigurations }?.let { stickyEvent ->
            eventBus.removeStickyEvent(stickyEvent)
        }
        // Undoes the registration made in onStart.
        unregisterIfNeeded(eventBus, this)
    }

    private fun showNotificationPrompt() {
        // Shown only if the prompt was never answered with Ok or No, the screen was not opened
        // from a notification, and notifications are still off.
        if (!UserPrefs.INSTANCE.getNotificationPopupShowOnce() && !fromNotification && !ZodiacPrefs(this).isNotificationEnabled) {

            val message = getString(R.string.notification_prompt)
            val sign =
                horoscopeDetail?.horoscope?.sign ?: ""
            val vedicSign =
                horoscopeDetail?.horoscope?.vedic_sign ?: ""
            // With no launch event, both names are empty, leaving an empty pair of parentheses in
            // the text.
            val msg = "$message $sign ($vedicSign) ${getString(R.string.question_mark)}"

            val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.notification)
                .setMessage(msg)
                .setPositiveButton("Ok") { dialog, _ ->
                    UserPrefs.INSTANCE.setNotificationPopupShowOnce(true)
                    enableSignNotifications()
                }
                .setNeutralButton("Later") { dialog, _ ->

                }
                .setNegativeButton("No") { dialog, _ ->
                    UserPrefs.INSTANCE.setNotificationPopupShowOnce(true)
                }.create()

            dialog.show()
        }
    }

    /**
     * Stores the event's sign position, every weekday from the week_days array and time option 2.
     * It then posts UpdateHoroscopeNotification on the default bus so subscribers can act on the
     * new settings.
     */
    private fun enableSignNotifications() {
        val days = resources.getStringArray(R.array.week_days)
        ZodiacPrefs(this).apply {
            zodiacSign = horoscopeDetail?.position.toString()
            isNotificationEnabled = true
            zodiacWeekdays = days.toSet()
            selectTime = 2.toString()
        }

        EventBus.getDefault().post(UpdateHoroscopeNotification.INSTANCE)
    }

    companion object {

        /**
         * The match is exact and case-sensitive. For example, "Leo" gives 4, while "leo" or an
         * empty string gives -1, which setSignImage turns into the logo.
         */
        fun getSignIndex(sign: String): Int {
            val signs = listOf(
                "Aries",
                "Taurus",
                "Gemini",
                "Cancer",
                "Leo",
                "Virgo",
                "Libra",
                "Scorpio",
                "Sagittarius",
                "Capricorn",
                "Aquarius",
                "Pisces"
            )
            return signs.indexOf(sign)

        }
    }
}
