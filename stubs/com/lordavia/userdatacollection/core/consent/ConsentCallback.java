/*
 * Stand-in for the consent service's ConsentCallback. Every method has a default body, since the
 * app's callbacks override only what they need.
 */
package com.lordavia.userdatacollection.core.consent;

public interface ConsentCallback {
    default void onConsentInfoUpdated(ConsentInfo info) {
    }
}
