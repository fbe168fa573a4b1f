/*
 * Checks WebPageFragment's back handling, sharing and late page callbacks in the host activity
 * from NamesFragmentTest. The fragment must load its URL as soon as it is shown. With two history
 * entries pushed onto the shadow WebView, the first back tap goes back inside the page and only
 * the second finishes the host. Sharing must start a chooser that wraps the same URL as text.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import god.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebPageFragmentTest {
    @Test
    public void backGoesThroughHistoryThenLeavesAndShareSendsTheUrl() {
        String url = "https://example.org/start";
        NamesFragmentTest.Host host = Robolectric.setupActivity(NamesFragmentTest.Host.class);
        WebPageFragment page = WebPageFragment.Companion.newInstance(url);
        View root = NamesFragmentTest.show(host, page);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        WebView webView = root.findViewById(R.id.webView);
        assertEquals(url, webView.getUrl());

        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory("https://example.org/next");
        View navigation = null;
        // The toolbar's navigation button has no id, so it is found as the toolbar's ImageButton
        // child. The last one found is kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) navigation = toolbar.getChildAt(i);
        }
        // Two entries allow one step back, so this click must call goBack and leave the host
        // running.
        navigation.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(host.isFinishing());
        navigation.performClick();
        assertTrue(host.isFinishing());

        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, and that intent holds the
        // URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        // The page may finish loading after the screen is gone.
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // The test passes as long as this callback throws nothing after the fragment is gone.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }
}
