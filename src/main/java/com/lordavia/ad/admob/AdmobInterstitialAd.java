/*
 * Adapts an AdMob PublisherInterstitialAd to InterstitialAd. onAttach calls ensureAd to create the
 * request and SDK instance once, then starts a load unless one is loaded or loading. doShow shows
 * a loaded ad or else starts a load. notifyLoaded shows the ad as soon as it loads if a show is
 * pending. SDK callbacks set the finished flag, which doShow clears. doShow needs onAttach to have
 * run first, because it uses the instance that ensureAd creates.
 */
package com.lordavia.ad.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.InterstitialAd;

import java.util.Locale;

public class AdmobInterstitialAd extends InterstitialAd {
    /**
     * This ad's SDK interstitial, set up with its unit id on the first ensureAd.
     */
    private PublisherInterstitialAd interstitialInstance;
    private PublisherAdRequest interstitialRequest;

    public AdmobInterstitialAd(Activity activity, String unitId) {
        super(activity, unitId);
        setAdName(AdNames.AD_ADMOB);
    }

    /**
     * This can be called any number of times, since each piece is created only when null.
     */
    private void ensureAd() {
        // reset is not overridden here, so the SDK instance is kept for the next show.
        if (interstitialRequest == null) {
            interstitialRequest = new PublisherAdRequest.Builder().build();
        }
        if (interstitialInstance == null) {
            // The instance is built from the application context, not from the activity.
            interstitialInstance = new PublisherInterstitialAd(getAppContext());
            interstitialInstance.setAdUnitId(this.unitId);
            interstitialInstance.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // finished is set true by every callback except impression. doShow clears it.
                    finished = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finished = true;
                    // After a close with no show pending, this starts loading the next ad ahead of
                    // time. The container argument is not used for that.
                    if (!isShowing()) {
                        onAttach((ViewGroup) null);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    getTracker().trackError("AdmobInterstitial", String.format(Locale.US, "%s code:%d, msg:%s", getAdName(), errorCode, ""));
                    // The error carries only the numeric code, as this SDK callback gives no
                    // message.
                    notifyError("errorCode:" + errorCode);
                    finished = true;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    finished = true;
                    notifyLoaded();
                }

                @Override
                public void onAdImpression() {
                }
            });
        }

    }

    @Override
    protected void notifyLoaded() {
        getTracker().trackEvent("AdmobInterstitial", "onAdCallbackLoaded");
        // isShowing means a show was requested before the load finished, so the ad is shown now.
        // This happens before listeners are told it loaded.
        if (isShowing()) {
            if (interstitialInstance.isLoaded()) {
                interstitialInstance.show();
            }
        }
        super.notifyLoaded();
    }

    /**
     * display the ad if it is loaded, otherwise start loading it
     */
    @Override
    public void doShow() {
        finished = false;
        if (interstitialInstance.isLoaded()) {
            interstitialInstance.show();
        } else if (!interstitialInstance.isLoading()) {
            interstitialInstance.loadAd(interstitialRequest);
        }
    }

    @Override
    public void onAttach(ViewGroup container) {
        ensureAd();
        if (null != interstitialInstance) {
            if (!interstitialInstance.isLoaded() && !interstitialInstance.isLoading()) {
                interstitialInstance.loadAd(interstitialRequest);
            }
        }
    }
}
