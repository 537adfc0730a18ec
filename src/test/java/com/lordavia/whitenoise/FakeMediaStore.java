/*
 * Stands in for the media store's audio table with the two rows of SONGS. A query returns every
 * row, or only the row whose id equals the first selection argument. The uri, projection,
 * selection and sort order are ignored. Writes change nothing and report no rows, and getType
 * gives null.
 */
package com.lordavia.whitenoise;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device's music, as the media store answers for it: two songs.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Each row's values follow the cursor's column order: id, artist, title, file path, duration
     * in milliseconds (180000 is three minutes), album, album id and date added.
     */
    public static final String[][] SONGS = {
            {"7", "Some Band", "Night Rain", "/sdcard/Music/night_rain.mp3", "180000", "Rainy Days", "3", "1700000000"},
            {"5", "Other Band", "Sea Shore", "/sdcard/Music/sea_shore.mp3", "240000", "Coast", "4", "1600000000"},
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_ADDED});
        for (String[] song : SONGS) {
            // Only the first selection argument is compared, and only against the id column, so
            // {"5"} returns only Sea Shore.
            if (selectionArgs == null || selectionArgs[0].equals(song[0])) {
                cursor.addRow(song);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
