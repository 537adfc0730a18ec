/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. No network is used: a load answers "loaded" on the main thread and an ad shows as a
 * plain box with the word Ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private boolean loaded;
    private boolean destroyed;

    public enum MediaCacheFlag {ALL}

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /**
     * Always succeeds a main-loop turn later; onError never fires. destroy() before then drops the
     * callback.
     */
    public void loadAd(final LoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            loaded = true;
            if (config.listener != null) config.listener.onAdLoaded(this);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static class LoadConfigBuilder {
        private NativeAdListener listener;

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }

    public static class LoadAdConfig {
        private final NativeAdListener listener;

        LoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
