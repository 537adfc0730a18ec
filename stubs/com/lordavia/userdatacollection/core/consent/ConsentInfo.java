/*
 * Stand-in for the consent service's ConsentInfo: what is known of the user's data-collection
 * consent. The app only passes it back to ConsentManager.showConsentDialog.
 */
package com.lordavia.userdatacollection.core.consent;

public class ConsentInfo {
    private Boolean consented;

    public Boolean getConsented() {
        return consented;
    }

    public void setConsented(Boolean consented) {
        this.consented = consented;
    }
}
