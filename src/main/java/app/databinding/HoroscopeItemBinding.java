/*
 * Binds one horoscope list row: inflate builds the row layout and hands it to bind, which looks up
 * the two text views and the image by id and fails at once if any of them is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import god.R;

/**
 * View binding of {@code layout/horoscope_item.xml}.
 * zodiacImage is the row's image view, id {@code icon}: the list finds it by that id for the
 * shared transition.
 */
public final class HoroscopeItemBinding {
  private final LinearLayout rootView;

  public final TextView signText;
  public final TextView vedicSignText;
  public final ImageView zodiacImage;

  private HoroscopeItemBinding(LinearLayout rootView, TextView signText, TextView vedicSignText,
      ImageView zodiacImage) {
    this.rootView = rootView;
    this.signText = signText;
    this.vedicSignText = vedicSignText;
    this.zodiacImage = zodiacImage;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static HoroscopeItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching, so parent still supplies the layout params; the add, when asked
    // for, happens explicitly below.
    View root = inflater.inflate(R.layout.horoscope_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static HoroscopeItemBinding bind(View rootView) {
    TextView signText = rootView.findViewById(R.id.signText);
    if (signText == null) {
      throw new NullPointerException("Missing required view with ID: signText");
    }
    TextView vedicSignText = rootView.findViewById(R.id.vedicSignText);
    if (vedicSignText == null) {
      throw new NullPointerException("Missing required view with ID: vedicSignText");
    }
    ImageView zodiacImage = rootView.findViewById(R.id.icon);
    if (zodiacImage == null) {
      throw new NullPointerException("Missing required view with ID: icon");
    }
    // The cast requires the layout's root to be a LinearLayout; any other root throws
    // ClassCastException here.
    return new HoroscopeItemBinding((LinearLayout) rootView, signText, vedicSignText, zodiacImage);
  }
}
