/*
 * Keys for where an ad sits in the app, one static final string each. SPLASH, REWARD, FLOAT_BUTTON
 * and INTERSTITIAL have the same text as the same-named AdTypes keys, so a position and a type can
 * hold equal strings.
 */
package com.lordavia.ad.analytics;

public class AdPositions {
    public static final String SPLASH = "splash";
    public static final String REWARD = "reward";
    public static final String ITEM_LIST = "item_list"; // 列表的原生广告
    public static final String PREVIEW_BANNER = "preview_banner";
    public static final String FLOAT_BUTTON = "float_button"; // 悬浮按键的原生广告
    public static final String SETTING_PAGE = "setting_page";
    public static final String MAIN_BANNER = "main_banner";
    public static final String EXIT_MENU = "exit_menu"; // 退出菜单的原生广告
    public static final String INTERSTITIAL = "interstitial";
    public static final String EDITOR_BANNER = "editor_banner";
}
