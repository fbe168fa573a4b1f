/*
 * Replaces the app's FCM topic subscriptions with topics derived from the zodiac preferences: a
 * sign topic, two UTC hour topics and one topic per chosen weekday. Topic names are built
 * synchronously. A coroutine in the supplied scope then unsubscribes every topic stored in
 * UserPrefs and waits for all of them to finish. Only after that does it rewrite the stored list
 * and subscribe to it concurrently. The stored list is the record used to unsubscribe on the next
 * call.
 */
package app.scheduling

import android.content.Context
import android.os.SystemClock
import app.alarm.ZodiacPrefs
import app.alarm.AlarmUtilsKt.truncateToHour
import com.google.firebase.messaging.FirebaseMessaging
import god.R
import god.UserPrefs
import god.job.SubscriptionTopics
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import timber.log.Timber

/**
 * Handles FCM subscription topic updates based on user preferences.
 */
object SubscriptionManager {

    fun updateSubscriptions(applicationContext: Context, applicationScope: CoroutineScope) {
        val zodiacPrefs = ZodiacPrefs(applicationContext)
        val isNotificationEnabled = zodiacPrefs.isNotificationEnabled
        val subscriptions = buildTopics(applicationContext, zodiacPrefs)

        // Taken before launch, so the logged duration includes the time the coroutine waits to
        // start.
        val startTime = SystemClock.elapsedRealtime()

        applicationScope.launch {
            val unSub = UserPrefs.INSTANCE.horoscopeSubscriptionTopics
                .map { topic ->
                    async {
                        Timber.d("Un-subscribed to " + topic)
                        unsubscribeFromFcmTopic(topic)
                    }
                }

            // Unsubscribing must finish before the list is cleared, since the list is the only
            // record of those topics.
            unSub.awaitAll()

            if (isNotificationEnabled.not()) {
                // With notifications off, the list is emptied and nothing is subscribed.
                UserPrefs.INSTANCE.horoscopeSubscriptionTopics.clear()
                return@launch
            }

            UserPrefs.INSTANCE.horoscopeSubscriptionTopics.clear()
            UserPrefs.INSTANCE.horoscopeSubscriptionTopics.add(subscriptions.sign)
            UserPrefs.INSTANCE.horoscopeSubscriptionTopics.add(subscriptions.hourOfTheDayOriginal)
            UserPrefs.INSTANCE.horoscopeSubscriptionTopics.add(subscriptions.hourOfTheDayModified)
            UserPrefs.INSTANCE.horoscopeSubscriptionTopics.addAll(subscriptions.weekDays)

            val deferred = UserPrefs.INSTANCE.horoscopeSubscriptionTopics
                .map { topic ->
                    async {
                        Timber.d("Subscribed to " + topic)
                        subscribeToFcmTopic(topic)
                    }
                }

            // Wait for all tasks to finish
            deferred.awaitAll()

            val duration = SystemClock.elapsedRealtime() - startTime
            Timber.d("Subscription completed in $duration ms")
        }
    }

    /**
     * Subscribes to an FCM topic.
     */
    private suspend fun subscribeToFcmTopic(topic: String) {
        // await suspends until the Task completes and throws if it failed, which makes awaitAll
        // fail and stops the remaining steps of the launch block.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).await()
    }

    /**
     * Unsubscribes from an FCM topic.
     */
    private suspend fun unsubscribeFromFcmTopic(topic: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).await()
    }

    /**
     * Builds the topic names for user preferences.
     */
    private fun buildTopics(context: Context, zodiacSettings: ZodiacPrefs): SubscriptionTopics {

        // Keeps only the first space-separated word of the sign name picked by the stored index.
        val zodiac =
            context.resources.getStringArray(R.array.zodiac_signs)[zodiacSettings.zodiacSign.toInt()]
                .split(" ").first()
        val signTopic = "HANU-SUB-SIGN-${zodiac}"

        val selectTime = context.resources.getStringArray(R.array.selectTime)[zodiacSettings.selectTime.toInt()]
        val nowTime = requireNotNull(createTimeFormat("hh a").parse(selectTime))
        // Parsing with "hh a" and reformatting as "HH" yields a 24-hour value, so an entry such as
        // "07 PM" becomes 19.
        val selectHour = createTimeFormat("HH").format(nowTime).toInt()

        val zonedNow = ZonedDateTime.now()
        // Today's local time at the selected hour, converted to UTC because the topics are named
        // by UTC hour.
        val target = truncateToHour(zonedNow).withHour(selectHour)
        val utc = ZoneId.of("UTC")
        val utcTarget = target.withZoneSameInstant(utc)

        val originalHourOfTheDayTopic = "HANU-SUB-ORG-HOUR-${utcTarget.hour}"

        // Rounds to the nearest hour with exactly half past rounding down: 13:30 gives 13, 13:45
        // gives 14, and 23:45 wraps to 0.
        val modifiedHourOfTheDayTopic = "HANU-SUB-MOD-HOUR-${if (utcTarget.minute <= 30) utcTarget.hour else (utcTarget.hour + 1) % 24}"

        // Each stored day is compared with DayOfWeek.value (1 Monday to 7 Sunday), and the target
        // is shifted to that local day before its UTC weekday names the topic. For example, on
        // Wednesday, day "5" at 01:00 in UTC+05:30 is Thursday 19:30 UTC, giving
        // HANU-SUB-DAY-THURSDAY.
        val weekOfTheDayTopic = zodiacSettings.zodiacWeekdays.map { day ->
            val zonedSelectTime = target.plusDays((day.toInt() - ZonedDateTime.now().dayOfWeek.value).toLong())
            "HANU-SUB-DAY-${zonedSelectTime.withZoneSameInstant(utc).dayOfWeek}"
        }

        return SubscriptionTopics(
            sign = signTopic,
            hourOfTheDayOriginal = originalHourOfTheDayTopic,
            hourOfTheDayModified = modifiedHourOfTheDayTopic,
            weekDays = weekOfTheDayTopic,
        )
    }

    private fun createTimeFormat(pattern: String): SimpleDateFormat {
        // The fixed English locale lets the AM/PM markers parse regardless of the device language.
        return SimpleDateFormat(pattern, Locale.ENGLISH)
    }
}
