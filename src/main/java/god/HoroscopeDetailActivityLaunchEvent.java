/*
 * Event that carries a Horoscope, a date string and an int position. The constructor rejects a
 * null horoscope or date. All three fields are final, so a subscriber reads exactly what the
 * poster passed.
 */
package god;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class HoroscopeDetailActivityLaunchEvent {
    private final String date;
    private final Horoscope horoscope;
    private final int position;

    public HoroscopeDetailActivityLaunchEvent(Horoscope horoscope, String date, int position) {
        Intrinsics.checkNotNullParameter(horoscope, "horoscope");
        Intrinsics.checkNotNullParameter(date, "date");
        this.horoscope = horoscope;
        this.date = date;
        this.position = position;
    }

    public final String getDate() {
        return this.date;
    }

    public final Horoscope getHoroscope() {
        return this.horoscope;
    }

    public final int getPosition() {
        return this.position;
    }
}
