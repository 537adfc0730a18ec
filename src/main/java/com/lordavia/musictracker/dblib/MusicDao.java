/*
 * Runs the raw SQL behind the repository against tables created by MusicDbHelper. It reads liked
 * sounds, mixes with their noise rows, and noises, and writes or deletes mixes and noises. Mixes
 * live in two tables, t_mix and t_mix_noise, linked by mix_id. Reads join the two tables, and
 * saveMix rewrites a mix's noise rows wholesale. Each query closes its cursor in a finally block;
 * the exception is saveMix, which closes its lookup cursor inline.
 */
package com.lordavia.musictracker.dblib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MusicDao {

    /**
     * The helper passed in at construction; every method opens its readable or writable database
     * through it.
     */
    private SQLiteOpenHelper dbHelper;

    private SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    MusicDao(SQLiteOpenHelper helper) {
        dbHelper = helper;
    }

    /**
     * Returns the _id of each t_sound row with liked=1. When includeCloud is false, it also
     * requires _type to equal Local's value, 1. The list is empty when nothing matches.
     */
    List<String> queryLikedSoundIds(boolean includeCloud) {
        String sql = "select _id from t_sound where liked=1";
        if (!includeCloud) {
            sql = "select _id from t_sound where liked=1 and _type=" + Sound.SoundType.Local.getValue();
        }
        List<String> sets = new ArrayList<>();
        Cursor cr = null;
        try {
            SQLiteDatabase db = getDbHelper().getReadableDatabase();
            cr = db.rawQuery(sql, null);
            while (cr != null && cr.moveToNext()) {
                sets.add(cr.getString(0));
            }
        } finally {
            if (cr != null) cr.close();
        }
        return sets;
    }


    /**
     * Groups joined rows into one Mix per t_mix id. The inner join leaves out mixes that have no
     * noise rows.
     */
    List<Mix> queryMixes() {
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("" +
                    "select a.*, b._index, b.volume " +
                    "from t_mix as a " +
                    "inner join t_mix_noise as b on a._id = b.mix_id " +
                    "order by a._id desc ", null);
            // LinkedHashMap keeps the first-seen order of ids, so the result follows the query's
            // descending _id order. Rows (5, index 2), (5, index 4), (3, index 1) give [mix 5 with
            // noises 2 and 4, mix 3 with noise 1].
            Map<Long, Mix> collectionMap = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                // _id here is the t_mix id, because only a.* brings an _id column into this
                // select.
                final long mixId = cursor.getLong(cursor.getColumnIndex("_id"));
                final int index = cursor.getInt(cursor.getColumnIndex("_index"));
                final float volume = cursor.getFloat(cursor.getColumnIndex("volume"));
                // Only the first row for an id builds the Mix and reads the mix columns. Later
                // rows only append a noise to the list created here.
                if (!collectionMap.containsKey(mixId)) {
                    final String mixName = cursor.getString(cursor.getColumnIndex("mix_name"));
                    final boolean active = cursor.getInt(cursor.getColumnIndex("is_active")) > 0;
                    final boolean isDefault = cursor.getInt(cursor.getColumnIndex("is_default")) > 0;
                    Mix existItem = new Mix(mixName);
                    existItem.setId(mixId);
                    existItem.setDefaultMix(isDefault);
                    existItem.setActive(active);
                    List<MixNoise> noises = new ArrayList<>();
                    noises.add(new MixNoise(index, volume));
                    existItem.setNoises(noises);

                    collectionMap.put(mixId, existItem);
                } else {
                    Mix existItem = collectionMap.get(mixId);
                    existItem.getNoises().add(new MixNoise(index, volume));
                }
            }
            return new ArrayList<>(collectionMap.values());
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Reads every t_noise row. Noise(id) sets the code to id + 100, so a row with _id 5 gets code
     * 105, and volume keeps its 0.5 default.
     */
    List<Noise> queryNoises() {
        List<Noise> noises = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select * from t_noise", null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                final String name = cursor.getString(cursor.getColumnIndex("name"));
                final String sourceUri = cursor.getString(cursor.getColumnIndex("source_uri"));
                final String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
                Noise noise = new Noise(id);
                noise.setArtwork(artwork);
                noise.setSourceUri(sourceUri);
                noise.setName(name);
                noises.add(noise);
            }
            return noises;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Proposes the next id as max(_id) + 1, so a max of 7 yields a Mix with id 8 and no name or
     * noises. Nothing is inserted.
     */
    Mix queryNewMix() {
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select max(_id) from t_mix", null);
            int id = 0;
            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
            return new Mix(id + 1);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Writes the mix row (update if its id exists, insert otherwise), then replaces all its noise
     * rows with the given list. The noises argument is used, not mix.getNoises().
     */
    void saveMix(final Mix mix, final List<MixNoise> noises) {
        if (mix.getId() == -1) {
            return;
        }
        boolean itemExist = false;
        // The existence check runs on the readable database, and its cursor is closed before any
        // write.
        Cursor cursor = getDbHelper().getReadableDatabase().rawQuery("select _id from t_mix where _id=?", new String[]{Long.toString(mix.getId())});
        if (cursor.moveToNext()) {
            itemExist = true;
        }
        cursor.close();

        ContentValues cv = new ContentValues();
        // is_active and is_default are always stored as false, so a mix read back has defaultMix
        // false. source_id, however, uses the in-memory defaultMix flag.
        cv.put("is_active", false);
        cv.put("is_default", false);
        // For a new mix, source_id is computed before the insert, so it embeds the id the mix held
        // then, e.g. 8 from queryNewMix. The row id returned by insert then replaces it and can
        // differ, because AUTOINCREMENT does not reuse ids of deleted rows.
        cv.put("source_id", mix.getSourceId());
        cv.put("mix_name", mix.getName());
        if (itemExist) {
            getDbHelper().getWritableDatabase().update("t_mix", cv, "_id=?", new String[]{Long.toString(mix.getId())});
        } else {
            mix.setId(getDbHelper().getWritableDatabase().insert("t_mix", null, cv));
        }

        //delete current mix noises
        getDbHelper().getWritableDatabase().delete("t_mix_noise", "mix_id=?", new String[]{Long.toString(mix.getId())});
        //insert all noises
        cv.clear();
        // The same ContentValues is reused; each pass overwrites the same three keys before its
        // insert.
        for (MixNoise noise : noises) {
            cv.put("_index", noise.getIndex());
            cv.put("mix_id", mix.getId());
            cv.put("volume", noise.getVolume());
            getDbHelper().getWritableDatabase().insert("t_mix_noise", null, cv);
        }
    }

    /**
     * Returns the noises of one mix sorted by _index ascending. The list is empty when the mix has
     * no noise rows or does not exist.
     */
    List<MixNoise> queryMixNoises(final long mixId) {
        List<MixNoise> noises = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("" +
                    "select a.*,b.is_active " +
                    "from t_mix_noise " +
                    "  a inner join t_mix " +
                    "  b on a.mix_id=b._id " +
                    "where b._id=? order by a._index asc "
                    , new String[]{Long.toString(mixId)});
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                final float volume = cursor.getFloat(cursor.getColumnIndex("volume"));
                final int index = cursor.getInt(cursor.getColumnIndex("_index"));
                noises.add(new MixNoise(index, volume));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return noises;
    }

    /**
     * Returns null when the mix has no noise rows because of the inner join. Each joined row
     * gives one noise.
     */
    Mix queryMix(long id) {
        Mix item = null;
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("" +
                    "select " +
                    "a.*, " +
                    "b._index, " +
                    "b.volume " +
                    "from " +
                    "t_mix as a inner join t_mix_noise as b " +
                    "on a._id = b.mix_id " +
                    "where " +
                    "a._id = ?", new String[]{Long.toString(id)});
            // The first row supplies the mix columns. The do-while then takes that same row as the
            // first noise before advancing, so no row is skipped.
            if (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("mix_name"));
                boolean active = cursor.getInt(cursor.getColumnIndex("is_active")) > 0;
                boolean isDefault = cursor.getInt(cursor.getColumnIndex("is_default")) > 0;
                item = new Mix(name);
                item.setId(id);
                item.setDefaultMix(isDefault);
                item.setActive(active);

                List<MixNoise> noise = new ArrayList<>();
                do {
                    final int index = cursor.getInt(cursor.getColumnIndex("_index"));
                    final float volume = cursor.getFloat(cursor.getColumnIndex("volume"));
                    noise.add(new MixNoise(index, volume));
                } while (cursor.moveToNext());
                item.setNoises(noise);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return item;
    }

    /**
     * Removes the t_mix row first, then every t_mix_noise row with that mix_id.
     */
    void deleteMix(final Mix mix) {
        //clean from mix list
        getDbHelper().getWritableDatabase().delete("t_mix", "_id=?", new String[]{Long.toString(mix.getId())});
        getDbHelper().getWritableDatabase().delete("t_mix_noise", "mix_id=?", new String[]{Long.toString(mix.getId())});
    }

    /**
     * Looks up a t_noise row by the sound's source URI and returns its _id. If no row exists, it
     * inserts artwork, title and URI and returns the new row id. A second call with the same URI
     * returns the first call's id.
     */
    long findOrInsertNoise(Sound sound) {
        long id = -1;
        String sourceUri = sound.getSourceUri();
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("" +
                    "select _id " +
                    "from t_noise where source_uri=?", new String[]{sourceUri});
            if (cursor.moveToNext()) {
                // getInt narrows the _id to int before it is widened back into the long result.
                id = cursor.getInt(0);
            } else {
                id = -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (id == -1) {
            //insert
            ContentValues cv = new ContentValues();
            cv.put("artwork", sound.getArtwork());
            cv.put("name", sound.getTitle());
            cv.put("source_uri", sourceUri);
            id = getDbHelper().getWritableDatabase().insert("t_noise", null, cv);
        }
        return id;
    }
}
