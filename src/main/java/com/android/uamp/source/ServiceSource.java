/*
 * Adapts the hosting context into a MusicSource. Position lookups go to the context when it
 * implements TrackProvider and give null otherwise. Its iterator is always empty, so a library
 * loading from it starts with no tracks.
 */
package com.android.uamp.source;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.android.uamp.TrackProvider;
import com.lordavia.musictracker.dblib.MusicRepositoryImpl;
import com.lordavia.musictracker.dblib.Noise;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Music source that takes its tracks from the hosting context, if it is a track provider.
 */

public class ServiceSource implements MusicSource {
    private TrackProvider service;

    public ServiceSource(Context context) {
        new MusicRepositoryImpl(context);
        if(context instanceof TrackProvider){
            service=(TrackProvider)context;
        }
    }

    @Override
    public Iterator<MediaMetadataCompat> iterator() {
        List<MediaMetadataCompat> list=new ArrayList<>();
        return list.iterator();
    }

    @Override
    public Noise getTrack(int pos) {
        return service!=null?service.getTrack(pos):null;
    }
}
