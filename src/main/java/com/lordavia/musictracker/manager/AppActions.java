/*
 * Process-wide singleton, created on the first getInstance call, that sends the user to the store
 * page of the pro package for ad removal and shows the share dialog. attachActivity and
 * attachContext accept references, but their bodies are empty.
 */
package com.lordavia.musictracker.manager;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.lordavia.core.market.AppCoreManager;
import com.lordavia.musictracker.component.fragment.ShareDialogFragment;

public class AppActions extends BaseSharer {

    private static AppActions instance;

    public static final AppActions getInstance() {
        // Created lazily without locking; whichever caller gets here first makes the one instance.
        if (instance == null) {
            instance = new AppActions();
        }

        return instance;
    }


    public void attachActivity(FragmentActivity act) {

    }

    public void attachContext(Context app) {

    }


    /**
     * Ads are removed by getting the ad-free pro version from the store.
     */
    public void removeAd(FragmentActivity act) {
        AppCoreManager.getInstance().openMarket(act, "com.lordavia.whitenoise.pro");
    }

    public void showShareDialog(FragmentActivity act) {
        // Created with null arguments and shown under the "ShareDialogFragment" tag in the
        // activity's support fragment manager.
        ShareDialogFragment f = ShareDialogFragment.newInstance(null);

        f.show(act.getSupportFragmentManager(), "ShareDialogFragment");
    }


}
