/*
 * Common request bookkeeping for native ads: layout type, an in-flight flag and an optional reload
 * throttle. Subclasses call markRequesting and markIdle around a request and markRequestTime when
 * one starts, then consult canReload.
 */
package com.lordavia.ad.core;

public abstract class NativeAdBase extends SizedAd {
	/**
	 * 2 is the small layout, 1 big and 3 middle, as setLayoutFromName maps them.
	 */
	protected int layoutType = 2;

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	private boolean requesting = false;
	protected void markRequesting(){
		requesting = true;
	}

	protected void markIdle(){
		requesting = false;
	}
	protected boolean isRequesting(){
		return requesting;
	}

	private boolean enabled =false;
	private long timeoutMillis = 30*1000;
	private long lastRequestTime =0 ;
	protected void markRequestTime(){
		lastRequestTime = System.currentTimeMillis();
	}
	/**
	 * When disabled there is no throttle; when enabled a reload is allowed only more than 30 s
	 * after the last markRequestTime, and with lastRequestTime still 0 the first call passes.
	 */
	protected boolean canReload() {
		return !enabled || System.currentTimeMillis() - lastRequestTime > timeoutMillis;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isEnabled() {
		return this.enabled;
	}

	public void setLayoutFromName(String layoutName) {
		int layout =2;
		// Checked in order, so a name holding both "small" and "big" maps to 2; a name with none
		// of the words also gets 2.
		if (layoutName.contains("small")){
			layout =2;
		}else if (layoutName.contains("big")){
			layout = 1;
		}else if (layoutName.contains("middle")){
			layout = 3;
		}
		setLayoutType(layout);
	}
}
