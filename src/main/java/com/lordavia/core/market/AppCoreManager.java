/*
 * Maps a distribution channel string to a numeric store type and a channel name and type. It then
 * uses that store type to open the app's store page, search a publisher's apps, or decide feature
 * flags such as help and ad removal. parseChannel has to run, usually through detectChannel,
 * before the store type means anything; until then storeType stays 1 and the channel object is
 * fresh. The store openers share launchIntent, which can pin a view intent to an installed
 * package, and most fall back to a web page or a generic market link when that fails. It also
 * builds a feedback mail intent that carries app and version details.
 */
package com.lordavia.core.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lordavia.whitenoise.R;
import com.lordavia.core.channel.ChannelInfo;

import java.util.List;

/**
 * <p>
 * Title: AppCoreManager
 * </p>
 * <p>
 * Description: App渠道、打开应用商店评分和搜索应用
 */
public class AppCoreManager {

    /**
     * Shared instance, created lazily by either detectChannel or getInstance.
     */
    private static AppCoreManager instance;
    /**
     * Store code set by parseChannel; it defaults to 1, so an unparsed or empty channel behaves
     * like a store type that isGooglePlay accepts.
     */
    private int storeType = 1;
    private ChannelInfo channel;
    /**
     * True only when the raw channel string ends with "free".
     */
    private boolean freeVersion = false;

    public AppCoreManager() {
        channel = new ChannelInfo();
    }

    /**
     * Creates the shared instance if needed and parses the channel into it; calling it again
     * re-parses and overwrites the store type for non-empty input.
     */
    public static void detectChannel(final String channel) {
        if (instance == null) {
            instance = new AppCoreManager();
        }
        instance.parseChannel(channel);
    }

    public static AppCoreManager getInstance() {
        if (instance == null) {
            instance = new AppCoreManager();
        }
        return instance;
    }

    /**
     * 使用任意可处理的应用打开链接
     */
    private boolean openInBrowser(Context context, String url) {
        // A null package skips the installed-handler check, so any activity that resolves the view
        // intent may open it; the result is false if starting fails.
        return launchIntent(context, url, null);
    }

    public String getChannelName() {
        return channel.getName();
    }

    public String getChannelType() {
        return channel.getType();
    }

    public boolean isGooglePlay() {
        // 1：谷歌市场，8：谷歌国际版
        return storeType == 1
                || storeType == 8;
    }

    /**
     * 判断是否是海外版
     *
     * @return 是否海外版
     */
    public boolean isOverseas() {
        if (channel != null) {
            return "oversea".equals(channel.getType());
        } else {
            return false;
        }
    }

    public boolean isSamsung() {
        return storeType == 9;
    }

    public boolean isVivo() {
        return storeType == 5;
    }

