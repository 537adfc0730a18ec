/*
 * Reports whether the device has a network that is connected or still connecting. It fetches the
 * connectivity service from a context and hands the check to a helper that accepts null.
 */
package com.lordavia.ad.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能描述：网络检测工具类
 */

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return hasActiveConnection(connectivityManager);
    }

    @SuppressLint("MissingPermission")
    public static boolean hasActiveConnection(ConnectivityManager connectivityManager) {
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting already counts as
        // available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
