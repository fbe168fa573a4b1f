/*
 * Shows a checklist of names read from a raw text resource in the chosen language, counts the
 * ticked ones against a fixed 108, and lets the toolbar change language, font size, light or dark
 * theme and favourite state. A background AsyncTask reads the file line by line and hands the
 * lines to onResult, which replaces names and fills checked on the first load only. The adapter
 * reports ticks through onSelectionChanged, which refreshes the "n/108" counter and the reset
 * button. The hosting activity must implement Callbacks and receives favourite and resume events.
 * Views are bound in onViewCreated, while the adapter and the first load come in
 * onActivityCreated.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.StringListCallback;
import app.gallery.SelectionListAdapter;

import god.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NamesFragment extends Fragment implements
        Toolbar.OnMenuItemClickListener,
        StringListCallback,
        SelectionListAdapter.SelectionListener {

    // ── Constants --------------------------------------------------------
    private final static Boolean defaultLightMode = true;

    // ── Listener --------------------------------------------------------
    private Callbacks listener;

    // ── UI --------------------------------------------------------------
    private LinearLayout bottomBar, container;
    /**
     * Shows "ticked/108"; the 108 is fixed text, not the number of names loaded.
     */
    private TextView countText;
    /**
     * Visible only while at least one name is ticked, as set by updateCount and the reset click.
     */
    private ImageView resetButton;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private View divider;

    // ── Data ------------------------------------------------------------
    private final List<String> names = new ArrayList<>();
    /**
     * One flag per name, paired by index; filled with false on the first load only and not resized
     * when another language is loaded, so each language file needs the same number of lines.
     */
    private final List<Boolean> checked = new ArrayList<>();
    /**
     * Built in onActivityCreated, so methods that can run earlier check it for null.
     */
    private SelectionListAdapter adapter;

    // Helper – quick colour look‑up
    private int color(int id) {
        // Needs an attached activity, because getActivity() supplies the context.
        return ContextCompat.getColor(getActivity(), id);
    }

    /**
     * Returns the default shared preferences.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * dialog to adjust font size.
     */
    private void showFontSizeDialog() {
        // Builds a slider dialog whose every move resizes the list text and saves the size at
        // once, so OK only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Text Size");

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView valueText = new TextView(getActivity());
        valueText.setPadding(20, 10, 10, 10);

        SeekBar seekBar = new SeekBar(getActivity());
        // Progress 0..14 plus 12 gives 12..26 sp; a stored 17 puts the bar at progress 5.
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
        // Positioned while no listener is attached, so setting the start value does not fire a
        // save.
        seekBar.setProgress(prefs().getInt("KEY_FONT_SIZE_NAMES", 17) - 12);
        valueText.setText(String.valueOf(prefs().getInt("KEY_FONT_SIZE_NAMES", 17)));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 0 gives 12 sp, which is shown as "12", sent to the adapter
                // and stored.
                float size = progress + 12;
                valueText.setText(String.valueOf(Math.round(size)));
                applyFontSize(size);
                prefs().edit().putInt("KEY_FONT_SIZE_NAMES", Math.round(size)).apply();
            }
            @Override public void onStartTrackingTouch(SeekBar s) { }
            @Override public void onStopTrackingTouch(SeekBar s) { }
        });

        builder.setPositiveButton("OK", (d,w) -> d.dismiss());
        // Reset sends 17 sp to the adapter and stores 17, the same default read everywhere else.
        builder.setNegativeButton("Reset", (d,w) -> {
            applyFontSize(17);
            prefs().edit().putInt("KEY_FONT_SIZE_NAMES", 17).apply();
        });
        builder.show();
    }

    /**
     * Builds the adapter from the names and checked lists plus the stored theme and size. It must
     * run after bindRecyclerView has found recyclerView.
     */
    private void setupAdapter() {
        adapter = new SelectionListAdapter(
                names,
                prefs().getBoolean("KEY_LIGHT_NAMES", true),
                prefs().getInt("KEY_FONT_SIZE_NAMES", 17),
                checked,
                this);
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle("Ashtottaram");
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
        toolbar.inflateMenu(R.menu.name_fragment_menu);
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * On first creation the adapter is still null here; the real one is attached later by
     * setupAdapter.
     */
    private void bindRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View v) {
        container = v.findViewById(R.id.fragment_names);
        countText = v.findViewById(R.id.count_text);
        bottomBar = v.findViewById(R.id.bottom_bar);
        divider = v.findViewById(R.id.divider_action_bar);

        resetButton = v.findViewById(R.id.reset);
        // The button clears every tick and then hides itself, because resetAll sets the counter
        // text directly and does not call updateCount.
        resetButton.setOnClickListener(v1 -> {resetAll(); v1.setVisibility(View.INVISIBLE);});
    }

    // ── Factory ---------------------------------------------------------
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     */
    public static NamesFragment newInstance() {
        return new NamesFragment();
    }

    /**
     * Refills the same list with the old count of false values, since checked is final; e.g. 108
     * entries with 5 ticked become 108 unticked.
     */
    private void resetAll() {
        int size = checked.size();
        checked.clear();
        for (int i = 0; i < size; i++) { checked.add(false); }
        countText.setText("0/108");
        if (adapter != null) { adapter.notifyDataSetChanged(); }
    }

    /**
     * Preselects the saved index; picking row `which` loads that language's file and stores
     * `which`, so the row order of R.array.languages must match the cases in loadLanguage.
     */
    private void showLanguageDialog(){
        int initial = prefs().getInt("KEY_LANGUAGE_NAMES", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Language");
        builder.setSingleChoiceItems(R.array.languages, initial,
                (dialog, which) -> {
                    loadLanguage(which);
                    dialog.dismiss();
                    prefs().edit().putInt("KEY_LANGUAGE_NAMES", which).apply();
                });
        builder.create();
        builder.show();
    }

    /**
     * The adapter is told about the theme only when showDialog is true; at startup it is false
     * because the adapter already got the stored flag through its constructor.
     */
    private void applyTheme(boolean light, boolean showDialog){
        if(light){
            container.setBackgroundColor(color(R.color.backgroundColor));
            toolbar.setBackgroundColor(color(R.color.lightToolbarColor));
            bottomBar.setBackgroundColor(color(R.color.lightModeTextColor));
            divider.setBackgroundColor(color(R.color.dividerLightColor));
        }else{
            container.setBackgroundColor(color(R.color.textColor));
            toolbar.setBackgroundColor(color(R.color.selectionListTextSelector));
            bottomBar.setBackgroundColor(color(R.color.textColor));
            divider.setBackgroundColor(color(R.color.dividerDarkColor));
        }
        if(showDialog) {
            adapter.setDarkMode(light);
        }
    }

    /**
     * Index 0 and any value without a case fall to the Bengali file; for example, a stored 2 loads
     * the English file.
     */
    private void loadLanguage(int language) {
        int resId;
        switch (language) {
            case 1: resId = R.raw.ashtottaram_hindi; break;
            case 2: resId = R.raw.ashtottaram_english; break;
            case 3: resId = R.raw.ashtottaram_tamil; break;
            case 4: resId = R.raw.ashtottaram_telugu; break;
            case 5: resId = R.raw.ashtottaram_kannada; break;
            case 6: resId = R.raw.ashtottaram_malayalam; break;
            case 7: resId = R.raw.ashtottaram_gujarati; break;
            case 8: resId = R.raw.ashtottaram_marathi; break;
            case 9: resId = R.raw.ashtottaram_sanskrit; break;
            default: resId = R.raw.ashtottaram_bengali; break;
        }
        InputStream stream = getActivity().getResources().openRawResource(resId);
        // The stream is opened here on the main thread but read and closed by the task, whose
        // try-with-resources closes the reader wrapping it; the lines come back through onResult.
        new LoadLinesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stream);
    }

    /**
     * Counts the true flags; with 3 ticked the counter shows "3/108" and the reset button appears,
     * with 0 it hides.
     */
    private void updateCount() {
        int c = 0;
        for (boolean b : checked){ if (b) c++; }
        countText.setText(c + "/108");
        resetButton.setVisibility(c == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void applyFontSize(float sp) {
        // Does nothing until the adapter exists, so a size change before setupAdapter is only
        // stored.
        if (adapter != null) adapter.setTextSize(sp);
    }

    // ── Lifecycle -------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement Callbacks.
        if (context instanceof Callbacks) {
            listener = (Callbacks) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_names, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so menu clicks and resumes after detach skip the callbacks.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listener != null) {
            // Fires on every resume, including the first time the fragment is shown.
            listener.onFragmentClosed();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // bindViews must come before the theme is applied, since applyTheme paints the views it
        // finds.
        bindViews(v);
        setupToolbar(v);
        bindRecyclerView(v);
    }

    @Override
    public void onResult(List<String> list) {
        // Results that arrive while getActivity() returns null are dropped, and names and checked stay as
        // they were.
        if (getActivity() == null) return;

        // Replaced in place, because the list is final.
        names.clear();
        names.addAll(list);

        // Initialise checked list only once
        if (checked.isEmpty()) {
            // For example, a first file of 108 lines gives 108 false flags.
            for (int i = 0; i < names.size(); i++) checked.add(false);
        }

        if (adapter != null) {
            // The adapter is handed the new lines as well, then redrawn.
            adapter.replaceItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionChanged() {
        updateCount();
    }

    /** Handle toolbar actions  */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.make_fav:
                if(listener != null) {
                    listener.onFavoriteChanged(true);
                }
                return true;
            case R.id.action_text_size:
                showFontSizeDialog();
                return true;
            case R.id.remove_fav:
                if(listener != null) {
                    listener.onFavoriteChanged(false);
                }
                return true;
            case R.id.action_change_theme:
                // Reads the current flag, stores its inverse and repaints; a stored true becomes
                // false and the dark colours.
                boolean isLight = prefs().getBoolean("KEY_LIGHT_NAMES", true);
                prefs().edit().putBoolean("KEY_LIGHT_NAMES", !isLight).apply();
                applyTheme(!isLight, true);
                return true;
            case R.id.action_language:
                showLanguageDialog();
                return true;
        }
        // Unknown items are still reported as handled.
        return true;
    }

    public void setFavoriteIcon(Boolean toFav) {
        // Only the remove_fav item's icon is changed, filled when toFav is true and outlined
        // otherwise.
        MenuItem item = toolbar.getMenu().findItem(R.id.remove_fav);
        item.setIcon(toFav ? R.drawable.ic_favorite : R.drawable.ic_favorite_outline);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built before the first load starts, so onResult can hand the lines to it.
        setupAdapter();
        loadLanguage(prefs().getInt("KEY_LANGUAGE_NAMES", 0));
        applyTheme(prefs().getBoolean("KEY_LIGHT_NAMES", defaultLightMode), false);
    }

    /**
     * Implemented by the hosting activity; onAttach throws if it is missing.
     */
    public interface Callbacks {
        void onFavoriteChanged(Boolean isFavorite);
        void onFragmentClosed();
    }


    /**
     * Reads every line of the first stream, trimmed of surrounding spaces; on an IOException the
     * trace is printed and the lines read so far are returned.
     */
    private static class LoadLinesTask extends AsyncTask<InputStream, Void, List<String>> {
        private final StringListCallback listener;

        LoadLinesTask(StringListCallback listener) { this.listener = listener; }

        @Override
        protected List<String> doInBackground(InputStream... streams) {
            List<String> items = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(streams[0]))) {
                String line;
                while ((line = r.readLine()) != null) items.add(line.trim());
            } catch (IOException e) { e.printStackTrace(); }
            return items;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            // Runs on the main thread; onResult itself drops the list if the fragment is no longer
            // attached.
            if (listener != null && list != null) listener.onResult(list);
        }
    }
}
