/*
 * Gives the native express ad type an implementation that renders and binds nothing, passing its
 * context and unit key to the base class.
 */
package com.lordavia.ad;

import android.content.Context;
import android.view.ViewGroup;

public class PlaceholderNativeExpressAd extends com.lordavia.ad.core.NativeExpressAd {

    public PlaceholderNativeExpressAd(Context context, String adUnitKey) {
        super(context, adUnitKey);
    }

    @Override
    public void renderView(ViewGroup container, int position) {

    }

    @Override
    public void bindView(ViewGroup container, int count) {

    }
}
