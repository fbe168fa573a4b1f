package app.gallery;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AlarmUtilsKt;

import b5.t_2;

import com.squareup.picasso.Picasso;

import databinding.ItemMenuBinding;

import god.MenuItem;

import java.util.Iterator;
import java.util.List;

import n5.q_2;

public final class MenuItemAdapter extends RecyclerView.Adapter<BindingViewHolder> {

    private final List<MenuItem> items;
    private final q_2<View, Integer, MenuItem, t_2> onItemClick;

    /**
     * The unchecked cast is sound. A function that accepts supertypes also accepts View, Integer
     * and MenuItem.
     */
    public MenuItemAdapter(
            List<MenuItem> list,
            q_2<? super View, ? super Integer, ? super MenuItem, t_2> onClickFun) {
        super();
        this.items = list;
        this.onItemClick = (q_2<View, Integer, MenuItem, t_2>) onClickFun;
    }

    public void updateItems(List<MenuItem> items) {
        AlarmUtilsKt.replaceAll(this.items, items);
        this.k();
    }

    public List<MenuItem> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        ItemMenuBinding binding = holder.getBinding();
        MenuItem item = this.items.get(position);
        TextView title = holder.getBinding().title;
        // API 24 and above take a flags argument. Earlier versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {
            title.setText(Html.fromHtml(item.getName(), 63));
        } else {
            title.setText(Html.fromHtml(item.getName()));
        }

        String color = item.getTextColor();
        // Null keeps the layout's color, as do strings for which v5.g_2.n is true.
        // Color.parseColor throws IllegalArgumentException on unrecognised strings.
        if (color != null && !v5.g_2.n(color)) {
            title.setTextColor(Color.parseColor(color));
        }

        Number fontSize = item.getTextSizeSp();
        if (fontSize != null) {
            // Null or 0 keeps the layout's size. intValue truncates fractions: 14.7 becomes 14 sp.
            if (fontSize.intValue() != 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.intValue());
            }
        }

        String imageUrl = item.getIcon();
        if (imageUrl != null && !v5.g_2.n(imageUrl)) {
            Picasso.g()
                    .k(item.getIcon())
                    .g(R.drawable.avatar)
                    .into(binding.icon);
        }
    }

    /**
     * Removes only the first item with a matching id. An id that is not found leaves the list
     * unchanged.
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
            // int argument, so this calls the remove-by-index overload rather than
            // remove-by-object.
            items.remove(index);
            n(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemMenuBinding binding =
                ItemMenuBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        BindingViewHolder holder = new BindingViewHolder(binding);
        binding
                .getRoot()
                .setOnClickListener(
                        view ->
                        {
                            q_2 onClick = this.onItemClick;
                            // Position and item are looked up at click time, so the item passed is
                            // the one currently at that row.
                            onClick.f(view, holder.p(), this.items.get(holder.p()));
                        });
        return holder;
    }
}
