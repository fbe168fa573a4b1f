package god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.alarm.AlarmUtilsKt;
import app.alarm.ZodiacPrefs;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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
        AlarmUtilsKt.showLongToast("Ringtone set successfully");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ringtone set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void horoscopeNotificationUpdateSubscribesTheTopics() throws InterruptedException {
        // Applications of earlier tests stay registered on the shared default bus: only this one may answer.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof Application && subscriber != RuntimeEnvironment.getApplication()) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        new ZodiacPrefs(RuntimeEnvironment.getApplication()).setNotificationEnabled(true);
        EventBus.getDefault().post(UpdateHoroscopeNotification.INSTANCE);
        // sign, original hour and modified hour; no weekdays are chosen
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        for (int i = 0; i < 250 && topics.size() < 3; i++) {
            Thread.sleep(20);
            topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        }
        assertEquals(new TreeSet<>(UserPrefs.INSTANCE.getHoroscopeSubscriptionTopics()), topics);
        assertTrue(topics.toString(), topics.stream().anyMatch(t -> t.startsWith("HANU-SUB-SIGN-")));
    }
}
