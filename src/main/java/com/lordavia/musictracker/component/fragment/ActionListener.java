/*
 * Callback with no arguments and no result, run when an action happens.
 */
package com.lordavia.musictracker.component.fragment;

public interface ActionListener {
    void onAction();
}
