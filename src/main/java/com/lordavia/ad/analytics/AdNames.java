/*
 * Fixed set of distinct lowercase platform keys held as static final strings, with no instances or
 * methods. They are compile-time constants, so Java copies their values into the classes that read
 * them. Editing a value therefore means rebuilding those classes too, and any key already stored
 * or logged with the old text would no longer match.
 */
package com.lordavia.ad.analytics;

/**
 * Platform keys. FacebookAdProvider uses AD_FACEBOOK as its name, and each Facebook ad also uses
 * it as its platform.
 */
public class AdNames {
    /**
     * 表示所有平台
     */
    public static final String AD_ALL = "*";
    public static final String AD_FACEBOOK = "facebook";
    public static final String AD_ADMOB = "admob";

    public static final String AD_BAIDU = "baidu";
    public static final String AD_VLION = "vlion";
    public static final String AD_HUAWEI = "huawei";
    public static final String AD_GDT = "gdt";
    public static final String AD_TUIA = "tuia";
    public static final String AD_INMOBI = "inmobi";
    public static final String AD_OPPO = "oppo";
    public static final String AD_VIVO = "vivo";
    public static final String AD_MINTEGRAL = "mintegral";
    public static final String AD_TT = "tt";
    public static final String AD_XIAOMI = "xiaomi";
    public static final String AD_ADHUB = "adhub";
    public static final String AD_JD = "jd";

    public static final String AD_MOPUB = "mopub";
}
