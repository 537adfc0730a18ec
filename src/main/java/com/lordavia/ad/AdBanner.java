package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lordavia.ad.config.UnitConfig;
import com.lordavia.ad.core.AdListener;
import com.lordavia.ad.core.AdProvider;
import com.lordavia.ad.core.BaseAd;
import com.lordavia.ad.core.NativeAdBase;
import com.lordavia.ad.core.NativeExpressAd;
import com.lordavia.ad.core.NativeFeedAd;
import com.lordavia.ad.core.RetryableAd;
import com.lordavia.ad.core.SplashAd;
import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdUnit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * the banner displayer created by AD STRATEGY information
 * can be AD loading displayer
 */
public abstract class AdBanner implements RetryableAd, AdListener {

    protected AdStrategy strategy;
    private boolean wrapHeight;
    private Class adClass;

    public interface AdSpaceListener {
        /**
         * called when an ad was found for the display
         */
        void onAdReady(BaseAd ad);

        /**
         * not any more ad fit display requirement
         */
        void onNoAd();
    }

    /**
     * listener of a full screen ad, told when it closes
     */
    public interface Listener extends AdSpaceListener {
        void onClose();
    }

    /**
     * Ads created by this banner, kept for reuse: a display whose ad name and type match an entry
     * here gets that same object back. release() resets and empties it.
     */
    protected List<BaseAd> ads;
    /**
     * Set once at construction from the display list size, and 0 when the strategy has no display
     * list. onError uses it as a retry bound, and a sequential banner loops its index by it.
     */
    protected int displayCount = 0;
    private boolean listMode = false;
    private int currentIndex = -1;
    private BaseAd currentAd;

    public AdBanner(AdStrategy strategy) {
        this.strategy = strategy;
        // Any ad position containing "list" puts the banner in list mode, which changes which
        // native ad class is created below.
        listMode = strategy.getAdPosition().contains("list");
        if (strategy.getDisplay() != null) {
            displayCount = strategy.getDisplay().size();
        }
        ads = new ArrayList<>();
    }

    /**
     * load the ad with given name to retain a connection to the ad
     */
    private void loadAdForDisplay(Context context, AdDisplay display) {

        BaseAd ad = null;
        // check in loaded
        for (BaseAd existing : ads) {
            // Matching needs both name and type, so two displays with one name but different types
            // get separate ads.
            if (existing.getAdName().equals(display.getAdName()) && existing.getAdType().equals(display.getAdType())) {
                this.currentAd = existing;
                return;
            }
        }

        // not found, load it
        String displayName = display.getAdName();
        String displayType = display.getAdType();
        String adVersion = display.getVersion();
        AdProvider provider = AdManager.getInstance().findProvider(displayName, display.getUnitName(), displayType);
        if (provider != null) {
            // The provider's name replaces the display's ad name on the display object. This
            // lets later lookups at the top of this method match ads created by this provider.
            if (!displayName.equals(provider.getName())) {
                // change displayName forcely
                display.setAdName(provider.getName());
            }

            UnitConfig config = provider.getConfig();
            String unitId = display.getUnitId();
            boolean isListNative = false;

            // A unit id on the display wins. Only when it is empty is the provider config searched
            // by unit name and type, which also supplies the version and the list-native flag.
            // With a unit id on the display, isListNative stays false.
            if (TextUtils.isEmpty(unitId)) {
                AdUnit unit = config.findUnit(display.getUnitName(), display.getAdType());
                if (unit != null) {
                    unitId = unit.getUnitId();
                    adVersion = unit.getVersion();
                    isListNative = unit.isListNative();
                }
            }

            // With no unit id no ad is created. currentAd then ends up null, and selectDisplay
            // takes that as "try the next display".
            if (TextUtils.isEmpty(unitId)) {
                // not found, can't load, try another provider
                return;
            }

            // These types must match exactly. Any type containing "native" falls to the last
            // branch, and any other type creates no ad.
            if ("banner".equals(displayType)) {
                ad = AdManager.getInstance().createBannerAd(context, unitId, displayName, adVersion);

            } else if ("float_button".equals(displayType)) {
                ad = AdManager.getInstance().createCustomAd(unitId, displayName, adVersion);

            } else if ("splash".equals(displayType)) {
                // splash need to present full activity
                Activity activity = BaseAd.findActivity(context);
                ad = AdManager.getInstance().createSplashAd(activity, unitId, displayName, adVersion);

            } else if ("interstitial".equals(displayType)) {
                // fullScreen need to present full activity
                Activity activity = BaseAd.findActivity(context);
                ad = AdManager.getInstance().createInterstitialAd(activity, unitId, displayName, adVersion);

            } else if ("reward".equals(displayType)) {
                ad = AdManager.getInstance().createRewardAd(context, unitId, displayName, adVersion);

            } else if (displayType.contains("native")) {
                NativeAdBase nb;
                if (listMode) {
                    // for list content
                    if (isListNative) {
                        nb = AdManager.getInstance().createNativeFeedAd(context, unitId, displayName, displayType);
                        ad = nb;
                    } else {
                        NativeExpressAd ne = AdManager.getInstance().createNativeExpressAd(context, unitId, displayName);
                        nb = ne;
                        ad = nb;
                        // A retry interval of 0 leaves the ad's own refresh interval unchanged.
                        int refreshInterval = AdManager.getInstance().getRetryInterval();
                        if (refreshInterval != 0) ne.setRefreshInterval(refreshInterval);
                        ne.setAutoRefresh(display.isUseTopMost());
                    }
                } else {
                    // for page content
                    nb = AdManager.getInstance().createNativeVideoAd(context, unitId, displayName, adVersion);
                    ad = nb;
                }
                // The layout is picked from the full display type string.
                nb.setLayoutFromName(displayType);
            }
            if (ad != null) {
                ad.setAdType(displayType);
            }
        }

        // An ad of null (no provider, no unit id or unknown type) is not stored, and currentAd
        // becomes null.
        if (ad != null) {
            ad.setAdPosition(this.strategy.getAdPosition());
            ads.add(ad);
        }
        this.currentAd = ad;
    }

