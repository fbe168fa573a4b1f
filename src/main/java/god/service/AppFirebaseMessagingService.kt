/*
 * Posts a notification for each incoming push message that carries a notification payload; tapping
 * it opens GodActivity with the message's "horoscope_item" data value. onMessageReceived pulls out
 * the body, title and that data entry, and showNotification builds and posts the notification. A
 * fixed notification id means each new message replaces the one already shown.
 */
package god.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat

import app.alarm.AlarmUtilsKt.createNotificationChannel

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import god.GodActivity
import god.R

import logging.DebugLog

import util.pendingIntentFlags

/**
 * Shows incoming push messages as notifications.
 */
class AppFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Lazy because getString needs the service's Context, which is not attached yet when fields
     * are initialised.
     */
    private val channelId  by lazy { getString(R.string.notification_channel_id) }

    private val channelName  by lazy { getString(R.string.notification_channel_name) }

    private val channelDescription  by lazy { getString(R.string.notification_channel_desc) }

    private val notificationId = 100


    /**
     * The channel is created on every call so that it exists before notify is reached.
     */
    private fun showNotification(message: String, title: String, horoscopeItem: String?) {
        //通道
        createNotificationChannel(this, channelId, channelName, channelDescription)

        // On tap of notification, the user should be taken to GodActivity
        val intent = Intent(this, GodActivity::class.java)
        intent.putExtra("horoscope_item", horoscopeItem)

        // Request code 0 is reused for every message, so whether a later extra replaces an earlier
        // one depends on pendingIntentFlags().
        val contentIntent = PendingIntent.getActivity(
                this, 0, intent,
                pendingIntentFlags())
        // On Android 8 and later the channel's sound applies and this builder sound is ignored.
        val notificationSoundURI = Uri.parse("android.resource://" + packageName + "/" + R.raw.horo_bells)
        val mNotifyBuilder = NotificationCompat.Builder(this,channelId)
        mNotifyBuilder.setSmallIcon(R.drawable.ic_alarm)
        mNotifyBuilder.setContentIntent(contentIntent)
        mNotifyBuilder.setAutoCancel(true)
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        mNotifyBuilder.setChannelId(channelId)
        mNotifyBuilder.setSound(notificationSoundURI)
        mNotifyBuilder.setContentTitle(title)

        val mNotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        mNotifyBuilder.setContentText(message)
        // Collapsed, the notification shows the content text; expanded, BigTextStyle shows the
        // whole message.
        mNotifyBuilder.setStyle(
              NotificationCompat.BigTextStyle()
                        .bigText(message)
        )
        mNotificationManager.notify(notificationId, mNotifyBuilder.build())
    }

    /**
     * Data-only messages are logged but show nothing. A missing body becomes a single space and a
     * missing title becomes blank.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        DebugLog.d("From: ${remoteMessage.from}")

            // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            val message = it.body?: " "
            val title = it.title ?: ""
            val horoscopeItem = remoteMessage.data.get("horoscope_item")
            showNotification(message,title,horoscopeItem)
        }

    }


    /**
     * The token is only logged and is not stored or sent.
     */
    override fun onNewToken(token: String) {
        DebugLog.d("Refreshed token: $token")

    }

}
