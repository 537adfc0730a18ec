package com.lordavia.ad.core;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Reward ad whose type and position are both "reward"; the context and unit id are ignored.
 */
public abstract class RewardAd extends BaseAd {
	
	public RewardAd(Context context, String unitId) {
		setAdType("reward");
		setAdPosition("reward");
	}

	@Override
	public void onAttach(ViewGroup parent) {
		// Attaching starts the reward immediately, with no parameters passed.
		showReward(null);
	}

	/**
	 * Show reward ads.
	 * @param params Pass some parameters to ad provider, if want.
	 */
	protected abstract void showReward(AdParams params);
}
