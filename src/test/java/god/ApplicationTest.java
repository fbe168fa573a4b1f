/*
 * Checks work done by the app's Application class itself: planting at least one Timber tree,
 * showing toasts requested from anywhere, and answering a horoscope notification update by
 * subscribing to messaging topics. The topic test sets the zodiac preferences and changes the
 * default time zone only around the post. It then polls for up to about five seconds, because the
 * subscriptions may complete later.
 */
package god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.alarm.AlarmUtilsKt;
import app.alarm.ZodiacPrefs;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void toastEventIsShownByTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertTrue(Timber.Forest.treeCount() > 0);
        // The toast appears only after the main looper runs the posted work.
        AlarmUtilsKt.showLongToast("Ringtone set successfully");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ringtone set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void horoscopeNotificationUpdateSubscribesTheUtcTopics() throws InterruptedException {
        // Applications of earlier tests stay registered on the shared default bus: only this one may answer.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        // The keys are copied into a list first, so unregistering does not change the map while it
        // is being iterated.
        new ArrayList<>(subscribers.keySet()).stream().filter(s -> s instanceof Application && s != RuntimeEnvironment.getApplication())
                .forEach(EventBus.getDefault()::unregister);
        ZodiacPrefs prefs = new ZodiacPrefs(RuntimeEnvironment.getApplication());
        prefs.setNotificationEnabled(true);
        // Sign "3" must produce the Cancer topic in the expected set.
        prefs.setZodiacSign("3");
        // 07 AM on Mondays in Tokyo is 22:00 on Sundays in UTC
        prefs.setSelectTime("2");
        prefs.setZodiacWeekdays(Collections.singleton("1"));
        TimeZone zone = TimeZone.getDefault();
        // The zone is restored in finally, so a failing post cannot leave later tests running on
        // Tokyo time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            EventBus.getDefault().post(UpdateHoroscopeNotification.INSTANCE);
        } finally {
            TimeZone.setDefault(zone);
        }
        Set<String> expected = Set.of("HANU-SUB-SIGN-Cancer", "HANU-SUB-ORG-HOUR-22", "HANU-SUB-MOD-HOUR-22", "HANU-SUB-DAY-SUNDAY");
        for (int i = 0; i < 250 && !FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(expected); i++) {
            Thread.sleep(20);
        }
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(expected));
        // equals compares whole sets, so UserPrefs must store exactly these topics and nothing
        // else.
        assertEquals(expected, UserPrefs.INSTANCE.getHoroscopeSubscriptionTopics());
    }
}
