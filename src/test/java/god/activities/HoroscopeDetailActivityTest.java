/*
 * Tests the horoscope detail screen in both of its launch paths. In the first path the screen is
 * given its horoscope through a sticky EventBus event. The test checks the title, the
 * HTML-stripped text and the notification prompt. It then accepts the prompt and checks the stored
 * notification settings and the posted update event, and confirms the screen survives recreation
 * and clears the sticky event once stopped. In the second path the screen is opened from a
 * notification with no image or sign, and must fall back to the app logo.
 */
package god.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import app.alarm.ZodiacPrefs;

import god.Horoscope;
import god.HoroscopeDetailActivityLaunchEvent;
import god.R;
import god.UpdateHoroscopeNotification;
import god.UserPrefs;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeDetailActivityTest {
    /**
     * Set only while this test is registered on the default bus and an UpdateHoroscopeNotification
     * is posted.
     */
    private boolean updatePosted;

    @Subscribe
    public void onUpdateHoroscopeNotification(UpdateHoroscopeNotification event) {
        updatePosted = true;
    }

    @Test
    public void showsTheHoroscopeAndItsPromptTurnsOnNotifications() {
        // Clearing the shown-once flag makes the screen show its notification prompt on creation.
        UserPrefs.INSTANCE.setNotificationPopupShowOnce(false);
        Horoscope leo = new Horoscope("Leo", "A <b>bold</b> day", "", "Simha", new Date());
        // Posted before the activity is built, so the screen reads it during creation; 4 is the
        // sign index later saved as "4".
        EventBus.getDefault().postSticky(new HoroscopeDetailActivityLaunchEvent(leo, "Jan 05, 2024", 4));
        ActivityController<HoroscopeDetailActivity> controller = Robolectric.buildActivity(HoroscopeDetailActivity.class).setup();
        HoroscopeDetailActivity activity = controller.get();

        assertEquals("Leo", activity.getTitle().toString());
        // The bold tags are parsed as HTML and dropped, leaving only the plain text.
        assertEquals("A bold day", ((TextView) activity.findViewById(R.id.horoscopeText)).getText().toString());
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Get a daily horoscope notification for Leo (Simha) ?", shadowOf(prompt).getMessage().toString());

        // Registered only around the click and unregistered right after, so the default bus holds
        // no reference to this test instance beyond it.
        EventBus.getDefault().register(this);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        ZodiacPrefs prefs = new ZodiacPrefs(activity);
        assertTrue(prefs.isNotificationEnabled());
        assertEquals("4", prefs.getZodiacSign());
        // Accepting turns notifications on for all seven days, stored as the strings "0" to "6".
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6")), prefs.getZodiacWeekdays());
        assertTrue(UserPrefs.INSTANCE.getNotificationPopupShowOnce());
        assertTrue(updatePosted);

        // Recreated, as on rotation, the screen still shows the horoscope.
        controller.recreate();
        assertEquals("Leo", controller.get().getTitle().toString());
        assertEquals("A bold day", ((TextView) controller.get().findViewById(R.id.horoscopeText)).getText().toString());
        controller.pause().stop();
        // Stopping the screen removes the sticky event, so a later launch cannot show a stale
        // horoscope.
        assertNull(EventBus.getDefault().getStickyEvent(HoroscopeDetailActivityLaunchEvent.class));
    }

    @Test
    public void notificationWithoutImageOrSignShowsTheLogo() {
        // Only the content is passed, with no image or sign extra, which sends the screen down its
        // fallback path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoroscopeDetailActivity.class)
                .putExtra("REQUEST_FROM_NOTIFICATION", true).putExtra("KEY_HOROSCOPE_CONTENT", "A day");
        HoroscopeDetailActivity activity = Robolectric.buildActivity(HoroscopeDetailActivity.class, intent).setup().get();
        // The drawable must have been created from the logo resource, not just be any non-null
        // image.
        assertEquals(R.drawable.ic_app_logo, shadowOf(((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }
}
