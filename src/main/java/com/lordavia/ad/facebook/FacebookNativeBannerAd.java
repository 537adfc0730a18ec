/*
 * Native video ad slot that loads a Facebook native banner and draws it with the SDK's 120-high
 * template inside the container passed to show. show starts one request at a time and replaces any
 * earlier banner object. The SDK callbacks mark the request idle: onAdLoaded renders and notifies
 * listeners, while onError passes on a prefixed message. onResume repeats show on the stored
 * container, and reset destroys the banner.
 */
package com.lordavia.ad.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.NativeVideoAd;
import com.lordavia.ad.network.DisplayUtils;

public class FacebookNativeBannerAd extends NativeVideoAd implements NativeAdListener {

    private NativeBannerAd nativeBannerAd;

    public FacebookNativeBannerAd(Context context, String unitId) {
        super(context, unitId);
        setAdName(AdNames.AD_FACEBOOK);
    }

    @Override
    public void reset() {
        super.reset();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }

    @Override
    public void show(ViewGroup container) {
        super.show(container);
        // Returns while a request is in flight. When loading is not allowed, the cycle is closed
        // with notifyLoaded.
        if (canReload()) {
            if(isRequesting()) return;
            // The previous banner is destroyed before a new one is created, so the replaced SDK
            // object does not stay loaded alongside the new one.
            if (nativeBannerAd != null) {
                nativeBannerAd.destroy();
            }
            nativeBannerAd = new NativeBannerAd(container.getContext(), unitId);
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig()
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
        ViewGroup c = getContainer();
        if (c != null) {
            try {
                // Exceptions thrown by the reload on resume are printed and swallowed, so they do
                // not propagate out of onResume.
                show(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }
    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // markRequestTime runs only for a pending request. Rendering and notifyLoaded run for every
        // loaded result.
        if (isRequesting()) {
            markRequestTime();
        }
        markIdle();
        renderBanner();
        notifyLoaded();
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
    }


    @Override
    public void onError(Ad ad, AdError adError) {
        // The SDK message is prefixed: a message "No fill" becomes "facebook native ad : No fill".
        String message = "facebook native ad : " + adError.getErrorMessage();
        markIdle();
        notifyError(message);
    }

    protected void renderBanner() {
        // Returns quietly when there is no banner or no stored container. The container is cleared
        // before the new view is added, so repeated loads replace the view rather than stack
        // views.
        if (nativeBannerAd == null) return;
        ViewGroup c = getContainer();
        if (c != null) {
            c.removeAllViews();
            // Render the Native Banner Ad View
            View adView = NativeBannerAdView.render(c.getContext(), nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);

            // Add the Ad view into the ad container
            if (c instanceof RelativeLayout) {
                // Only RelativeLayout containers get 5dp padding on every side, converted to
                // pixels for the screen density; other containers keep their own padding.
                int padding = DisplayUtils.dpToPx(c.getContext(), 5.0F);
                c.setPadding(padding, padding, padding, padding);
            }
            c.addView(adView);
        }
    }
}
