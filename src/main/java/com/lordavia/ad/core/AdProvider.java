package com.lordavia.ad.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordavia.ad.config.UnitConfig;

/**
 * Base for each network adapter; every factory builds one ad kind from a unit id and an ad version
 * (a feed ad takes its layout instead).
 */
public abstract class AdProvider {
	/**
	 * Starts as an empty UnitConfig, so getConfig is non-null until setConfig is given null.
	 */
	private UnitConfig config = new UnitConfig();
	private String name = "";
	public abstract void initSdk(Application app, String... initParams);
	public void initActivity(Activity activity, String initParams) {}
	public void setConfig(UnitConfig config) {
		this.config = config;
	}
	public UnitConfig getConfig() {return config;}
	public abstract SplashAd createSplash(Activity activity, String unitId, String version);
	public abstract InterstitialAd createInterstitial(Activity activity, String unitId, String version);
	public abstract BannerAd createBanner(Context context, String unitId, String version);
	public abstract RewardAd createReward(Context context, String unitId, String version);
	/**
	 * Unlike the other factories, this one takes no ad version.
	 */
	public abstract NativeExpressAd createNativeExpress(Context context, String unitId);
	public abstract NativeFeedAd createNativeFeed(Context context, String unitId, String layout);
	public abstract NativeVideoAd createNativeVideo(Context context, String unitId, String version);
	/**
	 * Returns null unless a subclass overrides it, so callers must check the result.
	 */
	public CustomAd createCustomAd(String unitId, String version) {return null;}
	/**
	 * Defaults to an empty string until a subclass sets it during initialization.
	 */
	protected void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	/**
	 * Opens an ad's landing page.
	 */
	public void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
