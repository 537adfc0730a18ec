/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. No network is used: a load answers "loaded" on the main thread and an ad shows as a
 * plain box with the word Ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {HEIGHT_300}

    /**
     * Styling ignored; fixed 300dp box.
     */
    public static View render(Context context, NativeAd ad, Type type, NativeAdViewAttributes attributes) {
        return new AdBox(context, 300);
    }
}
