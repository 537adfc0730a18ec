package com.lordavia.ad.core;

import android.view.ViewGroup;

/**
 * bindView prepares count ads; renderView draws the ad of one list position into the parent.
 */
public interface NativeRenderer {
	void bindView(ViewGroup parent,int count);
	void renderView(ViewGroup parent,int position);
}
