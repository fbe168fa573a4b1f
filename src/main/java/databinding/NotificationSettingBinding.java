package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import god.R;

/**
 * View binding of {@code layout/notification_setting.xml}.
 */
public final class NotificationSettingBinding {
  private final LinearLayout rootView;

  public final FrameLayout settings;
  public final Toolbar toolbar;

  private NotificationSettingBinding(LinearLayout rootView, FrameLayout settings, Toolbar toolbar) {
    this.rootView = rootView;
    this.settings = settings;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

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
    FrameLayout settings = rootView.findViewById(R.id.settings);
    if (settings == null) {
      throw new NullPointerException("Missing required view with ID: settings");
    }
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: toolbar");
    }
    return new NotificationSettingBinding((LinearLayout) rootView, settings, toolbar);
  }
}
