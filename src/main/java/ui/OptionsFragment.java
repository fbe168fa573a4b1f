/*
 * Options screen with four spinners, for sound, vibration, count and timer, whose positions are
 * kept in selections in that order. Each change is written into selections and reported to the
 * host activity through OptionsListener, which the host must implement because onAttach casts to
 * it. Count and timer exclude each other: choosing one resets the other's slot to 0. Starting
 * positions come from the host's settings and the default preferences through readSettings, and
 * applySettings pushes an array back onto the spinners without firing their listeners. When the
 * last entry of the count or timer list is chosen, refreshLabels hides that spinner and shows a
 * text label with the resolved value instead.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import god.GodActivity;
import god.R;
import god.service.MusicService;

import java.util.concurrent.TimeUnit;

import base.BaseActivity;

public class OptionsFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
	private  Context context ;

	private OptionsListener host;
    private Spinner soundSpinner;
    private Spinner vibrationSpinner;
    private Spinner countSpinner;
    private Spinner timerSpinner;
    private TextView countLabel;
    private TextView timerLabel;

    /**
     * Slots are 0 sound, 1 vibration, 2 count and 3 timer; this order must match the spinner order
     * passed to applySelections.
     */
    private int[] selections = new int[]{0, 0, 0, 0};

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.context = context;
		// Throws ClassCastException if the host does not implement OptionsListener.
		host = (OptionsListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // context is set in onAttach, which runs before onCreate, so readSettings can reach the
        // host and the preferences.
        selections = readSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_options, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
        findLabels(view);
        setupSpinners(view);
        setupToolbar(view);
        bindClicks(view);
        updateIndicator(view);
	}

    public void refresh()
    {
      // Rereads the stored settings, pushes them onto the spinners and updates the labels. It
      // needs the view to exist, because the spinners are bound in onViewCreated.
      applySettings(selections = readSettings());
		refreshLabels();
	}

    public static OptionsFragment newInstance()
    {
        return new OptionsFragment();
	}

	public void applySettings(int[] selections)
    {
        applySelections(selections, soundSpinner, vibrationSpinner, countSpinner, timerSpinner);
	}

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.options_layout_sound:
                // Tapping a row opens the matching spinner's drop-down.
                soundSpinner.performClick();
                break;
            case R.id.options_layout_vibration:
                vibrationSpinner.performClick();
                break;
            case R.id.options_layout_counter:
                countSpinner.performClick();
                break;
            case R.id.options_layout_timer:
                timerSpinner.performClick();
                break;
            case R.id.tick:
                host.onConfirm();
                break;
            case R.id.cancel:
                host.onCancel();
                break;
            case R.id.reset:
                resetSoundSelection();
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {

        switch (adapterView.getId())
        {
            case R.id.sound_spinner:
                selections[0] = i;
                host.onSoundChanged(i);
                updateIndicator(getView());
                break;
            case R.id.counter_spinner:
                // Picking a count clears the timer slot, and picking a timer below clears the
                // count slot.
                selections[3] = 0;
                selections[2] = i;
                host.onCountChanged(i);
                break;
            case R.id.timer_spinner:
                selections[2] = 0;
                selections[3] = i;
                host.onTimerChanged(i);
                break;
            case R.id.vibration_spinner:
                selections[1] = i;
                host.onVibrationChanged(i);
                break;
        }
        // Re-applies all four positions, so the cleared count or timer spinner also moves back to
        // position 0.
        applySettings(selections);
        refreshLabels();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    private void refreshLabels()
    {
        String text;
        // When the timer's last entry is selected, the spinner is replaced by a label. A value of
        // 600000 ms shows "10 minutes", and an unsaved manual value (-1 minute in ms) shows "Manual".
        if (timerSpinner.getSelectedItemPosition() == timerSpinner.getAdapter().getCount() - 1)
        {
            timerSpinner.setVisibility(View.GONE);
            int millis = MusicService.resolveTimerMillis(timerSpinner.getSelectedItemPosition(), getActivity());
            text = millis != TimeUnit.MINUTES.toMillis(-1) ? TimeUnit.MILLISECONDS.toMinutes(millis) + " minutes" : "Manual";
            timerLabel.setText(text.trim());
            timerLabel.setVisibility(View.VISIBLE);
        } else
        {
            timerLabel.setVisibility(View.GONE);
            timerLabel.setText("");
            timerSpinner.setVisibility(View.VISIBLE);
        }

        // Same pattern for the count: a result of -1 shows "Manual", and any other value, such as
        // 5, shows "5 times".
        if (countSpinner.getSelectedItemPosition() == countSpinner.getAdapter().getCount() - 1)
        {
            countSpinner.setVisibility(View.GONE);
            int count = MusicService.resolveCountOption(countSpinner.getSelectedItemPosition(), getActivity());
            text = count != -1 ? count + " times" : "Manual";
            countLabel.setText(text.trim());
            countLabel.setVisibility(View.VISIBLE);
        } else
        {
            countLabel.setVisibility(View.GONE);
            countLabel.setText("");
            countSpinner.setVisibility(View.VISIBLE);
        }
    }

    private void applySelections(int[] selections, Spinner... spinners)
    {
        for (int i = 0; i < spinners.length; i++)
        {
            Spinner spinner = spinners[i];
            // Detaching the listener around setSelection keeps programmatic changes from reaching
            // the host. Spinners and slots are matched by index.
            spinner.setOnItemSelectedListener(null);
            spinner.setSelection(selections[i], false);
            spinner.setOnItemSelectedListener(this);
        }
    }

    private int[] readSettings()
    {
        // Stays all zeros if the context is not a GodActivity or if reading throws.
        int[] selections = new int[]{0, 0, 0, 0};

        try
        {if(context instanceof  GodActivity)
        {   BaseActivity host = (GodActivity)context;
            // Sound and vibration come from the host's settings, while count and timer come from
            // the preferences.
            selections[0] = host.getSettings().soundIndex;
            selections[1] = host.getSettings().vibrationIndex;

            // A stored count takes precedence over a stored timer
            if (getStoredInt("key_count") != -1)
            {
                // Only one of count and timer is set; the other stays 0, matching the exclusion
                // kept in onItemSelected.
                selections[2] = getStoredInt("key_count");
            } else if (getStoredInt("key_timer") != -1)
            {
                selections[3] = getStoredInt("key_timer");
            } else
            {
                selections[2] = 0;
                selections[3] = 0;
            }
        }
        } catch (Exception e)
        {

        }
        return selections;
	}

    private void updateIndicator(View view)
    {
        // A null view means there is no layout yet. The reset button is hidden but keeps its space
        // while the sound is still the first entry.
        if (view != null)
            view.findViewById(R.id.reset)
                    .setVisibility(selections[0] == 0 ? View.INVISIBLE : View.VISIBLE
                    );
    }

    private void bindClicks(View view)
    {
        view.findViewById(R.id.options_layout_sound)
                .setOnClickListener(this);
        view.findViewById(R.id.options_layout_vibration)
                .setOnClickListener(this);
        view.findViewById(R.id.options_layout_counter)
                .setOnClickListener(this);
        view.findViewById(R.id.options_layout_timer)
                .setOnClickListener(this);
        view.findViewById(R.id.reset)
                .setOnClickListener(this);
        view.findViewById(R.id.reset)
                .setOnClickListener(this);
        view.findViewById(R.id.tick)
                .setOnClickListener(this);
        view.findViewById(R.id.cancel)
                .setOnClickListener(this);
    }

    private void setupSpinners(View view)
    {
        soundSpinner = (Spinner) view.findViewById(R.id.sound_spinner);
        vibrationSpinner = (Spinner) view.findViewById(R.id.vibration_spinner);
        countSpinner = (Spinner) view.findViewById(R.id.counter_spinner);
        timerSpinner = (Spinner) view.findViewById(R.id.timer_spinner);

        soundSpinner.setAdapter(createAdapter(R.array.sounds));
        vibrationSpinner.setAdapter(createAdapter(R.array.vibrations));
        countSpinner.setAdapter(createAdapter(R.array.counters));
        timerSpinner.setAdapter(createAdapter(R.array.timers));

        // Positions are set before any listener is attached, so restoring them does not notify the
        // host.
        soundSpinner.setSelection(selections[0], false);
        vibrationSpinner.setSelection(selections[1], false);
        countSpinner.setSelection(selections[2], false);
        timerSpinner.setSelection(selections[3], false);
        // Attaching the listeners in a posted task defers them until after this setup pass, so the
        // restored positions do not reach the host as changes.
        timerSpinner.post(new Runnable()
        {
            @Override
            public void run()
            {
                soundSpinner.setOnItemSelectedListener(OptionsFragment.this);
                vibrationSpinner.setOnItemSelectedListener(OptionsFragment.this);
                countSpinner.setOnItemSelectedListener(OptionsFragment.this);
                timerSpinner.setOnItemSelectedListener(OptionsFragment.this);
            }
        });
        // Runs after the positions are set, because the labels depend on the selected items.
        refreshLabels();

    }

    private void findLabels(View view)
    {
        timerLabel = (TextView) view.findViewById(R.id.timerLabel);
        countLabel = (TextView) view.findViewById(R.id.countLabel);
    }

    private void setupToolbar(View view)
    {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.options_toolbar);
        toolbar.setTitle("Options");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back arrow acts like the system back button.
                getActivity().onBackPressed();
            }
        });
    }

    private SharedPreferences getPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private int getStoredInt(String key)
    {
        try
        {
            // Gives -1 when the key is absent. It also gives -1 when the key holds another type,
            // because getInt then throws.
            return getPreferences().getInt(key, -1);
        } catch (Exception e)
        {
            return -1;
        }
    }

    private ArrayAdapter<CharSequence> createAdapter(int arr)
    {
        // Items come from a string array resource. spinner_item styles the closed spinner and the
        // platform layout styles the drop-down rows.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arr, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private void resetSoundSelection()
    {
        // If the listener is attached, this fires onItemSelected, which records 0, notifies the
        // host and hides the reset button.
        soundSpinner.setSelection(0);
	}

    /**
     * Implemented by the host activity; each change method receives the chosen spinner position.
     */
    public interface OptionsListener
	{
        void onSoundChanged(int position);

        void onVibrationChanged(int position);

        void onCountChanged(int position);

        void onTimerChanged(int position);

        void onCancel();

        void onConfirm();
	}
}
