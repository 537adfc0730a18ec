/*
 * Native express ad that loads a batch of up to ten Facebook native ads through one
 * NativeAdsManager and renders them one at a time into list cells. bindView starts a batch load
 * and marks the ad as requesting. The manager's callbacks mark it idle and report loaded or error.
 * renderView then takes the next ad from the manager for each cell. reset detaches the listener
 * and drops the manager, so the next bindView creates a new one.
 */
package com.lordavia.ad.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdsManager;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.NativeExpressAd;
import com.lordavia.whitenoise.R;

import java.util.Locale;

public class FacebookNativeAdList extends NativeExpressAd implements NativeAdsManager.Listener {

    protected NativeAdsManager adsManager;
    private int adCount;

    public FacebookNativeAdList(Context context, String unitId) {
        super(context, unitId);
        setAdName(AdNames.AD_FACEBOOK);
    }

    @Override
    public void renderView(final ViewGroup viewContainer, int position) {
        // Requires bindView to have created adsManager first. nextNativeAd hands out the loaded
        // ads in turn and may return null, in which case the container keeps its old content.
        NativeAd ad = adsManager.nextNativeAd();
        if (ad != null) {
            View adView ;
            // layout 3 uses the middle-sized custom layout
            if(layoutType == 3){
                adView = FacebookAdViews.inflateAdLayout(context, ad, R.layout.layout_facebook_native_ad_middle,
                        getThemeMode(), null, true, viewContainer);
            }else {
                adView = FacebookAdViews.renderNativeAd(viewContainer.getContext(), ad, layoutType, getThemeMode());
            }

            viewContainer.removeAllViews();
            viewContainer.addView(adView);
        }
    }

    @Override
    public void bindView(ViewGroup container, int count) {
        if(count<=0) return;
        if (canReload()) {
            if(isRequesting() ) return;
            // The request is capped at ten: a count of 25 asks for 10 ads, and a count of 3 asks
            // for 3.
            adCount = count > 10 ? 10 : count;
            // The manager is built once with the first capped count. A later bindView with a
            // different count reuses it at the original size until reset clears it.
            if (adsManager == null) {
                adsManager = new NativeAdsManager(context, unitId, adCount);
                adsManager.setListener(this);
            }
            adsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
            markRequesting();
            for (int i = 0; i < count; i++) {

            }
        } else {
            notifyLoaded();
        }

    }

    @Override
    public void onAdError(AdError adError) {
        markIdle();
        getLogger().error("FBNativeAdListAdapter", String.format(Locale.US, "%s code:%d, msg:%s",
                getAdName(), adError.getErrorCode(),
                adError.getErrorMessage()));
        notifyError(adError.getErrorMessage());
    }

    @Override
    public void onAdsLoaded() {
        markIdle();
        notifyLoaded();
    }

    @Override
    public void reset() {
        super.reset();
        if (adsManager != null) {
            adsManager.setListener(null);
            adsManager = null;
        }
    }
}
