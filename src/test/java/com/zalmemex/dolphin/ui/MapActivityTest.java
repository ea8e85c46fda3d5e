/*
 * Drives MapActivity, opened from the home screen's field-survey button, with simulated GPS fixes,
 * accelerometer events, clicks and touches, and then reads the results back from the map view, the
 * system settings, toasts, dialogs, started intents and the app database through DatabaseAccess.
 * The recording tests show how a track grows: a point is taken only when a jolt follows a new fix
 * while a survey runs, pausing writes the row with status 0, and Stop or the reopen dialog's No
 * sets it to 1. The steps at the bottom (fix, jolt, record, slideTo, addContact, tracks) are
 * shared by all tests and each drains or advances the main looper itself.
 */
package com.zalmemex.dolphin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cheekiat.slideview.SlideView;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.TestSupport;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.models.TrackModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Track recording, map tools and the SOS message on the survey map. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Four points, each 0.001° north and 0.001° east of the one before; about 149.7 m apart by
     * haversineKm (111.2 m of latitude and 100.3 m of longitude at this latitude).
     */
    private static final double[] A = {25.6123456, 85.1234567}, B = {25.6133456, 85.1244567},
            C = {25.6143456, 85.1254567}, D = {25.6153456, 85.1264567};

    @Test
    public void recordsTrackOnPauseAndClosesItOnStop() throws Exception {
        // record() leaves A out because A arrives before Start, so the saved track holds only B
        // and C.
        MapActivity map = openMap(startHome());
        record(map);
        List<TrackModel> rows = tracks();
        assertEquals(1, rows.size());
        TrackModel row = rows.get(0);
        // Status 0 marks a paused, still-open track, and is_sync 0 means it is not yet synced.
        assertEquals(0, row.getTrack_status());
        assertEquals(0, row.getIs_sync());
        assertEquals("[25.6133456,85.1244567,12.0, 25.6143456,85.1254567,12.0]", row.getTrack_info());
        // Distance is stored in metres: about 149.7 km × 0.001 × 1000, checked to 1 cm.
        assertEquals(haversineKm(B, C) * 1000, row.getDistance(), 0.01);
        // The expected prefix is C's longitude digits 8512545 and then its latitude digits
        // 2561434, each without the point and cut to seven digits, followed by an underscore.
        assertTrue(row.getTrack_id(), row.getTrack_id().startsWith("8512545" + "2561434_"));

        // Stop must update the paused row in place (still one row) to status 1 and hide itself.
        map.findViewById(R.id.stopSurveyBtn).performClick();
        rows = tracks();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getTrack_status());
        assertEquals(View.GONE, map.findViewById(R.id.stopSurveyBtn).getVisibility());
    }

    @Test
    public void fixWorseThan20mRefusesStart() throws Exception {
        MapActivity map = openMap(startHome());
        // 20.5 m is just past the limit, so Start shows the accuracy toast and no survey begins.
        fix(A, 20.5f);
        map.findViewById(R.id.startSurveyBtn).performClick();
        assertEquals(map.getString(R.string.accuracy_check), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, map.findViewById(R.id.stopSurveyBtn).getVisibility());
        fix(B, 20.5f);
        jolt();
        // The jolt after a new fix records nothing, because no survey is running after the refused
        // start.
        assertTrue(tracks().isEmpty());
        // exactly 20 m is good enough
        fix(C, 20f);
        map.findViewById(R.id.startSurveyBtn).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.stopSurveyBtn).getVisibility());
    }

    @Test
    public void pendingTrackYesRedrawsItAndGoesOn() throws Exception {
        HomeActivity home = startHome();
        record(openMap(home));
        // Reopening the map finds the paused track and asks about it; Yes must redraw the stored
        // points as a polyline and resume.
        MapActivity map = reopenWithDialog(home, DialogInterface.BUTTON_POSITIVE);
        Polyline line = null;
        // The last Polyline overlay found is taken as the track line.
        for (Overlay o : ((MapView) map.findViewById(R.id.map)).getOverlays()) {
            if (o instanceof Polyline) line = (Polyline) o;
        }
        assertNotNull("no track line", line);
        List<GeoPoint> points = line.getActualPoints();
        assertEquals(2, points.size());
        // The redrawn line starts at B and ends at C, so the points come back in the order they
        // were stored.
        assertEquals(B[0], points.get(0).getLatitude(), 1e-9);
        assertEquals(C[1], points.get(1).getLongitude(), 1e-9);
        assertEquals(View.VISIBLE, map.findViewById(R.id.stopSurveyBtn).getVisibility());

        // The reopened map has had no fix yet, so A only centres it and is not recorded, even
        // though the survey has resumed.
        fix(A, 5f); // a map's first fix only centres it
        fix(D, 5f);
        jolt();
        map.findViewById(R.id.startSurveyBtn).performClick(); // pause
        List<TrackModel> rows = tracks();
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).getTrack_status());
        assertEquals("[25.6133456,85.1244567,12.0, 25.6143456,85.1254567,12.0, 25.6153456,85.1264567,12.0]",
                rows.get(0).getTrack_info());
        // Resuming continues the same row: D is appended after B and C, and the distance grows to
        // about 149.7 + 149.7 ≈ 299.4 m.
        assertEquals((haversineKm(B, C) + haversineKm(C, D)) * 1000, rows.get(0).getDistance(), 0.01);
    }

    @Test
    public void pendingTrackNoClosesIt() throws Exception {
        HomeActivity home = startHome();
        record(openMap(home));
        String info = tracks().get(0).getTrack_info();
        MapActivity map = reopenWithDialog(home, DialogInterface.BUTTON_NEGATIVE);
        TrackModel row = tracks().get(0);
        // No closes the track (status 1) without changing its stored points, and the map starts
        // with no survey running.
        assertEquals(1, row.getTrack_status());
        assertEquals(info, row.getTrack_info());
        assertEquals(View.GONE, map.findViewById(R.id.stopSurveyBtn).getVisibility());
    }

    @Test
    public void satelliteTogglesTilesAndGpsRecentres() throws Exception {
        MapActivity map = openMap(startHome());
        MapView mapView = map.findViewById(R.id.map);
        // The tile source name tells normal and satellite tiles apart; two clicks must return to
        // the original source.
        String normal = mapView.getTileProvider().getTileSource().name();
        map.findViewById(R.id.satelliteViewBtn).performClick();
        assertNotEquals(normal, mapView.getTileProvider().getTileSource().name());
        map.findViewById(R.id.satelliteViewBtn).performClick();
        assertEquals(normal, mapView.getTileProvider().getTileSource().name());

        fix(A, 5f);
        fix(D, 5f);
        // D came after A but the map stays on A, because only the first fix centres the map by
        // itself.
        assertCentre(A, mapView); // only the first fix moves the map
        // Zooming out first shows that the GPS button sets the zoom to 18 as well as the centre.
        mapView.getController().setZoom(12.0);
        map.findViewById(R.id.gpsBtn).performClick();
        // Three seconds are allowed so that any animated move can finish before the centre is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertCentre(D, mapView);
        assertEquals(18.0, mapView.getZoomLevelDouble(), 0.01);
    }

    @Test
    public void lockHidesControlsUntilSlidToTheEnd() throws Exception {
        MapActivity map = openMap(startHome());
        int[] controls = {R.id.satelliteViewBtn, R.id.gpsBtn, R.id.formBtn, R.id.startSurveyBtn, R.id.SOSBtn, R.id.lockBtn};
        SlideView slide = map.findViewById(R.id.swipableBtn);
        ContentResolver settings = map.getContentResolver();
        // Automatic mode and 180 are set first so the test can check that both come back after
        // unlocking.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 180);
        map.findViewById(R.id.lockBtn).performClick();
        // Locking dims the screen to a brightness of 20, shows the slider and hides every control
        // in the list.
        assertEquals(20, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(View.VISIBLE, slide.getVisibility());
        for (int id : controls) assertNotEquals(View.VISIBLE, map.findViewById(id).getVisibility());

        // Letting go halfway must snap the slider back to 0 and keep the screen locked.
        slideTo(slide, slide.getWidth() / 2f); // let go halfway: still locked
        assertEquals(0, slide.getProgress());
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.lockBtn).getVisibility());

        slideTo(slide, slide.getWidth());
        // A full slide restores the earlier brightness value and its automatic mode.
        assertEquals(180, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertNotEquals(View.VISIBLE, slide.getVisibility());
        for (int id : controls) assertEquals(View.VISIBLE, map.findViewById(id).getVisibility());
        // Unlocking shows the listed controls again, but Stop only comes back while a survey is
        // running.
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.stopSurveyBtn).getVisibility()); // no survey running
    }

    @Test
    public void sosSendsSmsToAllContactsWithPosition() throws Exception {
        MapActivity map = openMap(startHome());
        // Without a fix the SOS button only shows a toast and opens no dialog.
        map.findViewById(R.id.SOSBtn).performClick(); // no fix yet
        assertEquals(map.getString(R.string.loc_err), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        fix(A, 5f);
        map.findViewById(R.id.SOSBtn).performClick(); // no contacts yet
        // With a fix but no contacts, the neutral dialog button is expected to show the contact
        // error and start nothing.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(map.getString(R.string.contact_err), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivity());

        addContact("1", "+911111111111");
        addContact("1", "+922222222222");
        // A contact saved under another uid must be left out of the recipients.
        addContact("2", "+933333333333"); // another user's
        map.findViewById(R.id.SOSBtn).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent sms = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // Each recipient number is followed by a semicolon, the last one as well, in the order the
        // contacts were added.
        assertEquals("smsto:+911111111111;+922222222222;", sms.getDataString());
        // The body is the SOS title, a newline and a map link with the fix's latitude and
        // longitude at full precision.
        assertEquals(map.getString(R.string.sos_1_title) + "\nhttp://maps.google.com/maps?q=loc:25.6123456,85.1234567",
                sms.getStringExtra("sms_body"));
    }

    // ---- steps ----

    /** The app's start on a device with an accelerometer. */
    private static HomeActivity startHome() throws Exception {
        // The accelerometer is added before the app starts, so that it is there when MapActivity
        // looks it up for its jolt listener.
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return TestSupport.startSignedIn();
    }

    private static MapActivity openMap(HomeActivity home) {
        // The map is opened from DolphinHome's field-survey button, and TestSupport.next returns
        // the MapActivity it started.
        home.findViewById(R.id.btn_field_survey).performClick();
        return TestSupport.next(home, MapActivity.class);
    }

    /** Start on a good fix, move twice (a jolt without a new fix adds nothing), pause. */
    private static void record(MapActivity map) {
        // A comes before Start, so it gives the accuracy check a fix but is not part of the track.
        fix(A, 5f);
        map.findViewById(R.id.startSurveyBtn).performClick();
        fix(B, 5f);
        jolt();
        // The second jolt has no new fix before it and so adds no point, which keeps the saved
        // track at two points.
        jolt();
        fix(C, 5f);
        jolt();
        map.findViewById(R.id.startSurveyBtn).performClick();
    }

    private static MapActivity reopenWithDialog(HomeActivity home, int button) {
        MapActivity map = openMap(home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is identified by its message text, so a different pending-track wording would
        // fail here before any button is clicked.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("continue old trail"));
        clickDialog(button);
        return map;
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix as the location manager delivers it; the clock then moves on past the 2 s update interval. */
    private static void fix(double[] point, float accuracy) {
        // Altitude 12.0 is what appears as the third value of each stored point.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setAltitude(12.0);
        location.setAccuracy(accuracy);
        // Wall-clock and elapsed-realtime stamps are both taken at the moment of the call, so each
        // fix counts as current when it is delivered.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Robolectric hands the location to the registered listeners; the idle that follows moves
        // the clock on so the next fix is delivered too.
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A shake (11 m/s^2) and back to rest, from the accelerometer. */
    private static void jolt() {
        SensorManager sm = sensorManager();
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The spike of 11 m/s² and the return to standard gravity (about 9.81 m/s²) both go to the
        // registered accelerometer listeners.
        for (float z : new float[]{11f, SensorManager.GRAVITY_EARTH}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, z})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
    }

    /** A finger put on the thumb, moved to {@code x} and lifted. */
    private static void slideTo(SlideView slide, float x) {
        float y = slide.getHeight() / 2f;
        // The thumb's bounds are relative to the padded content, so adding the left padding gives
        // the touch position in view coordinates.
        float thumb = slide.getPaddingLeft() + slide.getThumb().getBounds().centerX();
        long t = SystemClock.uptimeMillis();
        // Down, move and up use one down-time and are 100 ms apart, so the view reads them as a
        // single gesture.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Drains the looper so that the slider's result, locked or unlocked, has been applied
        // before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SensorManager sensorManager() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    /**
     * Rows go straight into the "sos" table under the given uid, bypassing any screen, so that the
     * SOS button finds them.
     */
    private static void addContact(String uid, String number) {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("name", "Contact " + number);
        cv.put("contact_no", number);
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        // The shared DatabaseAccess is opened for this one insert and closed again, as tracks()
        // does for its read.
        db.open();
        db.insertQuery("sos", cv);
        db.close();
    }

    private static List<TrackModel> tracks() {
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        List<TrackModel> rows = db.getAllTracks();
        db.close();
        return rows;
    }

    private static void assertCentre(double[] point, MapView mapView) {
        IGeoPoint centre = mapView.getMapCenter();
        // A tolerance of 1e-4 degrees (about 11 m) allows for rounding in the map's own centre
        // while still telling A from D.
        assertEquals(point[0], centre.getLatitude(), 1e-4);
        assertEquals(point[1], centre.getLongitude(), 1e-4);
    }

    /**
     * Great-circle distance on a sphere of radius 6371 km, used to compute the distance a track
     * should store; for B to C it gives about 0.1497 km.
     */
    private static double haversineKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }
}
