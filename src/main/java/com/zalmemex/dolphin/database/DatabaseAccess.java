/*
 * Wraps one SQLiteDatabase, opened through DatabaseOpenHelper, in a process-wide singleton and
 * turns rows of the sos, track, sightings and sighting_images tables into model lists. Every query
 * and write uses the database field, and that field is null until the first open(). Reads go
 * through small helpers that run a parameterised query, map each row by column name and close the
 * cursor. Writes take a table name and ContentValues and pick rows by an id column.
 */
package com.zalmemex.dolphin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmemex.dolphin.models.SOSModel;
import com.zalmemex.dolphin.models.SightingImagesModel;
import com.zalmemex.dolphin.models.SightingsModel;
import com.zalmemex.dolphin.models.TrackModel;

import java.util.ArrayList;

/**
 * The one shared access point to the local database. Callers wrap their queries in open() and
 * close().
 */
public class DatabaseAccess {
    private SQLiteOpenHelper openHelper;
    /**
     * Set by each open() call; null before the first one.
     */
    private SQLiteDatabase database;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DatabaseAccess instance;
    /**
     * open() and close() are counted, and only the close() matching the first open() really closes
     * the database. MobileAccessLogs opens and closes the same instance while a screen's own pair
     * is still open (for example between two photo rows of a form), and that inner close must not
     * shut the database under the outer one.
     */
    private int openCount = 0;

    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold a destroyed Activity in memory.
            instance = new DatabaseAccess(context.getApplicationContext());
        }
        return instance;
    }

    public void open() {
        openCount++;
        // getWritableDatabase returns the already open database on later calls, so nested opens
        // share one connection. The first call ever may create the tables through
        // DatabaseOpenHelper.onCreate.
        this.database = openHelper.getWritableDatabase();
    }

    public void close() {
        // The guard keeps the count at zero after an unmatched close(), so a later open() still
        // pairs with its own close(). Example: open, open, close, close moves the count 1, 2, 1,
        // 0, and only the last call closes.
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0 && database != null) {
            // After this, the next open() gets a freshly opened database from the helper.
            this.database.close();
        }
    }

    public void insertQuery(String table, ContentValues cv) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, rather than
        // throwing; that value is dropped here.
        database.insert(table, null, cv);
    }

    //------- SOS contacts ------//

    public void deleteSOS(String table, int sosId) {
        // sosId is bound as text, and SQLite converts it to match the column's INTEGER affinity,
        // so 5 matches sos_id 5. An id that no row has deletes nothing.
        database.delete(table, "sos_id = ?", new String[]{String.valueOf(sosId)});
    }

    public void updateSOS(String table, ContentValues cv, int sosId) {
        database.update(table, cv, "sos_id = ?", new String[]{String.valueOf(sosId)});
    }

    public ArrayList<SOSModel> getSOS(String userId) {
        ArrayList<SOSModel> list = new ArrayList<>();
        // Returns an empty list when the user has no contacts.
        Cursor cursor = database.rawQuery("SELECT * FROM sos WHERE uid = ?", new String[]{userId});
        while (cursor.moveToNext()) {
            list.add(new SOSModel(
                    cursor.getInt(cursor.getColumnIndexOrThrow("sos_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("contact_no"))));
        }
        cursor.close();
        return list;
    }

    //------- Tracks ------//

    public ArrayList<TrackModel> getAllTracks() {
        // rawQuery accepts null args when the SQL has no placeholders.
        return getTracks("SELECT * FROM track", null);
    }

    public ArrayList<TrackModel> getTrackDetails(String trackId) {
        return getTracks("SELECT * FROM track WHERE track_id = ?", new String[]{trackId});
    }

    // Tracks still open (track_status 0), to be continued or closed.
    public ArrayList<TrackModel> getPendingTrack() {
        // The "0" bound here is compared with the INTEGER track_status column through type
        // affinity, the same way as is_sync below.
        return getTracks("SELECT * FROM track WHERE track_status = ?", new String[]{"0"});
    }

    // Tracks not yet sent to the server.
    public ArrayList<TrackModel> getSyncTrack() {
        return getTracks("SELECT * FROM track WHERE is_sync = ?", new String[]{"0"});
    }

    public void updateTrack(String table, ContentValues cv, String trackId) {
        // track_id has no unique constraint in the schema, so every row with that id is updated.
        database.update(table, cv, "track_id = ?", new String[]{trackId});
    }

    /**
     * Shared row mapper for the track queries. Each column named below must exist in the result,
     * or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private ArrayList<TrackModel> getTracks(String sql, String[] args) {
        ArrayList<TrackModel> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            list.add(new TrackModel(
                    cursor.getInt(cursor.getColumnIndexOrThrow("user_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("is_sync")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("track_status")),
                    cursor.getString(cursor.getColumnIndexOrThrow("track_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("start_time")),
                    cursor.getString(cursor.getColumnIndexOrThrow("end_time")),
                    cursor.getDouble(cursor.getColumnIndexOrThrow("distance")),
                    cursor.getString(cursor.getColumnIndexOrThrow("gps_info")),
                    cursor.getString(cursor.getColumnIndexOrThrow("track_info"))));
        }
        cursor.close();
        return list;
    }

    //------- Sightings ------//

    public ArrayList<SightingsModel> getAllSightings(String trackId) {
        // All sightings of one track, whatever their survey type.
        return getSightingRows("SELECT * FROM sightings WHERE track_id = ?", new String[]{trackId});
    }

    public ArrayList<SightingsModel> getSightings(String trackId, String surveyType) {
        // Values are bound in placeholder order: trackId to the first ?, surveyType to the second.
        return getSightingRows("SELECT * FROM sightings WHERE track_id = ? AND survey_type = ?", new String[]{trackId, surveyType});
    }

    // Sightings not yet sent to the server.
    public ArrayList<SightingsModel> getSyncSightings() {
        return getSightingRows("SELECT * FROM sightings WHERE is_sync = ?", new String[]{"0"});
    }

    public void updateSighting(String table, ContentValues cv, String sightingId) {
        database.update(table, cv, "sighting_id = ?", new String[]{sightingId});
    }

    /**
     * Same pattern as getTracks, for the sightings table; the values are passed in the argument
     * order of SightingsModel's constructor.
     */
    private ArrayList<SightingsModel> getSightingRows(String sql, String[] args) {
        ArrayList<SightingsModel> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            list.add(new SightingsModel(
                    cursor.getInt(cursor.getColumnIndexOrThrow("is_sync")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("user_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sighting_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("track_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("survey_type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sighting_info")),
                    cursor.getString(cursor.getColumnIndexOrThrow("captured_at")),
                    cursor.getString(cursor.getColumnIndexOrThrow("gps_info")),
                    cursor.getString(cursor.getColumnIndexOrThrow("lat")),
                    cursor.getString(cursor.getColumnIndexOrThrow("lon")),
                    cursor.getString(cursor.getColumnIndexOrThrow("disp_name"))));
        }
        cursor.close();
        return list;
    }

    //------- Sighting photos ------//

    // Photos not yet sent to the server.
    public ArrayList<SightingImagesModel> getSyncSightingImages() {
        ArrayList<SightingImagesModel> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM sighting_images WHERE is_sync = ?", new String[]{"0"});
        while (cursor.moveToNext()) {
            list.add(new SightingImagesModel(
                    cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("user_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("is_sync")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sighting_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("photo")),
                    cursor.getString(cursor.getColumnIndexOrThrow("photo_meta")),
                    cursor.getString(cursor.getColumnIndexOrThrow("captured_at"))));
        }
        cursor.close();
        return list;
    }

    public void updateSightingImages(String table, ContentValues cv, int id) {
        // id is the AUTOINCREMENT key of sighting_images, so this changes at most one row.
        database.update(table, cv, "id = ?", new String[]{String.valueOf(id)});
    }
}
