/*
 * Creates and versions the SQLite database file behind MusicDao and hands out one shared helper
 * per process. A fresh install gets all seven tables at once in onCreate. An older database gets
 * only the table that version 3 added, in onUpgrade.
 */
package com.lordavia.musictracker.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDbHelper extends SQLiteOpenHelper {
    /**
     * Shared by every caller of getInstance, including MusicRepositoryImpl.
     */
    private static MusicDbHelper instance;
    private static String databaseName = "music.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases when they
     * are next opened.
     */
    private static int databaseVersion = 3;

    public MusicDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Uses the application context, so the helper does not keep the caller's context. After the
     * first call, ctx is ignored.
     */
    public static MusicDbHelper getInstance(Context ctx) {
        if (instance == null) {
            //thread unsafe singleton
            instance = new MusicDbHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when no database file exists. It already includes t_noise, so onUpgrade never runs
     * for a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table t_playlist(_id varchar(50) PRIMARY KEY,artist varchar(50),title varchar(50),description varchar(255),_type int,artwork varchar(255),permalink_url varchar(255),track_number int ,create_at int )");
        db.execSQL("create table t_sound(_id varchar(50) PRIMARY KEY,source_id varchar(50),artist varchar(50),album varchar(50),genre varchar(50),title varchar(50),artwork varchar(50),_type int,permalink_url varchar(255),source_uri varchar(255),_size int,duration int,create_at int ,liked int ,is_deleted int ,play_count int ,update_at int ,artist_id varchar(50))");
        db.execSQL("create table t_playlist_sound_items(_id varchar(50) PRIMARY KEY,playlistId varchar(50),soundId  varchar(50) ,_order  int ,create_at  int )");
        db.execSQL("create table t_queue_items(_id integer PRIMARY KEY AUTOINCREMENT,sound_id varchar(50) not null)");
        db.execSQL("create table t_mix(_id integer PRIMARY KEY AUTOINCREMENT,mix_name varchar(50) not null,source_id varchar(50), is_active int ,is_default int )");
        // MusicDao writes only mix_id, _index and volume here; source_uri and artwork stay null.
        db.execSQL("create table t_mix_noise(_id integer PRIMARY KEY AUTOINCREMENT,mix_id integer, source_uri varchar(255) ,artwork varchar(255),volume number,_index _index integer)");
        db.execSQL("create table t_noise(_id integer PRIMARY KEY AUTOINCREMENT,name varchar(255) ,source_uri varchar(255) ,artwork varchar(255))");

    }

    /**
     * Any other version transition does nothing. Only an upgrade ending at exactly version 3
     * creates t_noise.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 3 added t_noise, for installs at version 1 or 2.
        if (oldVersion < 3 && newVersion == 3) {
            db.execSQL("create table t_noise(_id integer PRIMARY KEY AUTOINCREMENT,name varchar(255) ,source_uri varchar(255) ,artwork varchar(255))");

        }
    }
}
