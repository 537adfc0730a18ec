/*
 * Exit sheet anchored to the bottom of the screen, offering to rate the app, keep playing in the
 * background or exit. Each button first asks the host activity, if it implements ExitHandler,
 * whether it handles the action itself. The dialog carries out its own default only when the host
 * does not. Users who have already rated see no rating prompt and get an exit ad instead; its
 * banner is kept so onDestroy can release it.
 */
package com.lordavia.musictracker.component.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdBannerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.whitenoise.R;

public class WNBottomExitFragment extends DialogFragment {
    protected ViewGroup adContainer;
    /**
     * Set only when the exit ad is shown; released in onDestroy.
     */
    private AdBanner adHolder;

    public static DialogFragment newInstance(String adUnitId) {
        return newInstance(adUnitId,null);
    }

    /**
     * The ad name is stored only when non-empty, so a null or empty name leaves the key out.
     */
    public static DialogFragment newInstance(String adUnitId, String adName){
        WNBottomExitFragment fragment = new WNBottomExitFragment();
        Bundle bundle = new Bundle();
        bundle.putString("adUnitId", adUnitId);
        if (!TextUtils.isEmpty(adName))
            bundle.putString("adName", adName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, which is why the title is
        // removed here and not in onViewCreated.
        if (dialog.getWindow() != null){
            // 去掉默认的 title
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wn_bottom_exit, container, false);
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @Override
    public void onDestroy() {
        if (adHolder != null) {
            adHolder.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Gravity and size are set after super.onStart has shown the dialog and its window exists.
        // The sheet spans the full width at the bottom and takes its content's height.
        super.onStart();
        // 设置 LayoutParams 靠底部居中显示
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title was already dropped in onCreateDialog; the content is set by now.
        setStyle(STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);

        Button btnSure = view.findViewById(R.id.btn_sure);
        Button btnPlayBackground = view.findViewById(R.id.btn_play_background);
        Button btnExit = view.findViewById(R.id.btn_exit);
        adContainer = view.findViewById(R.id.ad_container);


        // Only users who have not rated get a working rate button. The rated branch hides the
        // rating UI and loads the exit ad instead, so the ad never appears next to the prompt.
        if (!RateHelper.isRated(getActivity())){
            btnSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 拦截
                    FragmentActivity fa = getActivity();
                    // Rating and dismissing happen unless a host ExitHandler returns true from
                    // interceptRate; a missing activity, or one without the interface, falls
                    // through to the default.
                    if (fa == null || !(fa instanceof ExitHandler) || !((ExitHandler) fa).interceptRate()) {
                        RateHelper.rateApp(getActivity());
                        dismiss();
                    }
                }
            });
        } else {
            // 已经评价过了, 隐藏好评相关
            btnSure.setVisibility(View.GONE);
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
            // 加载退出广告
            loadExitAd(adContainer);
        }
        btnPlayBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity fa = getActivity();
                // Play-in-background and exit both default to dismissing and finishing the
                // activity. Which intercept method is called is what tells the host which button
                // was pressed.
                if (fa == null || !(fa instanceof ExitHandler) || !((ExitHandler)fa).interceptPlayBackground()) {
                    dismiss();
                    if (fa != null) fa.finish();
                }
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity fa = getActivity();
                if (fa == null || !(fa instanceof ExitHandler) || !((ExitHandler)fa).interceptExit()) {
                    dismiss();
                    if (fa != null) fa.finish();
                }
            }
        });
    }

    private void loadExitAd(ViewGroup adContainer) {
        AdStrategy exitStrategy = AdManager.getInstance().getStrategyForPosition("exit_menu");
        // Without a strategy, or when it says not to show, the container is hidden and no banner
        // is created.
        if (exitStrategy != null && exitStrategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            AdBanner adBanner = AdBannerFactory.create(exitStrategy);
            adBanner.showInto(adContainer);
            adHolder = adBanner;
        }else{
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true means the host has handled the button and the dialog does nothing more; false
     * lets the dialog run its default.
     */
    public interface ExitHandler {
        boolean interceptExit();
        boolean interceptPlayBackground();
        boolean interceptRate();
    }
}
