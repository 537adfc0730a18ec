/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. No network is used: a load answers "loaded" on the main thread and an ad shows as a
 * plain box with the word Ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The stand-in's ad: a plain grey box with the word Ad.
 */
class AdBox extends TextView {
    AdBox(Context context, int heightDp) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
    }
}
