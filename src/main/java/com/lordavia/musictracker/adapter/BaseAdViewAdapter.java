/*
 * Adds to the base list adapter an ad object that subclasses read through getAdHandler.
 */
package com.lordavia.musictracker.adapter;

import com.lordavia.ad.core.NativeExpressAd;

public abstract class BaseAdViewAdapter extends BaseRecyclerViewAdapter {
    private NativeExpressAd adHandler;

    protected NativeExpressAd getAdHandler() {
        return adHandler;
    }
}
