/*
 * Adapter through which the shared ad core creates Facebook Audience Network ads. initSdk starts
 * the SDK, and each create method wraps a placement id in one of this package's Facebook ad
 * classes. Splash requests become FacebookSplashAd, native video requests become
 * FacebookNativeBannerAd, and native express requests become FacebookNativeAdList. Where a version
 * string is passed, it is copied onto the ad. Reward requests throw, while feed, banner and
 * interstitial requests return null, so callers must check the result.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.AdProvider;
import com.lordavia.ad.core.BannerAd;
import com.lordavia.ad.core.InterstitialAd;
import com.lordavia.ad.core.NativeExpressAd;
import com.lordavia.ad.core.NativeFeedAd;
import com.lordavia.ad.core.NativeVideoAd;
import com.lordavia.ad.core.RewardAd;
import com.lordavia.ad.core.SplashAd;

/**
 * 脸谱广告适配器
 */
public class FacebookAdProvider extends AdProvider {



    /**
     * The name is the platform key itself.
     */
    public FacebookAdProvider() {
        setName(AdNames.AD_FACEBOOK);
    }

    @Override
    public void initSdk(Application application, String... paras) {
        // The guard skips initialization when the SDK already reports itself initialized. The
        // paras values are not read.
        if(!AudienceNetworkAds.isInitialized(application)){
            AudienceNetworkAds
                    .buildInitSettings(application)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult initResult) {

                        }
                    })
                    .initialize();
        }
    }

    @Override
    public SplashAd createSplash(Activity activity, String placementId, String version) {
        FacebookSplashAd ad = new FacebookSplashAd(activity, placementId);
        ad.setAdVersion(version);
        return ad;
    }

    @Override
    public RewardAd createReward(Context context, String placementId, String version) {
        // Throws instead of returning null, so a caller asking this provider for a reward ad fails
        // at once.
        throw new RuntimeException("Facebook not support Reward Ad");
    }

    @Override
    public NativeVideoAd createNativeVideo(Context context, String placementId, String version) {
        // Native video is served as a native banner, so the returned ad draws the SDK's banner
        // template rather than a video view.
        FacebookNativeBannerAd ad = new FacebookNativeBannerAd(context, placementId);
        ad.setAdVersion(version);
        return ad;
    }

    @Override
    public NativeExpressAd createNativeExpress(Context context, String placementId) {
        // The placement id is the list ad's unit id.
        FacebookNativeAdList ad = new FacebookNativeAdList(context, placementId);
        return ad;
    }

    @Override
    public NativeFeedAd createNativeFeed(Context context, String placementId, String layout) {
        return null;
    }

    @Override
    public BannerAd createBanner(Context context, String placementId, String version) {
        return null;
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String placementId, String version) {
        return null;
    }
}
