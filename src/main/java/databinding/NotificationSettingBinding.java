/*
 * Binds the notification setting screen, whose only named child is the toolbar. inflate creates
 * the root, bind checks that the toolbar is present, and getRoot gives the view to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import god.R;

/**
 * View binding of {@code layout/notification_setting.xml}.
 */
public final class NotificationSettingBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  private NotificationSettingBinding(LinearLayout rootView, Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Suits a screen's own content view: with no parent, nothing is attached, and the root's layout
   * attributes have no parent to apply to until the caller adds it.
   */
  public static NotificationSettingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NotificationSettingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotificationSettingBinding bind(View rootView) {
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: toolbar");
    }
    return new NotificationSettingBinding((LinearLayout) rootView, toolbar);
  }
}
