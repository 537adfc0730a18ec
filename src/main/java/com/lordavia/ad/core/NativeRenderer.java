package com.lordavia.ad.core;

import android.view.ViewGroup;

/**
 * Count is how many ads to draw into the parent.
 */
public interface NativeRenderer {
	void bindView(ViewGroup parent,int count);
	void renderView(ViewGroup parent,int count);
}
