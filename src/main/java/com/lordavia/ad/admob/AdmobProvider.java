/*
 * Provides AdMob ad wrappers to the ad manager. initSdk starts the Mobile Ads SDK and ignores its
 * completion status. Banner, native video and native express calls return a new wrapper each time,
 * with the version set where one is given. The interstitial is cached, so the first call's
 * activity, unit id and version serve every later call. Reward throws, while native feed and
 * splash return null.
 */
package com.lordavia.ad.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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
 * create by admob sdk
 */
public class AdmobProvider extends AdProvider {
    public AdmobProvider() {
        // AdBanner copies this name into the display name when a provider is found under another
        // name.
        setName(AdNames.AD_ADMOB);
    }

    @Override
    public void initSdk(Application app, String... args) {
        // The extra args are not used.
        MobileAds.initialize(app, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // not care for now
            }
        });
    }
    @Override
    public NativeVideoAd createNativeVideo(Context context, String unitId, String version) {
        AdmobNativeAd nav = new AdmobNativeAd(context, unitId);
        nav.setAdVersion(version);
        return nav;
    }

    @Override
    public RewardAd createReward(Context context, String unitId, String version) {
        // Callers get an exception here, not null, so a reward display configured for this
        // provider fails at creation.
        throw new RuntimeException("Admob not support Reward Ad");
    }

    @Override
    public NativeExpressAd createNativeExpress(Context context, String unitId) {
        // No version is set, because this factory method receives none.
        return new AdmobNativeExpressAd(context, unitId);
    }

    @Override
    public BannerAd createBanner(Context context, String unitId, String version) {
        AdmobBannerAd ab = new AdmobBannerAd(context, unitId);
        ab.setAdVersion(version);
        return ab;
    }

    private InterstitialAd interstitialAd;


    @Override
    public InterstitialAd createInterstitial(Activity activity, String unitId, String version) {
        // Later calls return the first instance and ignore their own activity, unit id and
        // version.
        if (interstitialAd == null) {
            interstitialAd = new AdmobInterstitialAd(activity, unitId);
            interstitialAd.setAdVersion(version);
        }
        return interstitialAd;
    }

    @Override
    public NativeFeedAd createNativeFeed(Context context, String unitId, String layout) {
        // This provider has no list-native feed ad. Callers get null.
        return null;
    }

    @Override
    public SplashAd createSplash(Activity activity, String unitId, String version) {
        // No splash ad is offered, so null is returned.
        return null;
    }
}
