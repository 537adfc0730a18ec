/*
 * Base for banner adapters, tagging the ad type "banner" and keeping the unit id for subclasses.
 */
package com.lordavia.ad.core;

import android.content.Context;
import android.net.ConnectivityManager;

public abstract class BannerAd extends BaseAd {
	protected String unitId;
	public BannerAd(Context context, String unitId) {
		super();
		setAdType("banner");
		this.unitId=unitId;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
