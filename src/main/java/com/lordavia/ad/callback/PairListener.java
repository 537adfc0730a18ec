package com.lordavia.ad.callback;

/**
 * 功能描述：成对结果的回调
 */

public interface PairListener {
    /**
     * Both callbacks take the same pair of arguments: a package name and an object name.
     */
    void onFirstResult(String pkg, String objName);

    void onSecondResult(String pkg, String objName);
}
