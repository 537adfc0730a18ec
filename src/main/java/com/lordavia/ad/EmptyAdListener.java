/*
 * AdListener that ignores both load success and error callbacks.
 */
package com.lordavia.ad;

import com.lordavia.ad.core.AdListener;

/**
 * AdListener 的空实现
 *
 */
public class EmptyAdListener implements AdListener {
    @Override
    public void onLoaded() {
    }

    @Override
    public void onError(String msg) {
    }
}
