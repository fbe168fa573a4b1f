/*
 * Builds a Single that, on each subscription, reads the server URL from preferences, requests it
 * over HTTP and parses the JSON body into a list of Horoscope with one shared Gson. The work runs
 * on an RxJava IO thread and the result arrives on the Android main thread. Failures, including a
 * status other than 200 and JSON that does not parse, reach the subscriber's error path.
 */
package app.service;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import god.Horoscope;
import god.R;
import god.UserPrefs;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Fetches the day's horoscopes as JSON from the horoscope server. The server's URL is the setting
 * KEY_HOROSCOPE_URL in the default SharedPreferences, with the string resource horoscope_url as
 * its default.
 */
public final class AppService {
    public static final String KEY_HOROSCOPE_URL = "horoscope_url";
    /** The form of each horoscope's "date", in the server's list and in a pushed item. */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Shared by all fetches; DATE_FORMAT governs how Gson reads any Date fields of Horoscope.
     */
    private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    /** Each subscription fetches the list on an IO thread and delivers it on the main thread. */
    public Single<List<Horoscope>> getHoroscopes() {
        return Single.fromCallable(this::fetchHoroscopes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private List<Horoscope> fetchHoroscopes() throws IOException {
        // Kotpref holds the application context from Application.onCreate.
        Context context = UserPrefs.INSTANCE.getContext();
        // Read on every fetch, so a changed setting takes effect at the next subscription.
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_HOROSCOPE_URL, context.getString(R.string.horoscope_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request; any status except 200, other 2xx codes included,
            // is treated as an error.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Horoscope objects instead of generic maps.
                return gson.fromJson(reader, new TypeToken<List<Horoscope>>() {
                }.getType());
            }
        } finally {
            // Runs after a bad status or a parse failure as well, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
