/*
 * Supplies two ad providers with fixed unit IDs and registers display strategies for the Facebook
 * placements whenever the config changes. getAdProviders builds an AdmobProvider with an app ID
 * plus banner and interstitial units, and a FacebookAdProvider with an empty app ID and five
 * units. onConfigChanged maps Facebook unit names to strategy strings that name the provider, ad
 * type and unit, matching the units registered in getAdProviders.
 */
package com.lordavia.ad;

import com.lordavia.ad.admob.AdmobProvider;
import com.lordavia.ad.config.UnitConfig;
import com.lordavia.ad.core.AdProvider;
import com.lordavia.ad.facebook.FacebookAdProvider;
import com.lordavia.ad.strategy.AdUnit;
import com.lordavia.ad.strategy.AdsConfig;

import java.util.ArrayList;
import java.util.List;

public class AdUnitProvider implements AdManager.AdsProvider {

    private String admobAppId = "ADMOB_APP_ID";
    private String admobBannerId = "ADMOB_BANNER_UNIT_ID";
    private String admobInterstitialId = "ADMOB_INTERSTITIAL_UNIT_ID";
    private String facebookSplashId = "FACEBOOK_SPLASH_PLACEMENT_ID";
    private String facebookExitMenuId = "FACEBOOK_EXIT_MENU_PLACEMENT_ID";
    private String facebookItemListId = "FACEBOOK_ITEM_LIST_PLACEMENT_ID";
    private String facebookSettingPageId = "FACEBOOK_SETTING_PAGE_PLACEMENT_ID";

    @Override
    public List<AdProvider> getAdProviders() {
        List<AdProvider> list = new ArrayList<>();

        AdProvider admobAdProvider = new AdmobProvider();
        // Each UnitConfig is keyed by the provider's own getName, so the name used in the strategy
        // strings must agree with it.
        UnitConfig admobConfig = new UnitConfig(admobAdProvider.getName(), admobAppId);
        // AdUnit arguments line up with the strategy strings below as ad type, unit name and
        // placement ID; the interstitial is given an empty unit name.
        admobConfig.addUnits(
                new AdUnit("banner", "banner", admobBannerId),
                new AdUnit("interstitial", "", admobInterstitialId)
        );
        admobAdProvider.setConfig(admobConfig);
        list.add(admobAdProvider);

        AdProvider facebookAdProvider = new FacebookAdProvider();
        UnitConfig facebookConfig = new UnitConfig(facebookAdProvider.getName(), "");
        // splash and splash2 share one placement ID, exposing the same placement under two unit
        // names.
        facebookConfig.addUnits(
                new AdUnit("splash", "splash", facebookSplashId),
                new AdUnit("native_small", "exit_menu", facebookExitMenuId),
                new AdUnit("native_small", "item_list", facebookItemListId),
                new AdUnit("native_small", "setting_page", facebookSettingPageId),
                new AdUnit("splash", "splash2", facebookSplashId)
        );
        facebookAdProvider.setConfig(facebookConfig);
        list.add(facebookAdProvider);
        return list;
    }

    @Override
    public void onConfigChanged(AdsConfig adsConfig){
        // Strategy values are comma-separated key:value pairs; only the Facebook units get a
        // display strategy here, and no AdMob unit does.
        adsConfig.addStrategyDisplay("splash", "adName:facebook,adType:splash,unitName:splash");
        adsConfig.addStrategyDisplay("splash2", "adName:facebook,adType:splash,unitName:splash2");

        adsConfig.addStrategyDisplay("exit_menu", "adName:facebook,adType:native_small,unitName:exit_menu");
        adsConfig.addStrategyDisplay("item_list", "adName:facebook,adType:native_small,unitName:item_list");
        adsConfig.addStrategyDisplay("setting_page", "adName:facebook,adType:native_small,unitName:setting_page");
    }
}
