package com.lordavia.ad.strategy;

import android.text.TextUtils;

/**
 * A provider's config: the provider's name, and the network's app id given with it, which stands
 * for the app id until one is set.
 */
public class StrategyConfig extends AdAppConfig {
    protected String providerName;
    protected String defaultAppId;

    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getAppId() {
        // A null or empty app id falls back to defaultAppId, so setting "" cannot clear it.
        return TextUtils.isEmpty(super.getAppId()) ? defaultAppId : super.getAppId();
    }
}
