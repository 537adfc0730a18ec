/*
 * Interstitial that AdManager falls back to; doShow does nothing, so no ad appears.
 */
package com.lordavia.ad;

import android.app.Activity;

public class PlaceholderInterstitialAd extends com.lordavia.ad.core.InterstitialAd {

    public PlaceholderInterstitialAd(Activity activity, String adUnitKey) {
        super(activity, adUnitKey);
    }

    @Override
    public void doShow() {
    }
}
