package com.lordavia.ad;

import android.content.Context;

public class PlaceholderInterstitialAd extends com.lordavia.ad.core.NativeVideoAd {

    /**
     * Fallback video ad returned whenever no provider supplies one.
     */
    public PlaceholderInterstitialAd(Context context, String adUnitKey) {
        super(context, adUnitKey);
    }
}
