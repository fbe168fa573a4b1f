package god

import androidx.annotation.Keep
import java.util.Date

/**
 * One sign's horoscope of the day, as the horoscope server lists it. Kept through code shrinking
 * so Gson finds the fields by these names.
 */
@Keep
data class Horoscope(
    val sign: String,
    val horoscope_body: String,
    val image_url: String,
    val vedic_sign: String,
    val date: Date
)
