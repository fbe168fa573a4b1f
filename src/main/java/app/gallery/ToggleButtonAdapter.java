/*
 * Shows one toggle button per label and keeps each button's on/off flag in the adapter's own list,
 * copied from the caller at construction. A tap reaches onButtonClick through the view holder,
 * flips that flag and rebinds the row, which restyles the button. getChecked returns the live list
 * holding the current flags.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import god.R;

import java.util.ArrayList;
import java.util.List;

public class ToggleButtonAdapter
        extends RecyclerView.Adapter<ToggleButtonViewHolder>
        implements ToggleButtonViewHolder.OnButtonClickListener {
    private final Context context;
    private final String[] labels;
    /**
     * A copy, so later toggles leave the caller's list unchanged; it needs at least labels.length
     * entries, since each bind reads the flag at its position.
     */
    private final List<Boolean> checked = new ArrayList<>();

    public ToggleButtonAdapter(Context context, String[] labels, List<Boolean> checked) {
        this.context = context;
        this.labels = labels;
        this.checked.clear();
        this.checked.addAll(checked);
    }

    @Override
    public ToggleButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_toggle_button, parent, false);
        return new ToggleButtonViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ToggleButtonViewHolder holder, int position) {
        String label = labels[position];
        holder.button.setText(label);
        styleButton(checked.get(position), holder.button, context);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    /**
     * Each branch sets both the background and the text color, so a recycled button carries over
     * nothing from the state it showed before.
     */
    private static void styleButton(boolean checked, Button button, Context context) {
        if (checked) {
            button.setBackgroundResource(R.drawable.background_rounded);
            button.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray2));
            button.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        }
    }

    @Override
    public void onButtonClick(int position) {
        // Flips the flag for that position, then calls notifyItemChanged(position).
        checked.set(position, !checked.get(position));
        notifyItemChanged(position);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Boolean> getChecked() {
        return checked;
    }
}
