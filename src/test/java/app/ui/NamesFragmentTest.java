/*
 * Exercises NamesFragment in a minimal host activity: the language dialog, the tap counter, the
 * theme toggle and the favourite items. Host and show are reused by the other fragment tests in
 * this package. The test picks the third language and checks that the first row matches the first
 * line of the raw English text and that the choice is stored. It then counts one tap, flips the
 * theme and checks the favourite calls the host recorded.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import god.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NamesFragmentTest {
    /** A plain host: records the favourite calls NamesFragment makes. */
    public static class Host extends AppCompatActivity implements NamesFragment.Callbacks {
        /**
         * Each onFavoriteChanged value is appended in call order, so the whole sequence can be
         * compared.
         */
        final List<Boolean> favorites = new ArrayList<>();

        @Override
        protected void onCreate(Bundle state) {
            // setTheme must come before super.onCreate so the AppCompat views inflate under a
            // no-action-bar AppCompat theme. This leaves the fragment's own toolbar to act as the
            // bar.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(state);
        }

        @Override
        public void onFavoriteChanged(Boolean isFavorite) {
            favorites.add(isFavorite);
        }

        @Override
        public void onFragmentClosed() {
        }
    }

    /**
     * Adds the fragment over the activity content synchronously. It then idles the main looper so
     * work posted during creation runs before the view is returned.
     */
    static <A extends AppCompatActivity> View show(A host, Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.requireView();
    }

    @Test
    public void languageTicksThemeAndFavourite() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so the fragment's background loading
        // is finished by the time the language choice returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host host = Robolectric.setupActivity(Host.class);
        View root = show(host, NamesFragment.newInstance());
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        RecyclerView list = root.findViewById(R.id.recycler_view);

        toolbar.getMenu().performIdentifierAction(R.id.action_language, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // A spec of 0 means UNSPECIFIED. The 2000-pixel-tall layout gives adapter position 0 a
        // bound holder to find.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Choosing index 2 is expected to list the English names, so the first row's title must
        // equal the trimmed first line of that resource.
        String first = new BufferedReader(new InputStreamReader(
                host.getResources().openRawResource(R.raw.ashtottaram_english))).readLine().trim();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(host).getInt("KEY_LANGUAGE_NAMES", 0));

        // One tap on the first row must count 1 of 108 and reveal the reset button.
        row.findViewById(R.id.container).performClick();
        assertEquals("1/108", ((TextView) root.findViewById(R.id.count_text)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.reset).getVisibility());

        toolbar.getMenu().performIdentifierAction(R.id.action_change_theme, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("KEY_LIGHT_NAMES", true));
        // The rows are rebuilt for the theme; a tap before they are laid out again changes nothing.
        row.findViewById(R.id.container).performClick();
        assertEquals("1/108", ((TextView) root.findViewById(R.id.count_text)).getText().toString());

        // make_fav followed by remove_fav must reach the host as true and then false, in that
        // order.
        toolbar.getMenu().performIdentifierAction(R.id.make_fav, 0);
        toolbar.getMenu().performIdentifierAction(R.id.remove_fav, 0);
        assertEquals(List.of(true, false), host.favorites);
    }
}
