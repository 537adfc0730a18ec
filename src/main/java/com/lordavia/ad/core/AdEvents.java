package com.lordavia.ad.core;

/**
 * The provider's app id, key and secret, handed to an ad as it is created.
 */
public interface AdEvents {
    void onEvent(String msg);

    void onStatus(String msg);

    void onMessage(String msg);
}
