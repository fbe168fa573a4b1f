/*
 * Drives DefaultSettingsFragment through its toolbar menu inside the plain host activity from
 * NamesFragmentTest. After each choice it checks both the screen and the default preferences.
 * Picking the second language row must show that language's sample text and store its index. The
 * theme item must clear the stored light flag and repaint the container.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import god.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultSettingsFragmentTest {
    @Test
    public void languageAndThemeAreShownAndStored() {
        NamesFragmentTest.Host host = Robolectric.setupActivity(NamesFragmentTest.Host.class);
        View root = NamesFragmentTest.show(host, DefaultSettingsFragment.newInstance());
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);

        // The latest dialog is the one the language item just opened. A click with a null view at
        // position and id 1 picks its second row.
        toolbar.getMenu().performIdentifierAction(R.id.action_language, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        String sample = host.getResources().getStringArray(R.array.language_samples)[1];
        assertEquals(sample, ((TextView) root.findViewById(R.id.language_text)).getText().toString());
        // Reading with a default of 0 proves that index 1 was actually written.
        assertEquals(1, prefs.getInt("KEY_DEFAULT_LANGUAGE", 0));

        // The light flag defaults to true, so reading false shows the toggle wrote it. The
        // container background is then expected in textColor.
        toolbar.getMenu().performIdentifierAction(R.id.action_change_theme, 0);
        assertFalse(prefs.getBoolean("KEY_DEFAULT_LIGHT", true));
        ColorDrawable background = (ColorDrawable) root.findViewById(R.id.default_settings_fragment_container).getBackground();
        assertEquals(ContextCompat.getColor(host, R.color.textColor), background.getColor());
    }
}
