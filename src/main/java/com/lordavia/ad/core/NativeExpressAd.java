/*
 * Base for template-rendered native ads: keeps context and unit id, starts as type "native_small",
 * and shows by rendering list position 1.
 */
package com.lordavia.ad.core;

import android.content.Context;
import android.view.ViewGroup;

public abstract class NativeExpressAd extends NativeAdBase implements NativeRenderer {
	protected String unitId;
	protected Context context;
	
	public NativeExpressAd(Context context, String unitId) {
		this.context=context;
		this.unitId=unitId;
		setAdType("native_small");
	}

	@Override
	public void show(ViewGroup parent) {
		renderView(parent, 1);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * This no-op replaces BaseAd.reset, so registered listeners are kept.
	 */
	@Override
	public void reset() {
	}
	public void setRefreshInterval(int i) {
	}
	public void setAutoRefresh(boolean b) {
	}
}
