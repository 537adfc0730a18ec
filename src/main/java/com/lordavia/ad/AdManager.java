/*
 * Central singleton that registers ad providers, holds the placement config and builds ad objects
 * of every kind. init stores the key, channel and AdsProvider source. initSdk then registers each
 * named provider, joins their names with commas and passes the app key to AdConfigLoader.
 * applyConfig later stores the config and starts each provider's SDK with app ids, which the
 * config may override per provider. Every create method resolves a provider by name and falls back
 * to a Placeholder ad; showInterstitial picks the "interstitial" strategy and keeps a single
 * AdBanner in currentAd, with a counter limiting how often it appears.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.analytics.IAnalyticsLogger;
import com.lordavia.ad.core.AdProvider;
import com.lordavia.ad.core.BannerAd;
import com.lordavia.ad.core.BaseAd;
import com.lordavia.ad.core.CustomAd;
import com.lordavia.ad.core.InterstitialAd;
import com.lordavia.ad.core.NativeExpressAd;
import com.lordavia.ad.core.NativeFeedAd;
import com.lordavia.ad.core.NativeVideoAd;
import com.lordavia.ad.core.RewardAd;
import com.lordavia.ad.core.SplashAd;
import com.lordavia.ad.log.AdLogger;
import com.lordavia.ad.strategy.AdAppConfig;
import com.lordavia.ad.strategy.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdUnit;
import com.lordavia.ad.strategy.AdsConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 广告管理类
 */

public class AdManager extends AdProvider {
    /**
     * Created on first use by either getInstance or init; both create it the same way.
     */
    private static AdManager instance;
    /**
     * Receives warnings and errors from initSdk, and is added as a listener to every ad built by
     * the create methods.
     */
    private AdLogger listener;

    private String appKey;
    private String channel;

    /**
     * Stays null until applyConfig runs. Until then getStrategyForPosition returns null and no ad
     * gets the analytics logger.
     */
    private AdsConfig config;
    /**
     * Supplies the provider list and is told of config changes; initSdk and applyConfig stop early
     * while it is null.
     */
    private AdsProvider provider;

    /**
     * Keyed by provider name. Insertion order decides which provider "*" resolves to and the order
     * of names in the joined name.
     */
    private Map<String, AdProvider> adProviders = new LinkedHashMap<>();
    private Application application;

    private IAnalyticsLogger analyticsLogger;

    /**
     * Counts shouldShowByCount calls that passed its checks; showInterstitial resets it to 0 once
     * it has found the content root.
     */
    private int showCount = 0;
    /**
     * Counted calls needed before an interstitial; it is 7 and nothing in this class reassigns it.
     * A value of 0 or less turns off both count-based and ready-based showing.
     */
    private int showInterval = 7;
    private int retryInterval = 7;
    /**
     * The banner created by the last successful showInterstitial; it is released before another
     * one replaces it.
     */
    private AdBanner currentAd;

