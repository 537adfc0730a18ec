package com.lordavia.ad.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Interstitial whose show delegates to doShow; it keeps only the application context.
 */
public abstract class InterstitialAd extends BaseAd {
	protected String unitId;
    private Context appContext;
	protected boolean finished=false;

	private boolean showing=false;

	public InterstitialAd(Activity activity, String unitId) {
		// This reference is never stored, so the activity is not retained.
		new WeakReference<>(activity);
        // The application context outlives the activity, so holding it does not leak the activity.
        appContext = activity.getApplicationContext();
		this.unitId=unitId;

		setAdType("interstitial");
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Called by show() to display the ad.
	 */
	public abstract void doShow();
	public void onClose() {
		showing = false;
	}
	
	/**
	 * Whether the SDK has answered (loaded, failed, clicked or closed) since the last show; only
	 * subclasses set it.
	 */
	public boolean isFinished() {
		return finished;
	}
	
	protected boolean isShowing() {
		return showing;
	}
	
	/**
	 * The parent view is ignored, and the loaded flag is left as it was.
	 */
	public void show(ViewGroup parent) {
		showing = true;
		doShow();
	}
}
