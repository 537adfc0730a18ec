/*
 * Stand-in for Google's native ad templates (nativetemplates), not served here: only the members
 * the app calls.
 */
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
