package com.lordavia.ad.core;

/**
 * The provider settings that AdManager hands an ad: its app id, key and secret.
 */
public interface AdEvents {
    /**
     * AdManager calls these with the network's values for the provider.
     */
    void setAppId(String appId);

    void setAppKey(String appKey);

    void setAppSecret(String appSecret);
}
