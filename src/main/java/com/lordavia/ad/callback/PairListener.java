package com.lordavia.ad.callback;

/**
 * 功能描述：成对结果的回调
 */

public interface PairListener {
    /**
     * An ad's log lines: each takes a tag and a message.
     */
    void info(String tag, String message);

    void error(String tag, String message);
}
