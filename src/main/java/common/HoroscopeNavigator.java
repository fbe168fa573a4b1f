/*
 * Turns a pushed horoscope JSON string into the intent for the detail screen, copying the image
 * URL, sign, formatted date and body into extras and marking the intent as coming from a
 * notification.
 */
package common;

import android.content.Context;
import android.content.Intent;

import app.alarm.AlarmUtilsKt;
import app.service.AppService;

import com.google.gson.GsonBuilder;

import god.Horoscope;
import god.activities.HoroscopeDetailActivity;

/**
 * Opens a pushed horoscope in HoroscopeDetailActivity.
 */
public final class HoroscopeNavigator {
    private HoroscopeNavigator() {
    }

    /**
     * itemId is the push's horoscope_item: one horoscope as JSON, in the form the horoscope server
     * lists it. The detail screen reads it from the notification extras.
     */
    public static Intent createIntent(Context context, String itemId) {
        // Uses the same date format as AppService so that pushed dates parse the same way as
        // listed ones; JSON that does not parse throws JsonSyntaxException.
        Horoscope horoscope = new GsonBuilder().setDateFormat(AppService.DATE_FORMAT).create()
                .fromJson(itemId, Horoscope.class);
        Intent intent = new Intent(context, HoroscopeDetailActivity.class);
        intent.putExtra("REQUEST_FROM_NOTIFICATION", true);
        intent.putExtra("KEY_IMAGE", horoscope.getImage_url());
        intent.putExtra("KEY_SIGN", horoscope.getSign());
        intent.putExtra("KEY_DATE", AlarmUtilsKt.formatDate(horoscope.getDate()));
        intent.putExtra("KEY_HOROSCOPE_CONTENT", horoscope.getHoroscope_body());
        return intent;
    }
}
