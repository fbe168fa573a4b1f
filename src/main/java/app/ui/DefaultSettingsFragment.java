/*
 * Shows a sample text in the stored language, font size and light or dark colours, and lets the
 * toolbar menu change each of the three. onViewCreated reads the saved language index, light flag
 * and size from the default shared preferences and applies them to the sample text view, the
 * container and the toolbar. The menu handler then toggles the theme or opens the size or language
 * dialog. Every change is written back with apply() as soon as it is made, so closing a dialog
 * without pressing OK still keeps the new value. The dialogs write to languageText, so they rely
 * on onViewCreated having run first.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import god.R;

public class DefaultSettingsFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    private TextView languageText;
    /**
     * Sample strings indexed by the stored language position; the dialog offers rows from a
     * different array, so both arrays must share their order, and a chosen index beyond this
     * array's length would throw.
     */
    private String languages[];
    private LinearLayout container;
    private Toolbar toolbar;
    /**
     * In-memory copy of KEY_DEFAULT_LIGHT, flipped by the theme menu item and saved straight
     * after.
     */
    private boolean lightTheme;

    /**
     * Looked up on every call rather than cached; getActivity() must be non-null, so this only
     * works while the fragment is attached.
     */
    private SharedPreferences loadPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    private void showTextSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Text Size");

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView valueText = new TextView(getActivity());
        valueText.setPadding(20, 10, 10, 10);

        SeekBar seekBar = new SeekBar(getActivity());
        // Progress 0..14 maps to 12..26 sp by adding 12; a stored 17 puts the bar at progress 5.
        seekBar.setMax(14); // 12‑26 sp range
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 25, 10, 10);
        seekBar.setLayoutParams(lp);

        layout.addView(seekBar);
        layout.addView(valueText);
        builder.setView(layout);

        // Preserve current size
        seekBar.setOnSeekBarChangeListener(null);
        // The bar is positioned while no listener is attached, so this initial setProgress does
        // not fire onProgressChanged and re-save the size.
        seekBar.setProgress(loadPreferences().getInt("KEY_DEFAULT_FONT_SIZE", 17) - 12);
        valueText.setText(String.valueOf(loadPreferences().getInt("KEY_DEFAULT_FONT_SIZE", 17)));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 9 gives 21 sp, which is shown as "21", applied to the
                // sample and stored at once on every move.
                float size = progress + 12;
                valueText.setText(String.valueOf(Math.round(size)));
                languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                loadPreferences().edit().putInt("KEY_DEFAULT_FONT_SIZE", Math.round(size)).apply();
            }
            @Override public void onStartTrackingTouch(SeekBar s) { }
            @Override public void onStopTrackingTouch(SeekBar s) { }
        });

        // OK only dismisses, because each slider move has already been saved.
        builder.setPositiveButton("OK", (d,w) -> d.dismiss());
        // Reset puts both the sample text and the stored value back to 17 sp, the same default
        // used when nothing is stored.
        builder.setNegativeButton("Reset", (d,w) -> {
            languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            loadPreferences().edit().putInt("KEY_DEFAULT_FONT_SIZE", 17).apply();
        });
        builder.show();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment DefaultSettingsFragment.
     */
    public static DefaultSettingsFragment newInstance() {
        return new DefaultSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // languageIndex defaults to 0 when no language has been chosen yet.
        languages = getResources().getStringArray(R.array.language_samples);
        int languageIndex = loadPreferences().getInt("KEY_DEFAULT_LANGUAGE", 0);
        languageText = view.findViewById(R.id.language_text);
        container = view.findViewById(R.id.default_settings_fragment_container);
        toolbar = view.findViewById(R.id.toolbar);
        languageText.setText(languages[languageIndex]);
        toolbar.inflateMenu(R.menu.menu_default_settings);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(view1 -> getActivity().onBackPressed());

        // Defaults to the light scheme when the flag has never been stored.
        lightTheme = loadPreferences().getBoolean("KEY_DEFAULT_LIGHT", true);
        applyTheme(lightTheme);

        // Applies the stored size, or 17 sp if none, so the sample opens at the size last picked
        // in the dialog.
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, loadPreferences().getInt("KEY_DEFAULT_FONT_SIZE", 17));
    }

    /**
     * Preselects the saved index; tapping row `which` shows languages[which] on the sample, closes
     * the dialog and stores `which`.
     */
    private void showLanguageDialog(){
        int initial = loadPreferences().getInt("KEY_DEFAULT_LANGUAGE", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Language");
        builder.setSingleChoiceItems(R.array.available_languages, initial,
                (dialog, which) -> {
                    languageText.setText(languages[which]);
                    dialog.dismiss();
                    loadPreferences().edit().putInt("KEY_DEFAULT_LANGUAGE", which).apply();
                });
        builder.create();
        builder.show();
    }

    /**
     * The dark branch swaps the background and text colour resources of the light branch and uses
     * a different toolbar colour.
     */
    private void applyTheme(boolean light){
        if(light){
            container.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.backgroundColor));
            languageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.lightToolbarColor));
        }else{
            container.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            languageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundColor));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.selectionListTextSelector));

        }
    }

    /** Handle toolbar actions  */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every branch, and any unknown item id, returns true, so the click is always reported as
        // handled.
        switch (item.getItemId()) {
            case R.id.action_change_theme:
                // Flip, persist, then repaint, so the stored flag and the screen stay in step.
                lightTheme = !lightTheme;
                loadPreferences().edit().putBoolean("KEY_DEFAULT_LIGHT", lightTheme).apply();
                applyTheme(lightTheme);
                return true;
            case R.id.action_text_size:
                showTextSizeDialog();
                return true;
            case R.id.action_language:
                showLanguageDialog();
                return true;
        }
        return true;
    }
}
