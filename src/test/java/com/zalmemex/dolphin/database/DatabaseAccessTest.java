/*
 * Runs DatabaseAccess against a real SQLite file in Robolectric's per-test data folder. Each test
 * resets the singleton, opens it in setUp and closes it in tearDown. Rows go in through
 * insertQuery, using ContentValues built by the helpers at the bottom, and come back through the
 * typed getters. The sync tests check that unsent rows stay listed until the matching update sets
 * is_sync to 1. The access-log test reads the file through a second, read-only connection.
 */
package com.zalmemex.dolphin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmemex.dolphin.TestSupport;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.models.SOSModel;
import com.zalmemex.dolphin.models.SightingImagesModel;
import com.zalmemex.dolphin.models.SightingsModel;
import com.zalmemex.dolphin.models.TrackModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** Access log rows and the local queries that the surveys, the upload and the SOS contacts rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {

    private Application app;
    private DatabaseAccess db;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton first makes getInstance build a new instance for this test's
        // fresh data folder, rather than reuse one from an earlier test.
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        db = DatabaseAccess.getInstance(app);
        // open() comes before any insert or query in the tests, and tearDown pairs it with
        // close().
        db.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void accessLogWritesOneRowPerEventWithoutClosingTheCallersDatabase() {
        // As a screen does: its own open() is still held while it logs, then it writes again.
        new MobileAccessLogs().insertMobileLogs("HomeActivity", "Track got updated successfully", app);
        // This insert, placed between the two log calls, checks that the test's connection still
        // takes writes after the first log.
        db.insertQuery("sos", row("uid", "1", "name", "Asha", "contact_no", "9800000001"));
        // The second log runs with the test's connection closed. open() then restores the
        // connection for the getSOS check at the end.
        db.close();
        new MobileAccessLogs().insertMobileLogs("SOSEditActivity", "Updated SOS details", app);
        db.open();

        // A separate read-only connection reads the log rows straight from dolphin.db.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("dolphin.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The query has no ORDER BY, so the assertions expect the rows in the order they were
        // inserted.
        try (Cursor c = file.rawQuery("SELECT log_type, log_message, flag FROM mobile_access_logs", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("HomeActivity", c.getString(0));
            assertEquals("Track got updated successfully", c.getString(1));
            // A new log row carries flag 0.
            assertEquals(0, c.getInt(2));
            c.moveToNext();
            assertEquals("SOSEditActivity", c.getString(0));
            assertEquals("Updated SOS details", c.getString(1));
        } finally {
            file.close();
        }
        // The SOS row written between the log calls is still there after the connection is
        // reopened.
        assertEquals(1, db.getSOS("1").size());
    }

    @Test
    public void pendingTracksAreOpenOnesAndSyncListsUnsentOnesUntilFlipped() {
        // T1 is open and unsent, T2 is closed and unsent, and T3 is closed and sent. Pending takes
        // only status 0, while sync takes is_sync 0 whatever the status.
        db.insertQuery("track", track("T1", 0, "0"));
        db.insertQuery("track", track("T2", 1, "0"));
        db.insertQuery("track", track("T3", 1, "1"));

        List<TrackModel> pending = db.getPendingTrack();
        assertEquals(1, pending.size());
        TrackModel t1 = pending.get(0);
        assertEquals("T1", t1.getTrack_id());
        // user_id was put in as the text "1" but reads back as the int 1.
        assertEquals(1, t1.getUser_id());
        assertEquals("2024-05-31 10:00:00", t1.getStart_time());
        assertEquals("2024-05-31 11:00:00", t1.getEnd_time());
        // Zero tolerance works because 1500.0 is exactly representable as a double.
        assertEquals(1500.0, t1.getDistance(), 0.0);
        assertEquals("[12.1,80.2, 12.2,80.3]", t1.getTrack_info());
        assertEquals(List.of("T1", "T2"), ids(db.getSyncTrack()));

        // Setting is_sync to "1" by track id removes T1 from the sync list.
        db.updateTrack("track", row("is_sync", "1"), "T1");
        assertEquals(List.of("T2"), ids(db.getSyncTrack()));
        ContentValues stop = new ContentValues();
        stop.put("track_status", 1); // as MapActivity closes a track
        // With T1 closed, no track has status 0 any more, so the pending list is empty.
        db.updateTrack("track", stop, "T1");
        assertTrue(db.getPendingTrack().isEmpty());
    }

    @Test
    public void sightingsByTrackAndTypeAndUnsentSightingsAndPhotosUntilFlipped() {
        // S1 and S2 share track T1 but have different types. S3 is on T2 and already sent.
        db.insertQuery("sightings", sighting("S1", "T1", "field_survey", 0));
        db.insertQuery("sightings", sighting("S2", "T1", "oil_bait", 0));
        db.insertQuery("sightings", sighting("S3", "T2", "field_survey", 1));

        // Filtering by both track and type leaves only S1.
        List<SightingsModel> ofType = db.getSightings("T1", "field_survey");
        assertEquals(1, ofType.size());
        SightingsModel s1 = ofType.get(0);
        assertEquals("S1", s1.getSightingId());
        assertEquals("T1", s1.getTrackId());
        assertEquals("field_survey", s1.getType());
        assertEquals("{\"species\":\"S1\"}", s1.getSurveyInfo());
        assertEquals("2024-05-31 10:30:00", s1.getCapturedDate());
        assertEquals("12.5", s1.getLat());
        assertEquals("80.25", s1.getLon());
        assertEquals("Dolphin S1", s1.getDisp_name());
        // getAllSightings ignores the type, so both T1 sightings come back.
        assertEquals(2, db.getAllSightings("T1").size());

        // The unsent list covers all tracks: S1 and S2.
        assertEquals(2, db.getSyncSightings().size());
        db.updateSighting("sightings", row("is_sync", "1"), "S1");
        List<SightingsModel> unsent = db.getSyncSightings();
        assertEquals(1, unsent.size());
        assertEquals("S2", unsent.get(0).getSightingId());

        // All three photos belong to S1. Only the two with is_sync 0 should be listed.
        db.insertQuery("sighting_images", photo("a.jpg", 0));
        db.insertQuery("sighting_images", photo("b.jpg", 0));
        db.insertQuery("sighting_images", photo("c.jpg", 1));
        List<SightingImagesModel> photos = db.getSyncSightingImages();
        assertEquals(2, photos.size());
        // Distinct ids show the table assigns its own row id, which updateSightingImages then uses
        // as its key.
        assertNotEquals(photos.get(0).getId(), photos.get(1).getId());
        assertEquals("S1", photos.get(0).getSightingId());
        assertEquals("a.jpg", photos.get(0).getPhoto());
        // The update is keyed by row id, not sighting id, because every photo here shares S1.
        db.updateSightingImages("sighting_images", row("is_sync", "1"), photos.get(0).getId());
        photos = db.getSyncSightingImages();
        assertEquals(1, photos.size());
        assertEquals("b.jpg", photos.get(0).getPhoto());
    }

    @Test
    public void sosContactsOfOneUserAreEditedAndDeletedById() {
        // User 1 gets two contacts and user 2 gets one. User 3 has none, which gives an empty
        // list.
        db.insertQuery("sos", row("uid", "1", "name", "Asha", "contact_no", "9800000001"));
        db.insertQuery("sos", row("uid", "1", "name", "Ravi", "contact_no", "9800000002"));
        db.insertQuery("sos", row("uid", "2", "name", "Mina", "contact_no", "9800000003"));
        assertTrue(db.getSOS("3").isEmpty());

        List<SOSModel> mine = db.getSOS("1");
        assertEquals(2, mine.size());
        // The sos_id values come from the table, so the test reads them back instead of assuming 1
        // and 2. It does expect Asha before Ravi.
        int asha = mine.get(0).getSos_id();
        int ravi = mine.get(1).getSos_id();
        assertNotEquals(asha, ravi);

        // The update and the delete are both keyed by sos_id, so only Asha changes and only Ravi
        // is removed.
        db.updateSOS("sos", row("name", "Asha K", "contact_no", "9811111111"), asha);
        db.deleteSOS("sos", ravi);
        mine = db.getSOS("1");
        assertEquals(1, mine.size());
        assertEquals(asha, mine.get(0).getSos_id());
        assertEquals("Asha K", mine.get(0).getName());
        assertEquals("9811111111", mine.get(0).getContact_no());
        // User 2's contact is unaffected by the edits to user 1's rows.
        assertEquals("Mina", db.getSOS("2").get(0).getName());
    }

    /**
     * Builds ContentValues from name and value pairs, all stored as strings. An odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static ContentValues row(String... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put(pairs[i], pairs[i + 1]);
        }
        return cv;
    }

    // As MapActivity writes a track: status an int, is_sync text.
    private static ContentValues track(String id, int status, String isSync) {
        ContentValues cv = row("track_id", id, "user_id", "1", "start_time", "2024-05-31 10:00:00",
                "end_time", "2024-05-31 11:00:00", "gps_info", "{}", "track_info", "[12.1,80.2, 12.2,80.3]",
                "is_sync", isSync);
        cv.put("track_status", status);
        // distance goes in as the double 1500.0, the value that getDistance is checked against.
        cv.put("distance", 1500.0);
        return cv;
    }

    private static ContentValues sighting(String id, String trackId, String type, int isSync) {
        // sighting_info holds a small JSON text naming the id, e.g. {"species":"S1"}, which
        // getSurveyInfo is expected to return unchanged.
        ContentValues cv = row("sighting_id", id, "track_id", trackId, "user_id", "1", "survey_type", type,
                "disp_name", "Dolphin " + id, "sighting_info", "{\"species\":\"" + id + "\"}",
                "captured_at", "2024-05-31 10:30:00", "gps_info", "{}", "lat", "12.5", "lon", "80.25");
        // is_sync is stored as an int here, whereas track() passes it as text.
        cv.put("is_sync", isSync);
        return cv;
    }

    private static ContentValues photo(String path, int isSync) {
        // Every photo belongs to user 1 and sighting S1; only the path and the sync flag vary.
        ContentValues cv = row("user_id", "1", "sighting_id", "S1", "photo", path,
                "photo_meta", "{}", "captured_at", "2024-05-31 10:31:00");
        cv.put("is_sync", isSync);
        return cv;
    }

    private static List<String> ids(List<TrackModel> tracks) {
        // Reduces tracks to their ids so that order and contents can be compared in a single
        // assert.
        return tracks.stream().map(TrackModel::getTrack_id).collect(Collectors.toList());
    }
}
