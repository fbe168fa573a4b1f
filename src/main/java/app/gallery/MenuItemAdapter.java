/*
 * Shows MenuItem rows in a RecyclerView, each row bound to an ItemMenuBinding. The item's name is
 * rendered as HTML, and its optional text color, text size and icon URL override the row's
 * defaults. The adapter works on the list it was given, so updateItems and removeItemById change
 * that caller-owned list and then notify the view. Taps go to the Function3 callback with the
 * tapped view, the holder's current position and the item at that position.
 */
package app.gallery;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AlarmUtilsKt;

import com.squareup.picasso.Picasso;

import databinding.ItemMenuBinding;

import god.MenuItem;
import god.R;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

public final class MenuItemAdapter extends RecyclerView.Adapter<BindingViewHolder> {

    private final List<MenuItem> items;
    private final Function3<View, Integer, MenuItem, Unit> onItemClick;

    public MenuItemAdapter(
            List<MenuItem> list,
            Function3<? super View, ? super Integer, ? super MenuItem, Unit> onClickFun) {
        super();
        this.items = list;
        // The wildcard types are cast away here; the callback is only invoked with a View, an
        // Integer and a MenuItem, which its declared bounds accept.
        this.onItemClick = (Function3<View, Integer, MenuItem, Unit>) onClickFun;
    }

    public void updateItems(List<MenuItem> items) {
        // Hands both lists to replaceAll, then notifyDataSetChanged rebinds every row, since no
        // per-item change positions are known.
        AlarmUtilsKt.replaceAll(this.items, items);
        this.notifyDataSetChanged();
    }

    public List<MenuItem> getItems() {
        // Returns the adapter's live list, not a copy.
        return this.items;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        ItemMenuBinding binding = holder.getBinding();
        MenuItem item = this.items.get(position);
        TextView title = holder.getBinding().title;
        // API 24 and above need an explicit mode flag; older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title.setText(Html.fromHtml(item.getName(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            title.setText(Html.fromHtml(item.getName()));
        }

        String color = item.getTextColor();
        // Null gives the layout's color, as do blank strings.
        // Color.parseColor throws IllegalArgumentException on unrecognised strings.
        if (color != null && !StringsKt.isBlank(color)) {
            title.setTextColor(Color.parseColor(color));
        } else {
            title.setTextColor(ContextCompat.getColor(title.getContext(), R.color.textColor));
        }

        Number fontSize = item.getTextSizeSp();
        // Reset on every bind, because holders are recycled; without it a row would keep the size
        // set for the item it showed before.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (fontSize != null) {
            // Null or 0 gives the layout's 16 sp. intValue truncates fractions: 14.7 becomes 14 sp.
            if (fontSize.intValue() != 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.intValue());
            }
        }

        String imageUrl = item.getIcon();
        if (imageUrl != null && !StringsKt.isBlank(imageUrl)) {
            Picasso.get()
                    .load(item.getIcon())
                    .placeholder(R.drawable.avatar)
                    .into(binding.icon);
        } else {
            // Cancelling first stops a pending load from the holder's previous item from later
            // replacing the avatar.
            Picasso.get().cancelRequest(binding.icon);
            binding.icon.setImageResource(R.drawable.avatar);
        }
    }

    /**
     * Only the first item whose id matches is removed, and nothing happens when none matches.
     * Example: ids [3, 7, 7] and itemId 7 give index 1, so that item goes, notifyItemRemoved(1)
     * animates it out, and one 7 remains.
     */
    public void removeItemById(int itemId) {
        int index = -1;
        // Find the index of the item by its id
        Iterator<MenuItem> iter = items.iterator();
        int i = 0;
        while (iter.hasNext()) {
            if (iter.next().getId() == itemId) {
                index = i;
                break;
            }
            i++;
        }
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        ItemMenuBinding binding =
                ItemMenuBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        BindingViewHolder holder = new BindingViewHolder(binding);
        // The listener is set once per holder, so rebinding never stacks listeners; the position
        // is read at tap time.
        binding
                .getRoot()
                .setOnClickListener(
                        view ->
                        {
                            // A row that is being removed has no position, and the tap is dropped.
                            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            this.onItemClick.invoke(view, holder.getAdapterPosition(), this.items.get(holder.getAdapterPosition()));
                        });
        return holder;
    }
}
