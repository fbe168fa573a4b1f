/*
 * Runs HoroscopeListFragment against a real local HTTP server that serves a two-entry JSON file.
 * It checks the list, the toolbar subtitle, the hidden progress bar, and what tapping a row
 * publishes. showList writes the file, starts the server on a free port, stores its URL as the
 * horoscope address and attaches the fragment. Loading finishes away from the test thread, so
 * await pumps the main looper until both rows appear. stopServer releases the server after each
 * test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.service.AppService;

import com.sun.net.httpserver.HttpServer;

import god.HoroscopeDetailActivityLaunchEvent;
import god.R;
import god.activities.HoroscopeDetailActivity;

import horoscope.HoroscopeServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeListFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by showList. stopServer relies on every test having called showList first.
     */
    private HttpServer server;
    private AppCompatActivity activity;

    @After
    public void stopServer() {
        server.stop(0);
    }

    private View showList() throws Exception {
        // TemporaryFolder deletes the file after each test. Both entries carry an empty image_url.
        Path file = folder.newFile("horoscopes.json").toPath();
        Files.write(file, ("[{\"sign\":\"Aries\",\"horoscope_body\":\"Calm\",\"image_url\":\"\",\"vedic_sign\":\"Mesha\",\"date\":\"2024-01-04\"},"
                + "{\"sign\":\"Taurus\",\"horoscope_body\":\"Firm\",\"image_url\":\"\",\"vedic_sign\":\"Vrishabha\",\"date\":\"2024-01-05\"}]")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, which is then read back from the server
        // address to build the stored URL.
        server = HoroscopeServer.start(file, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppService.KEY_HOROSCOPE_URL, "http://localhost:" + server.getAddress().getPort() + HoroscopeServer.PATH).commit();
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        Fragment fragment = HoroscopeListFragment.Factory.create();
        // commitNow attaches the fragment synchronously, so requireView returns a view at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    /**
     * Runs at most 250 rounds of 20 ms, about five seconds. It returns silently on timeout, so
     * callers assert the condition again themselves.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void listsTheServersHoroscopesAndOpensOne() throws Exception {
        View view = showList();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // The subtitle is expected to show the second entry's date in month-day-year form.
        assertEquals("Jan 05, 2024", ((Toolbar) view.findViewById(R.id.toolbar)).getSubtitle());
        assertEquals(View.GONE, view.findViewById(R.id.progressBarParent).getVisibility());

        // The list has no window to lay it out, so measuring and laying it out at 480 by 800
        // creates the row views. Without this, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(1);
        assertEquals("(Vrishabha)", ((TextView) row.findViewById(R.id.vedicSignText)).getText().toString());
        // Sticky events outlive a test on the default bus. Clearing any earlier launch event makes
        // the one read after the click come from this tap.
        EventBus.getDefault().removeStickyEvent(HoroscopeDetailActivityLaunchEvent.class);
        row.performClick();
        // removeStickyEvent returns the event it removed, so this reads and clears it in one step.
        // The position is the row index, 1 for the second entry.
        HoroscopeDetailActivityLaunchEvent event = EventBus.getDefault().removeStickyEvent(HoroscopeDetailActivityLaunchEvent.class);
        assertNotNull(event);
        assertEquals("Taurus", event.getHoroscope().getSign());
        assertEquals(1, event.getPosition());
        // The tap must also start HoroscopeDetailActivity from the host, not only post the event.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HoroscopeDetailActivity.class.getName(), started.getComponent().getClassName());
    }
}
