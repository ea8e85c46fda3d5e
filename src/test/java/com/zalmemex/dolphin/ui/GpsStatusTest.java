/*
 * Drives the location-status and sky-plot screens through HomeActivity's drawer under Robolectric,
 * feeding fixes and GnssStatus snapshots through the ShadowLocationManager and then draining the
 * main looper so the screens' listeners run before anything is read back. The snapshot built by
 * sky() from SATS is shared by the status test, which checks text fields and the satellite table,
 * and by the sky test, which renders the plot and samples pixels where each satellite should be
 * drawn. A test that changes the JVM-wide default time zone relies on restoreZone to put it back
 * afterwards.
 */
package com.zalmemex.dolphin.ui;

import static android.location.GnssStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.TimeZone;

/** GPS status and sky plot, opened from the drawer with a fix and a GnssStatus as Android sends them. */
@RunWith(RobolectricTestRunner.class)
public class GpsStatusTest {

    // constellation, svid, elevation, azimuth, used in fix
    private static final int[][] SATS = {
            {CONSTELLATION_GPS, 5, 0, 90, 1}, {CONSTELLATION_GPS, 12, 0, 180, 0},
            {CONSTELLATION_GLONASS, 7, 45, 270, 1}, {CONSTELLATION_GALILEO, 11, 60, 0, 1},
            {CONSTELLATION_SBAS, 133, 30, 135, 0}, {CONSTELLATION_BEIDOU, 20, 10, 315, 0}};

