/*
 * Holds one inflated menu-row binding, so adapters can reach the row's views without looking them
 * up.
 */
package app.gallery;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ItemMenuBinding;

/** ViewHolder class to hold the binding */
public final class BindingViewHolder extends RecyclerView.ViewHolder {
    private final ItemMenuBinding binding;

    public BindingViewHolder(ItemMenuBinding binding) {
        // The binding's root view becomes this holder's itemView.
        super(binding.getRoot());
        this.binding = binding;
    }

    public final ItemMenuBinding getBinding() {
        return this.binding;
    }
}
