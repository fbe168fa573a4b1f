/*
 * Supplies a VideoController to any code that holds an implementation.
 */
package app.ads.mediation;

import com.google.android.gms.ads.VideoController;

public interface VideoControllerProvider {
    VideoController getVideoController();
}
