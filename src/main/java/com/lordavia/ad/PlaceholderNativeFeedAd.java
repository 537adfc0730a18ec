/*
 * Native feed ad that AdManager falls back to when no provider creates one; binding and rendering
 * leave the container untouched.
 */
package com.lordavia.ad;

import android.content.Context;
import android.view.ViewGroup;

public class PlaceholderNativeFeedAd extends com.lordavia.ad.core.NativeFeedAd {

    public PlaceholderNativeFeedAd(Context context, String adUnitKey, String layout) {
        super(context, adUnitKey, layout);
    }

    @Override
    public void bindView(ViewGroup container, int count) {

    }

    @Override
    public void renderView(ViewGroup container, int position) {

    }
}
