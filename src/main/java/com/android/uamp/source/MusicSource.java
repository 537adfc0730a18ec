package com.android.uamp.source;

import android.support.v4.media.MediaMetadataCompat;

import com.android.uamp.TrackProvider;

import java.util.Iterator;

/**
 * Interface definition for a source of music tracks.
 */
public interface MusicSource extends TrackProvider {

    /**
     * MusicLibrary keys each item by its METADATA_KEY_MEDIA_ID.
     */
    Iterator<MediaMetadataCompat> iterator();
}
