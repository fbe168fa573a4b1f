/*
 * Immutable holder for a sign, two hour strings and weekdays.
 */
package god.job

import androidx.annotation.Keep

@Keep
data class SubscriptionTopics(
    val sign: String,
    val hourOfTheDayOriginal: String,
    val hourOfTheDayModified: String,
    val weekDays: List<String>
)
