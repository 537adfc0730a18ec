/*
 * Stand-in for the consent service's ConsentManager (user-data and ad consent). It keeps the
 * user's answer in memory, hands it back through ConsentCallback and asks with a plain dialog;
 * no consent server is contacted.
 */
package com.lordavia.userdatacollection.core;

import android.app.Activity;
import android.app.AlertDialog;

import app.mirevel.AdController;

import com.lordavia.userdatacollection.core.consent.ConsentCallback;
import com.lordavia.userdatacollection.core.consent.ConsentInfo;

public class ConsentManager {
    private static ConsentManager instance;
    private final ConsentInfo info = new ConsentInfo();

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public void setAdController(AdController adController) {
    }

    /** Asks once, while the user has not answered yet. */
    public void check(Activity activity) {
        if (info.getConsented() == null) {
            showConsentDialog(activity, info, new ConsentCallback() {
            });
        }
    }

    public void requestConsentInfo(Activity activity, ConsentCallback callback) {
        callback.onConsentInfoUpdated(info);
    }

    public void showConsentDialog(Activity activity, final ConsentInfo consentInfo, final ConsentCallback callback) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("Data collection")
                .setMessage("Allow personalised ads and usage data?")
                .setPositiveButton("Allow", (d, w) -> consentInfo.setConsented(true))
                .setNegativeButton("Deny", (d, w) -> consentInfo.setConsented(false))
                .show();
    }
}
