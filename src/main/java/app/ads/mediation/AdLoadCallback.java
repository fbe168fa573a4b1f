package app.ads.mediation;

import com.google.android.gms.ads.AdError;

/**
 * Load callback whose only declared outcome is a failure report.
 */
public interface AdLoadCallback<MediationAdT, MediationAdCallbackT> {
    /**
     * Reports that the ad failed to load.
     *
     * @param loadError the error that occurred
     */
    void onAdFailedToLoad(AdError loadError);
}
