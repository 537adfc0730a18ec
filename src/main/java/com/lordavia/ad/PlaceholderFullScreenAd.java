package com.lordavia.ad;

import android.app.Activity;

public class PlaceholderFullScreenAd extends com.lordavia.ad.core.InterstitialAd {

    /**
     * Fallback full-screen ad whose doShow displays nothing.
     */
    public PlaceholderFullScreenAd(Activity activity, String adUnitKey) {
        super(activity, adUnitKey);
    }

    @Override
    public void doShow() {
    }
}
