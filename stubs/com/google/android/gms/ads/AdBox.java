/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here: only the members the
 * app calls. No network is used: a load answers "loaded" on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The stand-in's ad: a plain grey box with the word Ad.
 */
public class AdBox extends TextView {
    public AdBox(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }
}