    public AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }


    /**
     * Shows an interstitial at once, without counting, as long as the interval is positive and at
     * least one provider is registered; a null activity is ignored.
     */
    public void showInterstitialIfReady(Activity activity, AdBanner.Listener listener) {

        if (activity == null) {
            return;
        }
        if (this.getShowInterval() > 0 && this.hasProviders()) {
            showInterstitial(activity, listener);
        }
    }

    /**
     * 展示全屏广告
     * @param activity
     * @param listener
     */
    public void showInterstitial(Activity activity, AdBanner.Listener listener) {
        // The ad is laid over the activity's content view, so nothing is shown if that view is
        // missing.
        final View rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) return;
        // The reset happens even when no ad ends up shown, so counting restarts after every
        // attempt that reaches this point.
        showCount = 0;
        AdStrategy strategy;
        // An unfinished interstitial stays on screen and the call returns without creating
        // another; a finished one is closed, then released like any other current ad.
        if (currentAd != null) {
            BaseAd ad = currentAd.getCurrentAd();
            if (ad != null && ad instanceof InterstitialAd) {
                if (((InterstitialAd) ad).isFinished()) {
                    ((InterstitialAd) ad).onClose();
                } else {
                    return;
                }
            }
            currentAd.release();
            currentAd = null;
        }
        strategy = AdManager.getInstance().getStrategyForPosition("interstitial");

        // With no "interstitial" placement configured, or one whose isShow is false, the listener
        // is closed at once.
        if (strategy != null && strategy.isShow()) {
            // Shown only when a strategy exists and isShow is true; the listener hears about the
            // close through the banner.
            currentAd = AdBannerFactory.create(strategy);
            currentAd.setListener(listener);
            currentAd.showFullScreen((ViewGroup) rootView);
            // Activities that implement AdPageHost are told after the ad has been put on screen.
            if (activity instanceof AdPageHost) {
                ((AdPageHost) activity).onAdShown();
            }
        } else {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Goes through the same readiness checks, but with no listener, so nothing is called back if
     * no ad is shown.
     */
    public void showInterstitialWithoutCallback(Activity activity) {
        showInterstitialIfReady(activity, null);
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public AdLogger getListener() {
        return listener;
    }

    public boolean hasConfig() {
        return config != null;
    }


    public boolean hasProviders() {
        return !adProviders.isEmpty();
    }

    /**
     * With the interval at 7, the first six calls do nothing and the seventh calls
     * showInterstitial, which resets the counter to 0.
     */
    public void showInterstitialOnCount(Activity activity, AdBanner.Listener listener) {
        if (shouldShowByCount(activity)) {
            showInterstitial(activity, listener);
        }
    }

    /**
     * A null provider name makes getAdProvider return null, so this and the other overrides that
     * pass null return a Placeholder ad with no app id.
     */
    @Override
    public RewardAd createReward(Context context, String adUnitKey, String version) {
        return createRewardAd(context, adUnitKey, null, version);
    }

    /**
     * An empty ad unit key skips the provider call. The analytics logger is attached only when the
     * config allows analysis for this provider name.
     */
    public NativeExpressAd createNativeExpressAd(Context context, String adUnitKey, String providerName) {
        AdProvider provider = getAdProvider(providerName);
        NativeExpressAd result = null;
        if (provider != null && !TextUtils.isEmpty(adUnitKey)) {
            result = provider.createNativeExpress(context, adUnitKey);
        }
        if (result == null) {
            result = new PlaceholderNativeExpressAd(context, adUnitKey);
        }
        result.setAppId(getAppId(providerName));
        if (config != null) {
            if (config.canAnalysisAd(providerName)) {
                result.setAnalyticsLogger(analyticsLogger);
            }
        }
        result.addListener(this.getListener());
        return result;
    }

    /**
     * 创建一个激励广告
     *
     * @param context
     * @param adUnitKey
     * @return
     */
    public RewardAd createRewardAd(Context context, String adUnitKey, String providerName, String version) {

        // Same lookup and fallback as the other create methods, but no analytics logger is ever
        // attached here.
        AdProvider provider = getAdProvider(providerName);
        RewardAd result = null;
        if (provider != null && !TextUtils.isEmpty(adUnitKey)) {
            result = provider.createReward(context, adUnitKey, version);
        }
        if (result == null) {
            result = new PlaceholderRewardAd(context, adUnitKey);
        }
        result.setAppId(getAppId(providerName));
        result.addListener(this.getListener());
        return result;
    }

    /**
     * Unlike showInterstitial, this ignores isShow and the counter and does not keep the banner in
     * currentAd; the activity must not be null.
     */
    public void showInterstitialInContent(Activity activity) {
        final View rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) return;
        AdStrategy strategy = AdManager.getInstance().getStrategyForPosition("interstitial");
        if (strategy != null) {
            AdBanner banner = AdBannerFactory.create(strategy);
            banner.showInto((ViewGroup) rootView);
        }
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public NativeVideoAd createNativeVideo(Context context, String adUnitKey, String version) {
        return createNativeVideoAd(context, adUnitKey, null, version);
    }

    /**
     * 获得一个广告命名空间
     *
     * @param providerName
     * @return
     */
    public AdProvider getAdProvider(String providerName) {
        // Returns null for a null name or when nothing is registered. "*" returns the first
        // registered provider, and any other name must match exactly.
        if (!this.hasProviders()) return null;
        AdProvider provider = null;
        if (providerName != null) {
            if ("*".equals(providerName)) {
                Iterator<AdProvider> it = adProviders.values().iterator();
                if (it.hasNext()) {
                    provider = it.next();
                }
            } else if (adProviders.containsKey(providerName)) {
                provider = adProviders.get(providerName);
            }
        }
        return provider;
    }

    public AdManager setInitCallback(InitCallback initCallback) {
        return this;
    }

    /**
     * 注册一个广告命名空间
     *
     * @param providerName
     * @param provider
     */
    public void registerProvider(String providerName, AdProvider provider) {
        // Removing the key first moves a re-registered name to the end of the order; a plain put
        // would keep its old position in the LinkedHashMap.
        if (adProviders.containsKey(providerName)) {
            adProviders.remove(providerName);
        }
        adProviders.put(providerName, provider);
    }

    /**
     * 是否存在广告命名空间
     *
     * @param providerName
     * @return
     */
    public boolean isProviderEnabled(String providerName) {
        // A substring test on the comma-joined name: with name "alpha,beta", both "beta" and "alp"
        // return true.
        return this.getName() != null && this.getName().contains(providerName);
    }

    /**
     * An empty name gives null. Because lookup uses getAdProvider, "*" yields the first provider's
     * app id.
     */
    private String getAppId(String providerName) {
        if (TextUtils.isEmpty(providerName)) return null;
        AdProvider provider = getAdProvider(providerName);
        if (provider != null && provider.getConfig() != null) {
            return provider.getConfig().getAppId();
        }
        return null;
    }


    /**
     * 创建瀑布流广告
     *
     * @param context
     * @param adUnitKey
     * @return
     */
    public NativeFeedAd createNativeFeedAd(Context context, String adUnitKey, String providerName, String layout) {
        // An empty key or an unknown provider gives a PlaceholderNativeFeedAd that keeps the
        // requested layout.
        AdProvider provider = getAdProvider(providerName);
        NativeFeedAd result = null;
        if (provider != null && !TextUtils.isEmpty(adUnitKey)) {
            result = provider.createNativeFeed(context, adUnitKey, layout);
        }
        if (result == null) {
            result = new PlaceholderNativeFeedAd(context, adUnitKey, layout);
        }
        result.setAppId(this.getAppId(providerName));
        if (config != null && config.canAnalysisAd(providerName)) {
            result.setAnalyticsLogger(analyticsLogger);
        }
        result.addListener(this.getListener());
        return result;
    }

    /**
     * Same lookup, fallback, app id and analytics rules as createNativeExpressAd.
     */
    public NativeVideoAd createNativeVideoAd(Context context, String adUnitKey, String providerName, String version) {
        AdProvider provider = getAdProvider(providerName);
        NativeVideoAd result = null;
        if (provider != null && !TextUtils.isEmpty(adUnitKey)) {
            result = provider.createNativeVideo(context, adUnitKey, version);
        }
        if (result == null) {
            result = new PlaceholderNativeVideoAd(context, adUnitKey);
        }
        result.setAppId(getAppId(providerName));
        result.addListener(this.getListener());
        if (config != null && config.canAnalysisAd(providerName)) {
            result.setAnalyticsLogger(analyticsLogger);
        }
        return result;
    }

    /**
     * The fields must be set before initSdk, which reads provider and appKey. An Application that
     * implements IAnalyticsLogger also becomes the analytics logger.
     */
    public static void init(Application context, String adKey, String adChannel, AdsProvider provider) {
        if (instance == null) {
            instance = new AdManager();
        }
        instance.appKey = adKey;
        instance.provider = provider;
        instance.channel = adChannel;
        if (context instanceof IAnalyticsLogger) {
            AdManager.getInstance().setAnalyticsLogger((IAnalyticsLogger) context);
        }
        AdManager.getInstance().initSdk(context, "");

    }

    /**
     * The counter only grows while the interval is positive and a provider exists. Once it reaches
     * the interval it keeps returning true until showInterstitial resets it.
     */
    public boolean shouldShowByCount(Activity activity) {
        int showInterval = getShowInterval();
        if (showInterval > 0) {
            if (this.hasProviders()) {
                showCount++;
                if (showCount >= showInterval) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void initSdk(final Application application, String... params) {

        // A no-op logger is installed so the later getListener() calls in this class cannot return
        // null.
        if (this.getListener() == null) {
            this.setListener(new AdLogger() {
                @Override
                public void warn(String tag, String message) {

                }

                @Override
                public void error(String tag, String message) {

                }
            });
        }
        // The application is stored before the provider check because applyConfig passes it to
        // each provider's initSdk.
        this.application = application;
        if (this.provider == null) {
            this.getListener().error("ExampleAds", "adsProvider cannot be null");
            return;
        }
        List<AdProvider> adProviderLst = this.provider.getAdProviders();
        if (adProviderLst != null) {
            // 注册所有广告广告商的命名空间
            for (AdProvider adProvider : adProviderLst) {
                try {
                    String adName = adProvider.getName();
                    // Providers without a name are skipped with a warning; an exception while
                    // registering one is logged and the loop goes on.
                    if (TextUtils.isEmpty(adName)) {
                        this.getListener().warn("ExampleAds", "adName is empty when example ads initialze, set name in baseAds constructor");
                        continue;
                    }
                    registerProvider(adName, adProvider);
                } catch (Exception e) {
                    this.getListener().error("ExampleAds", e.getMessage());
                }
            }
        }
        // For providers "a" and "b" the builder holds "a,b," and the substring drops the last
        // comma, giving "a,b"; the size check keeps the length above zero.
        if (this.adProviders.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String adName : this.adProviders.keySet()) {
                builder.append(adName);
                builder.append(",");
            }
            setName(builder.substring(0, builder.length() - 1));
        }

        // Overload resolution picks the private initSdk(Context) before any varargs method, so
        // this loads the local config rather than calling itself again.
        initSdk(application);
    }

    /**
     * 根据条件获得对应的AdSdk代理，如果不存在，则获取默认的代理(如果有),否则返回null
     *
     * @param adUnitKey
     * @param adName
     * @return
     */
    public AdProvider findProvider(String adUnitKey, String constant, String adName) {
        // With key "*", providers are scanned in registration order, and the first whose config
        // has a unit whose type equals adName is returned. Otherwise, or if none matches,
        // getAdProvider(adUnitKey) is used, which for "*" gives the first registered provider.
        AdProvider provider = null;
        if (adUnitKey.equals("*")) {
            for (String name : adProviders.keySet()) {
                // Some provider and ad type pairs are skipped: for example, adName "splash_main"
                // is never served by the provider named AdNames.AD_ADMOB, nor by any name
                // containing "jd".
                if (name.equals(AdNames.AD_ADMOB) && (adName.contains("native") || adName.contains("splash")))
                    continue;
                if (name.equals(AdNames.AD_FACEBOOK) && (adName.contains("banner") || adName.contains("interstitial")))
                    continue;
                if (name.contains("jd") && adName.contains("splash")) continue;
                provider = adProviders.get(name);
                if (provider != null && provider.getConfig() != null) {
                    List<AdUnit> slots = provider.getConfig().getUnits();
                    if (slots != null) {
                        for (AdUnit slot : slots) {
                            if (slot.getAdType().equals(adName)) {
                                return getAdProvider(name);
                            }
                        }
                    }
                }
            }
        }
        return getAdProvider(adUnitKey);
    }

    /**
     * 创建一个瀑布流广告
     *
     * @param context
     * @param adUnitKey
     * @return
     */
    @Override
    public NativeFeedAd createNativeFeed(Context context, String adUnitKey, String layout) {
        return createNativeFeedAd(context, adUnitKey, null, layout);
    }

    @Override
    public SplashAd createSplash(Activity activity, String adUnitKey, String version) {
        return createSplashAd(activity, adUnitKey, null, version);
    }

    /**
     * Id, key and secret are copied from the resolved provider's config, so unlike getAppId a null
     * provider name leaves them unset.
     */
    public SplashAd createSplashAd(Activity activity, String adUnitKey, String providerName, String version) {
        AdProvider provider = getAdProvider(providerName);
        SplashAd result = null;
        if (provider != null && !TextUtils.isEmpty(adUnitKey)) {
            result = provider.createSplash(activity, adUnitKey, version);
        }
        if (result == null) {
            result = new PlaceholderSplashAd(activity, adUnitKey);
        }
        if (provider != null && provider.getConfig() != null) {
            result.setAppId(provider.getConfig().getAppId());
            result.setAppKey(provider.getConfig().getAppKey());
            result.setAppSecret(provider.getConfig().getAppSecret());
        }
        if (config != null && config.canAnalysisAd(providerName)) {
            result.setAnalyticsLogger(analyticsLogger);
        }
        result.addListener(this.getListener());
        return result;
    }

    @Override
    public NativeExpressAd createNativeExpress(Context context, String adUnitKey) {
        return createNativeExpressAd(context, adUnitKey, null);
    }

    @Override
    public BannerAd createBanner(Context context, String adUnitKey, String version) {
        return createBannerAd(context, adUnitKey, null, version);
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String adUnitKey, String version) {
        return createInterstitialAd(activity, adUnitKey, null, version);
    }

    @Override
    public CustomAd createCustomAd(String adUnitKey, String version) {
        return createCustomAd(adUnitKey, null, version);
    }

    /**
     * When no provider creates one, a plain CustomAd is used as the fallback.
     */
    public CustomAd createCustomAd(String adUnitKey, String providerName, String version) {
        AdProvider provider = getAdProvider(providerName);
        CustomAd result = null;
        if (provider != null && !TextUtils.isEmpty(adUnitKey)) {
            result = provider.createCustomAd(adUnitKey, version);
        }
        if (result == null) {
            result = new CustomAd(adUnitKey);
        }
        if (provider != null && provider.getConfig() != null) {
            result.setAppId(provider.getConfig().getAppId());
            result.setAppKey(provider.getConfig().getAppKey());
            result.setAppSecret(provider.getConfig().getAppSecret());
        }
        if (config != null && config.canAnalysisAd(providerName)) {
            result.setAnalyticsLogger(analyticsLogger);
        }
        result.addListener(this.getListener());
        return result;
    }

    /**
     * Uses the first placement whose position matches and stamps that position onto the strategy
     * object held by the config. Returns null when no config is loaded.
     */
    public AdStrategy getStrategyForPosition(String position) {

        AdStrategy strategy = null;
        if (this.config != null) {
            List<AdPlacement> placements = config.getAds();
            for (AdPlacement placement : placements) {
                if (placement.getPosition().equals(position)) {
                    strategy = placement.getStrategy();
                    break;
                }
            }
        }


        if (strategy != null) {
            strategy.setAdPosition(position);
        }
        return strategy;

    }

    /**
     * 创建一个广告条广告
     *
     * @param context
     * @param adUnitKey
     * @return
     */
    public BannerAd createBannerAd(Context context, String adUnitKey, String providerName, String version) {
        // Unlike the other create methods, the provider is asked even when the ad unit key is
        // empty.
        AdProvider provider = getAdProvider(providerName);
        BannerAd result = null;
        if (provider != null) {
            result = provider.createBanner(context, adUnitKey, version);
        }
        if (result == null) {
            result = new PlaceholderBannerAd(context, adUnitKey);
        }
        if (provider != null && provider.getConfig() != null) {
            result.setAppId(provider.getConfig().getAppId());
            result.setAppKey(provider.getConfig().getAppKey());
            result.setAppSecret(provider.getConfig().getAppSecret());
        }
        if (config != null && config.canAnalysisAd(providerName)) {
            result.setAnalyticsLogger(analyticsLogger);
        }
        result.addListener(this.getListener());
        return result;
    }

    /**
     * 创建一个全屏广告
     *
     * @param activity
     * @param adUnitKey
     * @return
     */
    public InterstitialAd createInterstitialAd(Activity activity, String adUnitKey, String providerName, String version) {
        // Same rules as createNativeExpressAd, with a PlaceholderInterstitialAd as the fallback.
        AdProvider provider = getAdProvider(providerName);
        InterstitialAd result = null;
        if (provider != null && !TextUtils.isEmpty(adUnitKey)) {
            result = provider.createInterstitial(activity, adUnitKey, version);
        }
        if (result == null) {
            result = new PlaceholderInterstitialAd(activity, adUnitKey);
        }
        result.setAppId(this.getAppId(providerName));
        if (config != null && config.canAnalysisAd(providerName)) {
            result.setAnalyticsLogger(analyticsLogger);
        }
        result.addListener(this.getListener());
        return result;
    }

    public AdManager setAnalyticsLogger(IAnalyticsLogger logger) {
        this.analyticsLogger = logger;
        return this;
    }

    public AdManager setListener(AdLogger listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The config must not be null, since it is read at once. The provider is only told of the
     * change when the config is a sample.
     */
    public void applyConfig(AdsConfig config) {
        this.config = config;
        if (this.config.isSample()) {
            if (this.provider != null) {
                this.provider.onConfigChanged(config);
            }
        }

        if (this.provider == null) {
            return;
        }

        List<AdProvider> providers = this.provider.getAdProviders();

        List<AdAppConfig> appList = this.config.getAdAppIds();
        // With no app id list, every provider's SDK starts with the id and secret already in its
        // own config.
        if (appList == null || appList.size() == 0) {
            // 无需特殊的ID配置
            for (AdProvider item : providers) {
                AdAppConfig dataItem = item.getConfig();
                item.initSdk(this.application, dataItem.getAppId(), dataItem.getAppSecret());
            }
        } else {
            // 需要特殊的ID配置
            Map<String, AdAppConfig> dic = new HashMap<>();
            for (AdAppConfig dataItem : appList) {
                dic.put(dataItem.getProvider(), dataItem);
            }
            for (AdProvider item : providers) {
                // With a list present, only providers named in it are started; the others are left
                // uninitialized.
                if (!dic.containsKey(item.getName())) continue;
                AdAppConfig dataItem = item.getConfig();
                AdAppConfig configured = dic.get(item.getName());
                if (configured == null) {
                    configured = new AdAppConfig();
                }
                // Non-empty configured values win. If the configured appId is "" and the
                // provider's config has "X", "X" is kept and written back into the provider's
                // config.
                String appId = !TextUtils.isEmpty(configured.getAppId()) ? configured.getAppId() : dataItem.getAppId();
                String appKey = !TextUtils.isEmpty(configured.getAppKey()) ? configured.getAppKey() : dataItem.getAppKey();
                String appSecret = !TextUtils.isEmpty(configured.getAppSecret()) ? configured.getAppSecret() : dataItem.getAppSecret();
                dataItem.setAppId(appId);
                dataItem.setAppKey(appKey);
                dataItem.setAppSecret(appSecret);
                // Registering again moves this provider to the end of the order used by "*"
                // lookups.
                this.registerProvider(item.getName(), item);
                item.initSdk(application, appId, appSecret);
            }
        }
    }

    private void initSdk(Context context) {
        AdConfigLoader.loadLocalConfig(context, this.appKey);
    }

    public interface InitCallback {
    }

    /**
     * Supplies the providers to register and receives configs that applyConfig marks as samples.
     */
    public interface AdsProvider {
        List<AdProvider> getAdProviders();

        void onConfigChanged(final AdsConfig config);
    }
}
