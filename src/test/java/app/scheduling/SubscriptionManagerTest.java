package app.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.alarm.ZodiacPrefs;

import com.google.firebase.messaging.FirebaseMessaging;

import god.UserPrefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest {
    @Test
    public void topicsNameTheUtcHourAndDayOfTheChosenLocalTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            ZodiacPrefs prefs = new ZodiacPrefs(context);
            prefs.setNotificationEnabled(true);
            prefs.setZodiacSign("3");
            // 07 AM on Mondays in Tokyo is 22:00 on Sundays in UTC
            prefs.setSelectTime("2");
            prefs.setZodiacWeekdays(Collections.singleton("1"));
            SubscriptionManager.INSTANCE.updateSubscriptions(context, CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
        } finally {
            TimeZone.setDefault(zone);
        }
        Set<String> expected = new TreeSet<>(Arrays.asList(
                "HANU-SUB-SIGN-Cancer", "HANU-SUB-ORG-HOUR-22", "HANU-SUB-MOD-HOUR-22", "HANU-SUB-DAY-SUNDAY"));
        assertEquals(expected, new TreeSet<>(UserPrefs.INSTANCE.getHoroscopeSubscriptionTopics()));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(expected));
    }
}
