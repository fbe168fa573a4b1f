package app.ads.mediation;

import h1.Q0_2;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface VideoControllerProvider {
    Q0_2 getVideoController();
}