    /**
     * Captured when the test instance is built, before any test switches to UTC, so that
     * restoreZone can put back the machine's own default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so leaving it at UTC would change time formatting in any
        // test that runs later in the same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void statusShowsFixCountsTtffAndOneRowPerSatellite() throws Exception {
        // The fix time is formatted in the default zone, so pinning it to UTC keeps the expected
        // "10:13 PM" text the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        HomeActivity home = TestSupport.startSignedIn();
        View view = open(home, R.id.nav_status, LocationStatus.class).getView();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAltitude(34.567);
        fix.setAccuracy(4.5f);
        fix.setTime(1700000000000L); // 14 Nov 2023 22:13:20 UTC
        fix.setSpeed(1.5f);
        fix.setBearing(270f);
        ShadowLocationManager gps = gps(home);
        // The fix comes first, then the satellite snapshot, then the first-fix event carrying a
        // time to first fix of 31500 ms; idle() afterwards lets the posted callbacks reach the
        // fragment.
        gps.simulateLocation(fix);
        gps.simulateGnssStatus(sky());
        gps.simulateGnssStatusFirstFix(31500);
        idle();

        assertEquals("52.52", text(view, R.id.tv_lat_value));
        assertEquals("13.405", text(view, R.id.tv_lon_value));
        // Altitude 34.567 is expected rounded to two places as 34.57, and accuracy 4.5 as "4.50
        // m", while speed and bearing keep one decimal.
        assertEquals("34.57", text(view, R.id.tv_alt_value));
        assertEquals("4.50 m", text(view, R.id.tv_acc_val));
        assertEquals("14/11/23 10:13 PM", text(view, R.id.tv_time_val));
        assertEquals("1.5", text(view, R.id.tv_speed_value));
        assertEquals("270.0", text(view, R.id.tv_bearing_val));
        assertEquals("31500", text(view, R.id.tv_ttff_val));
        // Android's legacy GpsStatus, which the count reads, leaves Galileo out.
        assertEquals("2/5", text(view, R.id.tv_sat_val));

        TableLayout table = view.findViewById(R.id.tl_satellite);
        assertEquals("ID", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
        // Rows are expected in SATS order with SBAS 133 absent, so only five of the six built
        // satellites get a row; each flag is picked by constellation.
        String[] ids = {"5", "12", "7", "11", "20"};
        int[] flags = {R.drawable.ic_flag_usa, R.drawable.ic_flag_usa, R.drawable.ic_flag_russia,
                R.drawable.ic_flag_european_union, R.drawable.ic_flag_china};
        // One header row plus one row per expected satellite: 1 + 5 = 6 children.
        assertEquals(1 + ids.length, table.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            TableRow row = (TableRow) table.getChildAt(i + 1);
            assertEquals(ids[i], ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals(flags[i], shadowOf(((ImageView) row.getChildAt(1)).getDrawable()).getCreatedFromResId());
        }
        TableRow first = (TableRow) table.getChildAt(1);
        // Only svid 5 is built with a carrier frequency (sky() passes true only when the svid is
        // 5), so the first row is where 1575.42 MHz shows up, compared within 1 kHz because the
        // text goes through a float.
        assertEquals(1575.42e6f, Float.parseFloat(((TextView) first.getChildAt(2)).getText().toString()), 1e3f);
        // Satellite 5 is built with ephemeris, almanac and used-in-fix all set, and this column is
        // expected to read "AEU" for it.
        assertEquals("AEU", ((TextView) first.getChildAt(4)).getText().toString());

        // the next snapshot replaces the rows
        gps.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(CONSTELLATION_GLONASS, 9, 30, 10, 20, true, true, true, false, 0, false, 0).build());
        idle();
        // Header plus the one GLONASS satellite gives 2 rows, so the earlier five rows must have
        // been removed rather than appended to.
        assertEquals(2, table.getChildCount());
        assertEquals("9", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
        // The new snapshot has one satellite and it is used in the fix, so the count reads 1/1.
        assertEquals("1/1", text(view, R.id.tv_sat_val));

        // leaving the screen stops its GPS listeners
        select(home, R.id.nav_home);
        // Switching to the home screen must unregister both the location listener and the status
        // listener, otherwise the fragment keeps receiving GPS callbacks after it is gone.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertTrue(gps.getGpsStatusListeners().isEmpty());
        gps.simulateGnssStatus(sky());
        idle();
        // The six-satellite snapshot sent after leaving does not reach the old table, which still
        // holds the 2 rows from before.
        assertEquals(2, table.getChildCount());
    }

    @Test
    public void statusRefusedWithoutLocationPermissionAndWarnsWhenGpsIsOff() throws Exception {
        HomeActivity home = TestSupport.startSignedIn();
        // Permission is denied before the item is picked, so the drawer's permission check is what
        // decides whether the status screen opens.
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        select(home, R.id.nav_status);
        assertFalse(current(home) instanceof LocationStatus);
        // Instead of opening the screen, the activity is expected to ask for permission.
        assertNotNull(shadowOf(home).getLastRequestedPermission());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission granted but the GPS provider off, the screen still opens but must warn
        // with the toast checked below.
        gps(home).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(home, R.id.nav_status, LocationStatus.class);
        assertEquals("Please Switch On GPS / Location", ShadowToast.getTextOfLatestToast());
    }

    /**
     * NATIVE graphics mode makes Canvas drawing produce real pixels, which the colour sampling in
     * this test depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skyPlotsEachSatelliteAtItsPlaceUsedOnesGreen() throws Exception {
        HomeActivity home = TestSupport.startSignedIn();
        View plot = open(home, R.id.nav_sky, Sky.class).getView();
        gps(home).simulateGnssStatus(sky());
        idle();

        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The screenshot is written out only to be looked at; nothing in the test reads it back.
        try (FileOutputStream out = new FileOutputStream("target/sky.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        plot.getLocationInWindow(at);
        float cx = at[0] + plot.getWidth() / 2f;
        float cy = at[1] + plot.getHeight() / 2f;
        // Half the plot's shorter side less 40 px is taken as the horizon circle, so these checks
        // only line up while the plot keeps that same margin.
        float radius = Math.min(plot.getWidth(), plot.getHeight()) / 2f - 40;
        for (int[] sat : SATS) {
            // north up, azimuth clockwise, elevation 90 at the centre and 0 on the circle
            double distance = radius * (90 - sat[2]) / 90.0;
            double x = cx + distance * Math.sin(Math.toRadians(sat[3]));
            double y = cy - distance * Math.cos(Math.toRadians(sat[3]));
            // a little above the mark's centre, clear of its number
            int colour = shot.getPixel((int) Math.round(x), (int) Math.round(y - 14));
            // The svid in the message says which satellite drew the wrong colour; used satellites
            // are expected in GREEN and all others in LTGRAY.
            assertEquals("satellite " + sat[1], sat[4] == 1 ? Color.GREEN : Color.LTGRAY, colour);
        }
    }

    /**
     * Each satellite gets C/N0 40 and an almanac; the SATS used flag sets both has-ephemeris and
     * used-in-fix, and only svid 5 gets a carrier frequency.
     */
    private static GnssStatus sky() {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int[] s : SATS) {
            builder.addSatellite(s[0], s[1], 40, s[2], s[3], s[4] == 1, true, s[4] == 1,
                    s[1] == 5, 1575.42e6f, false, 0);
        }
        return builder.build();
    }

    /**
     * Calls the activity's handler directly with the menu item, as a tap in the drawer would, then
     * drains the looper so the fragment transaction is committed.
     */
    private static void select(HomeActivity home, int item) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    /**
     * Fails with the shown fragment's description when a different screen, or none, ended up in
     * the content frame.
     */
    private static Fragment open(HomeActivity home, int item, Class<? extends Fragment> expected) {
        select(home, item);
        Fragment fragment = current(home);
        assertTrue(String.valueOf(fragment), expected.isInstance(fragment));
        return fragment;
    }

    /**
     * Whatever fragment currently fills the content frame, or null when none does.
     */
    private static Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The shadow of the activity's location manager; it is used both to push fixes and status
     * updates and to inspect the registered listeners.
     */
    private static ShadowLocationManager gps(HomeActivity home) {
        return shadowOf((LocationManager) home.getSystemService(LocationManager.class));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs all work queued on the main looper, including posted GPS callbacks and fragment
     * commits.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
