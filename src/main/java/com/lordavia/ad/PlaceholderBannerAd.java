/*
 * Banner that AdManager falls back to when no provider supplies one; its lifecycle, show and reset
 * calls do nothing.
 */
package com.lordavia.ad;

import android.content.Context;
import android.view.ViewGroup;

public class PlaceholderBannerAd extends com.lordavia.ad.core.BannerAd {

    public PlaceholderBannerAd(Context context, String adUnitKey) {
        super(context, adUnitKey);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void show(ViewGroup rootView) {

    }

    @Override
    public void reset() {

    }
}
