/*
 * Binds a list of Horoscope items to RecyclerView rows, each showing an image, the sign name and
 * the Vedic sign in parentheses. The image is the item's URL loaded with Picasso behind a
 * placeholder, or, when that URL is blank, the drawable resource at the same position in
 * zodiacImages. All rows share one click listener, attached when a row view is created rather than
 * on each bind.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.databinding.HoroscopeItemBinding;

import god.Horoscope;
import god.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * An adapter to hold a list of Horoscopes
 */
public final class HoroscopeAdapter extends RecyclerView.Adapter<HoroscopeAdapter.HoroscopeViewHolder> {

    private final List<Horoscope> horoscopes;
    private final View.OnClickListener itemClickListener;
    /**
     * Indexed by adapter position, so it needs an entry for every position whose item has a blank
     * image URL.
     */
    private final List<Integer> zodiacImages;

    public HoroscopeAdapter(List<Horoscope> list, View.OnClickListener clickListener, List<Integer> listOfZodiacImages) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        Intrinsics.checkNotNullParameter(listOfZodiacImages, "listOfZodiacImages");

        this.horoscopes = list;
        this.itemClickListener = clickListener;
        this.zodiacImages = listOfZodiacImages;
    }

    @Override
    public void onBindViewHolder(HoroscopeViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        Horoscope post = horoscopes.get(position);
        Object image = post.getImage_url();
        // For example, the item at position 3 with a blank URL shows the drawable id
        // zodiacImages.get(3) instead.
        if (StringsKt.isBlank(post.getImage_url())) {
            // Fall back to the bundled drawable resource
            image = zodiacImages.get(position);
        }

        // Set the image from the drawable resource
        if (image instanceof Integer) {
            // A resource id is set directly on the ImageView, without going through Picasso.
            holder.getBinding().zodiacImage.setImageResource(((Integer) image));
        } else if (image instanceof String) {
            // Set the image from the URL
            Picasso.get().load((String) image)
                    .placeholder(R.drawable.img_placholder)
                    .into(holder.getBinding().zodiacImage);
        }

        holder.getBinding().signText.setText(post.getSign());
        // The Vedic sign is wrapped in parentheses, so a value "X" is shown as "(X)".
        holder.getBinding().vedicSignText.setText("(" + post.getVedic_sign() + ")");
    }

    @Override
    public HoroscopeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        HoroscopeItemBinding binding = HoroscopeItemBinding.inflate(inflater, parent, false);

        // Set once per created holder, so recycled rows keep it; the listener receives the row's
        // root view, not a position.
        binding.getRoot().setOnClickListener(itemClickListener);
        return new HoroscopeViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the list given to the constructor.
        return horoscopes.size();
    }

    public static final class HoroscopeViewHolder extends RecyclerView.ViewHolder {

        private final HoroscopeItemBinding binding;

        public HoroscopeViewHolder(HoroscopeItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final HoroscopeItemBinding getBinding() {
            return binding;
        }
    }
}
