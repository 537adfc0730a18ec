package com.lordavia.musictracker.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.whitenoise.R;

/**
 * Holder for ad rows. It looks up ad_container while being constructed.
 */
public class NativeAdViewHolder extends BaseRecyclerViewHolder {

    public NativeAdViewHolder(View view) {
        super(view);

        ViewGroup adContainer = (ViewGroup) findView(R.id.ad_container);
    }
}
