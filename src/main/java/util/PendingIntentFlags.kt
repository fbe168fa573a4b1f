/*
 * Every caller gets the same int. From API 23 on, it is FLAG_UPDATE_CURRENT and FLAG_IMMUTABLE
 * ORed together; below API 23, where FLAG_IMMUTABLE does not exist, it is FLAG_UPDATE_CURRENT
 * alone.
 */
package util

import android.app.PendingIntent
import android.os.Build

/**
 * Flags for a PendingIntent that opens a screen or the service: a later one replaces the extras of
 * the one already given out, and from API 23 it is immutable, which API 31 requires.
 */
fun pendingIntentFlags(): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    else
        PendingIntent.FLAG_UPDATE_CURRENT
