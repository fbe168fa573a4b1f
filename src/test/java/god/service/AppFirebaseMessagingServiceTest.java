/*
 * Drives a push message through AppFirebaseMessagingService and follows the tap it produces. It
 * checks that the manifest resolves the messaging action to this service, starts the service with
 * the push, and reads the posted notification. Then it launches GodActivity with the
 * notification's tap intent and checks that it shows the horoscope list and starts the detail
 * activity, which takes its title and subtitle from the pushed item.
 */
package god.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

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
        // The horoscope item is a JSON string that must reach the tap intent unchanged; its sign
        // becomes the detail title, and its date field is shown reformatted as the subtitle.
        String item = "{\"sign\":\"Virgo\",\"horoscope_body\":\"Tidy up.\",\"image_url\":\"\",\"vedic_sign\":\"Kanya\",\"date\":\"2024-01-05\"}";
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The gcm.notification extras carry the title and body, and "from" names the topic the
        // message came from.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("from", "/topics/HANU-SUB-SIGN-Virgo")
                .putExtra("gcm.notification.title", "Virgo today").putExtra("gcm.notification.body", "Tidy up.").putExtra("horoscope_item", item);
        // The service the manifest names for the push action is the one started with it.
        assertEquals(AppFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        // startCommand hands the push intent to the service, just as delivery through the resolved
        // component would.
        Robolectric.buildService(AppFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts the notification under a fixed id, and the test reads it back by that
        // id.
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals("Virgo today", notification.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent keeps the JSON string exactly, so the detail screen can be rebuilt from
        // it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(item, tap.getStringExtra("horoscope_item"));

        // GodActivity binds to MusicService during setup, so the shadow is given a real binder
        // from a set-up service to return.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), Robolectric.setupService(MusicService.class).onBind(new Intent()));
        // Registered before the activity starts so that Picasso has a context when the activity
        // uses it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        GodActivity god = Robolectric.buildActivity(GodActivity.class, tap).setup().get();
        // The shown fragment is compared by class name.
        assertEquals("app.ui.HoroscopeListFragment", god.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_option_container).getClass().getName());
        // The tap intent makes GodActivity start the detail activity, and that started intent is
        // replayed here.
        Intent detail = shadowOf(god).getNextStartedActivity();
        HoroscopeDetailActivity activity = Robolectric.buildActivity(HoroscopeDetailActivity.class, detail).setup().get();
        assertEquals("Virgo", activity.getTitle().toString());
        assertEquals("Jan 05, 2024", activity.getSupportActionBar().getSubtitle());
    }
}
