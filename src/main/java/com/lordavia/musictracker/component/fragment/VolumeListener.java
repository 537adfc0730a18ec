/*
 * Events a host activity receives from SimpleVolumeChangeFragment: volume changes and sets,
 * removed items, and changed or replaced noise lists.
 */
package com.lordavia.musictracker.component.fragment;

import com.lordavia.musictracker.dblib.Noise;

import java.util.List;

public interface VolumeListener {
    void onVolumeChanged(int index, float volume);

    void onItemRemoved(int index);

    void onEntitiesChanged(List<Noise> entities, boolean isReplace);

    void onVolumeSet(int index,float volume);
}
