/*
 * Splash ad that AdManager falls back to; show leaves the given container unchanged.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

public class PlaceholderSplashAd extends com.lordavia.ad.core.SplashAd {

    public PlaceholderSplashAd(Activity activity, String adUnitKey) {
        super(activity, adUnitKey);
    }

    @Override
    public void show(ViewGroup container) {

    }
}
