/*
 * Loads an AdMob unified native ad through an AdLoader and shows it in a native template. show
 * passes the container to the base class, builds the loader once with the first container's
 * context, and starts a load with a request it reuses. On success the callback clears the current
 * container, inflates the template layout into it, applies a default style, sets the ad and calls
 * notifyLoaded. On failure it tracks the error and calls notifyError with the code. pause, resume
 * and reset only delegate to the base class.
 */
package com.lordavia.ad.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lordavia.ad.analytics.AdNames;
import com.lordavia.ad.core.NativeVideoAd;
import com.lordavia.whitenoise.R;

import java.util.Locale;

public class AdmobNativeAd extends NativeVideoAd {

    private PublisherAdRequest adRequest;
    private AdLoader nativeLoader;

    public AdmobNativeAd(Context context, String unitId) {
        super(context, unitId);
        setAdName(AdNames.AD_ADMOB);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void show(final ViewGroup container) {
        super.show(container);
        // The loader is built once; each load shows its ad in the container of the latest show.
        if (nativeLoader == null) {
            // The loader keeps the context of the first container it was given, even when later
            // shows use other containers.
            nativeLoader = new AdLoader.Builder(container.getContext(), unitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Display the ad.
                    ViewGroup c = getContainer();
                    // Without a container the loaded ad is dropped, and no loaded notification is
                    // sent.
                    if (c == null) return;
                    c.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(c.getContext());
                    // With a non-null root, inflate attaches the layout to c and returns c. The
                    // template is then looked up inside it.
                    View view = inflater.inflate(R.layout.view_native_ad, c);
                    // A builder given no options yields the template's default styling.
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    TemplateView template = view.findViewById(R.id.my_template);
                    template.setStyles(styles);
                    template.setNativeAd(unifiedNativeAd);
                    notifyLoaded();
                }
            })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            getTracker().trackError("AdmobNativeAd", String.format(Locale.US, "%s code:%d, msg:%s", getAdName(), error.getCode(), error.getMessage()));
                            // Only the numeric code is passed on, unlike the banner, which passes
                            // the SDK's message text.
                            notifyError("errorCode:" + error.getCode());
                        }
                    }).build();
        }

        if (adRequest == null) {
            adRequest = new PublisherAdRequest.Builder().build();
        }
        // Each show starts a new load, whether or not an earlier one has finished.
        nativeLoader.loadAd(adRequest);
    }

    @Override
    public void reset() {
        super.reset();
    }
}
