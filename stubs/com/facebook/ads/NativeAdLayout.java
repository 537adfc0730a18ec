/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. No network is used: a load answers "loaded" on the main thread and an ad shows as a
 * plain box with the word Ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
