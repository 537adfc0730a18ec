/*
 * A native video ad that adds nothing beyond passing its context and unit key to the base class.
 */
package com.lordavia.ad;

import android.content.Context;

public class PlaceholderNativeVideoAd extends com.lordavia.ad.core.NativeVideoAd {

    public PlaceholderNativeVideoAd(Context context, String adUnitKey) {
        super(context, adUnitKey);
    }
}
