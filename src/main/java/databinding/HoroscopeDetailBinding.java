/*
 * Binds the horoscope detail screen: either inflate overload builds the layout, and bind looks up
 * the ad view, error text, horoscope text, image and toolbar by id, throwing a
 * NullPointerException that names the first id it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import god.R;

/**
 * View binding of {@code layout/horoscope_detail.xml}.
 */
public final class HoroscopeDetailBinding {
  private final LinearLayout rootView;

  public final com.google.android.gms.ads.AdView adView;
  public final TextView errorText;
  public final TextView horoscopeText;
  public final ImageView imageView;
  public final Toolbar toolbar;

  private HoroscopeDetailBinding(LinearLayout rootView, com.google.android.gms.ads.AdView adView,
      TextView errorText, TextView horoscopeText, ImageView imageView, Toolbar toolbar) {
    this.rootView = rootView;
    this.adView = adView;
    this.errorText = errorText;
    this.horoscopeText = horoscopeText;
    this.imageView = imageView;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root keeps its own layout params and is not attached anywhere.
   */
  public static HoroscopeDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static HoroscopeDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Never attached while inflating; the explicit addView below does that when asked, and bind
    // then runs on the same root.
    View root = inflater.inflate(R.layout.horoscope_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HoroscopeDetailBinding bind(View rootView) {
    // The lookups run in a fixed order, so the first missing view is the one named in the
    // exception.
    com.google.android.gms.ads.AdView adView = rootView.findViewById(R.id.adView);
    if (adView == null) {
      throw new NullPointerException("Missing required view with ID: adView");
    }
    TextView errorText = rootView.findViewById(R.id.errorText);
    if (errorText == null) {
      throw new NullPointerException("Missing required view with ID: errorText");
    }
    TextView horoscopeText = rootView.findViewById(R.id.horoscopeText);
    if (horoscopeText == null) {
      throw new NullPointerException("Missing required view with ID: horoscopeText");
    }
    ImageView imageView = rootView.findViewById(R.id.imageView);
    if (imageView == null) {
      throw new NullPointerException("Missing required view with ID: imageView");
    }
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: toolbar");
    }
    // The root must be a LinearLayout, or the cast throws ClassCastException.
    return new HoroscopeDetailBinding((LinearLayout) rootView, adView, errorText, horoscopeText,
        imageView, toolbar);
  }
}
