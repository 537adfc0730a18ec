/*
 * Receives load success, at most once per load cycle, and every reported error.
 */
package com.lordavia.ad.core;

public interface AdListener {
	void onLoaded();
	void onError(String msg);
}
