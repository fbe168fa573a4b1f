/*
 * Binds the web page screen: inflate creates the layout and passes it to bind, which finds the
 * toolbar and the web view by id and throws a NullPointerException naming the first one that is
 * missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import god.R;

/**
 * View binding of {@code layout/web_page.xml}.
 */
public final class WebPageBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;
  public final WebView webView;

  private WebPageBinding(LinearLayout rootView, Toolbar toolbar, WebView webView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static WebPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false lets parent supply layout params without the view being added twice; the
    // optional add follows.
    View root = inflater.inflate(R.layout.web_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebPageBinding bind(View rootView) {
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: toolbar");
    }
    WebView webView = rootView.findViewById(R.id.webView);
    if (webView == null) {
      throw new NullPointerException("Missing required view with ID: webView");
    }
    // The root must be a LinearLayout, or the cast throws ClassCastException.
    return new WebPageBinding((LinearLayout) rootView, toolbar, webView);
  }
}
