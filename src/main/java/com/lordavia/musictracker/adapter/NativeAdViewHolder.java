/*
 * Adds no fields or behaviour; its constructor only passes the view to BaseRecyclerViewHolder.
 */
package com.lordavia.musictracker.adapter;

import android.view.View;

/**
 * Holder for ad rows.
 */
public class NativeAdViewHolder extends BaseRecyclerViewHolder {

    public NativeAdViewHolder(View view) {
        super(view);
    }
}
