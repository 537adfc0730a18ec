/*
 * Bottom-sheet exit dialog that asks the user to rate the app, or, once the app is rated, asks to
 * confirm leaving and shows an exit-menu banner ad. onViewCreated chooses button labels and
 * handlers from RateHelper.isRated, and only the rated branch builds the banner controller. The
 * fragment's pause, resume and destroy callbacks are forwarded to that controller when it exists.
 */
package com.lordavia.core.component.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdBannerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.whitenoise.R;
import com.lordavia.core.rate.RateHelper;

/**
 * 退出应用提示对话框
 */

public class BottomExitDialogFragment extends DialogFragment {

    /**
     * Looked up in onViewCreated; it must be set before loadExitAd runs.
     */
    protected ViewGroup adContainer;
    /**
     * Stays null unless loadExitAd creates it, so the lifecycle forwards below are skipped in the
     * unrated branch.
     */
    private AdBanner adController;

    // 加载退出菜单广告
    private void loadExitAd() {
        final AdStrategy strategy = AdManager.getInstance()
                .getStrategyForPosition("exit_menu");

        // A null strategy, or one whose isShow is false, hides the container.
        if (strategy != null && strategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            adController = AdBannerFactory.create(strategy);
            adController.showInto(adContainer);
            return;
        }
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public int getTheme() {
        // DialogFragment applies this style when it builds the dialog.
        return R.style.ActionSheetDialogStyle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Window features must be requested before content is added, and onCreateDialog runs
            // before the fragment's view is placed in the dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the activity's inflater; attachToRoot is false because the fragment adds
        // the view itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_exit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            // Releases the banner when the fragment is destroyed.
            adController.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog; the window is then pinned to the bottom at full width
        // and content height.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setStyle(STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        Button sureButton = view.findViewById(R.id.btn_sure);
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);
        // Unrated: confirm opens rating and closes the dialog, cancel closes it and finishes the
        // activity.
        if (!RateHelper.isRated(getActivity())) {
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateHelper.rateApp(getActivity());
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // getActivity can be null once the fragment is detached, hence the check.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        } else {
            // Rated: confirm now finishes the activity, and cancel only closes the dialog.
            sureButton.setText(R.string.sure_exit_app);
            cancelButton.setText(android.R.string.cancel);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The rate prompt is hidden and the exit ad is loaded only in this branch.
            View ratePromptLayout = view.findViewById(R.id.rate_prompt_layout);
            ratePromptLayout.setVisibility(View.GONE);
            loadExitAd();
        }
    }


}
