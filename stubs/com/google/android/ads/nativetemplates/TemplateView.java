/*
 * Stand-in for Google's native ad templates (nativetemplates), not served here: the template
 * shows the native ad as a plain box with the word Ad.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdBox;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    /**
     * Ad and styles unused; placeholder box only.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
        removeAllViews();
        addView(new AdBox(getContext()));
    }
}
