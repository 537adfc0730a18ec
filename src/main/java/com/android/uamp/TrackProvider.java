package com.android.uamp;

import com.lordavia.musictracker.dblib.Noise;

/**
 * Maps a noise code (the number in a mix source "code#volume") to its noise.
 */
public interface TrackProvider {
    /**
     * Called with the code parsed from a mix entry "code#volume".
     */
    Noise getTrack(int position);
}
