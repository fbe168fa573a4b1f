package app.ads.mediation;

/**
 * Load callback whose only declared outcome is a failure report.
 */
public interface AdLoadCallback<MediationAdT, MediationAdCallbackT> {
    /**
     * Reports that the ad failed to load.
     *
     * @param loadError the error that occurred
     */
    void onAdFailedToLoad(Z0.b_2 loadError);
}
