/*
 * Shows one web page in a WebView. The toolbar's back button steps back through the page history
 * before leaving the screen, its title follows the loaded page's title, and its menu shares the
 * URL. The URL arrives through Companion.newInstance as the "url" argument and is read lazily on
 * first use, throwing if the argument is absent. The view binding exists only between onCreateView
 * and onDestroyView, and everything touching views goes through requireBinding inside that window.
 */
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

import god.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WebPageFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    public static final Companion Companion = new Companion(null);
    /**
     * Computed once, the first time getUrl runs, which is normally the loadUrl call in
     * onViewCreated; later calls reuse that value.
     */
    private final kotlin.Lazy urlProvider;

    private WebPageBinding binding;

    public WebPageFragment() {
        // Creating the lazy holder here does not read the arguments yet, so arguments set after
        // construction, as newInstance does, are still seen.
        this.urlProvider = kotlin.LazyKt.lazy(new UrlSupplier());
    }

    /**
     * binding is set in onCreateView and cleared in onDestroyView, and callers rely on running in between.
     */
    private WebPageBinding requireBinding() {
        WebPageBinding webPageBinding = binding;
        Intrinsics.checkNotNull(webPageBinding);
        return webPageBinding;
    }

    private String getUrl() {
        return (String) urlProvider.getValue();
    }

    /**
     * Supplies the URL for the lazy holder, throwing "URL cannot be null" when there are no
     * arguments or no "url" string.
     */
    private final class UrlSupplier extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {
        UrlSupplier() {
            super(0);
        }

        @Override
        public final String invoke() {
            try {
                String url;
                Bundle bundle = WebPageFragment.this.getArguments();
                if (bundle == null || (url = bundle.getString("url")) == null) {
                    throw new Exception("URL cannot be null");
                }
                return url;
            } catch (Exception e) {
                // rethrow throws the caught exception as it is, unchecked through generic erasure;
                // its return type only lets `throw rethrow(e)` compile, and it never returns.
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
        // The back button goes through handleBackClick, so it steps back through the page history
        // first.
        toolbar.setNavigationOnClickListener(view -> handleBackClick(view, this));
        toolbar.inflateMenu(R.menu.menu_webview_fragment);
        toolbar.setOnMenuItemClickListener(this);
    }

    private static final void handleBackClick(View view, WebPageFragment webPageFragment) {
        Intrinsics.checkNotNullParameter(webPageFragment, "this$0");
        // For example, after following two links, two presses go back through pages and a third
        // leaves the screen.
        if (webPageFragment.requireBinding().webView.canGoBack()) {
            webPageFragment.requireBinding().webView.goBack();
        } else {
            webPageFragment.requireActivity().onBackPressed();
        }
    }

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        /**
         * Stores str under "url"; a null str is only detected later, when getUrl throws.
         */
        public final WebPageFragment newInstance(String str) {
            WebPageFragment fragment = new WebPageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", str);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    private void shareUrl(String url) {
        // Opens a plain-text share chooser titled "Share Item", carrying the URL.
        ShareCompat.IntentBuilder.from(requireActivity()).setType("text/plain").setChooserTitle("Share Item").setText(url).startChooser();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // The binding exists from here until onDestroyView clears it.
        binding = WebPageBinding.inflate(layoutInflater, viewGroup, false);
        LinearLayout root = requireBinding().getRoot();
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, requireBinding must not be called until onCreateView runs again.
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        setupToolbar();
        // Images load automatically and JavaScript is enabled before the first URL is loaded.
        requireBinding().webView.getSettings().setLoadsImagesAutomatically(true);
        requireBinding().webView.getSettings().setJavaScriptEnabled(true);
        requireBinding().webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        requireBinding().webView.setWebViewClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView view, String url) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(url, "url");
                // A load that finishes after the view is gone has no toolbar left to title.
                if (WebPageFragment.this.binding == null) {
                    return;
                }
                Toolbar toolbar = WebPageFragment.this.requireBinding().toolbar;
                // A page without a title sets an empty toolbar title.
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                toolbar.setTitle(title);
            }
        });
        // The first getUrl call, which resolves the lazy URL and throws if the argument is
        // missing.
        requireBinding().webView.loadUrl(getUrl());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Other item ids are ignored but still reported as handled.
        if (menuItem.getItemId() == R.id.action_share) {
            shareUrl(getUrl());
        }
        return true;
    }
}
