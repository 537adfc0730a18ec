/*
 * Single-method callback that receives one analytics event as a string.
 */
package com.lordavia.ad.analytics;

public interface IAnalyticsLogger {
    void onAnalysisEvent(String event);
}
