/*
 * Holds app-wide settings, mostly ad switches, ad IDs and display frequencies, plus a remote
 * config address, analytics and map keys and a share icon. Some setters ignore null or empty
 * strings, so a value once set cannot be cleared by a blank one, while the others assign whatever
 * they receive. copy merges another instance through those same setters, so the same
 * keep-or-overwrite rule applies during the merge.
 */
package com.lordavia.musictracker.config;

import android.text.TextUtils;

import com.lordavia.ad.strategy.AdUnit;

import java.util.List;

public final class Configuration {

    /**
     * False by default, so ads stay off until a configuration turns them on.
     */
    private boolean isShowAd = false;//是否显示广告
    // 配置网址
    private String configRemoteUrl;
    // 分析用key
    private String analyticsKey;
    // 列表广告控件的显示间隔
    private int listNativeAdInterval = 15;
    // 广告应用ID
    private String adAppId;
    // 插屏广告ID
    private String interstitialUnitId;
    // 横幅广告ID
    private String bannerUnitId;
    // 原生广告Id
    private String nativeUnitId;
    // 插屏广告的显示频率
    private int showInterstitialFrequency = 10;
    // 应用分享的图标
    private String appShareIconUrl;
    // 是否显示横幅广告
    private boolean isShowBanner = false;
    // 额外的广告单元
    private List<AdUnit> additionalAdUnits;

    /**
     * Plain field; its setter assigns directly, so null clears it.
     */
    private String googleMapApiKey;//谷歌地图API密钥

    private String splashUnitId;//启动页广告

    public String getGoogleMapApiKey() {
        return googleMapApiKey;
    }

    public void setGoogleMapApiKey(String googleMapApiKey) {
        this.googleMapApiKey = googleMapApiKey;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public void setAnalyticsKey(String analyticsKey) {
        // A null or empty key is ignored and the previous key is kept.
        if (isValid(analyticsKey)) {
            this.analyticsKey = analyticsKey;
        }
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    public void setShowAd(boolean showAd) {
        isShowAd = showAd;
    }

    public int getListNativeAdInterval() {
        return listNativeAdInterval;
    }

    /**
     * No range check; zero or negative values are stored as given.
     */
    public void setListNativeAdInterval(int listNativeAdInterval) {
        this.listNativeAdInterval = listNativeAdInterval;
    }

    public String getConfigRemoteUrl() {
        return configRemoteUrl;
    }

    public void setConfigRemoteUrl(String configRemoteUrl) {
        if (isValid(configRemoteUrl)) {
            this.configRemoteUrl = configRemoteUrl;
        }
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
    }

    public void setInterstitialUnitId(String interstitialUnitId) {
        if (isValid(interstitialUnitId)) {
            this.interstitialUnitId = interstitialUnitId;
        }
    }

    public String getBannerUnitId() {
        return bannerUnitId;
    }

    public void setBannerUnitId(String bannerUnitId) {
        if (isValid(bannerUnitId)) {
            this.bannerUnitId = bannerUnitId;
        }
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public void setNativeUnitId(String nativeUnitId) {
        if (isValid(nativeUnitId)) {
            this.nativeUnitId = nativeUnitId;
        }
    }

    public String getAdAppId() {
        return adAppId;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public int getShowInterstitialFrequency() {
        return showInterstitialFrequency;
    }

    /**
     * Stored as given with no range check; the default is 10.
     */
    public void setShowInterstitialFrequency(int showInterstitialFrequency) {
        this.showInterstitialFrequency = showInterstitialFrequency;
    }

    /**
     * TextUtils.isEmpty is true for null and for length zero, so both are rejected; a string of
     * spaces still passes.
     */
    private boolean isValid(String value) {
        return !TextUtils.isEmpty(value);
    }

    public String getAppShareIconUrl() {
        return appShareIconUrl;
    }

    public void setAppShareIconUrl(String appShareIconUrl) {
        this.appShareIconUrl = appShareIconUrl;
    }

    public boolean isShowBanner() {
        return isShowBanner;
    }

    public void setShowBanner(boolean showBanner) {
        isShowBanner = showBanner;
    }

    public String getSplashUnitId() {
        return splashUnitId;
    }

    public void setSplashUnitId(String splashUnitId) {
        this.splashUnitId = splashUnitId;
    }

    /**
     * Synchronized on this instance only, and the source is read without its lock. For example, a
     * source with a null bannerUnitId leaves this one's banner ID unchanged, but a null adAppId
     * overwrites this one's value. additionalAdUnits is not part of the copy.
     */
    protected synchronized void copy(Configuration configuration) {
        setConfigRemoteUrl(configuration.getConfigRemoteUrl());
        setAnalyticsKey(configuration.getAnalyticsKey());
        setShowAd(configuration.isShowAd());
        setListNativeAdInterval(configuration.getListNativeAdInterval());

        // setAdAppId, setAppShareIconUrl, setGoogleMapApiKey and setSplashUnitId assign
        // unconditionally, so null values from the source replace values held here.
        setAdAppId(configuration.getAdAppId());
        setInterstitialUnitId(configuration.getInterstitialUnitId());
        setBannerUnitId(configuration.getBannerUnitId());
        setNativeUnitId(configuration.getNativeUnitId());
        setShowInterstitialFrequency(configuration.getShowInterstitialFrequency());
        setAppShareIconUrl(configuration.getAppShareIconUrl());
        setShowBanner(configuration.isShowBanner());
        setGoogleMapApiKey(configuration.getGoogleMapApiKey());
        setSplashUnitId(configuration.getSplashUnitId());
    }

    public List<AdUnit> getAdditionalAdUnits() {
        return additionalAdUnits;
    }

    public void setAdditionalAdUnits(List<AdUnit> additionalAdUnits) {
        // Keeps the caller's list reference, so later changes to that list show through this
        // getter.
        this.additionalAdUnits = additionalAdUnits;
    }
}
