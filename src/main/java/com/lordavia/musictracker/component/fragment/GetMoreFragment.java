/*
 * The "more" screen. It sets the title, shows a float ad and an exit-menu ad when the ad strategy
 * allows, and shows or hides the store buttons by what AppCoreManager reports. It routes every
 * button click through one onClick by view id and sets up a consent link. Consent info arrives
 * asynchronously and is stored; the consent dialog can open only after it arrives. Both ad banners
 * are released in onDestroy.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdBannerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.market.AppCoreManager;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.musictracker.manager.AppActions;
import com.lordavia.userdatacollection.core.ConsentManager;
import com.lordavia.userdatacollection.core.consent.ConsentCallback;
import com.lordavia.userdatacollection.core.consent.ConsentInfo;
import com.lordavia.whitenoise.R;

public class GetMoreFragment extends BaseFragment implements View.OnClickListener {
    private AdBanner adBanner;
    private AdBanner floatBanner;
    private TextView consentView;
    /**
     * Stays null until requestConsent's callback delivers info, so early taps on the consent link
     * do nothing.
     */
    private ConsentInfo consentInfo;

    private void setupConsent() {
        consentView = findView(R.id.tv_consent);
        consentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=consentInfo) {
                    // The callback passed here overrides no methods, so dialog results are not
                    // handled by this fragment.
                    ConsentManager.getInstance().showConsentDialog(getActivity(), consentInfo, new ConsentCallback() {
                    });
                }
            }
        });
        requestConsent();
    }

    public static final Fragment newInstance() {
        return new GetMoreFragment();
    }

    private void requestConsent() {
        ConsentManager.getInstance().requestConsentInfo(getActivity(), new ConsentCallback() {
            @Override
            public void onConsentInfoUpdated(ConsentInfo info) {
                consentInfo = info;
            }
        });
    }

    private void showExitAd() {
        ViewGroup viewGroup = findView(R.id.ad_container);
        // The container is shown only when a strategy exists for this position and allows showing;
        // otherwise it is collapsed.
        AdStrategy adStrategy = AdManager.getInstance().getStrategyForPosition("exit_menu");
        if (null != adStrategy && adStrategy.isShow()) {
            viewGroup.setVisibility(View.VISIBLE);

            AdBanner banner = AdBannerFactory.create(adStrategy);
            banner.showInto(viewGroup);
            // Kept for release on destroy, like the float banner.
            adBanner = banner;

        } else {
            viewGroup.setVisibility(View.GONE);
        }
    }

    private void showFloatAd() {
        // Unlike showExitAd, this leaves the container as laid out when there is no strategy or it
        // must not show.
        ViewGroup viewGroup = findView(R.id.ad_float);
        AdStrategy adStrategy = AdManager.getInstance().getStrategyForPosition("float_button");
        if (null != adStrategy && adStrategy.isShow()) {
            viewGroup.setVisibility(View.VISIBLE);
            floatBanner = AdBannerFactory.create(adStrategy);
            floatBanner.showInto(viewGroup);
        }
    }

    @Override
    public void onClick(View v) {
        // A single dispatcher for every button, chosen by view id; ids not listed below do
        // nothing.
        if (v.getId() == R.id.btn_download_directly) {
            AppCoreManager.getInstance().openMarket(getContext(),"com.lordavia.whitenoise.pro");
        } else if (v.getId() == R.id.btn_get_more_app) {
            AppCoreManager.getInstance().searchStore(getContext(),"Example Studio");
        } else if (v.getId() == R.id.btn_rate) {
            RateHelper.rateApp(getContext());
        } else if (v.getId() == R.id.btn_share) {
            AppActions.getInstance().showShareDialog(getActivity());
        } else if(v.getId() == R.id.btn_remove_ad) {
            AppActions.getInstance().removeAd(getActivity());//去广告
        } else if (v.getId() == R.id.btn_feedback) {
            // Passes the mail subject and app name from string resources, plus a build number and
            // version string.
            AppCoreManager.getInstance().sendFeedback(getActivity(), "support@app.example", getString(R.string.send_mail),
                    getString(R.string.app_name)
                    , "" + 39, "2.16.1");
        } else if (v.getId() == R.id.btn_user_agreement) {
            // The user agreement and privacy policy open in whatever app handles a VIEW intent for
            // the web page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.app.example/useragreement/"));
            startActivity(intent);
        } else if (v.getId() == R.id.btn_privacy_policy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.app.example/privacypolicy/"));
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Banners are released before super.onDestroy; each is null if its ad was never shown.
        if (adBanner != null) {
            adBanner.release();
        }
        if (floatBanner != null) {
            floatBanner.release();
        }
        super.onDestroy();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.more));

        showFloatAd();

        View downloadDirectly = findView(R.id.btn_download_directly);
        View moreApp = findView(R.id.btn_get_more_app);
        View removeAd = findView(R.id.btn_remove_ad);

        boolean haveMoreApp = AppCoreManager.getInstance().hasMoreApps();
        boolean haveRemoveAd = AppCoreManager.getInstance().hasRemoveAd();

        // In all three branches removeAd ends up GONE, and moreApp is visible only when
        // hasMoreApps is true.
        if (haveMoreApp && haveRemoveAd) {
            moreApp.setVisibility(View.VISIBLE);
            removeAd.setVisibility(View.GONE);
        } else if (haveMoreApp) {
            moreApp.setVisibility(View.VISIBLE);
            removeAd.setVisibility(View.GONE);
        } else {
            moreApp.setVisibility(View.GONE);
            removeAd.setVisibility(View.GONE);
        }

        // Listeners are set even on hidden buttons, which cannot receive clicks while GONE.
        downloadDirectly.setOnClickListener(this);
        moreApp.setOnClickListener(this);
        removeAd.setOnClickListener(this);
        findView(R.id.btn_rate).setOnClickListener(this);
        findView(R.id.btn_share).setOnClickListener(this);
        findView(R.id.btn_feedback).setOnClickListener(this);
        findView(R.id.btn_user_agreement).setOnClickListener(this);
        findView(R.id.btn_privacy_policy).setOnClickListener(this);

        showExitAd();
        // Runs last, so the consent request starts only after the rest of the screen is set up.
        setupConsent();
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.colorPrimaryDark;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_get_more;
    }
}
