/*
 * Holds the tracks read from a MusicSource in two forms: an ordered list for browsing, and a map
 * keyed by media id for lookup, shuffling and filtering, plus a separate set of favorite ids. A
 * three-step state gates reads. retrieveAsync loads the source on a background task through
 * initialize, and until the state is INITIALIZED the query methods return empty lists. insert can
 * also add tracks one at a time, and it marks the library initialized without reading the source.
 * getTrack passes a position straight to the source.
 */
package com.android.uamp.source;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.android.uamp.utils.LogHelper;
import com.lordavia.musictracker.dblib.Noise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps the list of tracks loaded from a {@link MusicSource}.
 */
public class MusicLibrary {

    private static final String TAG = LogHelper.makeLogTag(MusicLibrary.class);

    /**
     * Maps each media id to its entry; a later track with the same id replaces the earlier one,
     * both while loading and in insert.
     */
    private final ConcurrentMap<String, TrackEntry> entries;

    private final Set<String> favorites;

    /**
     * Keeps source order and insert positions; initialize replaces it with a new list once loading
     * finishes rather than filling it in place.
     */
    private List<MediaMetadataCompat> tracks;
    private volatile InitState state = InitState.NON_INITIALIZED;



    private MusicSource source;

    public MusicLibrary(MusicSource source) {
        this.source=source;
        tracks = new ArrayList<>();
        // synchronized collection of our metadata to allow access from
        // multiple threads. the map will be cleared in the reset method and
        // the state is set back to non initialized. the next time the retrieveAsync
        // method is called it will refresh our data
        entries = new ConcurrentHashMap<>();
        favorites = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    public synchronized void reset() {
        state = InitState.NON_INITIALIZED;
        clear();
    }

    public Iterable<MediaMetadataCompat> findByAlbum(final String album) {
        return filterByField(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
    }

    public Iterable<MediaMetadataCompat> findByArtist(final String artist) {
        return filterByField(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
    }

    public Iterable<MediaMetadataCompat> findByTitle(final String title) {
        return filterByField(MediaMetadataCompat.METADATA_KEY_TITLE, title);
    }

    private synchronized void clear() {
        tracks.clear();
        entries.clear();
        favorites.clear();
    }

    private synchronized void initialize() {
        try {
            // Only a NON_INITIALIZED library loads, so a repeated call after a successful load
            // does nothing.
            if(state == InitState.NON_INITIALIZED) {

                state=InitState.INITIALIZING;



                // If the iterator throws, the finally block resets the state, but entries already
                // put stay in the map.
                Iterator<MediaMetadataCompat> tracks = source.iterator();
                List<MediaMetadataCompat> remoteTracks = new ArrayList<MediaMetadataCompat>();

                while(tracks.hasNext()) {
                    MediaMetadataCompat item = tracks.next();
                    remoteTracks.add(item);
                    String musicId = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                    entries.put(musicId, new TrackEntry(musicId, item));
                }

                // Entries go into the map as they are read, but the list is swapped in only after
                // the whole source has been read.
                this.tracks = remoteTracks;
                state = InitState.INITIALIZED;
            }
        } finally {
            if (state != InitState.INITIALIZED) {
                // Something bad happened, so we reset state to NON_INITIALIZED to allow
                // retries
                state = InitState.NON_INITIALIZED;
            }
        }
    }

    public Iterable<MediaMetadataCompat> getTracks() {
        if (state != InitState.INITIALIZED) {
            return Collections.emptyList();
        }
        return tracks;
    }

    public Iterable<MediaMetadataCompat> getShuffled() {
        if (state != InitState.INITIALIZED) {
            return Collections.emptyList();
        }
        // Built from the map, so each media id appears once, in random order.
        List<MediaMetadataCompat> shuffled = new ArrayList<>(entries.size());
        for (TrackEntry track : entries.values()) {
            shuffled.add(track.metadata);
        }
        Collections.shuffle(shuffled);
        return shuffled;
    }

    public synchronized void removeById(String mediaId) {
        if (entries.containsKey(mediaId)) {
            TrackEntry removed = entries.remove(mediaId);
            if (tracks != null) {
                // Removes the first list element equal to the stored metadata.
                tracks.remove(removed.metadata);
            }
        }
    }

    enum InitState {
        NON_INITIALIZED, INITIALIZING, INITIALIZED
    }

    Iterable<MediaMetadataCompat> filterByField(String field, String value) {
        if (state != InitState.INITIALIZED) {
            return Collections.emptyList();
        }
        ArrayList<MediaMetadataCompat> result = new ArrayList<>();
        // Matching is a case-insensitive substring test: with value "Rain", a title of "Light
        // rain" matches.
        value = value.toLowerCase(Locale.US);
        for (TrackEntry track : entries.values()) {
            // A track without this field never matches.
            String text = track.metadata.getString(field);
            if (text != null && text.toLowerCase(Locale.US).contains(value)) {
                result.add(track.metadata);
            }
        }
        return result;
    }

    public boolean isFavorite(String musicId) {
        return favorites.contains(musicId);
    }

    public MediaMetadataCompat getMetadata(String mediaId) {
        return entries.containsKey(mediaId) ? entries.get(mediaId).metadata : null;
    }

    public void setFavorite(String musicId, boolean favorite) {
        if (favorite) {
            favorites.add(musicId);
        } else {
            favorites.remove(musicId);
        }
    }

    public void retrieveAsync(final ReadyCallback callback) {
        LogHelper.d(TAG, "retrieveMediaAsync called");
        if (state == InitState.INITIALIZED) {
            // Already initialized, so call back immediately.
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // The state is read right after initialize returns on the background thread; onPostExecute
        // then reports true only when loading succeeded.
        new AsyncTask<Void, Void, InitState>() {
            @Override
            protected InitState doInBackground(Void... voids) {
                initialize();
                return state;
            }

            @Override
            protected void onPostExecute(InitState current) {
                if (callback != null) {
                    callback.onResult(current == InitState.INITIALIZED);
                }
            }
        }.execute();
    }

    public interface ReadyCallback {
        void onResult(boolean isInitialized);
    }

    /**
     * Reads the ordered list directly without checking the state, so it reflects whatever
     * initialize or insert has added so far.
     */
    public List<MediaBrowserCompat.MediaItem> getMediaItems(String mediaId, Resources resources) {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        for (MediaMetadataCompat track : tracks) {
            // mix items are not listed
            String mId = track.getDescription().getMediaId();
            if(mId!=null&&mId.startsWith("mix")){
                continue;
            }
            result.add(toMediaItem(track));
        }
        return result;
    }

    private MediaBrowserCompat.MediaItem toMediaItem(MediaMetadataCompat metadata) {
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }


    public synchronized boolean insert(int pos,MediaMetadataCompat track) {
        String musicId = track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);

        // True when the id already existed; the new metadata still replaces the entry, but the
        // list is left unchanged and false is returned.
        boolean inserted=entries.containsKey(musicId);

        entries.put(musicId, new TrackEntry(musicId, track));

        // A library filled only through insert counts as loaded, so a later retrieveAsync reports
        // success at once without reading the source.
        if (state == InitState.NON_INITIALIZED) {
            state = InitState.INITIALIZED;
        }
        if(inserted){
            return false;
        }
        // Adds only while the list is shorter than the map. Position 0 and any out-of-range
        // position append: with three tracks, pos 1 inserts the track second, while pos 0 or 3
        // puts it last.
        if (tracks.size() < entries.size()) {

            if ( pos > 0&& pos< tracks.size()) {
                tracks.add(pos, track);
            } else {
                tracks.add(track);
            }
        }
        return true;
    }

    /**
     * Takes a numeric position handed to the source, not a media id.
     */
    public Noise getTrack(int pos){
        return source.getTrack(pos);
    }
}
