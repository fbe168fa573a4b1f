package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import app.databinding.WebPageBinding;

import o5.l_2;
import o5.m_2;

/**
 * Shows one web page whose address comes from the "url" argument, with back navigation through the
 * page history and a share action.
 */
public final class WebPageFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    public static final Companion Companion = new Companion(null);
    /**
     * Yields the "url" argument through UrlSupplier.
     */
    private final b5.g_2 urlProvider;

    private WebPageBinding binding;

    public WebPageFragment() {
        this.urlProvider = b5.h_2.a(new UrlSupplier());
    }

    /**
     * binding is set in I0 and cleared in L0, and callers rely on running in between.
     */
    private WebPageBinding requireBinding() {
        WebPageBinding webPageBinding = binding;
        l_2.b(webPageBinding);
        return webPageBinding;
    }

    private String getUrl() {
        return (String) urlProvider.getValue();
    }

    private final class UrlSupplier extends m_2<String> implements n5.a_2<String> {
        UrlSupplier() {
            super(0);
        }

        @Override
        public final String c() {
            try {
                String url;
                Bundle bundle = WebPageFragment.this.C();
                // A missing bundle or a missing "url" entry both throw, including when newInstance
                // was given null.
                if (bundle == null || (url = bundle.getString("url")) == null) {
                    throw new Exception("URL cannot be null");
                }
                return url;
            } catch (Exception e) {
                throw rethrow(e);
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = requireBinding().toolbar;
        toolbar.setNavigationOnClickListener(view -> handleBackClick(view, this));
        toolbar.y(R.menu.menu_webview_fragment);
        toolbar.setOnMenuItemClickListener(this);
    }

    private static final void handleBackClick(View view, WebPageFragment webPageFragment) {
        l_2.e(webPageFragment, "this$0");
        // Steps back through the page history first, and leaves the screen only when no history is
        // left.
        if (webPageFragment.requireBinding().webView.canGoBack()) {
            webPageFragment.requireBinding().webView.goBack();
        } else {
            webPageFragment.E1().onBackPressed();
        }
    }

    public static final class Companion {
        /**
         * Delegates to the private constructor and ignores its parameter.
         */
        public Companion(o5.g_2 marker) {
            this();
        }

        private Companion() {}

        public final WebPageFragment newInstance(String str) {
            WebPageFragment fragment = new WebPageFragment();
            Bundle bundle = new Bundle();
            // The key must match the one UrlSupplier reads.
            bundle.putString("url", str);
            fragment.N1(bundle);
            return fragment;
        }
    }

    private void shareUrl(String url) {
        ShareCompat.IntentBuilder.from(E1()).g("text/plain").e("Share Item").f(url).h();
    }

    @Override
    public View I0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        l_2.e(layoutInflater, "inflater");
        binding = WebPageBinding.inflate(layoutInflater, viewGroup, false);
        LinearLayout root = requireBinding().getRoot();
        l_2.d(root, "getRoot(...)");
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void L0() {
        super.L0();
        // From here on, requireBinding must not be called until I0 runs again.
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public void d1(View view, Bundle bundle) {
        l_2.e(view, "view");
        setupToolbar();
        requireBinding().webView.getSettings().setLoadsImagesAutomatically(true);
        requireBinding().webView.getSettings().setJavaScriptEnabled(true);
        requireBinding().webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        requireBinding().webView.setWebViewClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView view, String url) {
                l_2.e(view, "view");
                l_2.e(url, "url");
                Toolbar toolbar = WebPageFragment.this.requireBinding().toolbar;
                String title = view.getTitle();
                // A page without a title leaves the toolbar title empty.
                if (title == null) {
                    title = "";
                }
                toolbar.setTitle(title);
            }
        });
        requireBinding().webView.loadUrl(getUrl());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        l_2.e(menuItem, "item");
        if (menuItem.getItemId() == R.id.action_share) {
            // Shares the starting address from the arguments, not the page currently shown.
            shareUrl(getUrl());
        }
        return true;
    }
}
