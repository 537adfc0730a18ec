/*
 * Base for native video ads. It keeps one VideoListener apart from BaseAd's listener list,
 * remembers the container passed to show through a weak reference, and lets subclasses ask whether
 * that container is still on screen. Reload throttling is on from construction.
 */
package com.lordavia.ad.core;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class NativeVideoAd extends NativeAdBase {
	protected String unitId;
	protected Context context;
	protected VideoListener listener;
	/**
	 * Weak so a shown ad does not keep a removed view hierarchy alive; getContainer returns null
	 * once it is collected.
	 */
	private WeakReference<ViewGroup> containerRef;
	private int layoutRes;
	private int closeMode;
	
	public NativeVideoAd(Context context, String unitId) {
		this.context=context;
		this.unitId=unitId;
		setAdType("native_small");
		// Turns on the NativeAdBase throttle, so canReload is false within 30 s of each
		// markRequestTime.
		setEnabled(true);
	}

	/**
	 * Replaces any earlier listener; passing null removes it.
	 */
	public void addListener(VideoListener listener) {
		this.listener=listener;
	}

	/**
	 * A layout id; 0 means the default layout.
	 */
	public int getLayoutRes() {
		return layoutRes;
	}

	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public void setCloseMode(int closeMode) {
		this.closeMode = closeMode;
	}

	/**
	 * Whether the container the ad was shown in is attached to a window.
	 */
	protected boolean isAttached() {
		ViewGroup c = getContainer();
		// A detached view has no window token, so this is false before any show, after the
		// container leaves the window, or once the reference is cleared.
		return c != null && c.getWindowToken() != null;
	}

	public interface VideoListener {
		void onVideoComplete();
		void onAdClosed();
	}

	@Override
	public void show(ViewGroup parent) {
		// Only records the container; drawing is left to subclasses.
		containerRef = new WeakReference<ViewGroup>(parent);
	}
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setAppId(String appId) {
	}

	@Override
	public void reset() {
	}

	protected ViewGroup getContainer() {
		if (containerRef!=null&&containerRef.get()!=null) {
			return containerRef.get();
		}
		return null;
	}
}
