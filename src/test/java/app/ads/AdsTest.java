/*
 * Tests helpers of the ads code: deep comparison of bundles, the parcel round trip of
 * AdsSettingsParcel, and DynamiteLoader loading a module with its failures wrapped. The bundle
 * helper fills keys a, b and c, the last an int array. Each call creates a new array, so equal
 * bundles compare equal only if arrays are compared by content.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The library code needs no app start, so the plain Application runs.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdsTest {
    private static Bundle bundle(String first, int second) {
        Bundle bundle = new Bundle();
        bundle.putString("a", first);
        bundle.putInt("b", second);
        bundle.putIntArray("c", new int[] {1, 2});
        return bundle;
    }

    @Test
    public void bundlesCompareDeeply() {
        Bundle nested = bundle("x", 1);
        nested.putBundle("d", bundle("y", 2));
        Bundle other = bundle("x", 1);
        other.putBundle("d", bundle("y", 2));
        assertTrue(BundleUtils.areBundlesEqual(nested, other));
        // Only the nested bundle's int changes, from 2 to 3, so the difference lies one level
        // down.
        other.putBundle("d", bundle("y", 3));
        assertFalse(BundleUtils.areBundlesEqual(nested, other));
    }

    @Test
    public void keysAfterNullValuesAreCompared() {
        // Both bundles hold null under a, so the comparison must get past that null value and
        // still find b differing, 1 against 2.
        assertFalse(BundleUtils.areBundlesEqual(bundle(null, 1), bundle(null, 2)));
    }

    @Test
    public void settingsParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new AdsSettingsParcel("v1", 3, 4, true, false).writeToParcel(parcel, 0);
        // Rewinds to the start so the creator reads the fields in the order writeToParcel wrote
        // them.
        parcel.setDataPosition(0);
        AdsSettingsParcel settings = (AdsSettingsParcel) AdsSettingsParcel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("v1", settings.name);
        assertEquals(3, settings.value1);
        assertEquals(4, settings.value2);
        assertTrue(settings.flag1);
        assertFalse(settings.flag2);
        // newArray must give a typed AdsSettingsParcel array, not a plain Object array, as the
        // class check shows.
        Object[] array = AdsSettingsParcel.CREATOR.newArray(2);
        assertEquals(AdsSettingsParcel[].class, array.getClass());
        assertEquals(2, array.length);
    }

    @Test
    public void adsModuleLoadsAndItsFailuresComeAsAdsModuleException() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertNotNull(DynamiteLoader.getRemoteContext(app));
        // The callback receives an object of the named class and its return value comes straight
        // back, so the class name it reads is android.os.Binder.
        assertEquals("android.os.Binder", DynamiteLoader.callWithModule(app, "android.os.Binder", o -> o.getClass().getName()));
        // A class that cannot be found surfaces as AdsModuleException, with the underlying failure
        // kept as its cause.
        AdsModuleException e = assertThrows(AdsModuleException.class, () -> DynamiteLoader.callWithModule(app, "no.such.Creator", o -> o));
        assertNotNull(e.getCause());
    }
}
