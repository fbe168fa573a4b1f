/*
 * Connects the inflated horoscope list layout to typed fields. inflate builds the view tree and
 * passes its root to bind. bind looks up each required child by id and fails at once when one is
 * missing. Callers then reach the error text, the loading bar and its parent, the list and the
 * toolbar through the public fields, and getRoot gives the view to put on screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import god.R;

/**
 * View binding of {@code layout/horoscope_list.xml}.
 */
public final class HoroscopeListBinding {
  /**
   * The layout's top view, cast in bind; getRoot returns it for setContentView or for adding to a
   * parent.
   */
  private final LinearLayout rootView;

  public final TextView errorText;
  public final ContentLoadingProgressBar loadingView;
  public final LinearLayout progressBarParent;
  public final RecyclerView recyclerView;
  public final Toolbar toolbar;

  private HoroscopeListBinding(LinearLayout rootView, TextView errorText,
      ContentLoadingProgressBar loadingView, LinearLayout progressBarParent,
      RecyclerView recyclerView, Toolbar toolbar) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.loadingView = loadingView;
    this.progressBarParent = progressBarParent;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static HoroscopeListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than the parent, so
    // bind always receives that root; a true flag needs a non-null parent, since addView is then
    // called on it.
    View root = inflater.inflate(R.layout.horoscope_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup is checked, so a layout without one of these ids fails here with the id's name
   * instead of at first use. The root must itself be a LinearLayout, or the cast at the end throws
   * ClassCastException.
   */
  public static HoroscopeListBinding bind(View rootView) {
    TextView errorText = rootView.findViewById(R.id.errorText);
    if (errorText == null) {
      throw new NullPointerException("Missing required view with ID: errorText");
    }
    ContentLoadingProgressBar loadingView = rootView.findViewById(R.id.loadingView);
    if (loadingView == null) {
      throw new NullPointerException("Missing required view with ID: loadingView");
    }
    LinearLayout progressBarParent = rootView.findViewById(R.id.progressBarParent);
    if (progressBarParent == null) {
      throw new NullPointerException("Missing required view with ID: progressBarParent");
    }
    RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
    if (recyclerView == null) {
      throw new NullPointerException("Missing required view with ID: recyclerView");
    }
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: toolbar");
    }
    return new HoroscopeListBinding((LinearLayout) rootView, errorText, loadingView,
        progressBarParent, recyclerView, toolbar);
  }
}
