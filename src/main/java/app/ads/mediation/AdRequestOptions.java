/*
 * Read-only request settings: keywords, a test flag and a maximum ad count.
 */
package app.ads.mediation;

import java.util.Set;

@Deprecated
public interface AdRequestOptions {
    Set<String> getKeywords();

    boolean isTesting();

    int getMaxAdCount();

    @Deprecated
    boolean isDesignedForFamilies();
}
