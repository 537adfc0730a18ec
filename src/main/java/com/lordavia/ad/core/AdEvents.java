package com.lordavia.ad.core;

/**
 * Event callbacks of an ad; AdManager hands it its provider's app id through onEvent.
 */
public interface AdEvents {
    void onEvent(String msg);

    void onStatus(String msg);

    void onMessage(String msg);
}
