/*
 * Size and count settings shared by splash and native ads; size starts at 0 and count at 2 until
 * set.
 */
package com.lordavia.ad.core;

public abstract class SizedAd extends BaseAd{

    protected int adSize;
	protected int adCount = 2;

	public void setAdSize(int adSize) {
		this.adSize = adSize;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public int getAdSize() {
		return adSize;
	}

	protected int getAdCount() {
        return adCount;
    }

}
