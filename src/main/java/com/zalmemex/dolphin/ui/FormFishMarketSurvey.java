/*
 * Collects one fish-market survey record from an Android form and stores it, with any photos
 * taken, in the local database for later syncing. Setup ties each dropdown spinner to a read-only
 * text field and a String field. A selection updates both, and the save handler reads those String
 * fields plus the typed inputs to build one sightings row whose details are a JSON string.
 * Latitude, longitude, GPS details and the track id come from the launching intent's extras; they
 * are used for the record id, the stored row and the text stamped onto photos. Photos pass from
 * captureImage through onActivityResult into listOfImagesPath, which the inner adapter shows as a
 * horizontal strip. Saving or cancelling finishes this screen and opens MapActivity.
 */
package com.zalmemex.dolphin.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.adapters.SpeciesCustomAdapter;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.models.SpeciesModel;
import com.zalmemex.dolphin.utilities.AppConstants;
import com.zalmemex.dolphin.utilities.DateUtils;
import com.zalmemex.dolphin.utilities.LocationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Spinner choices are kept in the String fields below, not read back from the spinners at save
 * time, so every spinner listener must update its field for the value to reach the database.
 */
public class FormFishMarketSurvey extends AppCompatActivity {

    private EditText etQtyObtained, etQtyUnits, etFishingGear, etCatchDays, etHrUnit;
    private EditText etMeshLength, etMeshWidth;
    private EditText etGearLength, etGearWidth;
    private EditText etTributaryName, etFisheryLocation;
    private EditText etHours, etSourceCatch, etGearUnit, etMeshUnit, etTimeUnit, etPriceUnit;
    private EditText etPrice, etSurveyType, etSpeciesSighted, etSpecies;
    private EditText etPeople;
    private RadioGroup rgCatchType;
    private RadioButton rbCatchType;
    private Button btnSave, btnCancel;
    private Spinner spSurveyType, spSpecies, spQtyObtained, spFishingGear, spCatchSource, spHours, spMeshSize, spGearSize, spPrice;
    private LinearLayout llPeople, llFishingGear, llMeshSize, llGearSize, llHours, llSamplingTime, llCatchDays;
    /**
     * Hold the dialogs last built by showStartDateTimePicker and showEndDateTimePicker; each tap
     * on a time button builds and shows a new one.
     */
    TimePickerDialog startDatePicker;
    TimePickerDialog endDatePicker;
    TextView tvStartTime, tvEndTime;
    /**
     * Snapshot of the clock when the activity object is created; both time labels start at this
     * time, and hours and minutes below are read from it.
     */
    Calendar calendar = Calendar.getInstance();
    ArrayList<String> speciesTypeArray = new ArrayList<>();
    ArrayList<String> surveyTypeArray = new ArrayList<>();
    ArrayList<String> weightArray = new ArrayList<>();
    ArrayList<String> fishGearArray = new ArrayList<>();
    ArrayList<String> meshSizeArray = new ArrayList<>();
    ArrayList<String> gearSizeArray = new ArrayList<>();
    ArrayList<String> catchSourceArray = new ArrayList<>();
    ArrayList<String> timeArray = new ArrayList<>();
    ArrayList<SpeciesModel> mSpeciesModel = new ArrayList<>();
    ArrayList<String> speciesArray = new ArrayList<>();
    /**
     * These start empty, so any dropdown whose listener never fires is saved as an empty string;
     * species is set only by the species and sub-species listeners.
     */
    private String species = "", surveyType = "", imageName = "", speciesQtyUnits = "", fishingGear = "";
    private String meshSizeUnits = "", gearSizeUnits = "", catchSource = "", hoursUnits = "", priceUnits = "";

