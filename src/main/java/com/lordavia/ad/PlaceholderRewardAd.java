/*
 * A reward ad whose showReward ignores its parameters and shows nothing; construction goes
 * straight to the base class.
 */
package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.core.AdParams;

public class PlaceholderRewardAd extends com.lordavia.ad.core.RewardAd {

    public PlaceholderRewardAd(Context context, String adUnitKey) {
        super(context, adUnitKey);
    }

    @Override
    protected void showReward(AdParams params) {

    }
}
