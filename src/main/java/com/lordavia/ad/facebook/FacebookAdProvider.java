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
     * The app id here is the platform key itself, not an account id.
     */
    public FacebookAdProvider() {
        setAppId(AdNames.AD_FACEBOOK);
    }

    @Override
    public void initSdk(Application application, String... paras) {
        // The initialized check lets initSdk be called more than once. The paras arguments are
        // never read.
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
    public SplashAd createSplash(Activity activity, String placement, String unitId) {
        FacebookSplashAd ad = new FacebookSplashAd(activity, placement);
        ad.setAdVersion(unitId);
        return ad;
    }

    @Override
    public RewardAd createReward(Context context, String placement, String unitId) {
        // Reward ads are unavailable for this platform, so callers must catch this
        // RuntimeException or not ask for it.
        throw new RuntimeException("Facebook not support Reward Ad");
    }

    @Override
    public NativeVideoAd createNativeVideo(Context context, String placement, String unitId) {
        // Native video requests are served as a native banner ad.
        FacebookNativeBannerAd ad = new FacebookNativeBannerAd(context, placement);
        ad.setAdVersion(unitId);
        return ad;
    }

    @Override
    public NativeExpressAd createNativeExpress(Context context, String placement) {
        // There is no unitId parameter here. The placement string goes where the list ad expects
        // its unit id.
        FacebookNativeAdList ad = new FacebookNativeAdList(context, placement);
        return ad;
    }

    @Override
    public NativeFeedAd createNativeFeed(Context context, String placement, String unitId) {
        // Feed, banner and interstitial formats return null, so callers must null-check the
        // result.
        return null;
    }

    @Override
    public BannerAd createBanner(Context context, String placement, String unitId) {
        return null;
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String placement, String unitId) {
        return null;
    }
}
