/*
 * Tests that a page of WallpaperPagerAdapter shows an image which, after a long press and
 * confirmation, sets the wallpaper from the first resource of the background array. Success is
 * reported in a toast, and destroying the page removes its view. A shadow replaces
 * WallpaperManager.setResource to record the resource id, and background tasks run at once so the
 * toast is posted within the test.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.FrameLayout;

import god.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = WallpaperPagerAdapterTest.Wallpapers.class)
public class WallpaperPagerAdapterTest {
    /** Robolectric's own WallpaperManager shadow needs a class that this SDK 35 runtime lacks; this one keeps the set resource. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static because Robolectric creates the shadow instance itself, while the test reads the
         * value afterwards through the class.
         */
        public static int resource;

        @Implementation
        protected int setResource(int resId, int which) {
            resource = resId;
            return 1;
        }
    }

    @Test
    public void pageLongPressSetsTheWallpaperAndPageIsRemoved() {
        // AsyncTask work runs on the calling thread, so the wallpaper is set during the click and
        // only work posted to the main looper waits.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity host = Robolectric.setupActivity(Activity.class);
        WallpaperPagerAdapter adapter =
                new WallpaperPagerAdapter(host, host.getResources().obtainTypedArray(R.array.background_images));
        FrameLayout pager = new FrameLayout(host);
        // Adds the page's view to the container and returns the object that destroyItem later
        // takes.
        Object page = adapter.instantiateItem(pager, 0);
        assertEquals(1, pager.getChildCount());

        // The long press opens a confirmation dialog, whose positive button is pressed next.
        pager.findViewById(R.id.image).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main thread, which shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper changed successfully", ShadowToast.getTextOfLatestToast());
        // Each obtainTypedArray call opens a new array, so the expected id is read again here.
        assertEquals(host.getResources().obtainTypedArray(R.array.background_images).getResourceId(0, 0), Wallpapers.resource);

        adapter.destroyItem(pager, 0, page);
        assertEquals(0, pager.getChildCount());
    }
}
