/*
 * Seeds two tracks and three sightings straight into the app database, then drives the screens
 * from HomeActivity's drawer to TrackActivity's list and into TrackDetailsActivity for each track.
 * The row, text, path and markers helpers read what those screens show: list rows by their
 * on-screen position, TextView text, and the Polyline and Marker overlays on the osmdroid MapView.
 * The data is inserted before the drawer item is chosen, and the second track is opened from the
 * same list after the first, so one TrackActivity serves both checks.
 */
package com.zalmemex.dolphin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.TestSupport;
import com.zalmemex.dolphin.database.DatabaseAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Drawer Tracks -> list of stored tracks -> a track's distance, path and sightings on the map. */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {

    /**
     * Stored as track_info through List.toString and also used as the expected Polyline points, so
     * the equality below checks that the stored text comes back as the same three points,
     * altitudes included.
     */
    private static final List<GeoPoint> PATH = Arrays.asList(new GeoPoint(12.1, 80.2, 5.0),
            new GeoPoint(12.2, 80.3, 6.0), new GeoPoint(12.3, 80.4, 7.5));

    @Test
    public void listShowsTracksAndDetailsShowDistancePathAndSightings() throws Exception {
        // The database instance is taken with the signed-in HomeActivity as its context.
        HomeActivity home = TestSupport.startSignedIn();
        DatabaseAccess db = DatabaseAccess.getInstance(home);
        db.open();
        // track_info as MapActivity writes it: the GeoPoint list's toString.
        insertTrack(db, "T1", "2024-05-01 08:00:00", "2024-05-01 09:15:00", 1234.5, PATH.toString());
        // A single-point track, used further down to check that no path is drawn for it.
        insertTrack(db, "T2", "2024-05-02 07:00:00", "2024-05-02 07:05:00", 50.0, Arrays.asList(new GeoPoint(12.5, 80.5, 0.0)).toString());
        // The three survey types give three snippet prefixes checked below: field_survey gives
        // "Species sighted", fish_market_survey gives "Fish species", oil_bait gives "Oil / bait
        // info".
        insertSighting(db, "S1", "T1", "field_survey", "Bottlenose dolphin", "12.15", "80.25", "2024-05-01 08:30:00");
        insertSighting(db, "S2", "T1", "fish_market_survey", "Sardine", "12.25", "80.35", "2024-05-01 08:50:00");
        insertSighting(db, "S3", "T2", "oil_bait", "Oil slick", "12.5", "80.5", "2024-05-02 07:02:00");
        db.close();

        NavigationView nav = home.findViewById(R.id.nav_view);
        // The drawer's handler is called directly with the Tracks menu item instead of tapping the
        // drawer.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_tracks));
        TrackActivity tracks = TestSupport.next(home, TrackActivity.class);
        ListView list = tracks.findViewById(R.id.trackListView);
        // Row 0 holds T1 and row 1 holds T2, as the start, end and distance texts that follow
        // show.
        assertEquals(2, list.getAdapter().getCount());
        View rowT1 = row(list, 0);
        assertEquals("Start: 2024-05-01 08:00:00", text(rowT1, R.id.tvStartTime));
        assertEquals("End: 2024-05-01 09:15:00", text(rowT1, R.id.tvEndTime));
        // Distances are shown with two decimals, so 1234.5 reads "1234.50" and 50.0 reads "50.00".
        assertEquals("Distance: 1234.50 meters", text(rowT1, R.id.tvDistance));
        assertEquals("Distance: 50.00 meters", text(row(list, 1), R.id.tvDistance));

        // A tap on the row opens that track.
        rowT1.performClick();
        TrackDetailsActivity details = TestSupport.next(tracks, TrackDetailsActivity.class);
        // Only checks that the label includes the distance, using contains rather than exact
        // equality.
        assertTrue(text(details.getWindow().getDecorView(), R.id.txtDisplayDistance)
                .contains("Distance: 1234.50 meters"));
        MapView map = details.findViewById(R.id.map);
        assertEquals(PATH, path(map).getActualPoints());
        Set<String> snippets = new HashSet<>();
        // Every marker must carry the same title; snippets go into a set so overlay order does not
        // matter, and the set equality also proves that S3, which belongs to T2, is absent here.
        for (Marker m : markers(map)) {
            assertEquals("Sighting Info", m.getTitle());
            snippets.add(m.getSnippet());
        }
        assertEquals(new HashSet<>(Arrays.asList(
                "Species sighted: Bottlenose dolphin\nCaptured on: 2024-05-01 08:30:00",
                "Fish species: Sardine\nCaptured on: 2024-05-01 08:50:00")), snippets);

        // A one-point track has no path to draw; its own sighting is the only marker.
        row(list, 1).performClick();
        // TestSupport.next is asked again from the same list activity and returns the details
        // screen just started for T2.
        details = TestSupport.next(tracks, TrackDetailsActivity.class);
        map = details.findViewById(R.id.map);
        assertTrue(text(details.getWindow().getDecorView(), R.id.txtDisplayDistance)
                .contains("Distance: 50.00 meters"));
        // path returns null when the map holds no Polyline overlay.
        assertNull(path(map));
        List<Marker> markers = markers(map);
        assertEquals(1, markers.size());
        assertEquals("Oil / bait info: Oil slick\nCaptured on: 2024-05-02 07:02:00", markers.get(0).getSnippet());
    }

    /**
     * Writes one track row with user_id "1", track_status 1, is_sync 0 and an empty gps_info
     * object; the other columns come from the arguments.
     */
    private static void insertTrack(DatabaseAccess db, String id, String start, String end, double distance,
                                    String trackInfo) {
        ContentValues cv = new ContentValues();
        cv.put("track_id", id);
        cv.put("user_id", "1");
        cv.put("start_time", start);
        cv.put("end_time", end);
        cv.put("track_status", 1);
        cv.put("distance", distance);
        cv.put("gps_info", "{}");
        cv.put("track_info", trackInfo);
        cv.put("is_sync", 0);
        db.insertQuery("track", cv);
    }

    /**
     * Writes one sightings row with empty sighting_info and gps_info objects; lat and lon are
     * stored as the given strings.
     */
    private static void insertSighting(DatabaseAccess db, String id, String trackId, String type, String name,
                                       String lat, String lon, String at) {
        ContentValues cv = new ContentValues();
        cv.put("sighting_id", id);
        cv.put("track_id", trackId);
        cv.put("user_id", "1");
        cv.put("survey_type", type);
        cv.put("disp_name", name);
        cv.put("sighting_info", "{}");
        cv.put("captured_at", at);
        cv.put("gps_info", "{}");
        cv.put("lat", lat);
        cv.put("lon", lon);
        cv.put("is_sync", 0);
        db.insertQuery("sightings", cv);
    }

    /** The list's row at {@code position}, as laid out on screen. */
    private static View row(ListView list, int position) {
        // getChildAt counts only laid-out children, so the first visible position is subtracted;
        // with the first visible row at 0, position 1 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row that is scrolled away or not laid out makes the test fail here with the position
        // named.
        if (row == null) {
            throw new AssertionError("no row " + position + " on screen");
        }
        return row;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // parent has no view with that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Fails if the map holds more than one Polyline; otherwise returns the only one, or null when
     * there is none.
     */
    private static Polyline path(MapView map) {
        Polyline found = null;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Polyline) {
                assertNull("one path only", found);
                found = (Polyline) o;
            }
        }
        return found;
    }

    /**
     * Collects markers in the order the map's overlay list holds them.
     */
    private static List<Marker> markers(MapView map) {
        List<Marker> found = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                found.add((Marker) o);
            }
        }
        return found;
    }
}
