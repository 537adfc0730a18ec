/*
 * Callback asking an implementer to reload its ads.
 */
package com.lordavia.ad;

public interface AdsListener {
    void reloadAds();
}
