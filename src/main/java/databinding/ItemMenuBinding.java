/*
 * Binds the menu row layout. inflate creates the row without attaching it unless asked, and bind
 * finds the icon and the title by id, throwing with the missing id's name. A view holder then gets
 * both views through final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import god.R;

/**
 * View binding of {@code layout/item_menu.xml}.
 */
public final class ItemMenuBinding {
  private final LinearLayout rootView;

  public final ImageView icon;
  public final TextView title;

  private ItemMenuBinding(LinearLayout rootView, ImageView icon, TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemMenuBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be a LinearLayout that holds both ids; the cast at the end throws
   * ClassCastException otherwise.
   */
  public static ItemMenuBinding bind(View rootView) {
    ImageView icon = rootView.findViewById(R.id.icon);
    if (icon == null) {
      throw new NullPointerException("Missing required view with ID: icon");
    }
    TextView title = rootView.findViewById(R.id.title);
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: title");
    }
    return new ItemMenuBinding((LinearLayout) rootView, icon, title);
  }
}
