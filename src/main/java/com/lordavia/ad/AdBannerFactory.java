/*
 * Picks the ad space by strategy name: "percentage" gives a weighted random space, and any other
 * name, null included, gives a sequential one.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class AdBannerFactory {
    public static AdBanner create(AdStrategy s) {
        AdBanner banner;
        if ("percentage".equals(s.getName())) {
            banner = new PercentageAdSpace(s);
        } else {
            banner = new SequentialAdSpace(s);
        }
        return banner;
    }
}
