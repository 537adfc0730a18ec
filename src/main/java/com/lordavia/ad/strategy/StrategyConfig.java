package com.lordavia.ad.strategy;

import android.text.TextUtils;

/**
 * A provider's config: id is the provider's name, name the network's app id, which stands for the
 * app id until one is set.
 */
public class StrategyConfig extends AdAppConfig {
    protected String id;
    protected String name;

    public String getId() {
        return id;
    }

    @Override
    public String getAppId() {
        return TextUtils.isEmpty(super.getAppId()) ? name : super.getAppId();
    }
}
