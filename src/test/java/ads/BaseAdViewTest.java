/*
 * Checks BaseAdView under Robolectric. It measures itself to its ad size and centres a child
 * inside that size. The listener, size and unit id set on it come back unchanged from its getters.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The library code needs no app start, so the plain Application runs.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseAdViewTest {
    @Test
    public void measuresToAdSizeAndCentresChild() {
        Context context = RuntimeEnvironment.getApplication();
        BaseAdView view = new BaseAdView(context);
        AdSize size = new AdSize(320, 50);
        view.setAdSize(size);
        // With UNSPECIFIED specs the measured size can come only from the ad size, converted from
        // dp to pixels for the context's density.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(size.getWidthInPixels(context), view.getMeasuredWidth());
        assertEquals(size.getHeightInPixels(context), view.getMeasuredHeight());

        View child = new View(context);
        view.addView(child);
        // The child is measured by hand, so layout uses a known 300 by 40 pixels.
        child.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 50);
        // Centred in 320 by 50: (320 - 300) / 2 = 10 from the left and (50 - 40) / 2 = 5 from the
        // top.
        assertEquals(10, child.getLeft());
        assertEquals(5, child.getTop());
    }

    @Test
    public void passesListenerSizeAndUnitIdToDelegate() {
        BaseAdView view = new BaseAdView(RuntimeEnvironment.getApplication());
        AdListener listener = new AdListener() {
        };
        AdSize size = new AdSize(300, 250);
        view.setAdListener(listener);
        view.setAdSize(size);
        view.setAdUnitId("unit-1");
        // assertSame rather than assertEquals, because the very objects passed in must be
        // returned.
        assertSame(listener, view.getAdListener());
        assertSame(size, view.getAdSize());
        assertEquals("unit-1", view.getAdUnitId());
    }
}
