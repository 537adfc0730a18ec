/*
 * Gives each list position its own AdMob NativeExpressAdView for list mode. bindView creates the
 * map and reports loaded at once. renderView, for a position with no live view, builds a hidden
 * 360x100 view, starts its load and stores it weakly, then makes it the container's only child.
 * The per-position listener shows the view when it loads and only tracks failures. reset destroys
 * every stored view and empties the map.
 */
package com.lordavia.ad.admob;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.NativeExpressAd;

import java.lang.ref.WeakReference;
import java.util.Locale;

@Deprecated
public class AdmobNativeExpressAd extends NativeExpressAd {

    /**
     * Ad views by list position, held weakly. The map is created by bindView.
     */
    private SparseArray<WeakReference<NativeExpressAdView>> nativeViews;

    public AdmobNativeExpressAd(Context context, String unitId) {
        super(context, unitId);
        setAdName(AdNames.AD_ADMOB);
    }

    @Override
    public void renderView(ViewGroup container, int position) {
        // bindView must run before this, as it creates the map.
        if (nativeViews.get(position) == null || nativeViews.get(position).get() == null) {

            // context and unitId are fields from the base class.
            NativeExpressAdView adView = new NativeExpressAdView(context);
            adView.setAdUnitId(unitId);
            adView.setAdSize(new AdSize(360, 100));

            AdRequest request = new AdRequest.Builder().build();
            adView.setAdListener(new NativeExpressListener(position));
            // GONE keeps an unfilled ad from taking space until onAdLoaded makes it visible.
            adView.setVisibility(View.GONE);
            adView.loadAd(request);
            // Only a weak reference is stored, so the view lives only while something else, such
            // as its container, holds it. The local variable keeps it alive through the check
            // below.
            nativeViews.put(position, new WeakReference<>(adView));
        }
        // A collected view is rebuilt above, like a position never rendered.
        if (nativeViews.get(position).get() != null) {
            NativeExpressAdView nativeAdView = nativeViews.get(position).get();
            // The container holds only this ad view, and any earlier child is removed.
            container.removeAllViews();
            container.addView(nativeAdView);
        }
    }

    /**
     * Reports loaded at once. Real loads happen per position in renderView.
     */
    @Override
    public void bindView(ViewGroup container, int count) {
        if (nativeViews == null) {
            nativeViews = new SparseArray<>();
        }
        // The loaded call comes before any real ad has loaded, so list code can go ahead and
        // render positions.
        notifyLoaded();
    }

    @Override
    public void reset() {
        super.reset();
        if (nativeViews != null) {
            for (int i = 0; i < nativeViews.size(); i++) {
                WeakReference<NativeExpressAdView> wk = nativeViews.valueAt(i);
                if (wk != null) {
                    if (wk.get() != null) {
                        // Views already collected are skipped. Live ones are destroyed and then
                        // lose their listener.
                        wk.get().destroy();
                        wk.get().setAdListener(null);
                    }
                }
            }
            // Destroyed views are dropped, so the next render builds new ones.
            nativeViews.clear();
        }
    }

    private final class NativeExpressListener extends AdListener {
        private boolean impressed = false;
        /**
         * This is the list position this listener belongs to. onAdLoaded uses it to find the view
         * to reveal.
         */
        int position;

        NativeExpressListener(int position) {
            this.position = position;
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Failures are only tracked and never reach notifyError, so a failed row does not
            // trigger AdBanner's retry.
            getTracker().trackError("AdmobNativeAdList", String.format(Locale.US, "%s code:%d, msg:%s", getAdName(), errorCode, ""));
        }

        @Override
        public void onAdImpression() {
            if (!impressed) {
                impressed = true;
            }
        }

        @Override
        public void onAdLoaded() {
            // The view is looked up by position when the load completes. If the map was cleared or
            // the view collected, nothing is shown.
            if (nativeViews != null) {
                WeakReference<NativeExpressAdView> wk = nativeViews.get(position);
                if (wk != null) {
                    if (wk.get() != null) {
                        wk.get().setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