    /**
     * record the container and select the next ad for it,
     * releasing the previous ad
     */
    private void bindContainer(ViewGroup container) {
        if (container == null) {
            return;
        }
        // The container is held weakly so the banner does not keep the view alive. onError
        // re-shows into it only while it still exists.
        this.containerRef = new WeakReference<>(container);
        // release the previous ad
        if (getCurrentAd() != null) {
            getCurrentAd().clearListeners();
            getCurrentAd().onPause();
            getCurrentAd().reset();
            // remove from ads
            if (ads != null) {
                ads.remove(getCurrentAd());
            }
        }
        // The start index comes from the subclass: the display after the last used one for
        // sequential, a weighted random pick for percentage.
        int index = nextIndex();
        selectDisplay(container.getContext(), index);

        // listen for the ad's load results
        if (getCurrentAd() != null) {
            // Registered after selection so that this ad's failures reach onError and trigger a
            // retry.
            getCurrentAd().addListener(this);
        }
    }

    /**
     * call this function will release ad proper
     * DO NOT call this if ad is used by up-layer
     */
    public void release() {
        // Every ad is reset, not only the current one. A later showInto or renderInto selects and
        // creates ads again.
        if (ads != null) {
            for (BaseAd ad : ads) {
                if (ad != null) {
                    ad.reset();
                    ad.clearListeners();
                }
            }
            ads.clear();
            currentAd = null;
        }
    }

    /**
     * @return get previous inited ad
     */
    public BaseAd getCurrentAd() {
        return currentAd;
    }

    /**
     * @return get strategy of this ad banner
     */
    public AdStrategy getStrategy() {
        return this.strategy;
    }

    /**
     * pause the ad
     */
    public void pause() {
        if (getCurrentAd() != null) {
            getCurrentAd().onPause();
        }
    }

    /**
     * resume the ad
     */
    public void resume() {
        if (getCurrentAd() != null) {
            getCurrentAd().onResume();
        }
    }

    /**
     * use banner style to show ad
     *
     * @see BaseAd#show(ViewGroup)
     */
    public void showInto(ViewGroup container) {
        bindContainer(container);
        if (getCurrentAd() != null) {
            // Native ads force the container height to WRAP_CONTENT. This needs the container to
            // already have layout params.
            if (getCurrentAd().getAdType().contains("native")) {
                ViewGroup.LayoutParams ps = container.getLayoutParams();
                ps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                container.setLayoutParams(ps);
            }
            getCurrentAd().setWrapHeight(this.wrapHeight);
            // Splash ads get the activity class given through setAdClass.
            if (getCurrentAd() instanceof SplashAd) {
                ((SplashAd) getCurrentAd()).setActivityClass(this.adClass);
            }
            getCurrentAd().show(container);
        }
    }

    /**
     * show a full screen ad over the container
     */
    public void showFullScreen(ViewGroup container) {
        bindContainer(container);
        if (getCurrentAd() != null) {
            getCurrentAd().onAttach(container);
            getCurrentAd().show(container);
        }
    }

