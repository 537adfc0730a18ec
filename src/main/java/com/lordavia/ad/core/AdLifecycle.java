package com.lordavia.ad.core;

import android.view.ViewGroup;

/**
 * What the screen that holds an ad tells it.
 */
public interface AdLifecycle {
    void show(ViewGroup parent);

    /**
     * Forwarded from the host screen's own pause and resume.
     */
    void onPause();

    void onResume();

    void setWrapHeight(boolean wrapHeight);
}
