package app.scheduling

import android.content.Context
import android.os.SystemClock
import app.alarm.ZodiacPrefs
import app.alarm.truncateToHour
import b6.r_2
import b6.u_2
import c5.z
import com.google.firebase.messaging.FirebaseMessaging
import god.R
import god.UserPrefs
import god.job.SubscriptionTopics
import h6.a_2
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Handles FCM subscription topic updates based on user preferences.
 */
object SubscriptionManager {

    fun updateSubscriptions(applicationContext: Context, applicationScope: CoroutineScope) {
        val zodiacPrefs = ZodiacPrefs(applicationContext)
        val isNotificationEnabled = zodiacPrefs.isNotificationEnabled
        // Preferences are read and topics built on the caller's thread, before the coroutine
        // starts.
        val subscriptions = buildTopics(applicationContext, zodiacPrefs)

        val startTime = SystemClock.elapsedRealtime()

        applicationScope.launch {
            // Every stored topic is unsubscribed in parallel. If one fails, awaitAll throws and
            // ends the launch before the list is touched, so the next call retries the same
            // topics.
            val unSub = UserPrefs.horoscopeSubscriptionTopics
                .map { topic ->
                    async {
                        a_2.a.a("Un-subscribed to " + topic)
                        unsubscribeFromFcmTopic(topic)
                    }
                }

            unSub.awaitAll()

            // With notifications off, the stored topics are only forgotten and nothing is
            // subscribed.
            if (isNotificationEnabled.not()) {
                UserPrefs.horoscopeSubscriptionTopics.clear()
                return@launch
            }

            // The stored list is replaced before subscribing, so the topics are recorded even if a
            // subscribe fails and are unsubscribed on the next call.
            UserPrefs.horoscopeSubscriptionTopics.clear()
            UserPrefs.horoscopeSubscriptionTopics.add(subscriptions.sign)
            UserPrefs.horoscopeSubscriptionTopics.add(subscriptions.hourOfTheDayOriginal)
            UserPrefs.horoscopeSubscriptionTopics.add(subscriptions.hourOfTheDayModified)
            UserPrefs.horoscopeSubscriptionTopics.addAll(subscriptions.weekDays)

            val deferred = UserPrefs.horoscopeSubscriptionTopics
                .map { topic ->
                    async {
                        a_2.a.a("Subscribed to " + topic)
                        subscribeToFcmTopic(topic)
                    }
                }

            // Wait for all tasks to finish
            deferred.awaitAll()

            val duration = SystemClock.elapsedRealtime() - startTime
            a_2.a.a("Subscription completed in $duration ms")
        }
    }

    /**
     * Subscribes to an FCM topic.
     */
    private suspend fun subscribeToFcmTopic(topic: String) {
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

        val zodiac =
            context.resources.getStringArray(R.array.zodiac_signs)[zodiacSettings.zodiacSign.toInt()]
                .split(" ").z()
        val signTopic = "HANU-SUB-SIGN-${zodiac}"

        val selectTime = context.resources.getStringArray(R.array.selectTime)[zodiacSettings.selectTime.toInt()]
        // Locale.ENGLISH keeps the AM/PM marker parseable whatever the device locale is. For
        // example, "07 PM" becomes hour 19 through the "HH" format.
        val nowTime = requireNotNull(createTimeFormat("hh a").parse(selectTime))
        val selectHour = createTimeFormat("HH").format(nowTime).toInt()

        val zonedNow = u_2.Y()
        val target = zonedNow.truncateToHour().p0(selectHour)
        val utc = r_2.m("UTC")

        val originalHourOfTheDayTopic = "HANU-SUB-ORG-HOUR-${target.t0(utc).U()}"

        val modifiedHourOfTheDayTopic = "HANU-SUB-MOD-HOUR-${if (target.V() <= 30) target.t0(utc).U() else target.t0(utc).U() + 1}"

        val weekOfTheDayTopic = zodiacSettings.zodiacWeekdays.map { day ->
            val zonedSelectTime = target.g0(day.toInt() - u_2.Y().T().value)
            "HANU-SUB-DAY-${zonedSelectTime.t0(utc).T()}"
        }

        val oo = SubscriptionTopics(
            sign = signTopic,
            hourOfTheDayOriginal = originalHourOfTheDayTopic,
            hourOfTheDayModified = modifiedHourOfTheDayTopic,
            weekDays = weekOfTheDayTopic,
        )

        return oo
    }

    private fun createTimeFormat(pattern: String): SimpleDateFormat {
        return SimpleDateFormat(pattern, Locale.ENGLISH)
    }
}
