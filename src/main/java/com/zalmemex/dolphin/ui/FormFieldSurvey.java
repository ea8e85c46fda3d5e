/*
 * Collects one field-survey sighting through a form, stores it in the local database and returns
 * to the map screen. Each dropdown spinner writes its choice into a private string field and
 * copies it into a text view; tapping that text view opens the spinner again. When Save is
 * pressed, the handler reads those strings, the text inputs and the location extras of the
 * launching intent. Photos come from the camera app: captureImage picks a file name,
 * onActivityResult rotates, rescales and stamps the picture, and the horizontal strip shows it
 * after a fixed camera tile at index 0. Saving writes one sightings row and one sighting_images
 * row per photo, all under the same generated sighting id.
 */
package com.zalmemex.dolphin.ui;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.adapters.SpeciesCustomAdapter;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.utilities.AppConstants;
import com.zalmemex.dolphin.utilities.DateUtils;
import com.zalmemex.dolphin.utilities.LocationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Activity holding the form. Its private string fields act as the current choice of each spinner
 * and are read by the Save handler in onCreate.
 */
public class FormFieldSurvey extends AppCompatActivity {

    private EditText etSurveyNames, etSurveyCount, etLength, etMorphologyComments, etHabitatComments;
    private EditText etStatus, etAge, etMoLength, etLocationSighting, etMicrohabitat, etActivity, etUnits, etSpecies, etSpeciesSighted;
    /**
     * spSubSpecies is shown only while Turtle or Otter is the chosen species.
     */
    private Spinner spSpecies,spSubSpecies, spStatus, spAge, spLengthType, spLengthUnits, spSightingLocation, spMicrohabitat, spActivity;
    /**
     * llSignType is visible only while the status is Sign. rgSignType is read at save time only in
     * that same case.
     */
    private LinearLayout llSignType;
    private RadioGroup rgSignType, rgSex;
    /**
     * Reassigned at save time to the checked button of each group.
     */
    private RadioButton rbSignType, rbSex;

    /**
     * Choice lists for the spinners. They start empty and are filled in initialization, which runs
     * before the get* methods wrap them in adapters.
     */
    ArrayList<String> speciesTypeArray = new ArrayList<String>();
    ArrayList<String> statusArray = new ArrayList<String>();
    ArrayList<String> ageArray = new ArrayList<String>();
    ArrayList<String> lengthTypeArray = new ArrayList<String>();
    ArrayList<String> lengthUnitsArray = new ArrayList<String>();
    ArrayList<String> sightingLocationArray = new ArrayList<String>();
    ArrayList<String> microhabitatArray = new ArrayList<String>();
    ArrayList<String> activityArray = new ArrayList<String>();
    private DatabaseAccess databaseAccess;
    /**
     * Set true by onUserInteraction on the first touch or key event and never reset. The
     * sub-species listener checks it before recording a pick.
     */
    private boolean isUserInteracting;

    Button bSubmit;
    private Button btnCancel, btnSave;
    /**
     * Current sub-species tables. They are replaced each time Turtle or Otter is chosen and are
     * passed to getSubSpecies.
     */
    String[] spinnerCommonNames;
    String[] spinnerScientificNames;
    int[] spinnerImages;


    /**
     * Request code that ties the camera intent to its result in onActivityResult.
     */
    private static final int CAMERA_IMAGE_REQUEST = 101;
    public RecyclerView horizontal_recycler_view;
    public FieldHorizontalAdapter horizontalAdapter;
    /**
     * Shared with FieldHorizontalAdapter, which keeps this same list object. Entry 0 is the
     * literal "camera" placeholder; every later entry is a bare file name inside dir.
     */
    public List<String> listOfImagesPath;

    /**
     * Both are set by captureImage. imageUri is the content URI handed to the camera; url is the
     * absolute path that onActivityResult reads and then overwrites.
     */
    Uri imageUri;
    String url;
    /**
     * Folder for captured photos. The adapter rebuilds the same path from the external storage
     * root and AppConstants.PROJECTFOLDER when it decodes a thumbnail.
     */
    String dir = Environment.getExternalStorageDirectory().toString()+"/"+AppConstants.PROJECTFOLDER;

