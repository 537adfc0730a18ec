package com.lordavia.ad.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.NativeVideoAd;

import java.util.Locale;

/**
 * Single native ad rendered into the container passed to show. A new NativeAd is built for each
 * load.
 */
public class FacebookNativeAd extends NativeVideoAd implements NativeAdListener {

    private boolean wasPreviouslyLoaded = false;
    private NativeAd nativeAd;

    public FacebookNativeAd(Context context, String unitId) {
        super(context, unitId);
        setAdName(AdNames.AD_FACEBOOK);
    }

    @Override
    public void reset() {
        super.reset();
        // Destroys the SDK ad before dropping the reference, so the next show starts from nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void show(ViewGroup viewGroup) {
        super.show(viewGroup);
        // Returns while a request is still in flight, so two loads never overlap. When loading is
        // not allowed, the cycle is closed with notifyLoaded.
        if (canReload()) {
            if(isRequesting()) return;
            nativeAd = new NativeAd(viewGroup.getContext(), unitId);
            nativeAd.loadAd(
                    nativeAd.buildLoadAdConfig()
                            .withAdListener(this)
                            .build());
            markRequesting();
        } else {
            notifyLoaded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again on resume only after show has set a container. Exceptions are swallowed
        // so that resume cannot crash the host.
        if (getContainer() != null) {
            getLogger().info("FBNative", " resume request again");
            try {
                show(getContainer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        String message = "facebook native ad loaded:" + ad.getPlacementId();
        getLogger().info("FBNative", message);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        getLogger().info("FBNative", "facebook native ad loaded");
        // Records whether this result answers a pending request, and reads it before markIdle
        // runs. renderAd uses the flag to decide whether a shown view may be replaced.
        wasPreviouslyLoaded = isRequesting();
        if (isRequesting()) {
            markRequestTime();
        }
        markIdle();
        renderAd();
        notifyLoaded();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        markIdle();
        getLogger().error("FBNative", String.format(Locale.US, "%s code:%d, msg:%s",
                getAdName(), adError.getErrorCode(),
                adError.getErrorMessage()));
        notifyError(adError.getErrorMessage());
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
    }

    protected void renderAd() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) return;

        ViewGroup c = getContainer();
        if (c == null) {
            return;
        }

        // If the container is attached and already shows a view, a result nobody requested leaves
        // that view in place.
        if (isAttached() && !wasPreviouslyLoaded && c.getChildCount() > 0) {
            return;
        }


        View ad = buildView();
        c.removeAllViews();
        c.addView(ad);
    }

    private View buildView() {
        // Layout mode 0 uses the SDK template. Other modes inflate getLayoutRes() and connect
        // listener to the media view.
        if (layoutType == 0) {
            return FacebookAdViews.renderNativeAd(context, nativeAd, layoutType, getThemeMode());
        } else {
            return FacebookAdViews.inflateAdLayout(context, nativeAd, getLayoutRes(), getThemeMode(), listener, true, getContainer());
        }
    }
}