    /**
     * use list native mode to show ad
     *
     * @see BaseAd#onAttach(ViewGroup)
     */
    public void renderInto(ViewGroup container) {
        bindContainer(container);
        if (getCurrentAd() != null) {
            getCurrentAd().onAttach(container);
        }
    }

    protected abstract int nextIndex();

    protected int getCurrentIndex() {
        return this.currentIndex;
    }

    private boolean matchesRule(String rule, String currentString) {
        if (TextUtils.isEmpty(rule)) return true;
        if (rule.equals("*")) return true;
        // With no channel or country, no "@" list holds it and every "!" list leaves it out.
        if (currentString == null) return rule.startsWith("!");
        if (rule.startsWith("@") && rule.contains(currentString)) {
            return true;
        }
        if (rule.startsWith("!") && !rule.contains(currentString)) {
            return true;
        }
        return false;
    }

    /**
     * find display that can be displayed (channel + country)
     */
    protected void selectDisplay(Context context, int startIndex) {
        String currentChannel = AdManager.getInstance().getChannel();
        if (currentChannel != null) {
            currentChannel = currentChannel.toLowerCase();
        }

        String currentCountry = Locale.getDefault().getCountry();
        if (currentCountry != null) {
            currentCountry = currentCountry.toLowerCase();
        }
        // Circular scan from startIndex with at most size tries. For example, size 3 and start 2
        // tries 2, 0, 1. A startIndex at or past the list size skips the scan.
        int startTry = startIndex;
        List<AdDisplay> ds = getStrategy().getDisplay();
        int tryCount = 0;
        while (ds != null && startTry < ds.size()) {
            tryCount++;
            if (tryCount > ds.size()) break; // try all items

            AdDisplay display = ds.get(startTry);
            boolean canDisplay = display != null;
            if (canDisplay) {
                // check display channel
                String c = display.getChannel();
                if (c != null) {
                    canDisplay = matchesRule(c, currentChannel);
                }
            }

            if (canDisplay) {
                // check display country
                String cc = display.getCountry();
                if (cc != null) {
                    canDisplay = matchesRule(cc, currentCountry);
                }
            }

            if (canDisplay) {
                loadAdForDisplay(context, display);
                // check if we found a available ad
                if (getCurrentAd() != null) {
                    // The chosen position is remembered. Sequential banners move on from it next
                    // time, or on onError.
                    this.currentIndex = startTry;
                    if (listener != null) {
                        listener.onAdReady(getCurrentAd());
                    }
                    break;
                }
            }
            // increase to next ad
            startTry++;
            startTry = startTry % ds.size();
        }
        // onNoAd fires only when the scan left no current ad.
        if (getCurrentAd() == null) {
            if (listener != null) {
                listener.onNoAd();
            }
        }
    }

    private AdSpaceListener listener;

    public void setListener(AdSpaceListener listener) {
        this.listener = listener;
    }

    private WeakReference<ViewGroup> containerRef;
    protected int retryCount = 0;

    /**
     * && binds tighter than ||. Retries stop once retryCount exceeds getRetryTimes(), or, with 0
     * retry times, once it exceeds displayCount. Retry times 2 gives three re-shows (counts 0, 1,
     * 2) before stopping.
     */
    @Override
    public void onError(String message) {
        if (getStrategy().getRetryTimes() == 0 && retryCount > this.displayCount
                || retryCount > getStrategy().getRetryTimes()) {
            return;
        }
        if (getStrategy().canRetry()) {
            // try refresh ad, on error
            if (containerRef != null) {
                if (containerRef.get() != null) {
                    retryCount++;
                    // Re-shows; a sequential banner's nextIndex moves on past the failed display.
                    showInto(containerRef.get());
                }
            }
        }
    }

    public void setWrapHeight(boolean wrapHeight) {
        this.wrapHeight = wrapHeight;
    }

    /**
     * retryCount is never reset here, so the retry budget covers the banner's whole life.
     */
    @Override
    public void onLoaded() {
        // nothing to do
    }

    public void setAdClass(Class adClass) {
        this.adClass = adClass;
    }

    /**
     * bind the container and return the current ad if it is a native feed ad
     */
    public NativeFeedAd showFloatingAd(ViewGroup container) {
        bindContainer(container);
        if (getCurrentAd() != null) {
            if (getCurrentAd() instanceof NativeFeedAd) {
                return (NativeFeedAd) getCurrentAd();
            }
        }
        // Null when there is no ad or it is not a NativeFeedAd. The ad is not shown here; the
        // caller renders it.
        return null;
    }
}
