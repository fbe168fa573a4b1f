/*
 * Checks when RatePromptDialog appears and what its rate button does. It stores two earlier
 * launches and a last prompt two days ago, then calls showIfDue for a third launch. It expects the
 * prompt to show and the launch count to reset to 0. Pressing rate should open the store page for
 * this package, disable further prompts and remove the dialog fragment.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RatePromptDialogTest {
    @Test
    public void thirdLaunchAfterADayPromptsAndRateOpensTheStore() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SharedPreferences prefs = RatePromptDialog.getRatePreferences(host);
        // Two launches and a prompt two days old make this call the third launch, with more than a
        // day passed.
        prefs.edit().putInt("LAUNCHES", 2)
                .putLong("LAST_PROMPT", System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS).commit();

        RatePromptDialog.showIfDue(host, host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Showing the prompt resets the launch count to 0.
        assertEquals(0, prefs.getInt("LAUNCHES", -1));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rate button starts an activity for the store URI built from this package name.
        assertEquals("market://details?id=" + host.getPackageName(),
                shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("DISABLED", false));
        // After the click the dialog fragment is gone from the manager.
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }
}
