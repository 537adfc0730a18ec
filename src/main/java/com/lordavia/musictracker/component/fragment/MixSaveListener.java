/*
 * Callback told of a saved mix and whether it was newly created.
 */
package com.lordavia.musictracker.component.fragment;

import com.lordavia.musictracker.dblib.Mix;

public interface MixSaveListener {
    void onMixSaved(Mix mix, boolean isNewMix);
}
