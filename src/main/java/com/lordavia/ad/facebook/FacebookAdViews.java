/*
 * Builds Android views for Facebook native ads in two ways. renderNativeAd asks the SDK to draw
 * its fixed template, coloured from the app's theme resources. inflateAdLayout inflates an app
 * layout and fills its text and media views from the ad. It then adds the ad-options view, applies
 * theme colours and registers the view with the ad so the SDK can handle clicks and impressions.
 * Both are package-private static helpers with no state. getThemeColor resolves each colour
 * against the context's current theme.
 */
package com.lordavia.ad.facebook;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.lordavia.ad.core.NativeVideoAd;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdViews {

    /**
     * layoutRes is not read here, and every ad uses the SDK's 300-high template. A themeMode of 1
     * picks white text, and any other value picks dark text.
     */
    static View renderNativeAd(Context context, NativeAd nativeAd, int layoutRes, int themeMode) {
        int textPrimaryColor ;
        int textSecondaryColor ;
        // theme mode 1 is the white text theme
        if(themeMode == 1){
            textPrimaryColor = getThemeColor(context, R.color.text_primary_white);
            textSecondaryColor = getThemeColor(context, R.color.text_secondary_white);
        }else{
            textPrimaryColor = getThemeColor(context, R.color.text_primary_dark);
            textSecondaryColor = getThemeColor(context, R.color.text_secondary_dark);
        }

        // The button background and button text colours are the same in both themes; only the
        // title and description colours depend on themeMode.
        int downloadButtonBackgroundColor = getThemeColor(context, R.color.download_button_background);

        NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes();
        // A transparent background and button border let the container's own background show
        // through the SDK template.
        viewAttributes.setBackgroundColor(Color.TRANSPARENT);
        viewAttributes.setTitleTextColor(textPrimaryColor);
        viewAttributes.setDescriptionTextColor(textSecondaryColor);
        viewAttributes.setButtonBorderColor(Color.TRANSPARENT);
        viewAttributes.setButtonTextColor(getThemeColor(context, R.color.download_button_color));
        viewAttributes.setButtonColor(downloadButtonBackgroundColor);
        return NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300, viewAttributes);
    }

    private static int getThemeColor(Context context, @ColorRes int idRes){
        // Resolving against context.getTheme() lets theme-dependent colour resources pick the
        // variant for the current theme. ResourcesCompat also makes this work on API levels before
        // 23.
        return ResourcesCompat.getColor(context.getResources(), idRes, context.getTheme());
    }

    /**
     * Returns a freshly inflated view that is not attached. parent only supplies layout params,
     * because inflate is called with attachToRoot false. A null ad yields the unfilled layout.
     */
    static View inflateAdLayout(Context context,
                                         NativeAd ad,
                                         int adLayoutRes,
                                         int themeMode,
                                         final NativeVideoAd.VideoListener listener,
                                         boolean attach,
                                         ViewGroup parent) {
        // Unregistering first clears any earlier view binding of this ad, since the same NativeAd
        // is registered to the new view at the end.
        if(ad != null) ad.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(context);
        // An adLayoutRes of 0 selects the default layout. For example, inflateAdLayout(ctx, ad, 0,
        // ...) inflates R.layout.layout_facebook_native_ad.
        int layoutId = adLayoutRes == 0 ? R.layout.layout_facebook_native_ad : adLayoutRes;
        View adView = inflater.inflate(layoutId, parent, false);

        // With no ad, the layout is returned before any filling, colouring or registration.
        if (ad == null) {
            return adView;
        }

        // Create native UI using the ad metadata.
        // 图标
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        // 标题
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        // 赞助
        TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);
        // 视频
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        // 社交信息(数多少个赞)
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        // 正文
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        // 推荐按钮
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdTitle.setText(ad.getAdvertiserName());
        sponsoredLabel.setText(ad.getSponsoredTranslation());
        // Social context and body views are optional in a layout, so they are null-checked. The
        // layout must contain the title, sponsored label, call-to-action and ad-choices container,
        // or a NullPointerException follows.
        if (nativeAdSocialContext != null) {
            nativeAdSocialContext.setText(ad.getAdSocialContext());
        }
        if (nativeAdBody != null) {
            nativeAdBody.setText(ad.getAdBodyText());
        }
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        // Setting up video ads
        if(nativeAdMedia != null && listener != null){
            // The listener is attached only when both a media view and a VideoListener exist. Of
            // the media events, only completion is forwarded; the others are ignored.
            nativeAdMedia.setListener(new MediaViewListener() {
                @Override
                public void onVolumeChange(MediaView mediaView, float v) {

                }

                @Override
                public void onPause(MediaView mediaView) {

                }

                @Override
                public void onPlay(MediaView mediaView) {

                }

                @Override
                public void onComplete(MediaView mediaView) {
                    if(listener != null){
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onEnterFullscreen(MediaView mediaView) {

                }

                @Override
                public void onExitFullscreen(MediaView mediaView) {

                }

                @Override
                public void onFullscreenBackground(MediaView mediaView) {

                }

                @Override
                public void onFullscreenForeground(MediaView mediaView) {

                }
            });
        }

        // Adding the AdOptionsView
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        NativeAdLayout nativeAdLayout = adView.findViewById(R.id.native_ad_layout);

        // The ad-choices view is built for this ad and the layout's NativeAdLayout, then placed
        // inside the dedicated container.
        AdOptionsView adChoicesView = new AdOptionsView(context, ad, nativeAdLayout);
        adChoicesContainer.addView(adChoicesView);

        // 设置颜色
        if(themeMode == 1){
            // Mode 1 sets white text and mode 2 below sets dark text. Any other mode, such as 0,
            // keeps the colours from the layout XML, unlike renderNativeAd, which treats every
            // mode but 1 as dark.
            nativeAdTitle.setTextColor(getThemeColor(context, R.color.text_primary_white));
            sponsoredLabel.setTextColor(getThemeColor(context, R.color.text_secondary_white));
            if(nativeAdSocialContext != null){
                nativeAdSocialContext.setTextColor(getThemeColor(context, R.color.text_secondary_white));
            }
            if(nativeAdBody != null){
                nativeAdBody.setTextColor(getThemeColor(context, R.color.text_secondary_white));
            }
        }else if(themeMode == 2){
            nativeAdTitle.setTextColor(getThemeColor(context, R.color.text_primary_dark));
            sponsoredLabel.setTextColor(getThemeColor(context, R.color.text_secondary_dark));
            if(nativeAdSocialContext != null){
                nativeAdSocialContext.setTextColor(getThemeColor(context, R.color.text_secondary_dark));
            }
            if(nativeAdBody != null){
                nativeAdBody.setTextColor(getThemeColor(context, R.color.text_secondary_dark));
            }
        }

        // Only the call-to-action button is passed as a clickable view, so it is the one view this
        // registration makes respond to taps as an ad click.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Registration binds the ad to adView together with its media and icon views, which the
        // SDK then fills and uses for impression and click reporting.
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon,clickableViews);

        return adView;
    }
}
