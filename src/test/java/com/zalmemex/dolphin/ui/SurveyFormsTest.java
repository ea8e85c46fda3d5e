/*
 * Opens each survey form the way a user reaches it: home button, map, a simulated GPS fix, start
 * survey, form button. Each test fills the form and checks what saving writes to dolphin.db and
 * shows on the map. rows reads tables straight from the database file in rowid order. sighting
 * checks the columns every sighting shares and returns its sighting_info JSON, which assertAnswers
 * compares key by key. Saves must toast, finish the form and open MapActivity again, whose markers
 * are then looked up by sighting id. Photos are produced by takePhoto, which writes an
 * EXIF-rotated JPEG to the URI the form asked for; native graphics mode lets the saved bitmap's
 * pixels be read back.
 */
package com.zalmemex.dolphin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.TestSupport;
import com.zalmemex.dolphin.utilities.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The survey forms, opened from the map's form button during a survey, save their sighting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyFormsTest {

    /**
     * The fix the map receives; kept as strings because the sighting columns and the id are
     * compared as text.
     */
    private static final String LAT = "25.6123456", LON = "85.1234567";

    @Test
    public void fieldSurveyStoresTheAnswersOnlyWithASexChosen() throws Exception {
        // Species "Other" with a typed name: the typed name becomes both the species answer and
        // the display name.
        FormFieldSurvey form = openForm(R.id.btn_field_survey, FormFieldSurvey.class);
        pick(form, R.id.sp_species, "Other");
        type(form, R.id.et_species, "Indian python");
        type(form, R.id.et_surveynames, "Asha, Ravi");
        pick(form, R.id.sp_status, "Sign");
        form.findViewById(R.id.rb_scat).performClick();
        pick(form, R.id.sp_age, "Juvenile");

        // Every field but the sex is set, so the save is refused with error_occ, nothing is stored
        // and the form stays open.
        form.findViewById(R.id.btn_save).performClick();
        idle();
        assertTrue("no sex chosen: nothing saved", rows("sightings").isEmpty());
        assertEquals(form.getString(R.string.error_occ), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // With a sex chosen, the same form now saves.
        form.findViewById(R.id.rb_female).performClick();
        MapActivity map = saveAndReturn(form);
        ContentValues row = rows("sightings").get(0);
        assertAnswers(sighting(row, "field_survey", "Indian python"), "species", "Indian python",
                "survey_people_names", "Asha, Ravi", "status", "Sign", "sign_type", "Scat", "sex_class", "Female",
                "age_class", "Juvenile");
        // The map opened by the save must carry a marker for the new row.
        assertMarker(map, row);
    }

    @Test
    public void fishMarketStoresPersonWiseOrOverallFieldsAndRefusesStartAfterEnd() throws Exception {
        FormFishMarketSurvey form = openForm(R.id.btn_fish_market_survey, FormFishMarketSurvey.class);
        pick(form, R.id.sp_species, "Turtle");
        // Treated as a user touch before the sub-species spinner is changed.
        form.onUserInteraction();
        Spinner subSpecies = form.findViewById(R.id.sp_sub_species);
        // Sub-species position 2 is the one saved as the display name, "Assam Roofed Turtle",
        // below.
        subSpecies.setSelection(2);
        // Row 4 of the sub-species dropdown is expected to show edit_icon as its picture.
        ImageView image = subSpecies.getAdapter().getView(4, null, subSpecies).findViewById(R.id.ivSpecies);
        assertEquals(R.drawable.edit_icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        form.findViewById(R.id.rb_bycatch).performClick();
        pick(form, R.id.sp_fishing_gear, "Cast Net");
        // A 14:30 start with a 9:15 end is refused. After the end is moved to 16:45 the form
        // saves, storing "02:30 PM" and "04:45 PM".
        setTime(form, R.id.btn_starttime, 14, 30);
        setTime(form, R.id.btn_endtime, 9, 15);

        form.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("start time cannot be greater than end time", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("sightings").isEmpty());

        setTime(form, R.id.btn_endtime, 16, 45);
        MapActivity map = saveAndReturn(form);
        ContentValues personWise = rows("sightings").get(0);
        JSONObject answers = sighting(personWise, "fish_market_survey", "Assam Roofed Turtle");
        assertAnswers(answers, "sub_survey_type", "Person Wise", "catch_type", "Bycatch", "fishing_gear", "Cast Net",
                "start_time", "02:30 PM", "end_time", "04:45 PM");
        // Person Wise is the default sub survey type and carries no people count.
        assertFalse(answers.has("no_of_people"));

        // A second sighting on the same trip, counted "Overall".
        FormFishMarketSurvey next = formFrom(map, FormFishMarketSurvey.class, false);
        pick(next, R.id.sp_survey_type, "Overall");
        type(next, R.id.et_people, "6");
        next.findViewById(R.id.btn_save).performClick();
        idle();
        // The species spinner is left untouched, giving the display name "Ganges river dolphin".
        // The first save is refused because no catch type is chosen, so the table still has one
        // row.
        assertEquals("no catch type: nothing saved", 1, rows("sightings").size());
        assertEquals(next.getString(R.string.error_occ), ShadowToast.getTextOfLatestToast());
        next.findViewById(R.id.rb_targeted).performClick();
        MapActivity back = saveAndReturn(next);
        ContentValues overall = rows("sightings").get(1);
        answers = sighting(overall, "fish_market_survey", "Ganges river dolphin");
        assertAnswers(answers, "sub_survey_type", "Overall", "no_of_people", "6");
        // Overall stores the people count and none of the Person Wise gear or time fields.
        assertFalse(answers.has("fishing_gear") || answers.has("start_time"));
        // The reopened map must carry markers for both sightings of the trip.
        assertMarker(back, personWise);
        assertMarker(back, overall);
    }

    @Test
    public void oilBaitStoresTheKindAndThePickedIncidentDateAndTime() throws Exception {
        FormOilBait form = openForm(R.id.btn_oil_bait, FormOilBait.class);
        // A second copy of the form gets lat "25.5", too few digits to build a sighting id, so its
        // save is refused and nothing is stored.
        FormOilBait shortFix = Robolectric.buildActivity(FormOilBait.class,
                new Intent(form.getIntent()).putExtra("lat", "25.5")).setup().get();
        shortFix.findViewById(R.id.btn_save).performClick();
        assertEquals("too few digits for the id", form.getString(R.string.error_occ), ShadowToast.getTextOfLatestToast());
        assertTrue(rows("sightings").isEmpty());
        pick(form, R.id.sp_oilbait, "Dolphin Processing");
        // btn_dt opens a date picker, and its OK opens a time picker. The picked day and 07:05 are
        // stored as day-month-year followed by a 12-hour time.
        form.findViewById(R.id.btn_dt).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, Calendar.MARCH, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        MapActivity map = saveAndReturn(form);
        ContentValues row = rows("sightings").get(0);
        assertAnswers(sighting(row, "oil_bait", "Dolphin Processing"),
                "oil_bait", "Dolphin Processing", "date_time_incident", "15-03-2024 07:05 AM");
        assertMarker(map, row);
    }

    @Test
    public void photoIsRotatedResizedStampedListedRemovableAndSaved() throws Exception {
        FormOilBait form = openForm(R.id.btn_oil_bait, FormOilBait.class);
        RecyclerView strip = form.findViewById(R.id.horizontal_recycler_view);
        File photo = takePhoto(form, strip);
        // Tile 0 is the camera tile, so one photo makes two tiles.
        assertEquals(2, strip.getAdapter().getItemCount());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The 800x600 shot is turned upright to 600x800 and saved at twice that size, 1200x1600.
        assertEquals(1200, saved.getWidth());
        assertEquals(1600, saved.getHeight());
        // EXIF "rotate 90": the red left half of the landscape shot is now on top.
        assertTrue(Color.red(saved.getPixel(900, 300)) > 200 && Color.blue(saved.getPixel(900, 300)) < 60);
        // The lower half is blue: the right half of the shot after rotation.
        assertTrue(Color.blue(saved.getPixel(900, 1100)) > 200 && Color.red(saved.getPixel(900, 1100)) < 60);
        // hasYellow scans x 60 to 700 and y 1400 to 1570 for the stamp.
        assertTrue("yellow stamp at the bottom left", hasYellow(saved, 60, 1400, 700, 1570));

        // Clicking the photo's tile removes it, leaving only the camera tile.
        tile(strip, 1).performClick();
        idle();
        assertEquals(1, strip.getAdapter().getItemCount());

        // Only the second photo is kept, so a single sighting_images row must name its file and
        // point to the sighting.
        File kept = takePhoto(form, strip);
        saveAndReturn(form);
        List<ContentValues> images = rows("sighting_images");
        assertEquals(1, images.size());
        ContentValues image = images.get(0);
        assertEquals(kept.getName(), image.getAsString("photo"));
        assertEquals(rows("sightings").get(0).getAsString("sighting_id"), image.getAsString("sighting_id"));
        assertEquals("0", image.getAsString("is_sync"));
        // photo_meta reports the saved size as width*height.
        assertAnswers(new JSONObject(image.getAsString("photo_meta")), "image_name", kept.getName(), "resolution", "1200*1600");
    }

    /** Home survey button -> map -> a fix within 20 m -> start the survey -> form button -> the form. */
    private static <T extends Activity> T openForm(int homeButton, Class<T> form) throws Exception {
        HomeActivity home = TestSupport.startSignedIn();
        // The home button chosen decides which survey the map runs; next then hands over the
        // MapActivity it started.
        home.findViewById(homeButton).performClick();
        return formFrom(TestSupport.next(home, MapActivity.class), form, true);
    }

    private static <T extends Activity> T formFrom(MapActivity map, Class<T> form, boolean start) {
        // A GPS fix at LAT/LON with 5 m accuracy and 12.5 altitude, stamped with the current time;
        // sighting() later expects these values in gps_info.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(LAT));
        fix.setLongitude(Double.parseDouble(LON));
        fix.setAltitude(12.5);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // Delivered through the shadow LocationManager, then idled so the map handles it before
        // any button is pressed.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // Only the first form of a trip starts the survey; a later form uses the one already
        // running.
        if (start) {
            map.findViewById(R.id.startSurveyBtn).performClick();
        }
        map.findViewById(R.id.formBtn).performClick();
        // next checks that the map started the requested form class.
        return TestSupport.next(map, form);
    }

    /** Saves: the form says so, closes, and opens the map again without the pending-trail question. */
    private static MapActivity saveAndReturn(Activity form) {
        form.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(form.getString(R.string.obs_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        MapActivity map = TestSupport.next(form, MapActivity.class);
        // The map opened by a save must carry the ALERT extra "NO".
        assertEquals("NO", map.getIntent().getStringExtra("ALERT"));
        return map;
    }

    /** Checks the row's fixed columns (place, GPS details, the survey's track) and returns its answers. */
    private static JSONObject sighting(ContentValues row, String type, String dispName) throws Exception {
        assertEquals(type, row.getAsString("survey_type"));
        assertEquals(dispName, row.getAsString("disp_name"));
        assertEquals(LAT, row.getAsString("lat"));
        assertEquals(LON, row.getAsString("lon"));
        assertEquals("0", row.getAsString("is_sync"));
        assertEquals("1", row.getAsString("user_id"));
        // Id shape: the first seven digits of LON, then of LAT, with the points removed (8512345
        // and 2561234), then 17 digits and "_M".
        assertTrue(row.getAsString("sighting_id").matches("85123452561234_\\d{17}_M"));
        // The sighting must carry the track_id of the first track row.
        assertEquals(rows("track").get(0).getAsString("track_id"), row.getAsString("track_id"));
        // Altitude and accuracy come from the simulated fix and are stored as text.
        assertAnswers(new JSONObject(row.getAsString("gps_info")), "altitude", "12.5", "accuracy", "5.0");
        return new JSONObject(row.getAsString("sighting_info"));
    }

    private static void assertAnswers(JSONObject json, String... keysAndValues) throws Exception {
        // Arguments come in key-value pairs; the key doubles as the assertion message, so a
        // failure names the field.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i], keysAndValues[i + 1], json.getString(keysAndValues[i]));
        }
    }

    private static void assertMarker(MapActivity map, ContentValues row) {
        MapView mapView = map.findViewById(R.id.map);
        for (Overlay overlay : mapView.getOverlays()) {
            // Markers are matched by their id against sighting_id. The first match ends the
            // search, and no match at all fails the test.
            if (overlay instanceof Marker && row.getAsString("sighting_id").equals(((Marker) overlay).getId())) {
                assertEquals(Double.parseDouble(LAT), ((Marker) overlay).getPosition().getLatitude(), 1e-9);
                return;
            }
        }
        throw new AssertionError("no marker for " + row.getAsString("sighting_id"));
    }

    /** Plays the camera: a landscape 800x600 JPEG, left red and right blue, tagged "rotate 90", written to the URI. */
    private static File takePhoto(Activity form, RecyclerView strip) throws Exception {
        // Tile 0 starts the camera for a result; its EXTRA_OUTPUT URI is where the photo has to be
        // written.
        tile(strip, 0).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
        Uri out = sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI's last segment is the file name inside PROJECTFOLDER on external storage, and
        // the URI must equal the FileProvider URI for that file.
        File file = new File(new File(Environment.getExternalStorageDirectory(), AppConstants.PROJECTFOLDER),
                out.getLastPathSegment());
        assertEquals("a provider URI for a file in the photo folder",
                FileProvider.getUriForFile(form, "com.zalmemex.dolphin.provider", file), out);
        // A blue background with the left 400 columns red, so the rotation can be read back from
        // the colours.
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(shot).drawRect(0, 0, 400, 600, red);
        try (OutputStream stream = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        }
        // The orientation tag is added to the file after it is written, so only the EXIF says the
        // image is turned.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Returns OK with no data; the photo exists only in the file at the requested URI.
        shadowOf(form).receiveResult(sent.intent, Activity.RESULT_OK, null);
        idle();
        return file;
    }

    private static View tile(RecyclerView strip, int position) {
        // The tile must already be laid out for its view holder to be found.
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview);
    }

    private static boolean hasYellow(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Stepping by 2 in both directions samples a quarter of the pixels; any pixel with red and
        // green above 180 and blue below 100 counts as yellow.
        for (int y = top; y < bottom; y += 2) {
            for (int x = left; x < right; x += 2) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the button's time picker, sets a 24-hour hour and minute, and confirms. The idles let
     * the dialog show and its result be handled.
     */
    private static void setTime(Activity form, int button, int hour, int minute) {
        form.findViewById(button).performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static void pick(Activity form, int spinnerId, String item) {
        Spinner spinner = form.findViewById(spinnerId);
        // The item's position is looked up in the spinner's ArrayAdapter, then selected and idled
        // so the selection listener runs.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
        idle();
    }

    private static void type(Activity form, int fieldId, String text) {
        ((EditText) form.findViewById(fieldId)).setText(text);
    }

    private static List<ContentValues> rows(String table) {
        // Opens the app's dolphin.db file read-only on a separate connection and closes it in
        // finally.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("dolphin.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<ContentValues> rows = new ArrayList<>();
        // All columns in rowid order, so index 0 is the earliest row inserted.
        try (Cursor cursor = db.query(table, null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // Copies each column of the current row into a fresh ContentValues.
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        } finally {
            db.close();
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