    /**
     * Name of the most recent capture. onActivityResult appends it to listOfImagesPath once the
     * camera returns.
     */
    private String imageName ="";
    MobileAccessLogs mobileAccessLogs=new MobileAccessLogs();
    /**
     * Spinner selections. They start empty and are overwritten by each spinner's listener,
     * including the automatic first selection Android reports when an adapter is set.
     */
    private String species ="";
    private String status ="";
    private String age ="";
    private String lengthType ="";
    private String lengthUnits ="";
    private String sightingLocation ="";
    private String microhabitat ="";
    private String activity ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initialization binds the views and fills the choice lists that each get*
        // method then wraps in an adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_survey);
        initialization();
        getStatus();
        getAge();
        getLengthType();
        getSightingLocation();
        getMicrohabitat();
        getActivity();
        getLengthUnits();
        getSpecies();

        // Any exception in this block is caught below, logged and shown as an error toast, and the
        // activity stays open. Examples are a missing coordinate extra, an unchecked sex group or
        // a failed insert.
        btnSave.setOnClickListener(v -> {
            try{
                ContentValues cv = new ContentValues();
                // getStringExtra yields null when an extra is absent, and String.valueOf turns
                // that into the four-character text "null".
                String latitude=String.valueOf(getIntent().getStringExtra("lat"));
                String longitude=String.valueOf(getIntent().getStringExtra("lon"));
                // Sighting id: first 7 digits of longitude and latitude, then a timestamp
                String geoid=longitude.replace(".","").substring(0,7)+latitude.replace(".","").substring(0,7);
                // Example: lon 88.36389 and lat 22.572646 lose their dots and keep 7 characters
                // each, 8836389 and 2257264, so geoid is 88363892257264. A minus sign counts as
                // one of the 7 characters. Fewer than 7 characters after the dot is removed, as
                // with "null", makes substring throw.
                String tuid= geoid+"_"+ DateUtils.getTimestamp()+"_M";
                cv.put("sighting_id",tuid);
                cv.put("track_id", String.valueOf(getIntent().getStringExtra("track_id")));
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                cv.put("user_id",preferences.getString("user_id",""));
                cv.put("survey_type","field_survey");
                // When "Other" is chosen, the free text in etSpecies replaces the spinner value,
                // both here and in the JSON species field below.
                if(species.equalsIgnoreCase("Other")) {
                    cv.put("disp_name", etSpecies.getText().toString());
                }
                else {
                    cv.put("disp_name", species);
                }
                // Form answers are packed into one JSON object and stored as its string form in
                // the sighting_info column.
                JSONObject jsonSighting = new JSONObject();
                jsonSighting.put("survey_people_count", etSurveyCount.getText().toString());
                jsonSighting.put("survey_people_names", etSurveyNames.getText().toString());
                if(species.equalsIgnoreCase("Other")) {
                    jsonSighting.put("species", etSpecies.getText().toString());
                }
                else {
                    jsonSighting.put("species", species);
                }
                jsonSighting.put("status", status);
                // sign_type is written only for status Sign, the same case in which getStatus
                // shows llSignType.
                if(status.equalsIgnoreCase("Sign")) {
                    int slctdID = rgSignType.getCheckedRadioButtonId();
                    rbSignType=findViewById(slctdID);
                    jsonSighting.put("sign_type", rbSignType.getText().toString());
                }
                // getCheckedRadioButtonId returns -1 when no button is checked. findViewById then
                // finds no view, and the getText call throws into the catch.
                int slctdSex = rgSex.getCheckedRadioButtonId();
                rbSex=findViewById(slctdSex);
                jsonSighting.put("sex_class", rbSex.getText().toString());
                jsonSighting.put("age_class",age);
                jsonSighting.put("morphometry",lengthType);
                jsonSighting.put("morphometry_value",etLength.getText().toString());
                jsonSighting.put("morphometry_units",lengthUnits);
                jsonSighting.put("morphology_comments",etMorphologyComments.getText().toString());
                jsonSighting.put("sighting_location",sightingLocation);
                jsonSighting.put("microhabitat",microhabitat);
                jsonSighting.put("activity",activity);
                jsonSighting.put("habitat_comments",etHabitatComments.getText().toString());
                // obs_date here and captured_at below each call getCurrentDateTime separately.
                jsonSighting.put("obs_date",DateUtils.getCurrentDateTime());
                cv.put("sighting_info",String.valueOf(jsonSighting));
                cv.put("captured_at",DateUtils.getCurrentDateTime());
                // GPS details come only from intent extras and become "null" strings when absent.
                JSONObject jsonGps = new JSONObject();
                jsonGps.put("altitude", String.valueOf(getIntent().getStringExtra("alt")));
                jsonGps.put("accuracy", String.valueOf(getIntent().getStringExtra("accuracy")));
                jsonGps.put("satellites_in_view", String.valueOf(getIntent().getStringExtra("satellites_in_view")));
                jsonGps.put("satellites_in_use", String.valueOf(getIntent().getStringExtra("satellites_in_use")));
                cv.put("gps_info",String.valueOf(jsonGps));
                cv.put("lat",latitude);
                cv.put("lon",longitude);
                // New rows in both sightings and sighting_images get is_sync 0.
                cv.put("is_sync", 0);
                // The database is opened once before the sighting insert and closed after the last
                // photo insert.
                databaseAccess.open();
                System.out.println("cv:"+cv);
                databaseAccess.insertQuery("sightings", cv);

                // Index 0 is the camera placeholder, so images start at 1
                for (int i = 1; i < listOfImagesPath.size(); i++) {
                    // Each photo row reuses tuid as its sighting_id, which links it to the
                    // sightings row. Both photo and image_name hold the bare file name, not a full
                    // path.
                    ContentValues cvImage = new ContentValues();
                    cvImage.put("user_id",preferences.getString("user_id",""));
                    cvImage.put("sighting_id", tuid);
                    cvImage.put("photo", listOfImagesPath.get(i));
                    JSONObject jsonImageMeta = new JSONObject();
                    jsonImageMeta.put("image_name", listOfImagesPath.get(i));
                    // Matches the 1200x1600 size that onActivityResult scales every photo to.
                    jsonImageMeta.put("resolution", "1200*1600");
                    cvImage.put("photo_meta", String.valueOf(jsonImageMeta));
                    cvImage.put("captured_at", DateUtils.getCurrentDateTime());
                    cvImage.put("is_sync", 0);
                    System.out.println("cv3:"+cvImage);
                    databaseAccess.insertQuery("sighting_images", cvImage);
                    // Logged once per photo inside the loop, so a save with no photos writes no
                    // success log entry.
                    mobileAccessLogs.insertMobileLogs(FormFieldSurvey.class.getSimpleName(),"Form got saved to db successfully",FormFieldSurvey.this);

                }
                databaseAccess.close();
                Toast.makeText(this, getString(R.string.obs_suc), Toast.LENGTH_SHORT).show();

                // The form is closed first, then the map is opened with the same extras the Cancel
                // button sends.
                finish();
                Intent intent = new Intent(FormFieldSurvey.this, MapActivity.class);
                intent.putExtra("ACTION", "field_survey");
                intent.putExtra("ALERT", "NO");
                startActivity(intent);

            }
            catch (Exception e) {
                mobileAccessLogs.insertMobileLogs(FormFieldSurvey.class.getSimpleName(),"Exception caused due to"+e.getMessage(),FormFieldSurvey.this);
                Log.e("exception",e.getMessage());
                Toast.makeText(this, getString(R.string.error_occ), Toast.LENGTH_SHORT).show();
            }
        });
        // Discards the form without writing to the database and returns to the map the same way a
        // successful save does.
        btnCancel.setOnClickListener(v -> {
            finish();
            Intent intent = new Intent(FormFieldSurvey.this, MapActivity.class);
            intent.putExtra("ACTION", "field_survey");
            intent.putExtra("ALERT", "NO");
            startActivity(intent);
        });
    }
    /**
     * Binds the species spinner. Turtle and Otter reveal the sub-species spinner and load its
     * tables. Other reveals etSpecies for free text. Any other choice goes straight into species.
     * For Turtle and Otter, species is not set here; it keeps its earlier value until the
     * sub-species listener records a pick. The automatic first selection makes Ganges river
     * dolphin the starting species.
     */
    private void getSpecies() {
        final ArrayAdapter<String> speciesAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, speciesTypeArray);
        speciesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spSpecies.setAdapter(speciesAdapter);
        spSpecies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Shows the top-level choice, for example Turtle, not the sub-species name.
                etSpeciesSighted.setText(parent.getAdapter().getItem(position).toString());
                if(speciesAdapter.getItem(position).equalsIgnoreCase("Turtle")) {
                    spSubSpecies.setVisibility(View.VISIBLE);
                    etSpecies.setVisibility(View.GONE);
                    // The three Turtle arrays hold 19 entries each and line up by index. The Otter
                    // arrays below hold 2 each.
                    spinnerCommonNames = new String[]{"Indian Flapshell", "Indian Roofed Turtle", "Assam Roofed Turtle", "Indian Softshell Turtle", "Red Crowned Roofed Turtle", "Indian Tent Turtle", "Indian Spotted Turtle", "Indian Pond Terrapin", "Brown Roof Turtle", "Indian Leaf Turtle", "Keeled Box Turtle", "Malayan Box Turtle", "Tricarinate Hill Turtle", "Three Striped Roof Turtle", "Crowned River Turtle", "Peacock Soft Shelled Turtle", "Black Soft Shelled Turtle", "Narrow-Headed Soft Shelled Turtle", "Elongated Tortoise"};

                    spinnerScientificNames = new String[]{"Lissemys punctata sp.", "Pangshura tecta", "Pangshura sylhetensis", "Nilssonia gangetica", "Batagur kachuga", "Pangshura tentoria", "Geoclemys hamiltonii", "Melanochelys trijuga", "Pangshura smithii", "Cyclemys gemeli", "Cuora mouhoti", "Cuora amboinensis", "Melanochelys tricarinata", "Batagur dhongoka", "Hardella thurji", "Nilssonia hurum", "Nilssonia nigricans", "Chitra indica", "Indotestudo elongata"};

                    spinnerImages = new int[]{R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.edit_icon, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new, R.drawable.camera_new};

                    getSubSpecies(spinnerCommonNames, spinnerScientificNames, spinnerImages);
                }

                else if(speciesAdapter.getItem(position).equalsIgnoreCase("Otter")) {
                    spSubSpecies.setVisibility(View.VISIBLE);
                    etSpecies.setVisibility(View.GONE);
                    spinnerCommonNames = new String[]{"Smooth-Coated Otter", "Small-Clawed Otter"};

                    spinnerScientificNames = new String[]{"Lutra perspicillata", "Aonyx cinereus"};

                    spinnerImages = new int[]{R.drawable.camera_new, R.drawable.edit_icon};
                    getSubSpecies(spinnerCommonNames, spinnerScientificNames, spinnerImages);
                }


                else if(speciesAdapter.getItem(position).equalsIgnoreCase("Other")) {

                    // species becomes "Other", and the Save handler then stores the etSpecies text
                    // in its place.
                    species = speciesAdapter.getItem(position);
                    spSubSpecies.setVisibility(View.GONE);
                    etSpecies.setVisibility(View.VISIBLE);


                }
                else{
                    species=speciesAdapter.getItem(position);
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
     * Installs a new adapter and listener on each call, replacing the earlier ones, so picks
     * always index the arrays passed in this call. Example: under Otter, position 1 sets species
     * to Small-Clawed Otter.
     */
    private void getSubSpecies(String[] spinnerCommonNames, String[] spinnerScientificNames, int[] spinnerImages) {
        SpeciesCustomAdapter mSpeciesCustomAdapter = new SpeciesCustomAdapter(this, spinnerCommonNames, spinnerImages, spinnerScientificNames);
        spSubSpecies.setAdapter(mSpeciesCustomAdapter);
        spSubSpecies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignore the automatic selection made when the adapter is set
                if(isUserInteracting) {
                    species = spinnerCommonNames[i];
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Stores the chosen status and mirrors it into etStatus. It also shows the sign-type group
     * only for Sign, so the default Live keeps that group hidden.
     */
    private void getStatus() {
        final ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, statusArray);
        statusAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spStatus.setAdapter(statusAdapter);
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                status = statusAdapter.getItem(position);
                etStatus.setText(parent.getAdapter().getItem(position).toString());
                if(status.equalsIgnoreCase("Sign")) {
                    llSignType.setVisibility(View.VISIBLE);
                }
                else{
                    llSignType.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Follows the same pattern as getStatus: the choice goes to age and into etAge, and the
     * automatic first selection makes Calf the default.
     */
    private void getAge() {
        final ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, ageArray);
        ageAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spAge.setAdapter(ageAdapter);
        spAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                age=ageAdapter.getItem(position);
                etAge.setText(parent.getAdapter().getItem(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Stores Approx or Exact in lengthType, which is saved as morphometry. Approx is the default.
     */
    private void getLengthType() {
        final ArrayAdapter<String> lengthTypeAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, lengthTypeArray);
        lengthTypeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spLengthType.setAdapter(lengthTypeAdapter);
        spLengthType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lengthType=lengthTypeAdapter.getItem(position);
                etMoLength.setText(parent.getAdapter().getItem(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Stores the unit saved as morphometry_units. The default is cm.
     */
    private void getLengthUnits() {
        final ArrayAdapter<String> lengthUnitsAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, lengthUnitsArray);
        lengthUnitsAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spLengthUnits.setAdapter(lengthUnitsAdapter);
        spLengthUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lengthUnits=lengthUnitsAdapter.getItem(position);
                etUnits.setText(parent.getAdapter().getItem(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Stores the choice saved as sighting_location. Water is the default.
     */
    private void getSightingLocation() {
        final ArrayAdapter<String> sightingLocationAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, sightingLocationArray);
        sightingLocationAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spSightingLocation.setAdapter(sightingLocationAdapter);
        spSightingLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sightingLocation=sightingLocationAdapter.getItem(position);;
                etLocationSighting.setText(parent.getAdapter().getItem(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Stores the choice saved as microhabitat. Mid Channel Island is the default.
     */
    private void getMicrohabitat() {
        final ArrayAdapter<String> microhabitatAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, microhabitatArray);
        microhabitatAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spMicrohabitat.setAdapter(microhabitatAdapter);
        spMicrohabitat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                microhabitat=microhabitatAdapter.getItem(position);
                etMicrohabitat.setText(parent.getAdapter().getItem(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Stores the choice saved as activity. Basking is the default.
     */
    private void getActivity() {
        final ArrayAdapter<String> activityAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, activityArray);
        activityAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spActivity.setAdapter(activityAdapter);
        spActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity=activityAdapter.getItem(position);
                etActivity.setText(parent.getAdapter().getItem(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Binds every view, makes each copy text view open its spinner, fills the choice lists and
     * sets up the photo strip with only the camera tile.
     */
    public void initialization() {

        databaseAccess = DatabaseAccess.getInstance(this);

        etSurveyNames=findViewById(R.id.et_surveynames);
        etSurveyCount=findViewById(R.id.et_surveycount);

        spSpecies=findViewById(R.id.sp_species);

        spSubSpecies = findViewById(R.id.sp_sub_species);
        etSpecies=findViewById(R.id.et_species);
        spStatus=findViewById(R.id.sp_status);
        spAge=findViewById(R.id.sp_age);
        spLengthType=findViewById(R.id.sp_lengthtype);
        spSightingLocation=findViewById(R.id.sp_sightinglocation);
        spMicrohabitat=findViewById(R.id.sp_microhabitat);
        spActivity=findViewById(R.id.sp_activity);
        spLengthUnits=findViewById(R.id.sp_lengthunits);

        spSpecies=findViewById(R.id.sp_species);

        etStatus=findViewById(R.id.ft_status);
        etAge=findViewById(R.id.ft_age);
        etMoLength=findViewById(R.id.ft_morphometry);
        etLocationSighting=findViewById(R.id.ft_sighting_location);
        etMicrohabitat=findViewById(R.id.ft_microhabitat);
        etActivity=findViewById(R.id.ft_activity);
        etUnits=findViewById(R.id.ft_units);
        etSpeciesSighted=findViewById(R.id.ft_species_sighted);
        etLength=findViewById(R.id.et_length);

        llSignType=findViewById(R.id.ll_signtype);

        rgSignType=findViewById(R.id.rg_sign_type);


        rgSex=findViewById(R.id.rg_sex);
        spAge=findViewById(R.id.sp_age);
        btnSave=findViewById(R.id.btn_save);
        btnCancel=findViewById(R.id.btn_cancel);
        etHabitatComments=findViewById(R.id.et_habitatcomments);
        etMorphologyComments=findViewById(R.id.et_morphologycomments);

        // Each copy view forwards a tap to its spinner through performClick, which opens that
        // spinner's dropdown.
        findViewById(R.id.ft_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spStatus.performClick();
            }
        });
        findViewById(R.id.ft_age).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spAge.performClick();
            }
        });
        findViewById(R.id.ft_morphometry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spLengthType.performClick();
            }
        });
        findViewById(R.id.ft_sighting_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spSightingLocation.performClick();
            }
        });
        findViewById(R.id.ft_microhabitat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spMicrohabitat.performClick();
            }
        });
        findViewById(R.id.ft_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spActivity.performClick();
            }
        });
        findViewById(R.id.ft_units).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spLengthUnits.performClick();
            }
        });
        findViewById(R.id.ft_species_sighted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spSpecies.performClick();
            }
        });
        // The listeners compare against "Turtle", "Otter", "Other" and "Sign" with
        // equalsIgnoreCase, so renaming those entries changes the form's behaviour.
        speciesTypeArray.add("Ganges river dolphin");
        speciesTypeArray.add("Irrawaddy dolphin");
        speciesTypeArray.add("Fish");
        speciesTypeArray.add("Gharial");
        speciesTypeArray.add("Mugger");
        speciesTypeArray.add("Turtle");
        speciesTypeArray.add("Otter");
        speciesTypeArray.add("Herpetofauna");
        speciesTypeArray.add("Other");
        statusArray.add("Live");
        statusArray.add("Carcass");
        statusArray.add("Sign");
        ageArray.add("Calf");
        ageArray.add("Juvenile");
        ageArray.add("Non-calf");
        ageArray.add("Unknown");
        lengthTypeArray.add("Approx");
        lengthTypeArray.add("Exact");
        lengthUnitsArray.add("cm");
        lengthUnitsArray.add("m");
        lengthUnitsArray.add("feet");
        lengthUnitsArray.add("inch");
        sightingLocationArray.add("Water");
        sightingLocationArray.add("Bank");
        sightingLocationArray.add("House");
        sightingLocationArray.add("Others");
        microhabitatArray.add("Mid Channel Island");
        microhabitatArray.add("Meander");
        microhabitatArray.add("Confluence");
        microhabitatArray.add("Straight Channel");
        activityArray.add("Basking");
        activityArray.add("Nesting");
        activityArray.add("Swimming");


        horizontal_recycler_view = findViewById(R.id.horizontal_recycler_view);

        // First entry is the camera button placeholder
        listOfImagesPath = new ArrayList<>();
        listOfImagesPath.add("camera");
        if (listOfImagesPath != null) {
            // The adapter receives this same list, so later add and remove calls on
            // listOfImagesPath only need a notify call to show up.
            horizontalAdapter = new FieldHorizontalAdapter(listOfImagesPath, FormFieldSurvey.this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(FormFieldSurvey.this, LinearLayoutManager.HORIZONTAL, false);
            horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
            horizontal_recycler_view.setAdapter(horizontalAdapter);
        }
    }
    /**
     * Removes a photo entry from the shared list and notifies the adapter. The range-changed
     * notice rebinds the tiles after it, so their click listeners pick up the shifted positions.
     * Position 0, the camera tile, has no remove click.
     */
    public void removeAt(int position) {
        listOfImagesPath.remove(position);
        horizontalAdapter.notifyItemRemoved(position);
        horizontalAdapter.notifyItemRangeChanged(position, listOfImagesPath.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the camera request is handled. The method depends on url
        // and imageName having been set by captureImage before launch.
        if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == RESULT_OK) {

            int rotate = 0;

            try {
                ExifInterface exif = new ExifInterface(url);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Maps the EXIF tag to degrees. Any other orientation value leaves rotate at 0.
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
                Bitmap bitmap1 = BitmapFactory.decodeFile(url);
                // Rotates the full decoded image, then stretches it to exactly 1200x1600 whatever
                // its aspect ratio.
                Bitmap bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true), 1200, 1600, true);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // Stamp location and time onto the photo
                Canvas cs = new Canvas(bitmap);
                Paint tPaint = new Paint();
                tPaint.setTextSize(50);
                tPaint.setColor(Color.YELLOW);
                tPaint.setAntiAlias(true);
                tPaint.isLinearText();
                tPaint.setStyle(Paint.Style.FILL);
                String dt = DateUtils.getCurrentDateTime();
                String latitude=String.valueOf(getIntent().getStringExtra("lat"));
                String longitude=String.valueOf(getIntent().getStringExtra("lon"));

                // Double.valueOf throws for "null" or other non-numeric extras. The photo is then
                // not added.
                String dms  = LocationUtils.convert(Double.valueOf(latitude),Double.valueOf(longitude));
                // Draws three 50px yellow text lines at x 60. With a height of 1600, their
                // baselines fall at 1456, 1506 and 1556.
                cs.drawText(dms, 60, bitmap.getHeight() - 144, tPaint);
                cs.drawText(latitude + " " + longitude, 60, (bitmap.getHeight() - 144) + 50, tPaint);
                cs.drawText(dt, 60, (bitmap.getHeight() - 144) + 100, tPaint);
                cs.drawBitmap(bitmap, 0, 0, null);
                // Overwrites the camera's file at url with a JPEG at quality 50.
                // try-with-resources closes the stream.
                try (FileOutputStream out = new FileOutputStream(new File(url))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                }
                // The name is added only after the file is written, so a failure above leaves both
                // the strip and the saved photo list unchanged.
                listOfImagesPath.add(imageName);
                horizontalAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                Log.e("exception",e.getMessage());
                mobileAccessLogs.insertMobileLogs(FormFieldSurvey.class.getSimpleName(),"Exception caused due to"+e.getMessage(),FormFieldSurvey.this);

            }
        }

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Called by the framework on user touch, key and trackball events. The flag set here lets
        // the sub-species listener tell real picks from the automatic one.
        isUserInteracting= true;
    }

    /**
     * Photo strip adapter. Position 0 is the camera tile that starts a capture; every other
     * position shows a stored photo that is removed when tapped.
     */
    public class FieldHorizontalAdapter extends RecyclerView.Adapter<FieldHorizontalAdapter.MyViewHolder> {

        Context context;
        List<String> horizontalList = Collections.emptyList();

        private FieldHorizontalAdapter(List<String> horizontalList, Context context) {
            this.horizontalList = horizontalList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vertical_menu, parent, false);
            return new MyViewHolder(itemView);


        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {
            // Uses the holder's current adapter position, which is what the click listeners
            // capture.
            int position = holder.getAdapterPosition();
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
                // Decodes the full stored file on every bind, rebuilding the path the same way dir
                // is built.
                Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + File.separator + AppConstants.PROJECTFOLDER + File.separator + horizontalList.get(position));
                holder.imageView.setImageBitmap(bmp);

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is fixed at bind time. removeAt's range notice rebinds later
                        // tiles so their captured values stay current.
                        removeAt(position);
                    }
                });

            }


        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, iv_close;


            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageview);
                iv_close = view.findViewById(R.id.iv_close);

            }
        }
    }
    /**
     * Names the file by the current Unix time in seconds plus ".png", so two captures within one
     * second share a name and the second overwrites the first. The FileProvider authority must
     * match a provider declared for the app, or getUriForFile throws into the catch.
     */
    public void captureImage() {
        try{
            // Replaces the process VM policy with one built without any detections or penalties.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            String timeStamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

            imageName = timeStamp + ".png";
            File photoFile = new File(dir, imageName);

            url = photoFile.toString();
            imageUri = FileProvider.getUriForFile(FormFieldSurvey.this, "com.zalmemex.dolphin.provider", photoFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The result arrives in onActivityResult under CAMERA_IMAGE_REQUEST. The log entry
            // below is written as soon as the camera is launched, not when it returns.
            startActivityForResult(cameraIntent, CAMERA_IMAGE_REQUEST);
            mobileAccessLogs.insertMobileLogs(FormFieldSurvey.class.getSimpleName(),"Image captured successfully ",FormFieldSurvey.this);
        }
        catch (Exception e) {

            mobileAccessLogs.insertMobileLogs(FormFieldSurvey.class.getSimpleName(),"Exception caused due to"+e.getMessage(),FormFieldSurvey.this);
            Log.e("exception",e.getMessage());
        }

    }
}
