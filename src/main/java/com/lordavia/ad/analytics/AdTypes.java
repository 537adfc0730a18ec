/*
 * Keys for ad formats, held as static final strings. NATIVE_BIG, NATIVE_SMALL and NATIVE_MIDDLE
 * are three separate keys, and FLOAT_BUTTON has its own key as well.
 */
package com.lordavia.ad.analytics;

public class AdTypes {
    public static final String SPLASH = "splash";
    public static final String REWARD = "reward";
    public static final String NATIVE_BIG = "native_big"; // 3行列表的原生广告
    public static final String NATIVE_SMALL = "native_small"; // 2列列表的原生广告
    public static final String FLOAT_BUTTON = "float_button"; // 悬浮按键的原生广告
    public static final String BANNER = "banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String NATIVE_MIDDLE = "native_middle"; // 带有Video的的原生广告
}
