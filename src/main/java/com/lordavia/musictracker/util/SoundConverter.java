package com.lordavia.musictracker.util;

import android.support.v4.media.MediaMetadataCompat;

import com.lordavia.musictracker.dblib.Sound;

public class SoundConverter {
    /**
     * The player reads the media id ("mix_…" for a mix) and "__SOURCE__", the sound's source:
     * "code#volume,…" for a mix, a path or "assets://…" otherwise.
     */
    public static MediaMetadataCompat toMediaMetadata(Sound sound) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, sound.getUniqueId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, sound.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, sound.getArtwork())
                .putString("__SOURCE__", sound.getSourceUri())
                .build();
    }
}
