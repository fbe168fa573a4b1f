/*
 * Stateless singleton event; posting INSTANCE makes Application refresh horoscope subscriptions.
 */
package god;

import androidx.annotation.Keep;

@Keep
public final class UpdateHoroscopeNotification {
    public static final UpdateHoroscopeNotification INSTANCE = new UpdateHoroscopeNotification();

    private UpdateHoroscopeNotification() {
    }
}
