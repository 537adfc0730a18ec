/*
 * Concrete BaseAd that adds nothing; its ad type stays null until set.
 */
package com.lordavia.ad.core;

public class CustomAd extends BaseAd {
	public CustomAd(String unitId) {
		super();
	}
}
