package com.lordavia.ad.log;

import com.lordavia.ad.core.AdListener;

/**
 * The ad manager's logger; it also listens to every ad the manager creates.
 */
public abstract class AdLogger implements AdListener {
    public abstract void warn(String tag, String message);

    public abstract void error(String tag, String message);

    @Override
    public void onLoaded() {
    }

    @Override
    public void onError(String msg) {
        // Every ad error is logged under the fixed tag "AdLogger". onLoaded logs nothing.
        error("AdLogger", msg);
    }
}
