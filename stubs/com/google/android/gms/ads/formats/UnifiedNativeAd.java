/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here: only the members the
 * app calls. No network is used: a load answers "loaded" on the main thread.
 */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