    /**
     * 打开三星应用商店
     *
     * @param context  上下文
     * @param packName 包名
     */
    public void openSamsungApps(Context context, String packName) {
        // Tries the store's own URI scheme first; if that cannot be started, it starts a web page
        // view intent directly rather than through launchIntent.
        boolean res = openInBrowser(context, "samsungapps://ProductDetail/" + packName);
        if (!res) {
            Intent intent = buildViewIntent("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 打开豌豆荚应用商店
     *
     * @param context  上下文
     * @param packName 包名
     */
    public void openWandoujia(Context context, String packName) {
        // Opens the details link only if the named store package resolves it; otherwise it uses
        // the generic market link that any handler may open.
        boolean res = launchIntent(context, "market://details?id=" + packName, "com.wandoujia.phoenix2");
        if (!res) {
            openMarket(context, packName);
        }
    }

    /**
     * 打开小米应用商店
     *
     * @param context  上下文
     * @param packName 包名
     */
    public void openXiaomiMarket(Context context, String packName) {
        boolean res = launchIntent(context, "market://details?id=" + packName, "com.xiaomi.market");
        if (!res) { // We are not in Xiaomi app store, try open it in browsers
            openInBrowser(context, "http://app.mi.com/details?id=" + packName);
        }
    }

    private Intent buildViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * 解析渠道信息
     *
     * @param channel 读取到的渠道id
     */
    public void parseChannel(final String channel) {
        // Empty or null input leaves storeType and the channel fields unchanged, and only
        // freeVersion is recomputed below. Non-empty input starts with type "china", and the first
        // matching substring wins, so the order of checks matters. For example, "google_intl_free"
        // hits the first branch and gets storeType 8, name googleplay, type oversea, and
        // freeVersion true.
        if (!TextUtils.isEmpty(channel)) {
            this.channel.setType("china");
            if (channel.contains("google")) {
                if (channel.contains("intl")) {
                    storeType = 8;
                } else {
                    storeType = 1;
                }
                this.channel.setName("googleplay");
                this.channel.setType("oversea");
            } else if (channel.contains("xiaomi") || channel.contains("xiao_mi")) {
                storeType = 2;
                this.channel.setName("mi");
            } else if (channel.contains("oppo")) {
                storeType = 3;
                if (channel.contains("intl")) {
                    this.channel.setType("oversea");
                }
                this.channel.setName("oppo");
            } else if (channel.contains("qq")) {
                storeType = 4;
                this.channel.setName("tencent");
            } else if (channel.contains("huawei")) {
                storeType = 10;
                if (channel.contains("intl")) {
                    storeType = 7;
                    this.channel.setType("oversea");
                } else if (channel.contains("gtd")) {
                    storeType = 11;
                }
                this.channel.setName("huawei");
            } else if (channel.contains("vivo")) {
                storeType = 5;
                this.channel.setName("vivo");
            } else if (channel.contains("samsung")) {
                storeType = 9;
                this.channel.setName("samsung");
                this.channel.setType("oversea");
            } else if (channel.contains("alia")) {
                storeType = 12;
                this.channel.setName("uc");
            } else if (channel.contains("m360")) {
                storeType = 13;
                this.channel.setName("qihoo360");
            } else if (channel.contains("sogou")) {
                storeType = 14;
                this.channel.setName("sogou");
            } else if (channel.contains("lenovo")) {
                storeType = 99;
                this.channel.setName("lenovo");
            } else if (channel.contains("flyme")) {
                storeType = 15;
                this.channel.setName("flyme");
            } else if (channel.contains("cn")) {// 不明国内渠道使用默认商店
                // Reached only after every named check fails, so for example "abc_cn" gets 99 and
                // name other while keeping type china.
                storeType = 99;
                this.channel.setName("other");
            } else {// 无法识别的渠道使用默认商店
                // Unmatched channels such as "abc" end with storeType 6, which openStore and
                // searchStore send to the generic market link.
                storeType = 6;
                this.channel.setType("other");
                this.channel.setName("other");
            }
        }
        // Computed on every call, including empty input; null gives false.
        freeVersion = channel != null && channel.endsWith("free");
    }

    public void openStore(Context context, String packName) {
        // Store types without a case here (3, 5, 6, 8, 13, 14, 15, 99) use the generic market
        // link. So type 8 from an intl channel does not go through the type 1 opener, even though
        // isGooglePlay accepts it.
        switch (storeType) {
            case 1:// 谷歌市场
                openGooglePlay(context, packName);
                break;
            case 7:
            case 10:
            case 11:// 华为
                openHuaweiStore(context, packName);
                break;
            case 2:// 小米
                openXiaomiMarket(context, packName);
                break;
            case 12:// 阿里
                openWandoujia(context, packName);
                break;
            case 9:// 三星
                openSamsungApps(context, packName);
                break;
            case 4:// 腾讯
                openTencentStore(context, packName);
                break;
            default:
                openMarket(context, packName);
                break;
        }
    }

    /**
     * 打开指定包名的应用
     *
     * @param context   上下文
     * @param queryName 包名
     */
    public void openMarket(Context context, String queryName) {
        openInBrowser(context, "market://details?id=" + queryName);
    }

    /**
     * 搜索指定开发者的应用
     *
     * @param context   上下文
     * @param queryName 开发者名称
     */
    public void searchMarket(Context context, String queryName) {
        openInBrowser(context, "market://search?q=pub:" + queryName);
    }

    /**
     * 使用谷歌市场搜索指定开发者的应用
     *
     * @param context   上下文
     * @param queryName 开发者名称
     */
    public void searchGooglePlay(Context context, String queryName) {
        boolean res = launchIntent(context, "market://search?q=pub:" + queryName,
                "com.android.vending");
        if (!res) { // We are not in Google Play app store, try open it in browsers
            openInBrowser(context, "http://play.google.com/store/search?q=pub:" + queryName);
        }
    }

    /**
     * 搜索指定开发者的应用
     *
     * @param context   上下文
     * @param queryName 开发者名称
     */
    public void searchStore(Context context, String queryName) {
        // Only type 1 runs a publisher search pinned to its store. Types 2 and 4 open a details
        // page with queryName used as the package name, and every other type uses a generic
        // publisher search link.
        switch (storeType) {
            case 1:
                searchGooglePlay(context, queryName);
                break;
            case 2:
                openXiaomiMarket(context, queryName);
                break;
            case 4:
                openTencentStore(context, queryName);
                break;
            default:
                searchMarket(context, queryName);
                break;
        }
    }

    public boolean isFree() {
        return freeVersion;
    }

    /**
     * 是否可以搜索开发者的其他应用（按开发者搜索只有谷歌市场支持）
     */
    public boolean hasMoreApps() {
        // Follows the same rule as isGooglePlay, so it holds for store types 1 and 8.
        return isGooglePlay();
    }

    /**
     * 免费版才有广告可去
     */
    public boolean hasRemoveAd() {
        return isFree();
    }

    /**
     * 帮助视频在 YouTube 上，只对海外版开放
     */
    public boolean isHelpEnabled() {
        // True only when parseChannel set the type to oversea, which happens for the google
        // channels, intl oppo or huawei channels, and samsung channels.
        return isOverseas();
    }

    public void openTencentStore(Context context, String packName) {
        boolean res = launchIntent(context, "market://details?id=" + packName,
                "com.tencent.android.qqdownloader");
        if (!res) { // We are not in Tencent nor Android Assistant app store, try open it in browsers
            openInBrowser(context, "http://sj.qq.com/myapp/detail.htm?apkName=" + packName);
        }
    }

    public void openHuaweiStore(Context context, String packName) {
        boolean res = launchIntent(context, "market://details?id=" + packName, "com.huawei.appmarket");
        if (!res) { // We are not in Huawei app store, try open it in browsers
            openMarket(context, packName);
        }
    }

    /**
     * With a package name, the view intent is first resolved against installed activities and
     * pinned to that package only if one of them belongs to it; with no match it returns false
     * without starting anything. Without a package name, the intent goes out unpinned. Any
     * exception from startActivity, such as no handler being found, is printed and reported as
     * false, which callers use to choose a fallback.
     */
    private boolean launchIntent(Context context, String dataUri, String packageName) {
        Intent intent = buildViewIntent(dataUri);
        boolean launchSuccess = false;
        if (!TextUtils.isEmpty(packageName)) {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : resolveInfos) {
                ActivityInfo activity = info.activityInfo;
                if (activity.packageName.equals(packageName)) {
                    intent.setPackage(packageName);
                    launchSuccess = true;
                    break;
                }
            }
            if (!launchSuccess) return false;
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打开谷歌市场
     *
     * @param context  上下文
     * @param packName 包名
     */
    public void openGooglePlay(Context context, String packName) {
        boolean res = launchIntent(context, "market://details?id=" + packName, "com.android.vending");
        if (!res) {
            // We are not in Google Play app store, try open it in browsers
            openInBrowser(context, "https://play.google.com/store/apps/details?id=" + packName);
        }
    }

    /**
     * 发送邮件反馈
     *
     * @param context      上下文
     * @param feedbackMail 反馈的邮件地址
     * @param title        邮件标题
     * @param appName      应用名称
     * @param versionCode  应用版本code
     * @param versionName  应用版本name
     */
    public void sendFeedback(Context context, String feedbackMail, String title, String appName, String versionCode, String versionName) {
        // A mailto URI with the address as its scheme-specific part means only mail handlers match
        // ACTION_SENDTO.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", feedbackMail, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName);
        String body = context.getString(R.string.feedback_mail_tips);
        String appNameStr = "\nApp Name: " + appName;
        String pkgNameStr = "\nPackage Name: " + context.getPackageName();
        String vCodeStr = "\nVersion Code: " + versionCode;
        String vNameStr = "\nVersion Name: " + versionName;
        // Four leading newlines leave blank space above the tip text, which is followed by app
        // name, package, version code and version name, each on its own line.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + body + appNameStr
                + pkgNameStr + vCodeStr + vNameStr);
        // Shows a chooser with the given title instead of launching a default mail app directly.
        context.startActivity(Intent.createChooser(intent, title));
    }
}
