package com.lordavia.ad;

/**
 * An activity that wants to know when an interstitial was shown over it.
 */
public interface AdPageHost {
    /**
     * Called after an interstitial has been shown over this activity.
     */
    void onAdShown();
}
