/*
 * Holds one integer resource identifier in a class that cannot be instantiated.
 */
package com.lordavia.musictracker.dblib;

public final class R$string {
    public static final int app_name = 2131820577;

    private R$string() {
    }
}
