/*
 * Holds one toggle button and passes each tap, as the holder's adapter position, to an
 * OnButtonClickListener.
 */
package app.gallery;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import god.R;

public class ToggleButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Button button;
    private final OnButtonClickListener listener;

    public ToggleButtonViewHolder(View itemView, OnButtonClickListener listener) {
        super(itemView);
        this.listener = listener;
        button = itemView.findViewById(R.id.button);
        // Registered once in the constructor, so rebinding the holder never adds more listeners.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            // Passes getAdapterPosition() as read at click time rather than a position stored at bind time.
            listener.onButtonClick(getAdapterPosition());
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position);
    }
}
