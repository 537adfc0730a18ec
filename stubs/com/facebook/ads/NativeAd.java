/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. No network is used: a load answers "loaded" on the main thread and an ad shows as a
 * plain box with the word Ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdBodyText() {
        return "Ad";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * Registers nothing, so clicks never reach onAdClicked, unlike the SDK.
     */
    public void registerViewForInteraction(View view, MediaView media, MediaView icon, List<View> clickable) {
    }
}
