/*
 * Defines the local SQLite schema, stored in the file dolphin.db at version 1. SQLiteOpenHelper
 * calls onCreate only when that file does not exist yet, and onCreate builds all five tables in
 * one pass.
 */
package com.zalmemex.dolphin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's local tables, with the columns the screens write.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dolphin.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that have an older
     * file; onCreate does not run again there.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sighting_id and track_id are plain TEXT columns with no key or unique constraint, so
        // nothing in the schema stops two rows from sharing a value.
        db.execSQL("CREATE TABLE sightings (sighting_id TEXT, track_id TEXT, user_id TEXT, survey_type TEXT, disp_name TEXT, sighting_info TEXT, captured_at TEXT, gps_info TEXT, lat TEXT, lon TEXT, is_sync INTEGER)");
        db.execSQL("CREATE TABLE sighting_images (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, sighting_id TEXT, photo TEXT, photo_meta TEXT, captured_at TEXT, is_sync INTEGER)");
        db.execSQL("CREATE TABLE track (track_id TEXT, user_id TEXT, start_time TEXT, end_time TEXT, track_status INTEGER, distance REAL, gps_info TEXT, track_info TEXT, is_sync INTEGER)");
        db.execSQL("CREATE TABLE sos (sos_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, contact_no TEXT, created_at TEXT, updated_at TEXT)");
        db.execSQL("CREATE TABLE mobile_access_logs (username TEXT, phone_id TEXT, log_type TEXT, log_message TEXT, currentdate TEXT, flag INTEGER, app_version TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists so far.
    }
}
