/*
 * Base for native feed ads whose ad type comes from the layout name; showing renders position 1
 * through the NativeRenderer methods a subclass implements.
 */
package com.lordavia.ad.core;

import android.content.Context;
import android.view.ViewGroup;

public abstract class NativeFeedAd extends NativeAdBase implements NativeRenderer {
	public NativeFeedAd(Context context,String unitId,String layout) {
		// Any other layout leaves the ad type unset, so getAdType returns null.
		if ("native_small".equals(layout)||"native_big".equals(layout)||"native_middle".equals(layout)) {
			setAdType(layout);
		}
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
	 * The empty reset keeps registered listeners, unlike BaseAd.reset.
	 */
	@Override
	public void reset() {
	}
	public void addListener(NativeFeedListener listener) {
	}

	public interface NativeFeedListener {
	}
}
