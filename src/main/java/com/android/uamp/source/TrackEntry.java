package com.android.uamp.source;

import android.support.v4.media.MediaMetadataCompat;

/**
 * A track of the library: its media id and metadata.
 */
class TrackEntry {
    /**
     * Fixed at construction; metadata may be swapped out later.
     */
    final String trackId;
    MediaMetadataCompat metadata;

    TrackEntry(String trackId, MediaMetadataCompat metadata) {
        this.trackId = trackId;
        this.metadata = metadata;
    }
}
