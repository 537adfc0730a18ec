package com.lordavia.ad.strategy;

/**
 * A network's app id, key and secret, matched to a provider by its name.
 */
public class AdAppConfig {
    /**
     * This class has no setter for provider. It is filled only when the config is parsed.
     */
    private String provider;
    private String appId;
    private String appKey;
    private String appSecret;

    public String getProvider() {
        return provider;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
