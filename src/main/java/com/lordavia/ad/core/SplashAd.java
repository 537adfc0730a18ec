/*
 * Base for splash ads: holds the activity, unit id and a single SplashListener kept apart from
 * BaseAd's listener list, plus a 15 s timeout for subclasses.
 */
package com.lordavia.ad.core;

import android.app.Activity;

public abstract class SplashAd extends SizedAd {
	protected SplashListener listener;
	protected String unitId;
	protected Activity activity;
	protected long timeoutMillis = 15000;

	/**
	 * SplashAd, position it splash, type it splash
	 * @param unitId
	 */
	public SplashAd(Activity activity,String unitId) {
		this.activity=activity;
		this.unitId=unitId;
		setAdType("splash");
		setAdPosition("splash");
	}
	public void setActivityClass(Class clazz){

	}
	public void addListener(SplashListener listener) {
		this.listener = listener;
	}
	@Override
	public void reset() {
		super.reset();
		// The cast selects the SplashListener overload, since a bare null would be ambiguous with
		// addListener(AdListener); with super.reset this drops both kinds of listener.
		addListener((SplashListener) null);
	}
	public SplashListener getListener() {
		return listener;
	}
	public interface SplashListener{
		void onAdLoaded();
		void onAdClicked();
		void onAdFailed(String msg);
		void onAdClosed();
		void onSkip();
	}
}
