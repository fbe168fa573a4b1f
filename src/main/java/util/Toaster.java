/*
 * Builds and shows a toast in one call; duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package util;

import android.content.Context;
import android.widget.Toast;

/** Shows a short message as a toast. */
public final class Toaster {
    private Toaster() {
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
