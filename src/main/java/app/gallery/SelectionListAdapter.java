/*
 * Lists strings as numbered rows that toggle on tap, with a parallel list of Boolean flags holding
 * each row's selection. Both lists belong to the caller, so selection changes made here appear in
 * the caller's list, and SelectionListener.onSelectionChanged reports each one. Dark mode chooses
 * both the row layout, through the view type, and the row background colors. The text size applies
 * to the number and the title. setTextSize and setDarkMode redraw every row.
 */
package app.gallery;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import god.R;

import java.util.List;

public class SelectionListAdapter extends RecyclerView.Adapter<SelectionListAdapter.SelectionViewHolder> {
    private final List<String> items;
    private boolean darkMode;
    /**
     * Must have at least as many entries as items, because each bind and each tap indexes it by
     * row position.
     */
    private final List<Boolean> selected;
    private final SelectionListener listener;
    private float textSize;

    public SelectionListAdapter(List<String> items, boolean isDarkMode,
                                float prayerFontSize, List<Boolean> checked, SelectionListener listener) {
        this.items = items;
        this.darkMode = isDarkMode;
        this.selected = checked;
        this.listener = listener;
        this.textSize = prayerFontSize;
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the dark layout, item_selection; 1 is item_selection_light.
        int layoutResId = viewType == 0 ? R.layout.item_selection : R.layout.item_selection_light;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new SelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        // Numbers are 1-based: position 0 shows "1".
        holder.number.setText(String.valueOf(position + 1));
        holder.title.setText(items.get(position));
        // Attached again on each bind, replacing the listener a recycled holder had for its
        // previous row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads holder.getAdapterPosition() when clicked, not the position captured at bind time, because
                // rows can shift after binding. A row that has no position yet drops the tap.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The flag is flipped, the row is redrawn, then the listener is told, so the
                // listener already sees the new flag.
                selected.set(holder.getAdapterPosition(), !selected.get(holder.getAdapterPosition()));
                notifyItemChanged(holder.getAdapterPosition());
                listener.onSelectionChanged();
            }
        });
        // Selected rows get yellow in dark mode and green2 in light mode; unselected rows get
        // light_slate_gray or light_gray.
        if (selected.get(position)) {
            holder.checkmark.setVisibility(View.VISIBLE);
            if (darkMode) {
                holder.container.setBackgroundColor(ContextCompat.getColor(holder.container.getContext(), R.color.yellow));
            } else {
                holder.container.setBackgroundColor(ContextCompat.getColor(holder.container.getContext(), R.color.green2));
            }
        } else {
            // INVISIBLE keeps the checkmark's space, so the title does not shift when a row is
            // toggled.
            holder.checkmark.setVisibility(View.INVISIBLE);
            if (darkMode) {
                holder.container.setBackgroundColor(
                        ContextCompat.getColor(holder.container.getContext(), R.color.light_slate_gray));
            } else {
                holder.container.setBackgroundColor(ContextCompat.getColor(holder.container.getContext(), R.color.light_gray));
            }
        }

        holder.number.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type selects the dark or the light row layout
        return darkMode ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SelectionViewHolder extends RecyclerView.ViewHolder {
        TextView number, title;
        ImageView checkmark;
        LinearLayout container;

        SelectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            number = itemView.findViewById(R.id.number);
            container = itemView.findViewById(R.id.container);
            checkmark = itemView.findViewById(R.id.checkmark);
        }
    }

    /**
     * Clears and refills the list in place without a notify call and without touching the
     * selection flags, so the caller has to keep the flags in step and notify the adapter.
     */
    public void replaceItems(List<String> data) {
        this.items.clear();
        this.items.addAll(data);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        notifyDataSetChanged();
    }

    /**
     * The field changes before notifyDataSetChanged() runs, so anything it triggers sees the new theme.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        notifyDataSetChanged();
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
