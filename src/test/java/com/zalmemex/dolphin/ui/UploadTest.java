/*
 * Tests the drawer's Upload action against an HTTP server that TestSupport.startServer opens in
 * setUp and tearDown stops after each test. Each test signs in through LoginActivity's form, so
 * the stored tokens are ones that server issued. It then seeds rows in the track, sightings and
 * sighting_images tables with insert, triggers the upload, and waits until pending() reaches zero
 * or the progress dialog closes. The server's recorded observations are compared with the seeded
 * rows: properties, geometry coordinates in lon, lat order, and attached photo bytes. The other
 * tests cover a refused request (HTTP 500), an upload with nothing pending, and one with no active
 * network.
 */
package com.zalmemex.dolphin.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.TestSupport;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.server.DolphinServer;
import com.zalmemex.dolphin.utilities.AppConstants;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The drawer's Upload against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Ids of the two sightings; FIELD is also the sighting_id the photo rows point to, and both
     * are checked back in the uploaded properties.
     */
    private static final String FIELD = "85123452561234_20240531140509123_M";
    private static final String MARKET = "85223452571234_20240531141509123_M";

    private DolphinServer server;
    /**
     * The app's default preferences, where the access_token and refresh_token the tests compare
     * are read.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // A new server per test, so observations recorded by one test do not show up in the next.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in through the launcher's form, so the stored tokens are ones the server knows. */
    private HomeActivity signInToHome() throws Exception {
        TestSupport.freshApp();
        // LoginActivity is built with a launcher intent, as when the app is opened from the home
        // screen, after TestSupport.freshApp has run.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(TestSupport.EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.signin_button).performClick();
        // The sign-in answer is not immediate, so this polls until LoginActivity has started its
        // next activity before taking it as HomeActivity.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return TestSupport.next(login, HomeActivity.class);
    }

    private static void upload(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the drawer's handler with the Upload menu item rather than tapping the drawer.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_upload));
    }

    /**
     * Takes alternating column names and values; each value is stored as String.valueOf, so 1500.0
     * is put as "1500.0", and an odd count throws ArrayIndexOutOfBoundsException on the last name.
     * The database is opened and closed around each row.
     */
    private static void insert(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        db.insertQuery(table, cv);
        db.close();
    }

    /** A closed track row as MapActivity stores it: track_info is the GeoPoints' "lat,lon,alt" list. */
    private static void track(String id, double distance, String info) {
        // Every track belongs to user 7, has track_status 1 and is_sync 0, and spans the same half
        // hour; track_info holds lat, lon, alt triples.
        insert("track", "track_id", id, "user_id", 7, "start_time", "2024-05-31 14:00:00", "end_time", "2024-05-31 14:30:00", "track_status", 1,
                "distance", distance, "gps_info", "{}", "track_info", info, "is_sync", 0);
    }

    private static void sighting(String id, String type, String info, String lat, String lon) {
        // Every sighting is tied to track T1 and user 7 and captured at the same time.
        insert("sightings", "sighting_id", id, "track_id", "T1", "user_id", 7, "survey_type", type, "disp_name", "x",
                "sighting_info", info, "captured_at", "2024-05-31 14:05:09", "gps_info", "{}", "lat", lat, "lon", lon, "is_sync", 0);
    }

    private static int pending() {
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // Sums the rows the three getSync queries return; it reaches 0 only once the upload has
        // marked every track, sighting and image as synced.
        int n = db.getSyncTrack().size() + db.getSyncSightings().size() + db.getSyncSightingImages().size();
        db.close();
        return n;
    }

    private static File photo(String name, int colour) throws Exception {
        // Written under the app's project folder on external storage, where the sighting_images
        // rows name the files.
        File file = new File(new File(Environment.getExternalStorageDirectory(), AppConstants.PROJECTFOLDER), name);
        Bitmap bmp = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        // Each photo is filled with one colour, so RED and BLUE give different bytes and each
        // uploaded photo can be matched to its own file.
        bmp.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private List<DolphinServer.Observation> stored(String kind) {
        // Filters the server's observations by kind, such as "tracks", "sightings" or
        // "fish-market".
        return server.observations().stream().filter(o -> o.kind.equals(kind)).collect(Collectors.toList());
    }

    private static JSONObject props(DolphinServer.Observation o) {
        return (JSONObject) o.feature.get("properties");
    }

    private static Object coords(DolphinServer.Observation o) {
        return ((JSONObject) o.feature.get("geometry")).get("coordinates");
    }

    @Test
    public void uploadSendsTracksSightingsAndPhotosAndMarksThemSynced() throws Exception {
        HomeActivity home = signInToHome();
        String access = prefs.getString("access_token", "");
        String refresh = prefs.getString("refresh_token", "");
        track("T1", 1500.0, "[25.61,85.12,0.0, 25.62,85.13,0.0]");
        track("T2", 700.0, "[25.7,85.2,3.0, 25.71,85.21,4.0, 25.72,85.22,5.0]");
        sighting(FIELD, "field_survey", "{\"sex_class\":\"Male\"}", "25.6123456", "85.1234567");
        sighting(MARKET, "fish_market_survey", "{\"market_name\":\"Patna\"}", "25.7123456", "85.2234567");
        File first = photo("IMG_1.jpg", Color.RED);
        File second = photo("IMG_2.jpg", Color.BLUE);
        for (File f : new File[] {first, second}) {
            insert("sighting_images", "user_id", 7, "sighting_id", FIELD, "photo", f.getName(),
                    "photo_meta", "{}", "captured_at", "2024-05-31 14:05:09", "is_sync", 0);
        }

        upload(home);
        TestSupport.waitFor(() -> pending() == 0);

        // Both tokens differ from the ones sign-in stored, so the upload renewed them on its way.
        assertFalse(access.equals(prefs.getString("access_token", "")));
        assertFalse(refresh.equals(prefs.getString("refresh_token", "")));
        // Two tracks plus two sightings make 4; the photos travel attached to their sighting, not
        // as observations of their own.
        assertEquals(4, server.observations().size());

        // Keyed by survey_distance because the tracks may reach the server in either order.
        Map<Object, Object> tracks = new HashMap<>(); // survey_distance -> [[lon, lat], ...]
        for (DolphinServer.Observation t : stored("tracks")) {
            tracks.put(props(t).get("survey_distance"), coords(t));
        }
        // Each lat, lon, alt triple arrives as [lon, lat] with the altitude dropped:
        // "25.61,85.12,0.0" becomes [85.12, 25.61].
        assertEquals(List.of(List.of(85.12, 25.61), List.of(85.13, 25.62)), tracks.get(1500.0));
        assertEquals(List.of(List.of(85.2, 25.7), List.of(85.21, 25.71), List.of(85.22, 25.72)), tracks.get(700.0));

        DolphinServer.Observation field = stored("sightings").get(0);
        assertEquals(List.of(85.1234567, 25.6123456), coords(field));
        assertEquals(FIELD, props(field).get("sighting_id"));
        assertEquals("Male", props(field).get("sex_class"));
        assertEquals(2, field.photos.size());
        // The two photos keep distinct names, and each is matched by name to the file it came
        // from.
        assertFalse(field.photos.get(0).name.equals(field.photos.get(1).name));
        for (DolphinServer.Photo p : field.photos) {
            assertArrayEquals(Files.readAllBytes((p.name.equals("IMG_1.jpg") ? first : second).toPath()), p.bytes);
        }

        DolphinServer.Observation market = stored("fish-market").get(0);
        assertEquals(List.of(85.2234567, 25.7123456), coords(market));
        assertEquals(MARKET, props(market).get("sighting_id"));
        // No sighting_images row points to MARKET, so its observation carries no photos.
        assertTrue(market.photos.isEmpty());
    }

    @Test
    public void refusedSightingIsAFailureAndOnlyTheLastAnswerReportsTheUpload() throws Exception {
        HomeActivity home = signInToHome();
        sighting(MARKET, "fish_market_survey", "{\"market_name\":\"Patna\"}", "25.7123456", "85.2234567");
        // Reflection reaches DolphinServer's private "server" field, the JDK HttpServer, so a
        // context can be added to it.
        Field field = DolphinServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        // The JDK HttpServer routes a request to the longest matching context path, so this
        // handler answers the fish-market request with status 500 and no body.
        HttpContext refusing = http.createContext("/api/fish-market", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });

        upload(home);
        // Waits for the upload's progress dialog to close before reading the toast.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.error_occ), ShadowToast.getTextOfLatestToast());
        // The refused sighting stays unsynced, so it is still pending.
        assertEquals(1, pending());

        // No track and no photo pending: the one answer alone ends the next upload, with success.
        http.removeContext(refusing);
        ShadowToast.reset();
        upload(home);
        // Waits both for the row to be marked synced and for the dialog to close, since either may
        // happen first.
        TestSupport.waitFor(() -> pending() == 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Exactly one toast over the whole second upload, and it is the sync_suc one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.sync_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingPendingSaysSoAndNoNetworkSendsNothing() throws Exception {
        HomeActivity home = signInToHome();
        String refresh = prefs.getString("refresh_token", "");

        upload(home);
        // Even with nothing pending the upload renews the tokens, so the changed refresh token
        // marks that it has finished its exchange with the server.
        TestSupport.waitFor(() -> !refresh.equals(prefs.getString("refresh_token", "")));
        assertEquals(home.getString(R.string.sync_err), ShadowToast.getTextOfLatestToast());
        // No progress dialog stays open, and nothing reaches the server.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.observations().isEmpty());

        track("T1", 0.0, "[25.61,85.12,0.0, 25.62,85.13,0.0]");
        String tokens = prefs.getString("refresh_token", "");
        // Cleared so the null check below sees only dialogs from the upload without a network.
        ShadowDialog.reset();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        upload(home);
        // Runs the work posted to the main looper; no polling is needed because nothing should go
        // out to the server.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The refresh token is unchanged and the T1 track is still pending, so no request was
        // made.
        assertEquals(tokens, prefs.getString("refresh_token", ""));
        assertEquals(1, pending());
        assertTrue(server.observations().isEmpty());
    }
}
