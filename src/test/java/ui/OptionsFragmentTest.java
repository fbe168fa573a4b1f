/*
 * Hosts OptionsFragment in a small activity that records each listener call as text, in order. It
 * uses a plain Application, so only the fragment's own code runs. The test stores a manual count,
 * moves the count, timer and vibration spinners, and checks the labels and the recorded calls,
 * including that refresh does not report a change.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import god.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptionsFragmentTest {
    /**
     * Implements every OptionsListener method by appending its name and position to calls, so the
     * order of callbacks can be asserted.
     */
    public static class Host extends AppCompatActivity implements OptionsFragment.OptionsListener {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before super.onCreate because AppCompat checks for an AppCompat
            // theme during creation.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(state);
        }

        public void onSoundChanged(int position) { calls.add("sound " + position); }
        public void onVibrationChanged(int position) { calls.add("vibration " + position); }
        public void onCountChanged(int position) { calls.add("count " + position); }
        public void onTimerChanged(int position) { calls.add("timer " + position); }
        public void onCancel() { calls.add("cancel"); }
        public void onConfirm() { calls.add("confirm"); }
    }

    @Test
    public void manualCountAndTimerShowTheirLabels() {
        Host host = Robolectric.setupActivity(Host.class);
        // The stored manual count of 300 is what the count label must show once the manual entry
        // is picked.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putInt("key_count_manual", 300).commit();
        OptionsFragment fragment = OptionsFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.requireView();
        TextView countLabel = root.findViewById(R.id.countLabel);
        TextView timerLabel = root.findViewById(R.id.timerLabel);

        ((Spinner) root.findViewById(R.id.counter_spinner)).setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 6 of the count spinner is the manual entry, so the label reads the stored 300.
        assertEquals("300 times", countLabel.getText().toString());

        // no manual minutes saved yet
        ((Spinner) root.findViewById(R.id.timer_spinner)).setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking timer position 7 with no stored minutes shows "Manual" and hides the count
        // label.
        assertEquals("Manual", timerLabel.getText().toString());
        assertEquals(View.GONE, countLabel.getVisibility());

        // the host refreshes from the stored settings (none here), then the user picks a vibration
        fragment.refresh();
        ((Spinner) root.findViewById(R.id.vibration_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // refresh put the timer spinner back to position 0 without calling the listener, so the
        // only calls are count 6, timer 7 and vibration 1.
        assertEquals(0, ((Spinner) root.findViewById(R.id.timer_spinner)).getSelectedItemPosition());
        assertEquals(List.of("count 6", "timer 7", "vibration 1"), host.calls);
    }
}
