/*
 * Wraps an AdMob PublisherAdView as a BannerAd. show builds the view on its first call: a 320x50
 * ad size, layout size from dimension resources, and a listener that sends failures to the tracker
 * and notifyError and successes to notifyLoaded. Each show then makes the view the container's
 * only child and starts a load. pause and resume are passed to the view. reset destroys the view
 * and detaches it, so the next show builds a new one.
 */
package com.lordavia.ad.admob;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.BannerAd;
import com.lordavia.whitenoise.R;

import java.util.Locale;

public class AdmobBannerAd extends BannerAd {

    private PublisherAdRequest bannerRequest;
    private PublisherAdView bannerView;

    public AdmobBannerAd(Context context, String unitId) {
        super(context, unitId);
        setAdName(AdNames.AD_ADMOB);
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onResume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    public void show(ViewGroup container) {
        // The view and its listener are kept across shows until reset, so repeated shows reuse one
        // view.
        if (bannerView == null) {
            final Context context = container.getContext();
            AdSize adSize = new AdSize(320,50);
            bannerView = new PublisherAdView(context);
            bannerView.setAdSizes(adSize);
            // The on-screen size comes from dimension resources and is separate from the requested
            // 320x50 ad size.
            ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(
                    context.getResources().getDimensionPixelOffset(R.dimen.ad_banner_width),
                    context.getResources().getDimensionPixelOffset(R.dimen.ad_banner_height));
            bannerView.setLayoutParams(adParams);
            bannerView.setAdUnitId(unitId);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    getTracker().trackError("AdmobBanner", String.format(Locale.US, "%s code:%d, msg:%s", getAdName(), error.getCode(), error.getMessage()));
                    // notifyError passes the failure on to the ad's listeners, such as AdBanner,
                    // whose onError may retry with another display.
                    notifyError("errorCode:" + error.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    notifyLoaded();
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdClicked() {
                }
            });
        }
        // Clearing first lets a repeat show into the same container work, because it detaches the
        // view before it is added again.
        container.removeAllViews();
        container.addView(bannerView);
        // One request is built and reused for every load.
        if (bannerRequest == null) {
            bannerRequest = new PublisherAdRequest.Builder().build();
        }
        // Each show starts a new load, even for a view that already holds an ad.
        bannerView.loadAd(bannerRequest);
    }

    @Override
    public void reset() {
        super.reset();
        if (bannerView != null) {
            // The view is destroyed before its listener is cleared.
            bannerView.destroy();
            bannerView.setAdListener(null);
            // This clears every view from the parent, not only the banner.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeAllViews();
            }
            bannerView = null;
        }
    }
}
