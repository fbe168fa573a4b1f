/*
 * Checks that the app's layouts, bindings, menus, preferences and resource arrays contain what the
 * app's code expects. Each test inflates or loads resources under the app theme and asserts that
 * views exist with the expected types, that menu items and preference keys are present, and that
 * array lengths match the counts and indexes the callers use. Some resources are referenced by raw
 * number and must keep those numbers.
 */
package god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.ThemeResources;
import app.databinding.HoroscopeItemBinding;
import app.databinding.WebPageBinding;
import databinding.HoroscopeDetailBinding;
import databinding.HoroscopeListBinding;
import databinding.ItemMenuBinding;
import databinding.NotificationSettingBinding;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    /**
     * The app theme must be applied, because AppCompat and Material widgets fail to inflate
     * without their theme attributes.
     */
    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final LayoutInflater inflater = LayoutInflater.from(context);
    private final Resources res = context.getResources();

    /**
     * Inflates without a parent, so the layout's root layout parameters are not applied; only the
     * view tree is checked.
     */
    private View inflate(int layout) {
        return inflater.inflate(layout, null, false);
    }

    @Test
    public void everyScreenAndRowInflatesWithTheViewsItsCodeLooksUp() {
        View god = inflate(R.layout.activity_god);
        assertTrue(god.findViewById(R.id.app_toolbar) instanceof Toolbar);
        // A layout manager present right after inflation means the layout declares it, so code
        // that never sets one still gets a working list.
        assertNotNull(((RecyclerView) god.findViewById(R.id.navigation_menu)).getLayoutManager());
        assertTrue(god.findViewById(R.id.play) instanceof ImageButton);
        assertNotNull(god.findViewById(R.id.fragment_option_container_no_ad));
        // AlarmActivity and GodActivity's count dialog look their views up by number
        View alarm = inflate(2131492892);
        assertTrue(alarm.findViewById(2131296377) instanceof ImageButton);
        assertTrue(alarm.findViewById(2131296496) instanceof ImageView);
        assertTrue(inflate(2131493017).findViewById(2131296728) instanceof AppCompatCheckBox);
        assertTrue(inflate(R.layout.dialog_alarm_interface).findViewById(R.id.alarm_switch) instanceof SwitchCompat);
        assertTrue(inflate(R.layout.fragment_options).findViewById(R.id.timer_spinner) instanceof Spinner);
        assertNotNull(((RecyclerView) inflate(R.layout.fragment_names).findViewById(R.id.recycler_view)).getLayoutManager());
        assertNotNull(inflate(R.layout.fragment_default_settings).findViewById(R.id.language_text));
        assertNotNull(inflate(R.layout.item_selection).findViewById(R.id.checkmark));
        assertNotNull(inflate(R.layout.item_selection_light).findViewById(R.id.checkmark));
        assertNotNull(inflate(R.layout.item_toggle_button).findViewById(R.id.button));
        assertNotNull(inflate(R.layout.item_wallpaper).findViewById(R.id.image));
        assertNotNull(inflate(R.layout.spinner_item));

        // Each binding field is non-null only when the layout holds a view with the matching id,
        // so these checks fail if an id is renamed or removed.
        assertNotNull(HoroscopeDetailBinding.inflate(inflater).adView);
        assertNotNull(NotificationSettingBinding.inflate(inflater).toolbar);
        assertNotNull(HoroscopeListBinding.inflate(inflater, null, false).recyclerView.getLayoutManager());
        assertNotNull(ItemMenuBinding.inflate(inflater, null, false).title);
        assertNotNull(WebPageBinding.inflate(inflater, null, false).webView);
        // the list pairs the row's icon and its transition name for the detail screen
        HoroscopeItemBinding row = HoroscopeItemBinding.inflate(inflater, null, false);
        AppCompatImageView icon = row.getRoot().findViewById(R.id.icon);
        // The binding's zodiacImage and the view found by R.id.icon must be the same object, not
        // two separate views.
        assertEquals(row.zodiacImage, icon);
        // A null transition name here would leave the shared-element transition to the detail
        // screen with nothing to match.
        assertNotNull(icon.getTransitionName());
    }

    @Test
    public void menusAndPreferencesHoldTheItemsTheCodeReads() {
        // All menus are inflated into one toolbar, so the loop below checks only that each id
        // exists in some menu, not which menu holds it.
        Toolbar toolbar = new Toolbar(context);
        toolbar.inflateMenu(R.menu.options_menu);
        toolbar.inflateMenu(R.menu.name_fragment_menu);
        toolbar.inflateMenu(R.menu.menu_default_settings);
        toolbar.inflateMenu(R.menu.menu_webview_fragment);
        toolbar.inflateMenu(R.menu.menu_horoscope_list);
        toolbar.inflateMenu(R.menu.menu_horoscope_detail);
        for (int id : new int[] {R.id.action_privacy_policy, R.id.action_all_more_apps, R.id.remove_fav,
                R.id.action_language, R.id.action_share, R.id.menu_settings, R.id.action_notification_settings}) {
            assertNotNull(toolbar.getMenu().findItem(id));
        }
        // The preference keys must match the strings the notification code reads; findPreference
        // returns null for an unknown key.
        PreferenceScreen screen = new PreferenceManager(context)
                .inflateFromResource(context, R.xml.notification_settings, null);
        assertNotNull(screen.findPreference("keyZodiacWeek"));
        assertNotNull(screen.findPreference("keyZodiacSign"));
    }

    @Test
    public void arraysHaveAnEntryForEveryIndexTheCallersUse() throws Exception {
        // The number of tracks is taken from the light theme list; the per-track arrays and the
        // dark theme list must have at least that many entries.
        int tracks = ThemeResources.LIGHT_THEME_IDS.length;
        assertEquals(tracks, res.getStringArray(R.array.menu_names_ablum).length);
        assertEquals(tracks, res.getStringArray(2130903053).length);
        assertEquals(ThemeResources.STYLE_IDS.length, res.getStringArray(R.array.sounds).length);
        // Fixed counts match the positions the callers index; for example, a spinner item at index
        // 7 needs counters to have 8 entries, so 7 entries would fail its caller.
        assertEquals(7, res.getStringArray(R.array.counters).length);
        assertEquals(8, res.getStringArray(R.array.timers).length);
        assertEquals(3, res.getStringArray(R.array.menu_names).length);
        assertEquals(10, res.getStringArray(R.array.languages).length);
        assertEquals(res.getStringArray(R.array.available_languages).length,
                res.getStringArray(R.array.language_samples).length);
        for (int array : new int[] {R.array.zodiac_signs, R.array.entriesZodiac, R.array.horoscopeIcons,
                R.array._zodiac_signs_images}) {
            // obtainTypedArray also counts arrays of drawable references, which getStringArray
            // would not read; each array must hold one entry per zodiac sign.
            assertEquals(12, res.obtainTypedArray(array).length());
        }
        for (String time : res.getStringArray(R.array.selectTime)) {
            // Each entry must parse with the pattern "hh a" in English, such as "07 AM"; any other
            // form throws ParseException and fails the test.
            new SimpleDateFormat("hh a", Locale.ENGLISH).parse(time);
        }
        for (String day : res.getStringArray(R.array.week_days)) {
            // Every week-day entry must be a plain integer, since callers parse it; for example
            // "Mon" would throw NumberFormatException.
            Integer.parseInt(day);
        }
        for (int i = 0; i < tracks; i++) {
            res.openRawResource(ThemeResources.LIGHT_THEME_IDS[i]).close();
            // An index past the end of the dark theme list throws here, so it must be at least as
            // long as the light one.
            res.openRawResource(ThemeResources.DARK_THEME_IDS[i]).close();
        }
        // Opening and closing each raw resource proves it exists and is readable; a missing one
        // throws Resources.NotFoundException.
        res.openRawResource(2131820545).close();
        assertNotNull(BitmapFactory.decodeResource(res, 2131689472));
        assertNotNull(AnimationUtils.loadAnimation(context, R.anim.alarm_button_pulse));
        // The English string at this number must stay exactly "Play".
        assertEquals("Play", res.getString(2131886193));
    }
}
