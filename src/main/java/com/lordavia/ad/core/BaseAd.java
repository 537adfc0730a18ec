/*
 * Shared state and callback dispatch for every ad kind. Subclasses report results through
 * notifyLoaded and notifyError, which log to the tracker and forward to the registered listeners.
 * A loaded flag lets notifyLoaded fire once until show() clears it. Name, position, type and
 * version live in one AdInfo that the first setter needing it creates.
 */
package com.lordavia.ad.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.lordavia.ad.analytics.AdInfo;
import com.lordavia.ad.analytics.IAnalyticsLogger;
import com.lordavia.ad.callback.PairListener;
import com.lordavia.ad.stats.Tracker;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAd implements AdLifecycle,AdEvents {
	private boolean loaded=false;
	protected List<AdListener> listeners;
	
	private Tracker tracker = new Tracker();
	private IAnalyticsLogger analyticsLogger;
	
	protected AdInfo info;
	private String version = null;
	private int themeMode;
	/**
	 * The default discards every message, so code can log before setLogger is called without a
	 * null check.
	 */
	private PairListener logger = new PairListener() {
		@Override
		public void info(String tag, String message) {
		}

		@Override
		public void error(String tag, String message) {
		}
	};
	/**
	 * add a listener to ads.
	 * @param listener  null is ignored
	 */
	public void addListener(AdListener listener) {
		// The list is created even for a null listener, so after any addListener call the list
		// exists.
		if (listeners==null) listeners = new ArrayList<>();
		if (listener!=null)
			listeners.add(listener);
		
	}
	
	public void setTracker(Tracker tracker) {
		this.tracker=tracker;
	}
	public void setAnalyticsLogger(IAnalyticsLogger analyticsLogger) {
		this.analyticsLogger = analyticsLogger;
	}

	@Override
	public void show(ViewGroup parent) {
		// Clearing the flag re-arms notifyLoaded, so the next load after a show reaches listeners
		// again.
		this.setLoaded(false);
	}

	public void onAttach(ViewGroup parent) {
		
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
	public void setAppKey(String appKey) {
		
	}
	@Override
	public void setWrapHeight(boolean wrapHeight) {
		
	}
	
	@Override
	public void setAppSecret(String appSecret) {
		
	}
	/**
	 * Clear the listeners.
	 */
	public void clearListeners() {
		if (listeners!=null)
			listeners.clear();
	}

	public String getAdName() {
		// These info getters return null until one of the setters below has created the AdInfo.
		return info==null?null:info.getAdName();
	}

	public String getAdPosition() {
		return info==null?null:info.getAdPosition();
	}

	public String getAdType() {
		return info==null?null:info.getAdType();
	}

	public IAnalyticsLogger getAnalyticsLogger() {
		return analyticsLogger;
	}

	protected Tracker getTracker() {
		return tracker;
	}
	public boolean isLoaded() {
		return loaded;
	}
	/**
	 * set weather this ad is loaded
	 * @param loaded
	 */
	protected void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setAdName(String adName) {
		if (this.info==null) {this.info = new AdInfo();}
		this.info.setAdName(adName);
	}

	public void setAdPosition(String adPosition) {
		if (this.info==null) {this.info = new AdInfo();}
		this.info.setAdPosition(adPosition);
	}

	public void setAdType(String adType) {
		if (this.info==null) {this.info = new AdInfo();}
		this.info.setAdType(adType);
	}

	public String getVersion() {
		return version;
	}

	public String getAdVersion() {
		return info==null?null:info.getAdVersion();
	}

	public PairListener getLogger() {
		return logger;
	}

	public void setLogger(PairListener logger) {
		this.logger = logger;
	}

	/**
	 * 1 is white text, 2 dark text, anything else the layout's own colors.
	 */
	public int getThemeMode() {
		return themeMode;
	}

	public void setThemeMode(int themeMode) {
		this.themeMode = themeMode;
	}

	public void setAdVersion(String version) {
		if (this.info==null) {this.info = new AdInfo();}
		this.info.setAdVersion(version);
	}

	/**
	 * Notify listeners ad loaded, it will set the loaded flag and track info.
	 */
	protected void notifyLoaded(){
		// A second notifyLoaded before show() or setLoaded(false) is ignored and not tracked, so
		// duplicate SDK load callbacks reach listeners once.
		if (isLoaded()){//如果早就已经加载了
			return;
		}else{
			setLoaded(true);
		}

		getTracker().track("AdCallback", "onAdCallbackLoaded");
		if (listeners!=null){
			// One try covers the whole loop, so an exception thrown by a listener is printed and
			// the listeners after it are not called for this event.
			try {
				for (AdListener listener : listeners) {
					if(listener!=null){
						listener.onLoaded();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Notify listeners ad error, it will track info.
	 * @param msg
	 */
	protected void notifyError(String msg){
		// Errors leave the loaded flag unchanged and every call is tracked; msg "timeout" is
		// recorded as "onAdCallbackError:timeout".
		getTracker().track("AdCallback", "onAdCallbackError:" + msg);
		if (listeners!=null){
			try {
				for (AdListener listener : listeners) {
					if(listener!=null){
						listener.onError(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used to find the activity, in case you use your context
	 * @param context Context to find activity from
	 * @return the activity, or null if none is wrapped
	 */
	public static Activity findActivity(Context context) {
		// Unwraps base contexts until an Activity appears; a chain that ends without one, as for
		// an Application, yields null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity)context;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}
		return null;
	}

	/**
	 * Clears the listeners.
	 */
	public void reset() {
		// Only listeners are dropped; the loaded flag and ad info stay as they are.
		clearListeners();
	}
}
