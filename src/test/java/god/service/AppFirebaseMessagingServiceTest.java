package god.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import god.GodActivity;
import god.activities.HoroscopeDetailActivity;
import god.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {
    @Test
    public void pushIsNotifiedAndItsTapOpensTheListAndTheDetail() {
        String item = "{\"sign\":\"Virgo\",\"horoscope_body\":\"Tidy up.\",\"image_url\":\"\",\"vedic_sign\":\"Kanya\",\"date\":\"2024-01-05\"}";
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "Virgo today");
        push.putString("gcm.notification.body", "Tidy up.");
        push.putString("horoscope_item", item);
        Robolectric.setupService(AppFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals("Virgo today", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(item, tap.getStringExtra("horoscope_item"));

        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), Robolectric.setupService(MusicService.class).onBind(new Intent()));
        Robolectric.setupContentProvider(PicassoProvider.class);
        GodActivity god = Robolectric.buildActivity(GodActivity.class, tap).setup().get();
        assertEquals("app.ui.HoroscopeListFragment", god.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_option_container).getClass().getName());
        Intent detail = shadowOf(god).getNextStartedActivity();
        HoroscopeDetailActivity activity = Robolectric.buildActivity(HoroscopeDetailActivity.class, detail).setup().get();
        assertEquals("Virgo", activity.getTitle().toString());
        assertEquals("Jan 05, 2024", activity.getSupportActionBar().getSubtitle());
    }
}