    ImageButton btnStartTime, btnEndTime;
    /**
     * Read once at construction, so both time pickers always open at the creation time, not at the
     * time currently shown in the labels.
     */
    int hours = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);

    private DatabaseAccess databaseAccess;
    /**
     * Request code passed to startActivityForResult in captureImage and checked in
     * onActivityResult to pick out the camera result.
     */
    private static final int CAMERA_IMAGE_REQUEST = 101;
    public RecyclerView horizontal_recycler_view;
    public FishMarketHorizontalAdapter horizontalAdapter;
    /**
     * Index 0 always holds the placeholder "camera", which the adapter draws as the capture tile;
     * entries from index 1 on are photo file names inside dir.
     */
    public List<String> listOfImagesPath;
    Uri imageUri;
    /**
     * Absolute path of the file the camera was asked to write, set by captureImage and read back
     * in onActivityResult, so a capture must start before its result arrives.
     */
    String url;

    /**
     * Folder on external storage where photos are written; the adapter rebuilds the same path to
     * load thumbnails.
     */
    String dir = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.PROJECTFOLDER;

    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();

    /**
     * Becomes true at the first touch or key event and is never reset; it stops the sub-species
     * spinner's automatic first selection from setting species before the user has touched the
     * screen.
     */
    private boolean isUserInteracting;
    private Spinner spSubSpecies;
    /**
     * Parallel arrays for the sub-species spinner: entry i of each describes the same animal, so
     * they must keep the same length and order.
     */
    String[] spinnerCommonNames, spinnerScientificNames;
    int[] spinnerImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initializations must run before the get* calls, because they attach adapters to spinners
        // and toggle layouts that it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_market_survey);
        initializations();
        getSurveyTypes();
        getSpecies();
        getSpeciesQuantityUnits();
        getFishingGear();
        getMeshSize();
        getGearSize();
        getCatchSource();
        getHours();
        getPriceUnits();

        // The start and end buttons open 12-hour time pickers that write back into tvStartTime and
        // tvEndTime, which the save handler validates and stores.
        btnStartTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showStartDateTimePicker();
            }
        });

        btnEndTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showEndDateTimePicker();
            }
        });

        // Checks the time order, builds one sightings row and one sighting_images row per photo,
        // inserts them, then returns to the map; any exception along the way is logged and shown
        // as a generic error toast with nothing further inserted.
        btnSave.setOnClickListener(
                v -> {
                    try {
                        // checktimings also returns false when either label fails to parse, so a
                        // parse failure shows the same message about start and end times.
                        if (!checktimings(tvStartTime.getText().toString(), tvEndTime.getText().toString())) {
                            Toast.makeText(this, "start time cannot be greater than end time", Toast.LENGTH_LONG).show();
                        }
                        else {
                            ContentValues cv = new ContentValues();

                            // String.valueOf turns a missing extra into the text "null", and that
                            // text is what gets stored.
                            String latitude = String.valueOf(getIntent().getStringExtra("lat"));
                            String longitude = String.valueOf(getIntent().getStringExtra("lon"));
                            // sighting id: truncated coordinates followed by a timestamp
                            String geoid = longitude.replace(".", "").substring(0, 7) + latitude.replace(".", "").substring(0, 7);
                            // The id is the geo part, an underscore, the DateUtils timestamp and
                            // the suffix "_M"; the same id links every photo row written below.
                            String tuid = geoid + "_" + DateUtils.getTimestamp() + "_M";

                            cv.put("sighting_id", tuid);
                            cv.put("track_id", String.valueOf(getIntent().getStringExtra("track_id")));

                            // user_id comes from the default shared preferences; if no id was
                            // stored, an empty string is written.
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FormFishMarketSurvey.this);
                            cv.put("user_id", preferences.getString("user_id", ""));
                            cv.put("survey_type", "fish_market_survey");

                            // For "Other" the typed name replaces the placeholder word in both
                            // disp_name and the JSON species field; otherwise the species chosen
                            // from the dropdowns is used.
                            if (species.equalsIgnoreCase("Other")) {
                                cv.put("disp_name", etSpecies.getText().toString());
                            } else {
                                cv.put("disp_name", species);
                            }

                            // Per-survey details go into one JSON object stored as text in
                            // sighting_info, so adding a field here needs no change to the table.
                            JSONObject jsonSighting = new JSONObject();
                            jsonSighting.put("sub_survey_type", surveyType); //dropdown

                            if (species.equalsIgnoreCase("Other")) {
                                jsonSighting.put("species", etSpecies.getText().toString());
                            } else {
                                jsonSighting.put("species", species);
                            }
                            jsonSighting.put("quantity_obtained", etQtyObtained.getText().toString());
                            jsonSighting.put("quantity_obtained_units", speciesQtyUnits);
                            jsonSighting.put("catch_source", catchSource);
                            jsonSighting.put("tributary_name", etTributaryName.getText().toString());
                            jsonSighting.put("fishery_location", etFisheryLocation.getText().toString());

                            // If no radio button is checked the id is -1, findViewById returns
                            // null and getText throws, so the save ends in the error toast.
                            int slctdID = rgCatchType.getCheckedRadioButtonId();
                            rbCatchType = findViewById(slctdID);
                            jsonSighting.put("catch_type", rbCatchType.getText().toString());
                            jsonSighting.put("price", etPrice.getText().toString());
                            jsonSighting.put("price_units", priceUnits);//dropdown
                            // Matches the dropdown branch in getSurveyTypes: "Overall" stores only
                            // the people count, while other survey types store the gear, mesh,
                            // hours, time window and catch-day fields shown for them.
                            if (surveyType.equalsIgnoreCase("Overall")) {
                                jsonSighting.put("no_of_people", etPeople.getText().toString());
                            } else {
                                jsonSighting.put("fishing_gear", fishingGear);
                                jsonSighting.put("mesh_length", etMeshLength.getText().toString());
                                jsonSighting.put("mesh_width", etMeshWidth.getText().toString());
                                jsonSighting.put("mesh_size_units", meshSizeUnits);
                                jsonSighting.put("gear_length", etGearLength.getText().toString());
                                jsonSighting.put("gear_width", etGearWidth.getText().toString());
                                jsonSighting.put("gear_size_units", gearSizeUnits);
                                jsonSighting.put("hours_spent", etHours.getText().toString());
                                jsonSighting.put("hours_spent_units", hoursUnits);
                                jsonSighting.put("start_time", tvStartTime.getText().toString());
                                jsonSighting.put("end_time", tvEndTime.getText().toString());
                                jsonSighting.put("no_of_catch_days", etCatchDays.getText().toString());
                                // obs_date is written only for non-Overall surveys; captured_at on
                                // the row is set for every survey type.
                                jsonSighting.put("obs_date", DateUtils.getCurrentDateTime());

                            }

                            cv.put("sighting_info", String.valueOf(jsonSighting));

                            cv.put("captured_at", DateUtils.getCurrentDateTime());
                            JSONObject jsonGps = new JSONObject();
                            // GPS details come from intent extras as strings; missing ones become
                            // the text "null".
                            jsonGps.put("altitude", String.valueOf(getIntent().getStringExtra("alt")));

                            jsonGps.put("accuracy", String.valueOf(getIntent().getStringExtra("accuracy")));
                            jsonGps.put("satellites_in_view", String.valueOf(getIntent().getStringExtra("satellites_in_view")));
                            jsonGps.put("satellites_in_use", String.valueOf(getIntent().getStringExtra("satellites_in_use")));

                            cv.put("gps_info", String.valueOf(jsonGps));

                            cv.put("lat", latitude);
                            cv.put("lon", longitude);



                            // 0 marks the row as not yet synced; the photo rows below are marked
                            // the same way.
                            cv.put("is_sync", 0);
                            // The database is opened before the first insert and closed once all
                            // photo rows are written.
                            databaseAccess.open();
                            System.out.println("cv1:" + cv);
                            databaseAccess.insertQuery("sightings", cv);

                            // Starts at 1 to skip the "camera" placeholder at index 0; with no
                            // photos taken the loop body never runs.
                            for (int i = 1; i < listOfImagesPath.size(); i++) {
                                ContentValues cvImage = new ContentValues();
                                cvImage.put("user_id", preferences.getString("user_id", ""));
                                cvImage.put("sighting_id", tuid);
                                cvImage.put("photo", listOfImagesPath.get(i));
                                JSONObject jsonImageMeta = new JSONObject();
                                jsonImageMeta.put("image_name", listOfImagesPath.get(i));
                                // Fixed text that matches the 1200 by 1600 size every photo is
                                // scaled to in onActivityResult.
                                jsonImageMeta.put("resolution", "1200*1600");
                                cvImage.put("photo_meta", String.valueOf(jsonImageMeta));
                                cvImage.put("captured_at", DateUtils.getCurrentDateTime());
                                cvImage.put("is_sync", 0);
                                System.out.println("cv3:" + cvImage);
                                databaseAccess.insertQuery("sighting_images", cvImage);
                                // The success log is written once per photo row, so a save with no
                                // photos writes no log entry here.
                                mobileAccessLogs.insertMobileLogs(FormFishMarketSurvey.class.getSimpleName(), "Form got saved to db successfully", FormFishMarketSurvey.this);
                            }

                            databaseAccess.close();
                            Toast.makeText(this, getString(R.string.obs_suc), Toast.LENGTH_SHORT).show();
                            // This screen is finished before MapActivity starts, so back
                            // navigation from the map does not return to the form; the cancel
                            // button does the same without saving.
                            finish();
                            Intent intent = new Intent(this, MapActivity.class);
                            intent.putExtra("ACTION", "fish_market_survey");
                            intent.putExtra("ALERT", "NO");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                        mobileAccessLogs.insertMobileLogs(FormFishMarketSurvey.class.getSimpleName(), "Exception caused due to" + e.getMessage(), FormFishMarketSurvey.this);
                        Toast.makeText(this, getString(R.string.error_occ), Toast.LENGTH_SHORT).show();
                    }
                });

        // Cancel discards everything entered and does not delete photo files already written to
        // dir.
        btnCancel.setOnClickListener(v -> {
            finish();
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("ACTION", "fish_market_survey");
            intent.putExtra("ALERT", "NO");
            startActivity(intent);
        });
    }

    /**
     * Looks up every view, makes each read-only unit field open its spinner on tap, fills the
     * option lists and sets up the photo strip with its placeholder tile.
     */
    public void initializations() {
        databaseAccess = DatabaseAccess.getInstance(this);
        etSurveyType = findViewById(R.id.ft_survey_type);
        etSpecies = findViewById(R.id.et_species);
        etPeople = findViewById(R.id.et_people);
        etSpeciesSighted = findViewById(R.id.ft_fm_species_sighted);
        etQtyObtained = findViewById(R.id.et_qty_obtained);
        etQtyUnits = findViewById(R.id.ft_quantity);
        etFishingGear = findViewById(R.id.ft_fishing_gear);
        etMeshLength = findViewById(R.id.et_mesh_length);
        etMeshWidth = findViewById(R.id.et_mesh_width);
        llMeshSize = findViewById(R.id.ll_meshsize);
        llGearSize = findViewById(R.id.ll_gearsize);
        etGearLength = findViewById(R.id.et_gear_length);
        etGearWidth = findViewById(R.id.et_gear_width);
        etSourceCatch = findViewById(R.id.ft_catch_source);
        etTimeUnit = findViewById(R.id.ft_time_unit);
        etGearUnit = findViewById(R.id.ft_gear_units);
        etMeshUnit = findViewById(R.id.ft_mesh_units);

        spSurveyType = findViewById(R.id.sp_survey_type);
        spSpecies = findViewById(R.id.sp_species);
        spSubSpecies = findViewById(R.id.sp_sub_species);
        spQtyObtained = findViewById(R.id.sp_qty_obtained);
        spFishingGear = findViewById(R.id.sp_fishing_gear);
        spGearSize = findViewById(R.id.sp_gear_size);
        spHours = findViewById(R.id.sp_hours);
        llPeople = findViewById(R.id.ll_people);
        llCatchDays = findViewById(R.id.ll_catchdays);
        llHours = findViewById(R.id.ll_hours);
        llFishingGear = findViewById(R.id.ll_fishinggear);
        spFishingGear = findViewById(R.id.sp_fishing_gear);
        llMeshSize = findViewById(R.id.ll_meshsize);
        etMeshLength = findViewById(R.id.et_mesh_length);
        etMeshWidth = findViewById(R.id.et_mesh_width);
        spMeshSize = findViewById(R.id.sp_mesh_size);
        llGearSize = findViewById(R.id.ll_gearsize);
        etGearLength = findViewById(R.id.et_gear_length);
        etGearWidth = findViewById(R.id.et_gear_width);
        spGearSize = findViewById(R.id.sp_gear_size);
        spCatchSource = findViewById(R.id.sp_catch_source);
        etTributaryName = findViewById(R.id.et_tributary_name);
        etFisheryLocation = findViewById(R.id.et_fishery_location);
        etHours = findViewById(R.id.et_hours);
        etHrUnit = findViewById(R.id.ft_time_unit);

        tvStartTime = findViewById(R.id.tv_starttime);
        tvStartTime.setText("" + DateFormat.format("hh:mm a", calendar.getTime()));
        btnStartTime = findViewById(R.id.btn_starttime);
        tvEndTime = findViewById(R.id.tv_endtime);
        tvEndTime.setText("" + DateFormat.format("hh:mm a", calendar.getTime()));
        btnEndTime = findViewById(R.id.btn_endtime);
        llSamplingTime = findViewById(R.id.ll_samplingtime);
        llCatchDays = findViewById(R.id.ll_catchdays);
        etCatchDays = findViewById(R.id.et_catchdays);

        rgCatchType = findViewById(R.id.rg_catch_type);
        etPrice = findViewById(R.id.et_price);
        spPrice = findViewById(R.id.sp_price);
        btnSave = findViewById(R.id.btn_save);
        btnCancel = findViewById(R.id.btn_cancel);
        etPriceUnit = findViewById(R.id.ft_pr_units);
        // Each tappable text field opens its matching spinner with performClick; the spinner
        // listener then writes the choice back into that field.
        findViewById(R.id.ft_pr_units).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spPrice.performClick();
            }
        });

        findViewById(R.id.ft_gear_units).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spGearSize.performClick();
            }
        });

        findViewById(R.id.ft_mesh_units).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spMeshSize.performClick();
            }
        });

        findViewById(R.id.ft_survey_type).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spSurveyType.performClick();
            }
        });

        findViewById(R.id.ft_fm_species_sighted).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spSpecies.performClick();
            }
        });

        findViewById(R.id.ft_quantity).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spQtyObtained.performClick();
            }
        });

        findViewById(R.id.ft_fishing_gear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spFishingGear.performClick();
            }
        });

        findViewById(R.id.ft_catch_source).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spCatchSource.performClick();
            }
        });

        findViewById(R.id.ft_time_unit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spHours.performClick();
            }
        });


        // List order sets spinner positions, and a spinner reports its first item when first laid
        // out, so "Person Wise" and each list's first entry are the starting values.
        surveyTypeArray.add("Person Wise");
        surveyTypeArray.add("Overall");

        speciesTypeArray.add("Ganges river dolphin");
        speciesTypeArray.add("Irrawaddy dolphin");
        speciesTypeArray.add("Fish");
        speciesTypeArray.add("Gharial");
        speciesTypeArray.add("Mugger");
        speciesTypeArray.add("Turtle");
        speciesTypeArray.add("Otter");
        speciesTypeArray.add("Herpetofauna");
        // Choosing "Other" shows etSpecies for a typed name, which the save handler uses in place
        // of this word.
        speciesTypeArray.add("Other");

        // weightArray backs both the quantity units spinner and the price units spinner, so a
        // change here changes both lists.
        weightArray.add("kg");
        weightArray.add("g");
        weightArray.add("tonnes");
        weightArray.add("pieces");

        fishGearArray.add("Grill Net");
        fishGearArray.add("Cast Net");
        fishGearArray.add("Lift Net");
        fishGearArray.add("Hook Fishing");
        fishGearArray.add("Others");

        meshSizeArray.add("inch");
        meshSizeArray.add("cm");
        meshSizeArray.add("fingers");

        gearSizeArray.add("inch");
        gearSizeArray.add("cm");
        gearSizeArray.add("feet");
        gearSizeArray.add("m");

        catchSourceArray.add("River");
        catchSourceArray.add("Wetland");
        catchSourceArray.add("Commercial Fishery");
        catchSourceArray.add("Others");

        timeArray.add("hours");
        timeArray.add("minutes");

        horizontal_recycler_view = findViewById(R.id.horizontal_recycler_view);
        listOfImagesPath = new ArrayList<>();
        // The placeholder must stay at index 0: the adapter draws position 0 as the camera button,
        // and the save loop skips it.
        listOfImagesPath.add("camera");
        if (listOfImagesPath != null) {
            horizontalAdapter = new FishMarketHorizontalAdapter(listOfImagesPath, FormFishMarketSurvey.this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(FormFishMarketSurvey.this, LinearLayoutManager.HORIZONTAL, false);
            horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
            horizontal_recycler_view.setAdapter(horizontalAdapter);
        }
    }

    /**
     * Removes a photo entry from the strip; only the list entry goes, and the image file stays in
     * dir.
     */
    public void removeAt(int position) {
        listOfImagesPath.remove(position);
        horizontalAdapter.notifyItemRemoved(position);
        // Rebinds the items after the removed one so their click listeners, which capture the
        // position at bind time, point at the new positions.
        horizontalAdapter.notifyItemRangeChanged(position, listOfImagesPath.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                ExifInterface exif = new ExifInterface(url);
                // Defaults to 1 (normal) when the file has no orientation tag.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                int rotate = 0;
                // Only the three plain rotations are handled; any other orientation value, such as
                // a mirrored one, leaves rotate at 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap bit = BitmapFactory.decodeFile(url);
                // Rotating first means a portrait shot stored sideways turns upright before
                // scaling; the scale below then forces 1200 by 1600 whatever the aspect, so an
                // unrotated 4000 by 3000 landscape shot is stretched to portrait.
                Bitmap bmp = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
                Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 1200, 1600, true);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                // Draws straight onto the scaled bitmap, so the text becomes part of the saved
                // image.
                Canvas cs = new Canvas(bitmap);
                Paint tPaint = new Paint();
                tPaint.setTextSize(50);
                tPaint.setColor(Color.YELLOW);
                tPaint.setAntiAlias(true);
                tPaint.isLinearText();
                tPaint.setStyle(Paint.Style.FILL);

                String dt = DateUtils.getCurrentDateTime();

                String latitude = String.valueOf(getIntent().getStringExtra("lat"));
                String longitude = String.valueOf(getIntent().getStringExtra("lon"));
                // A lat or lon extra that is not a number, including the text "null", makes
                // Double.valueOf throw; the catch logs it and the photo is not added to the strip.
                String dms = LocationUtils.convert(Double.valueOf(latitude), Double.valueOf(longitude));
                cs.drawText(dms, 60, bitmap.getHeight() - 144, tPaint);
                cs.drawText(latitude + " " + longitude, 60, bitmap.getHeight() - 94, tPaint);
                cs.drawText(dt, 60, bitmap.getHeight() - 44, tPaint);

                cs.drawBitmap(bitmap, 0, 0, null);
                // Overwrites the camera's file at url with JPEG quality 50; try-with-resources
                // closes the stream even if compression throws.
                try (FileOutputStream out = new FileOutputStream(new File(url))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                }
                // Uses imageName set by captureImage, the bare file name, which the adapter joins
                // to the project folder to load the thumbnail.
                listOfImagesPath.add(imageName);
                horizontalAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                Log.e("exception", e.getMessage());
                mobileAccessLogs.insertMobileLogs(FormFishMarketSurvey.class.getSimpleName(), "Exception caused due to" + e.getMessage(), FormFishMarketSurvey.this);
            }
        }
    }

    /**
     * Units for hours spent; the choice goes into hoursUnits and into etHrUnit, the same view as
     * etTimeUnit.
     */
    private void getHours() {
        ArrayAdapter<String> hoursAdapter =
                new ArrayAdapter<String>(this, R.layout.custom_spinner, timeArray);
        hoursAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spHours.setAdapter(hoursAdapter);
        spHours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hoursUnits = hoursAdapter.getItem(position);
                etHrUnit.setText(parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Besides storing surveyType, shows or hides the field groups; the save handler branches on
     * the same "Overall" check, so both places must change together.
     */
    private void getSurveyTypes() {
        ArrayAdapter<String> surveyTypeAdapter =
                new ArrayAdapter<String>(this, R.layout.custom_spinner, surveyTypeArray);
        surveyTypeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spSurveyType.setAdapter(surveyTypeAdapter);
        spSurveyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                surveyType = surveyTypeAdapter.getItem(position);
                etSurveyType.setText(parent.getAdapter().getItem(position).toString());
                // "Overall" hides the six gear and timing groups and shows the people count; every
                // other type does the reverse.
                if (surveyType.equalsIgnoreCase("Overall")) {
                    llFishingGear.setVisibility(View.GONE);
                    llMeshSize.setVisibility(View.GONE);
                    llGearSize.setVisibility(View.GONE);
                    llHours.setVisibility(View.GONE);
                    llSamplingTime.setVisibility(View.GONE);
                    llCatchDays.setVisibility(View.GONE);
                    llPeople.setVisibility(View.VISIBLE);
                } else {
                    llFishingGear.setVisibility(View.VISIBLE);
                    llMeshSize.setVisibility(View.VISIBLE);
                    llGearSize.setVisibility(View.VISIBLE);
                    llHours.setVisibility(View.VISIBLE);
                    llSamplingTime.setVisibility(View.VISIBLE);
                    llCatchDays.setVisibility(View.VISIBLE);
                    llPeople.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Stores the chosen gear name in fishingGear, which is saved only for non-Overall surveys.
     */
    private void getFishingGear() {
        ArrayAdapter<String> fishingGearAdapter =
                new ArrayAdapter<String>(this, R.layout.custom_spinner, fishGearArray);
        fishingGearAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spFishingGear.setAdapter(fishingGearAdapter);
        spFishingGear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fishingGear = fishingGearAdapter.getItem(position);
                etFishingGear.setText(parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Price units reuse weightArray, so the price is recorded per kg, g, tonnes or pieces.
     */
    private void getPriceUnits() {
        ArrayAdapter<String> priceUnitsAdapter =
                new ArrayAdapter<String>(this, R.layout.custom_spinner, weightArray);
        priceUnitsAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spPrice.setAdapter(priceUnitsAdapter);
        spPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                priceUnits = priceUnitsAdapter.getItem(position);
                etPriceUnit.setText(parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Mesh units apply to both the mesh length and width fields.
     */
    private void getMeshSize() {
        ArrayAdapter<String> meshSizeAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, meshSizeArray);
        meshSizeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spMeshSize.setAdapter(meshSizeAdapter);
        spMeshSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                meshSizeUnits = meshSizeAdapter.getItem(position);
                etMeshUnit.setText(parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Gear size units apply to both the gear length and width fields.
     */
    private void getGearSize() {
        ArrayAdapter<String> gearSizeAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, gearSizeArray);
        gearSizeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spGearSize.setAdapter(gearSizeAdapter);
        spGearSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gearSizeUnits = gearSizeAdapter.getItem(position);
                etGearUnit.setText(parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Stores the chosen source in catchSource, saved for every survey type.
     */
    private void getCatchSource() {
        ArrayAdapter<String> catchSourceAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, catchSourceArray);
        catchSourceAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spCatchSource.setAdapter(catchSourceAdapter);
        spCatchSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                catchSource = catchSourceAdapter.getItem(position);
                etSourceCatch.setText(parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Species selection: Turtle and Otter open a sub-species spinner that sets species, "Other"
     * shows a free-text field, and any other entry is stored directly.
     */
    private void getSpecies() {
        ArrayAdapter<String> speciesAdapter =
                new ArrayAdapter<String>(this, R.layout.custom_spinner, speciesTypeArray);
        speciesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spSpecies.setAdapter(speciesAdapter);
        spSpecies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                etSpeciesSighted.setText(parent.getAdapter().getItem(position).toString());
                // For Turtle the species field is not set here; it is set only when the
                // sub-species spinner reports a selection, and then to the common name.
                if (speciesAdapter.getItem(position).equalsIgnoreCase("Turtle")) {
                    spSubSpecies.setVisibility(View.VISIBLE);
                    etSpecies.setVisibility(View.GONE);
                    spinnerCommonNames = new String[]{"Indian Flapshell", "Indian Roofed Turtle", "Assam Roofed Turtle"
                            , "Indian Softshell Turtle", "Red Crowned Roofed Turtle", "Indian Tent Turtle", "Indian Spotted Turtle",
                            "Indian Pond Terrapin", "Brown Roof Turtle", "Indian Leaf Turtle", "Keeled Box Turtle", "Malayan Box Turtle",
                            "Tricarinate Hill Turtle", "Three Striped Roof Turtle", "Crowned River Turtle", "Peacock Soft Shelled Turtle",
                            "Black Soft Shelled Turtle", "Narrow-Headed Soft Shelled Turtle", "Elongated Tortoise"};
                    spinnerScientificNames = new String[]{"Lissemys punctata sp.", "Pangshura tecta", "Pangshura sylhetensis", "Nilssonia gangetica", "Batagur kachuga",
                            "Pangshura tentoria", "Geoclemys hamiltonii", "Melanochelys trijuga", "Pangshura smithii", "Cyclemys gemeli", "Cuora mouhoti",
                            "Cuora amboinensis", "Melanochelys tricarinata", "Batagur dhongoka", "Hardella thurji", "Nilssonia hurum", "Nilssonia nigricans",
                            "Chitra indica", "Indotestudo elongata"};
                    // Image resource ids line up with the names by index; a mismatch in length
                    // would break the pairing in SpeciesCustomAdapter.
                    spinnerImages = new int[]{R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new,
                            R.drawable.edit_icon, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new,
                            R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new,
                            R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new};

                    // Rebuilds the sub-species adapter on each selection, so the spinner's list
                    // always matches the most recent parent choice.
                    getSubSpecies(spinnerCommonNames, spinnerScientificNames, spinnerImages);

                } else if (speciesAdapter.getItem(position).equalsIgnoreCase("Otter")) {
                    spSubSpecies.setVisibility(View.VISIBLE);
                    etSpecies.setVisibility(View.GONE);
                    spinnerCommonNames = new String[]{"Smooth-Coated Otter", "Small-Clawed Otter"};
                    spinnerScientificNames = new String[]{"Lutra perspicillata", "Aonyx cinereus"};
                    spinnerImages = new int[]{R.drawable.camera_new, R.drawable.edit_icon};
                    getSubSpecies(spinnerCommonNames, spinnerScientificNames, spinnerImages);
                } else if (speciesAdapter.getItem(position).equalsIgnoreCase("Other")) {
                    species = speciesAdapter.getItem(position);
                    spSubSpecies.setVisibility(View.GONE);
                    etSpecies.setVisibility(View.VISIBLE);
                } else {
                    species = speciesAdapter.getItem(position);
                    spSubSpecies.setVisibility(View.GONE);
                    etSpecies.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Installs a new adapter and listener on the shared sub-species spinner; the listener reads
     * the field spinnerCommonNames, which getSpecies assigns just before calling this.
     */
    private void getSubSpecies(String[] commonNames, String[] scientificNames, int[] images) {
        SpeciesCustomAdapter mSpeciesCustomAdapter = new SpeciesCustomAdapter(this, commonNames, images, scientificNames);
        spSubSpecies.setAdapter(mSpeciesCustomAdapter);
        spSubSpecies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: right after the screen opens, before any touch, an automatic selection
                // leaves species unchanged; after the user has touched the screen, choosing index
                // 1 of the Otter list sets species to "Small-Clawed Otter".
                if (isUserInteracting) {
                    species = spinnerCommonNames[i];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Quantity units share weightArray with price units but keep a separate selection in
     * speciesQtyUnits.
     */
    private void getSpeciesQuantityUnits() {
        ArrayAdapter<String> speciesQuantityUnitsAdapter =
                new ArrayAdapter<String>(this, R.layout.custom_spinner, weightArray);
        speciesQuantityUnitsAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spQtyObtained.setAdapter(speciesQuantityUnitsAdapter);
        spQtyObtained.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                speciesQtyUnits = speciesQuantityUnitsAdapter.getItem(position);
                etQtyUnits.setText(parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows a 12-hour picker starting at the creation-time hours and minutes; the chosen time goes
     * only into tvStartTime's text, which is all that is saved and checked.
     */
    public void showStartDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance();
        startDatePicker = new TimePickerDialog(FormFishMarketSurvey.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                currentDate.set(Calendar.MINUTE, minute);
                // The "hh:mm a" format here must match the pattern checktimings parses, or every
                // save fails the time check.
                tvStartTime.setText("" + DateFormat.format("hh:mm a", currentDate.getTime()));
            }
        }, hours, minutes, false);
        startDatePicker.show();
    }

    /**
     * Same as the start picker but writes into tvEndTime.
     */
    public void showEndDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance();
        endDatePicker = new TimePickerDialog(FormFishMarketSurvey.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                currentDate.set(Calendar.MINUTE, minute);
                tvEndTime.setText("" + DateFormat.format("hh:mm a", currentDate.getTime()));
            }
        }, hours, minutes, false);
        endDatePicker.show();
    }

    /**
     * Parses both labels as times of day on the same base date and returns false only when start
     * is later than end or a label fails to parse.
     */
    private boolean checktimings(String starttime, String endtime) {
        boolean yes = true;
        String pattern = "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date date1 = sdf.parse(starttime);
            Date date2 = sdf.parse(endtime);
            // Equal times pass. Example: start "09:30 PM" and end "10:15 AM" gives false, so a
            // window that crosses midnight is always rejected.
            if (date1.after(date2)) {
                yes = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return yes;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isUserInteracting = true;
    }

    /**
     * Names a new photo file from the current time in seconds, stores its name and path in fields
     * for onActivityResult, and starts the camera app with a FileProvider URI as the output.
     */
    public void captureImage() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // Installs a VM policy built with no detections enabled, replacing whatever VM policy
            // was set before.
            StrictMode.setVmPolicy(builder.build());
            // Names use whole seconds, so two captures within the same second share a name and the
            // second file replaces the first.
            String timeStamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            imageName = timeStamp + ".png";
            File photoFile = new File(dir, imageName);
            url = photoFile.toString();
            // The authority string must match a FileProvider declared in the app manifest, or
            // getUriForFile throws and the catch below logs it.
            imageUri = FileProvider.getUriForFile(FormFishMarketSurvey.this, "com.zalmemex.dolphin.provider", photoFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, CAMERA_IMAGE_REQUEST);
            // Written once the camera intent is launched, before any photo has actually been
            // taken.
            mobileAccessLogs.insertMobileLogs(FormFishMarketSurvey.class.getSimpleName(), "Image captured successfully", FormFishMarketSurvey.this);
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
            mobileAccessLogs.insertMobileLogs(FormFishMarketSurvey.class.getSimpleName(), "Exception caused due to" + e.getMessage(), FormFishMarketSurvey.this);
        }
    }

    /**
     * Shows listOfImagesPath as tiles: position 0 is the camera button, and every later position
     * shows the saved photo, removed when tapped.
     */
    public class FishMarketHorizontalAdapter extends RecyclerView.Adapter<FishMarketHorizontalAdapter.MyViewHolder> {


        /**
         * The constructor replaces this default with the activity's own list object, so removeAt
         * and onActivityResult changes show here after a notify call.
         */
        List<String> horizontalList = Collections.emptyList();
        Context context;

        private FishMarketHorizontalAdapter(List<String> horizontalList, Context context) {
            this.horizontalList = horizontalList;
            this.context = context;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu, parent, false);
            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {
            // Uses the holder's current adapter position rather than the bind argument; the tap
            // handlers below capture this value.
            final int position = holder.getAdapterPosition();
            if (position == 0) {
                holder.imageView.setImageResource(R.drawable.camera_new);
                holder.iv_close.setVisibility(View.GONE);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        captureImage();
                    }
                });
            } else {
                // Decodes the full-size file for each thumbnail, so each bind reads the 1200 by
                // 1600 image from storage.
                Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + File.separator +
                        AppConstants.PROJECTFOLDER + File.separator + horizontalList.get(position));
                holder.imageView.setImageBitmap(bmp);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a photo removes it at once, with no confirmation.
                        removeAt(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Always at least 1 while the camera placeholder stays at index 0.
            return horizontalList.size();
        }


        /**
         * Holds the photo view and the close icon from the vertical_menu item layout; the close
         * icon is hidden on the camera tile.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ImageView iv_close;


            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageview);
                iv_close = view.findViewById(R.id.iv_close);
            }
        }
    }
}
