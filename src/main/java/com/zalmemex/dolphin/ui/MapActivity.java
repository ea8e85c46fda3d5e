/*
 * Shows the device's GPS position on an osmdroid map, records a survey trail, and hands the
 * current position to one of three survey forms. Each location fix updates lat, lon, altitude,
 * accuracy and currLocation. An accelerometer event that detects movement appends currLocation to
 * geoPoints while a survey is running and the accuracy is good enough, and showTrack then redraws
 * the red polyline. saveTrack writes geoPoints to the track table, inserting a row the first time
 * (which sets trackId) and updating that row afterwards. survey_status (0 stopped, 1 running, 2
 * paused) controls when points are recorded and when the trail is saved. On creation a pending
 * track is reloaded from the database, and a lock mode hides the controls, freezes the map and
 * dims the screen through system settings until the user swipes to unlock.
 */
package com.zalmemex.dolphin.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cheekiat.slideview.OnChangeListener;
import cheekiat.slideview.SlideView;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.models.SOSModel;
import com.zalmemex.dolphin.models.SightingsModel;
import com.zalmemex.dolphin.models.TrackModel;
import com.zalmemex.dolphin.utilities.AppConstants;
import com.zalmemex.dolphin.utilities.DateUtils;
import com.zalmemex.dolphin.utilities.LocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.tilesource.MapBoxTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

/*
 * Online Open Street Map, default map data provider is MAPNIK
 * */
public class MapActivity extends AppCompatActivity implements
        LocationListener, GpsStatus.Listener, SensorEventListener {
    /**
     * Set to this activity in onCreate and used wherever a Context is needed: dialogs, toasts,
     * ImageSpans, permission checks and system settings.
     */
    Context ctx;
    private MapView mapView = null;
    protected LocationManager mLocationManager;
    private TextView txtDisplayLocation;
    private ImageButton satelliteViewBtn, gpsBtn, formBtn, startSurveyBtn, stopSurveyBtn, SOSBtn, lockBtn;
    SlideView swipableBtn;
    IMapController mapController; //getting the mapController class to be as a controller for our map.
    /**
     * 0 while MAPNIK tiles are shown and 1 while the MapBox source is shown; flipped by
     * satelliteViewBtn on each tap.
     */
    int viewType = 0;
    /**
     * navigate stays 1 until the first location fix places startMarker and centres the map, then 0
     * so later fixes leave the map where the user put it; lock_status is 1 while the screen is
     * locked and is read by the sighting marker click listener and CustomInfoWindow.
     */
    int navigate = 1, lock_status = 0;
    /**
     * Null until the first GPS fix or until a stored track is reloaded; the GPS, form and SOS
     * buttons check for null before using it.
     */
    GeoPoint currLocation = null, startPoint;
    ProgressDialog progressDialog;
    /**
     * Written only by onGpsStatusChanged; passed as string extras to the forms opened from
     * formBtn.
     */
    int satInView = 0, satInUse = 0;
    /**
     * lat and lon start at fixed defaults that also centre the map before the first fix; accuracy
     * starts at 100.0 and is replaced on every fix; prev_lat and prev_lon hold the coordinates of
     * the last point added to the trail, so onSensorChanged can skip fixes that did not move.
     */
    double accuracy = 100.0, altitude = 0.0, lat = 30.2827657, lon = 77.9739351, prev_lat = 30.2827657, prev_lon = 77.9739351;
    /**
     * Brightness and brightness mode to restore on unlock. They are overwritten with the system
     * values each time the screen is locked with write permission.
     */
    int brightness = 254;
    int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    /**
     * The single "you are here" marker; created in onCreate but first added to the overlays by
     * onLocationChanged, showTrack or the stop button.
     */
    Marker startMarker;
    /**
     * Refilled from the database by displaySightings, filtered by the current trackId and ACTION
     * extra.
     */
    ArrayList<SightingsModel> mSightingsModel = new ArrayList<SightingsModel>();
    /**
     * Refilled with the user's SOS contacts on every sendSMS call.
     */
    ArrayList<SOSModel> mSOSModel = new ArrayList<SOSModel>();
    /**
     * Shared database helper; every use is wrapped in open() and close() so no connection stays
     * open between calls.
     */
    private DatabaseAccess databaseAccess;
    /**
     * Only given its access token and map id when the user first switches to the satellite view.
     */
    final MapBoxTileSource tileSource = new MapBoxTileSource(); // Map options
    String user_type, user_id;
    int survey_status = 0; // 0-stop, 1-start, 2-pause
    /**
     * Trail points in recording order; drawn by showTrack and turned into text with toString for
     * the track_info column, which onCreate later parses back as lat, lon, alt triples.
     */
    List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
    /**
     * Replaced by a new Polyline on each showTrack call; the stop button removes whichever
     * instance is current.
     */
    Polyline line = new Polyline();
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity
    /**
     * Copy of the latest accelerometer values, taken so the event's array is not kept.
     */
    private float[] mGravity;
    private float lastX = 0f, lastY = 0f, lastZ = 0f;
    private float deltaX = 0, deltaY = 0, deltaZ = 0;
    /**
     * Tracks not yet closed, loaded once in onCreate; only the first entry is used.
     */
    ArrayList<TrackModel> mTrackModel = new ArrayList<TrackModel>();
    /**
     * Empty means no database row exists for the current trail; saveTrack inserts when it is empty
     * and updates the row with this id otherwise.
     */
    String trackId = "";
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();
    /**
     * Request code for checkPermissions; onRequestPermissionsResult acts only on this value.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before any view lookup or dialog creation below.
        super.onCreate(savedInstanceState);
        ctx = this;
        //load/initialize the osmdroid configuration
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(ctx));
        // Runs after the osmdroid configuration is loaded, so the MapView inflated from the layout
        // uses it.
        setContentView(R.layout.activity_map);
        databaseAccess = DatabaseAccess.getInstance(this);
        progressDialog = new ProgressDialog(ctx);
        //reading stored user data
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        user_type = preferences.getString("user_type", ""); //retrieving stored data
        user_id = preferences.getString("user_id", ""); //retrieving stored data
        // permission check
        checkPermissions();
        txtDisplayLocation = findViewById(R.id.txtDisplayLocation);
        swipableBtn = findViewById(R.id.swipableBtn);
        // The unlock slider stays hidden until lockBtn is pressed.
        swipableBtn.setVisibility(View.INVISIBLE);
        // implementing swipable button (unlock screen button)
        swipableBtn.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onStopChanged() {
            }

            // Undoes what lockBtn did: shows the controls again, re-enables touch, zoom and clicks
            // on the map, and clears lock_status.
            @Override
            public void onComplete() {
                swipableBtn.setVisibility(View.INVISIBLE);
                satelliteViewBtn.setVisibility(View.VISIBLE);
                gpsBtn.setVisibility(View.VISIBLE);
                formBtn.setVisibility(View.VISIBLE);
                startSurveyBtn.setVisibility(View.VISIBLE);
                // lockBtn hides the stop button in every state, so it is shown again only when a
                // survey is running or paused.
                if (survey_status != 0) {
                    stopSurveyBtn.setVisibility(View.VISIBLE);
                }
                SOSBtn.setVisibility(View.VISIBLE);
                lockBtn.setVisibility(View.VISIBLE);

                mapView.setMultiTouchControls(true);
                mapView.setClickable(true);
                mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
                mapView.setActivated(true);
                mapView.invalidate();
                lock_status = 0;

                // Restores the brightness and mode captured when the screen was locked; if write
                // access was missing at lock time, brightness still holds its previous value,
                // which is 254 before the first capture.
                try {
                    //deciding if the write permission is needed
                    boolean settingsCanWrite = hasWriteSettingsPermission(ctx);

                    //if you dont have the permission
                    if (!settingsCanWrite) {
                        // Opens the system screen where the user grants write access; nothing is
                        // restored on this unlock.
                        changeWriteSettingsPermission(ctx);
                    } else {
                        //you have the permission so you can call the method
                        changeScreenBrightness(ctx, brightness);
                        // Written after changeScreenBrightness because that method always forces
                        // manual mode, and this puts back the mode saved at lock time.
                        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
                    }
                } catch (Exception ex) {
                    mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Exception caused due to" +ex.getMessage(),MapActivity.this);
                }
            }
        });

        // implementing satellite view (normal to satellite view and vice versa)
        satelliteViewBtn = findViewById(R.id.satelliteViewBtn);
        // Toggles between the MapBox source and MAPNIK; the button icon always shows the mode a
        // tap will switch to.
        satelliteViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewType == 0) {
                    // MapBox credentials come from AppConstants and are set each time this branch
                    // runs.
                    tileSource.setAccessToken(AppConstants.MAPBOXACCESSTOKEN);
                    tileSource.setMapboxMapid(AppConstants.MAPBOXMAPID);
                    mapView.setTileSource(tileSource);
                    mapView.invalidate();
                    viewType = 1;
                    satelliteViewBtn.setImageResource(R.drawable.normal);
                } else {
                    mapView.setTileSource(TileSourceFactory.MAPNIK);
                    mapView.invalidate();
                    viewType = 0;
                    satelliteViewBtn.setImageResource(R.drawable.sattelite);
                }
            }
        });
        // change map view to current current location and centre with default zoom
        gpsBtn = findViewById(R.id.gpsBtn);
        // Recentres on the last fix at zoom 18, the same zoom used on start; does nothing before a
        // fix.
        gpsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currLocation != null) {
                    mapController.setZoom(18.0);
                    mapController.animateTo(currLocation);
                }
            }
        });
        // open form fill for current location to fill data for activity being done
        formBtn = findViewById(R.id.formBtn);
        // Opens the survey form for the current position; without a location it only logs and
        // shows an error.
        formBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currLocation != null) {
                    // A running or paused survey is set to paused and saved first, so the recorded
                    // points reach the database before this screen finishes; saveTrack also
                    // creates trackId here when no row exists yet.
                    if (survey_status != 0) {
                        survey_status = 2; //0-stop, 1-start, 2-pause
                        saveTrack(0);
                    }
                    // The ACTION extra chooses the form: field_survey, fish_market_survey, or the
                    // oil bait form for any other value. Every branch passes the same position,
                    // accuracy, satellite and track_id extras.
                    if (getIntent().getStringExtra("ACTION").equalsIgnoreCase("field_survey")) {
                        Intent i = new Intent(MapActivity.this, FormFieldSurvey.class);
                        i.putExtra("lat", String.valueOf(currLocation.getLatitude()));
                        i.putExtra("lon", String.valueOf(currLocation.getLongitude()));
                        i.putExtra("alt", String.valueOf(altitude));
                        i.putExtra("accuracy", String.valueOf(accuracy));
                        i.putExtra("satellites_in_view", String.valueOf(satInView));
                        i.putExtra("satellites_in_use", String.valueOf(satInUse));
                        i.putExtra("track_id", trackId);
                        startActivity(i);
                    }else if (getIntent().getStringExtra("ACTION").equalsIgnoreCase("fish_market_survey")) {
                        Intent i = new Intent(MapActivity.this, FormFishMarketSurvey.class);
                        i.putExtra("lat", String.valueOf(currLocation.getLatitude()));
                        i.putExtra("lon", String.valueOf(currLocation.getLongitude()));
                        i.putExtra("alt", String.valueOf(altitude));
                        i.putExtra("accuracy", String.valueOf(accuracy));
                        i.putExtra("satellites_in_view", String.valueOf(satInView));
                        i.putExtra("satellites_in_use", String.valueOf(satInUse));
                        i.putExtra("track_id", trackId);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(MapActivity.this, FormOilBait.class);
                        i.putExtra("lat", String.valueOf(currLocation.getLatitude()));
                        i.putExtra("lon", String.valueOf(currLocation.getLongitude()));
                        i.putExtra("alt", String.valueOf(altitude));
                        i.putExtra("accuracy", String.valueOf(accuracy));
                        i.putExtra("satellites_in_view", String.valueOf(satInView));
                        i.putExtra("satellites_in_use", String.valueOf(satInUse));
                        i.putExtra("track_id", trackId);
                        startActivity(i);
                    }
                    // This screen closes after the form starts, so returning to the map goes
                    // through a fresh onCreate, which reloads the pending track.
                    finish();
                } else {
                    mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Location not yet initialized",MapActivity.this);
                    Toast.makeText(ctx, getString(R.string.init_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // start, pause or resume tracking on screen
        startSurveyBtn = findViewById(R.id.startSurveyBtn);
        // Cycles the survey state: stopped to running, running to paused (with a save), and paused
        // to running. Any change is refused while accuracy is above AppConstants.ACCURACY.
        // Starting does not save anything; the first save happens on pause, stop or opening the
        // form.
        startSurveyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(accuracy<=AppConstants.ACCURACY) {
                    if (survey_status == 0) {
                        survey_status = 1; //0-stop, 1-start, 2-pause
                        startSurveyBtn.setImageResource(R.drawable.ic_baseline_pause_circle_filled_48);
                        stopSurveyBtn.setVisibility(View.VISIBLE);
                    } else if (survey_status == 1) {
                        survey_status = 2; //0-stop, 1-start, 2-pause
                        startSurveyBtn.setImageResource(R.drawable.ic_baseline_play_circle_filled_48);
                        // Saving on pause keeps the stored track and its end_time up to date even
                        // if the app is closed while paused.
                        saveTrack(0);
                    } else if (survey_status == 2) {
                        survey_status = 1; //0-stop, 1-start, 2-pause
                        startSurveyBtn.setImageResource(R.drawable.ic_baseline_pause_circle_filled_48);
                    }
                }else {
                    Toast.makeText(ctx, getString(R.string.accuracy_check), Toast.LENGTH_SHORT).show();
                    mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Accuracy is not less than 20m",MapActivity.this);
                }
            }
        });
        // stop tracking and clear the track from the screen
        stopSurveyBtn = findViewById(R.id.stopSurveyBtn);
        // Ends the survey. saveTrack(1) runs before trackId and geoPoints are cleared, so the
        // final points are written with status 1 to the current row and not to a new empty one.
        stopSurveyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                survey_status = 0; //0-stop, 1-start, 2-pause
                saveTrack(1);
                // Clearing the id makes the next save insert a new track row.
                trackId = "";
                geoPoints.clear();
                mapView.getOverlayManager().remove(line);
                // clear() drops every overlay in the list, including any sighting markers, not just
                // the track line; the position marker is put back.
                mapView.getOverlayManager().clear();
                mapView.getOverlays().add(startMarker);
                mapView.invalidate();
                // The boat icon marks the stopped state; the next tap on the start button begins a
                // new trail.
                startSurveyBtn.setImageResource(R.drawable.ic_baseline_directions_boat_filled_48);
                stopSurveyBtn.setVisibility(View.GONE);
            }
        });
        // SOS button to send populated template with current location info
        SOSBtn = findViewById(R.id.SOSBtn);
        // Offers two prepared SOS messages; each one opens the SMS app through sendSMS.
        SOSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currLocation != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
                    // Setting Dialog Title
                    alertDialog.setTitle("SOS");
                    // Setting Positive Button
                    alertDialog.setPositiveButton(getString(R.string.sos_1),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // sendSMS reads the lat and lon fields, which only
                                    // onLocationChanged updates, not currLocation.
                                    sendSMS(getString(R.string.sos_1_title));
                                }
                            });
                    // Setting Neutral Button
                    alertDialog.setNeutralButton(getString(R.string.sos_2),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sendSMS(getString(R.string.sos_2_title));
                                }
                            });
                    // Showing Alert Message
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    Toast.makeText(ctx, getString(R.string.loc_err), Toast.LENGTH_LONG).show();
                    mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Location not yet initialized",MapActivity.this);
                }
            }
        });
        // locks the screen to avoid accidental map and button press
        lockBtn = findViewById(R.id.lockBtn);
        // Locks the screen: hides every control, shows the swipe slider, freezes the map and dims
        // the display.
        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipableBtn.setVisibility(View.VISIBLE);
                // Resets the slider so each lock starts with it at its initial position.
                swipableBtn.reset();
                satelliteViewBtn.setVisibility(View.INVISIBLE);
                gpsBtn.setVisibility(View.INVISIBLE);
                formBtn.setVisibility(View.INVISIBLE);
                startSurveyBtn.setVisibility(View.INVISIBLE);
                stopSurveyBtn.setVisibility(View.INVISIBLE);
                SOSBtn.setVisibility(View.INVISIBLE);
                lockBtn.setVisibility(View.INVISIBLE);

                mapView.setMultiTouchControls(false);
                // Closes any open sighting bubble, since the bubble listeners check lock_status
                // and would otherwise stay visible while locked.
                CustomInfoWindow.closeAllInfoWindowsOn(mapView);
                mapView.setClickable(false);
                mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
                mapView.setActivated(false);
                mapView.invalidate();
                lock_status = 1;

                try {
                    //deciding if the write permission is needed
                    boolean settingsCanWrite = hasWriteSettingsPermission(ctx);
                    //if you dont have the permission
                    if (!settingsCanWrite) {
                        changeWriteSettingsPermission(ctx);
                    } else {
                        //you have the permission so you can call the method
                        brightness = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                        brightnessMode = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                        changeScreenBrightness(ctx, 20);
                    }
                } catch (Exception ex) {
                    mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Exception caused due to" +ex.getMessage(),MapActivity.this);
                }
            }
        });
        // Initializing the mapView
        mapView = findViewById(R.id.map); //initializing the MapView
        // setting default open street maps option MAPNIK
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        //enabling multi-touch controls
        mapView.setMultiTouchControls(true);
        //transparent background while tiles are loading
        mapView.getOverlayManager()
                .getTilesOverlay()
                .setLoadingBackgroundColor(Color.TRANSPARENT);
        mapView.getOverlayManager()
                .getTilesOverlay()
                .setLoadingLineColor(Color.TRANSPARENT);
        //adding the built-in zoom controls provided by OSM
        mapView.getZoomController()
                .setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        //setting the min and max zoom position
        mapView.setMinZoomLevel(1d);
        // Zoom is limited to the range 1 to 21.
        mapView.setMaxZoomLevel(21d);
        //turn of to avoid repeating maps
        mapView.setVerticalMapRepetitionEnabled(false);
        //allowing network for downloading tiles, false means tiles are already cached to device
        mapView.setUseDataConnection(true);
        //intializing the map controller
        mapController = mapView.getController();
        //setting the zoom level
        mapController.setZoom(18d);
        //defining a geographic point with lat and lon
        startPoint = new GeoPoint(lat, lon);
        //setting the geographic point  as the central point
        mapController.setCenter(startPoint);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //Initialize location manager
        //intitialize location updates
        startLocationUpdates();
        // phone's accelerometer sensor implementation
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Registration is repeated in onResume and removed in onPause and onBackPressed.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        mAccel = 0.00f;
        // Both start at Earth's gravity, so the first reading from a device at rest gives a delta
        // near zero and does not look like movement.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        // adding first marker to the mapview
        startMarker = new Marker(mapView);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // A red dot with the waiting text is shown until onLocationChanged replaces it.
        spannable.append(" ", new ImageSpan(ctx, R.drawable.ic_baseline_circle_red_24), 0).append(" ").append(getString(R.string.init_loc)).append(" ");
        txtDisplayLocation.setText(spannable);
        // setting ACTION specific icon change in map activity
        if (getIntent().getStringExtra("ACTION").equalsIgnoreCase("field_survey")) {
            formBtn.setImageResource(R.drawable.ic_baseline_rowing_48);
        } else if (getIntent().getStringExtra("ACTION").equalsIgnoreCase("fish_market_survey")) {
            formBtn.setImageResource(R.drawable.ic_baseline_set_meal_48);
        } else {
            formBtn.setImageResource(R.drawable.ic_baseline_waves_48);
        }
        // checking for saved tacks in database
        databaseAccess.open();
        mTrackModel = databaseAccess.getPendingTrack();
        databaseAccess.close();
        if (mTrackModel.size() > 0) {
            // Taking the pending track's id means later saves update that row instead of inserting
            // a new one.
            trackId = mTrackModel.get(0).getTrack_id();
            // display older tracks to user for options to navigate between old or new tracks
            if (getIntent().getStringExtra("ALERT").equalsIgnoreCase("SHOW")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
                alertDialog.setTitle("Continue Old Trail");
                alertDialog.setMessage("Trail already exists. Do you want to continue old trail?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Parses track_info back into points: brackets are stripped, the text is
                        // split on commas, and tokens cycle lat, lon, alt, with a point added
                        // after each alt. For example "[12.5,77.1,3.0, 12.6,77.2,4.0]" gives six
                        // tokens and two points; an empty list "[]" gives one empty token and is
                        // skipped by the length check.
                        String tempTrack = mTrackModel.get(0).getTrack_info();
                        // building old track on map
                        String[] splitPoints = tempTrack.replace("[", "").replace("]", "").split(",");
                        int i = 1;
                        Double sLat = 0.0;
                        Double sLon = 0.0;
                        Double sAlt = 0.0;
                        if (splitPoints.length > 3) {
                            for (String item : splitPoints) {
                                if (i % 3 == 1) sLat = Double.parseDouble(item);
                                else if (i % 3 == 2) sLon = Double.parseDouble(item);
                                else if (i % 3 == 0) {
                                    sAlt = Double.parseDouble(item);
                                    geoPoints.add(new GeoPoint(sLat, sLon, sAlt));
                                }
                                i++;
                            }
                            // The last parsed point becomes the current position, so the form and
                            // SOS buttons work before a new GPS fix.
                            currLocation = new GeoPoint(sLat, sLon, sAlt);
                            mapView.getController().animateTo(currLocation);
                            showTrack();
                        }
                        // The survey resumes as running even when no points were drawn, so the
                        // next movement with good accuracy adds to this trail.
                        survey_status = 1; //0-stop, 1-start, 2-pause
                        startSurveyBtn.setImageResource(R.drawable.ic_baseline_pause_circle_filled_48);
                        stopSurveyBtn.setVisibility(View.VISIBLE);
                        displaySightings();
                    }
                });
                // Closes the old trail: saveTrack(2) sets status 1 and end_time without touching
                // distance or track_info, and clearing trackId makes the next save create a new
                // track.
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        survey_status = 0; //0-stop, 1-start, 2-pause
                        saveTrack(2);
                        trackId = "";
                    }
                });
                // Showing Alert Message
                AlertDialog alert = alertDialog.create();
                alert.show();

            } else {
                // Same parsing and resume as the Yes branch, without asking.
                String tempTrack = mTrackModel.get(0).getTrack_info();
                String[] splitPoints = tempTrack.replace("[", "").replace("]", "").split(",");
                int i = 1;
                Double sLat = 0.0;
                Double sLon = 0.0;
                Double sAlt = 0.0;
                if (splitPoints.length > 3) {
                    for (String item : splitPoints) {
                        if (i % 3 == 1) sLat = Double.parseDouble(item);
                        else if (i % 3 == 2) sLon = Double.parseDouble(item);
                        else if (i % 3 == 0) {
                            sAlt = Double.parseDouble(item);
                            geoPoints.add(new GeoPoint(sLat, sLon, sAlt));
                        }
                        i++;
                    }
                    currLocation = new GeoPoint(sLat, sLon, sAlt);
                    mapView.getController().animateTo(currLocation);
                    showTrack();
                }
                // The form flow returns here with a running survey, so recording continues without
                // another press of start.
                survey_status = 1; //0-stop, 1-start, 2-pause
                startSurveyBtn.setImageResource(R.drawable.ic_baseline_pause_circle_filled_48);
                stopSurveyBtn.setVisibility(View.VISIBLE);
                displaySightings();
            }
        }
        mapView.invalidate();
    }

    /*
     In case of emergency this SMS function sends the pre-populated text messages
     to the list of contact information stored in sos table
    */
    public void sendSMS(String msg) {
        // Contacts are fetched for the stored user_id on every call, so changes made elsewhere are
        // picked up.
        databaseAccess.open();
        mSOSModel = databaseAccess.getSOS(user_id);
        databaseAccess.close();
        if (mSOSModel.size() > 0) {
            try {
                String allNumbers = "";
                // Numbers are joined with semicolons, including a trailing one; two contacts "111"
                // and "222" give "111;222;".
                for (int b = 0; b < mSOSModel.size(); b++) {
                    allNumbers = allNumbers + mSOSModel.get(b).getContact_no() + ";";
                }
                // The message text is followed by a map link built from the last fix's lat and
                // lon.
                String msgToSend = msg + "\nhttp://maps.google.com/maps?q=loc:" + String.valueOf(lat) + "," + lon;
                Uri sms_uri = Uri.parse("smsto:" + allNumbers);
                Intent sms_intent = new Intent(Intent.ACTION_VIEW, sms_uri);
                sms_intent.setData(sms_uri);
                sms_intent.putExtra("sms_body", msgToSend);
                // Opens the SMS app with recipients and body filled in; the user still has to send
                // it.
                startActivity(sms_intent);
            } catch (Exception ex) {
                mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Exception caused due to" +ex.getMessage(),MapActivity.this);
            }
        } else {
            Toast.makeText(ctx, getString(R.string.contact_err), Toast.LENGTH_LONG).show();
            mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Contact is not available",MapActivity.this);
        }
    }

    /*
    This stores the track information to sqlite when user presses the start button to record a trail
    */
    public void saveTrack(int saveType) {
        // Insert path: no row exists yet for this trail.
        if (trackId.equalsIgnoreCase("")) {
            String longitude = "" + lon;
            String latitude = "" + lat;
            // adding location to make unique track id for every change of location
            String geoid = longitude.replace(".", "").substring(0, 7) + latitude.replace(".", "").substring(0, 7);
            // adding timestamp and uid (mobile) to distinguish from web based uid track collection
            String tuid = geoid + "_" + DateUtils.getTimestamp() + "_M";
            ContentValues cv = new ContentValues();
            cv.put("track_id", tuid);
            cv.put("user_id", user_id);
            cv.put("start_time", DateUtils.getCurrentDateTime());
            cv.put("end_time", DateUtils.getCurrentDateTime());
            // saveType 0 leaves the track open (status 0); 1 and 2 close it (status 1).
            if (saveType == 0) {
                cv.put("track_status", 0);
            } else {
                cv.put("track_status", 1);
            }
            // Sums the distance between consecutive points using only lat and lon, stepping
            // through the tokens three at a time; at least six tokens (two points) are needed.
            // With three points the pairs are tokens 0,1 to 3,4 and then 3,4 to 6,7.
            double dist = 0.0;
            String tempTrack = geoPoints.toString();
            String[] splitPoints = tempTrack.replace("[", "").replace("]", "").split(",");
            if (splitPoints.length >= 6) {
                Double alat = 0.0;
                Double alon = 0.0;
                Double blat = 0.0;
                Double blon = 0.0;
                alat = Double.parseDouble(splitPoints[0]);
                alon = Double.parseDouble(splitPoints[1]);
                blat = Double.parseDouble(splitPoints[3]);
                blon = Double.parseDouble(splitPoints[4]);
                dist = dist + LocationUtils.distFrom(alat, alon, blat, blon);
                for (int i = 6; i < splitPoints.length; i += 3) {
                    alat = blat;
                    alon = blon;
                    blat = Double.parseDouble(splitPoints[i]);
                    blon = Double.parseDouble(splitPoints[i + 1]);
                    dist = dist + LocationUtils.distFrom(alat, alon, blat, blon);
                }
            }
            // The distance sum is multiplied by 1000 before it is stored.
            cv.put("distance", dist * 1000);
            cv.put("gps_info", "{}");
            // Uses the same string form that onCreate parses when the track is reloaded.
            cv.put("track_info", geoPoints.toString());
            // is_sync "0" marks the row as not yet synced; updates reset it as well.
            cv.put("is_sync", "0");
            databaseAccess.open();
            databaseAccess.insertQuery("track", cv);
            mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Track data inserted successfully",MapActivity.this);
            databaseAccess.close();
            // Later saves of this trail take the update path.
            trackId = tuid;
        } else {
            // Update path for an existing row; only the columns put below change.
            ContentValues cv = new ContentValues();
            if (saveType == 0) {
                cv.put("track_status", 0);
            } else {
                cv.put("track_status", 1);
            }
            if (saveType != 2) { // distance and track info are not updated when an older track is closed
                double dist = 0.0;
                String tempTrack = geoPoints.toString();
                String[] splitPoints = tempTrack.replace("[", "").replace("]", "").split(",");
                if (splitPoints.length >= 6) {
                    Double alat = 0.0;
                    Double alon = 0.0;
                    Double blat = 0.0;
                    Double blon = 0.0;
                    alat = Double.parseDouble(splitPoints[0]);
                    alon = Double.parseDouble(splitPoints[1]);
                    blat = Double.parseDouble(splitPoints[3]);
                    blon = Double.parseDouble(splitPoints[4]);
                    dist = dist + LocationUtils.distFrom(alat, alon, blat, blon);
                    for (int i = 6; i < splitPoints.length; i += 3) {
                        alat = blat;
                        alon = blon;
                        blat = Double.parseDouble(splitPoints[i]);
                        blon = Double.parseDouble(splitPoints[i + 1]);
                        dist = dist + LocationUtils.distFrom(alat, alon, blat, blon);
                    }
                }
                cv.put("distance", dist * 1000);
                cv.put("gps_info", "{}");
                cv.put("track_info", geoPoints.toString());
            }
            // end_time moves forward on every save, including the close done by saveType 2.
            cv.put("end_time", DateUtils.getCurrentDateTime());
            cv.put("is_sync", "0");
            databaseAccess.open();
            databaseAccess.updateTrack("track", cv, trackId);
            databaseAccess.close();
            mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Track data updated successfully",MapActivity.this);
        }
    }
    /*
    This displays the location points as track on the map screen so that user can know where is being traversed
    based on the mobile's accelerometer sensor readings.
    */
    public void showTrack() {
        // The marker and the old line are removed before they are added back, so repeated calls do
        // not stack duplicate overlays.
        mapView.getOverlays().remove(startMarker);
        mapView.getOverlayManager().remove(line);
        mapView.invalidate();
        // adding first marker to the mapview
        startMarker.setPosition(currLocation);
        startMarker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_location_on_48, null));
        startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        // Returns false, so a tap on the position marker is not treated as handled and opens no
        // bubble.
        startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                return false;
            }
        });
        mapView.getOverlays().add(startMarker);

        // displaying current track
        line = new Polyline();
        line.setPoints(geoPoints);
        line.setColor(Color.RED);
        mapView.getOverlayManager().add(line);
        mapView.invalidate();
    }
    /*
    Displays in map screen the latest sightings recorded from the calling activities; FieldSurvey, FishMarketSurvey, OilBait
    */
    public void displaySightings() {
        databaseAccess.open();
        // Only sightings for the current trackId and ACTION are loaded; with an empty trackId the
        // result depends on how getSightings matches it.
        mSightingsModel = databaseAccess.getSightings(trackId, getIntent().getStringExtra("ACTION"));
        databaseAccess.close();
        for (int i = 0; i < mSightingsModel.size(); i++) {
            Marker marker = new Marker(mapView);
            // Coordinates are stored as strings and parsed here.
            GeoPoint mLoc = new GeoPoint(Double.parseDouble(mSightingsModel.get(i).getLat()), Double.parseDouble(mSightingsModel.get(i).getLon()));
            marker.setPosition(mLoc);
            String desc = "";
            // Icon and label wording depend on ACTION, using the same three-way split as the form
            // button.
            if (getIntent().getStringExtra("ACTION").equalsIgnoreCase("field_survey")) {
                marker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_rowing_48, null));
                desc = getString(R.string.species_sighted) + ": " + mSightingsModel.get(i).getDisp_name() + "\n" + getString(R.string.cap_datetime) + ": " + mSightingsModel.get(i).getCapturedDate();
            } else if (getIntent().getStringExtra("ACTION").equalsIgnoreCase("fish_market_survey")) {
                marker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_set_meal_48, null));
                desc = getString(R.string.fish_species) + ": " + mSightingsModel.get(i).getDisp_name() + "\n" + getString(R.string.cap_datetime) + ": " + mSightingsModel.get(i).getCapturedDate();
            } else {
                marker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_waves_48, null));
                desc = getString(R.string.oil_bait_info) + ": " + mSightingsModel.get(i).getDisp_name() + "\n" + getString(R.string.cap_datetime) + ": " + mSightingsModel.get(i).getCapturedDate();
            }
            // While unlocked, a tap opens the bubble and is consumed; while locked it returns
            // false and nothing opens.
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    if (lock_status == 0) {
                        marker.showInfoWindow();
                        return true;
                    }
                    return false;
                }
            });
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setTitle(getString(R.string.sighting_info));
            marker.setSnippet(desc);
            // Each marker's id is its sighting id.
            marker.setId(String.valueOf(mSightingsModel.get(i).getSightingId()));
            marker.setInfoWindow(new CustomInfoWindow(mapView));
            marker.setInfoWindowAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_TOP);
            // Markers are added on top of existing overlays; the stop button's clear removes them
            // together with the track.
            mapView.getOverlays().add(marker);
        }
    }
    /*
    Saves a running track and stops location and sensor updates before leaving
    */
    @Override
    public void onBackPressed() {
        // A running or paused survey is saved as paused, so onCreate finds it as a pending track
        // next time.
        if (survey_status != 0) {
            survey_status = 2; //0-stop, 1-start, 2-pause
            saveTrack(0);
        }
        // Listeners are removed only when fine location is granted, the same condition under which
        // startLocationUpdates registers them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(this);
            mLocationManager.removeGpsStatusListener(this);
        } if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensorManager.unregisterListener(this);
        }
        // The map is paused here as well as in onPause, which runs again as the activity leaves.
        mapView.onPause();
        super.onBackPressed();
    }

    /*
     checking if user has provided app to manage app settings
   */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasWriteSettingsPermission(Context context) {

        //get the boolean value telling if we have the permission or not
        return Settings.System.canWrite(context);
    }
    /*
     requesting for permission for app management
   */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void changeWriteSettingsPermission(Context context) {
        // Opens the system screen for granting write-settings access; no result is read, so the
        // next lock or unlock checks again.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        context.startActivity(intent);
    }
    /*
     changing screen brightness when user locks or unlocks the screen
   */
    private void changeScreenBrightness(Context context, int screenBrightnessValue) {
        //changing the screen brightness to the desired value
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        //apply the value that will actually change the screen brightness
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screenBrightnessValue);
    }
    //------- Activity Override methods for sensor and location manager ------//
    @Override
    public void onResume() {
        // Mirrors onPause: the map, location updates and the accelerometer are resumed or
        // registered again each time the screen returns.
        mapView.onResume();
        // Also picks up a location permission granted through the dialog started by
        // checkPermissions.
        startLocationUpdates();
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }
    @Override
    public void onPause() {
        // Stops updates while the screen is hidden, so no points are recorded in the background.
        super.onPause();
        mapView.onPause();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(this);
            mLocationManager.removeGpsStatusListener(this);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only accelerometer events are handled, although registration is limited to that
            // sensor.
            mGravity = event.values.clone();
            // Movement detection
            float x = mGravity[0];
            float y = mGravity[1];
            float z = mGravity[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector, about 9.81 for a device at rest.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // Each step keeps 90% of the previous value and adds the new change. At rest delta is
            // near 0 and mAccel decays toward 0; a jolt with delta 0.6 from 0 gives 0.6, which
            // passes the 0.5 test below.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            if (mAccel > 0.5) {
                // A point is added only when accuracy is good, the survey is running, and both lat
                // and lon differ from the last recorded point; a change in only one of them does
                // not count.
                if ((accuracy<=AppConstants.ACCURACY) && (survey_status == 1) && (prev_lat != lat) && (prev_lon != lon)) {
                    geoPoints.add(currLocation);
                    showTrack();
                    // Storing the coordinates prevents the same fix from being added again on the
                    // next movement event.
                    prev_lat = lat;
                    prev_lon = lon;
                }

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        //do nothing
    }

    void checkPermissions() {
        // Collects the missing permissions and appends a line for each one to the toast message.
        List<String> permissionsList = new ArrayList<String>();
        String permissionsStr = getString(R.string.app_permissions);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsStr += "\n" + getString(R.string.loc_access);
        }
        // asking for external storage access
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsStr += "\n" + getString(R.string.storage_access);
        }

        // Requests only when something is missing; answers arrive in onRequestPermissionsResult.
        if (!permissionsList.isEmpty()) {
            Toast.makeText(this, permissionsStr, Toast.LENGTH_LONG).show();
            String[] tempArr = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(this, tempArr, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Storage starts as granted, so it is reported as missing only when it was
                // actually requested and refused; the location result is not checked here.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for Permissions
                Boolean storagePermission = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!storagePermission) {
                    Toast.makeText(this, getString(R.string.write_storage_permission), Toast.LENGTH_LONG).show();
                }
        }
    }
    /*
    Checking constantly for location on open street map using lat, lon through gps satellite to plot map
    */
    @SuppressLint("MissingPermission")
    boolean startLocationUpdates() {
        // Returns false without registering when fine location is not granted.
        boolean bReturn = false;
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Check for permissions:
            return bReturn;
        }
        // GPS updates come at most every 2000 ms and only after a move of at least 10 metres.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2 * 1000, 10, this);
        // Satellite counts for the forms come from this listener through onGpsStatusChanged.
        mLocationManager.addGpsStatusListener(this);
        return true;
    }
    /*
    This function will keep checking if the user moved to a new place after new lat, lon
    library provider continuously reading from gps satellite and updating the message on map screen
    */
    @Override
    public void onLocationChanged(Location location) {
        try {
            String output = "  " + getString(R.string.disp_lat) + location.getLatitude() + "  \n  " + getString(R.string.disp_lon) + location.getLongitude() + "  \n  " + getString(R.string.disp_alt) + Math.round(location.getAltitude() * 100.0) / 100.0 + "m  \n  " + getString(R.string.disp_acc) + Math.round(location.getAccuracy() * 100.0) / 100.0 + "m  \n  " + getString(R.string.disp_sat) + satInUse + "  ";
            lat = location.getLatitude();
            lon = location.getLongitude();
            // Altitude and accuracy are rounded to two decimals; 12.3456 becomes 1234.56, then
            // 1235, then 12.35.
            altitude = Math.round(location.getAltitude() * 100.0) / 100.0;
            accuracy = Math.round(location.getAccuracy() * 100.0) / 100.0;
            // currLocation is a new object on each fix, so points already in geoPoints keep their
            // own coordinates.
            currLocation = new GeoPoint(lat, lon, altitude);
            // The status dot turns green when accuracy is at or below AppConstants.ACCURACY and
            // red otherwise.
            if (accuracy <= AppConstants.ACCURACY) {
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                spannable.append(" ", new ImageSpan(ctx, R.drawable.ic_baseline_circle_green_24), 0).append(" ").append(getString(R.string.set_loc)).append(" ");
                txtDisplayLocation.setText(spannable);
            } else {
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                spannable.append(" ", new ImageSpan(ctx, R.drawable.ic_baseline_circle_red_24), 0).append(" ").append(getString(R.string.wait_accuracy)).append(" ");
                txtDisplayLocation.setText(spannable);
            }

            // First fix only: prev coordinates are set to this fix so the starting position is not
            // recorded, the marker is placed and the map animates to it.
            if (navigate == 1) {
                prev_lat = location.getLatitude();
                prev_lon = location.getLongitude();
                // overriding the previous location marker
                startMarker.setPosition(currLocation);
                startMarker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_location_on_48, null));
                startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        return false;
                    }
                });
                mapView.getOverlays().add(startMarker);
                mapView.getController().animateTo(currLocation);
                navigate = 0;
            }
            mapView.invalidate(); //Force a redraw
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
            mobileAccessLogs.insertMobileLogs(MapActivity.class.getSimpleName(),"Exception caused due to" +exception.getMessage(),MapActivity.this);
        }
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /*
    Counts the GPS satellites in view and those used in the current fix
    */
    @Override
    public void onGpsStatusChanged(int event) {
        // Without fine location the counts keep their previous values.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Check for permissions:
            return;
        }
        // Passing null makes the manager return a new GpsStatus object.
        GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
        if (gpsStatus != null) {
            Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
            // Counting into locals first means both fields are written together after the loop,
            // and stay at zero when no satellites are reported.
            int iTempCountInView = 0;
            int iTempCountInUse = 0;
            if (satellites != null) {
                //Loop tru the sattellites:
                for (GpsSatellite satellite : satellites) {
                    iTempCountInView++;
                    //Check if this satelite is used:
                    if (satellite.usedInFix()) {
                        iTempCountInUse++;
                    }
                }
            }
            satInView = iTempCountInView;
            satInUse = iTempCountInUse;
        }
    }

    /*
    User click on the Marker will display the info window of marker described in the code below
    */
    public class CustomInfoWindow extends MarkerInfoWindow {
        /**
         * Uses the custom_info_marker layout for the bubble.
         */
        public CustomInfoWindow(MapView mapView) {
            super(R.layout.custom_info_marker, mapView);
        }

        @Override
        public void onOpen(Object item) {
            // The bubble is filled only while unlocked; the more-info button is given an icon and
            // an empty listener but is always hidden.
            if (lock_status == 0) {
                Marker m = (Marker) item;
                TextView txtTitle = mView.findViewById(R.id.bubble_title);
                TextView txtDescription = mView.findViewById(R.id.bubble_description);
                Button btnMoreInfo = mView.findViewById(R.id.bubble_moreinfo);
                txtTitle.setText(m.getTitle());
                txtDescription.setText(m.getSnippet());
                btnMoreInfo.setBackgroundResource(R.drawable.edit_icon);
                btnMoreInfo.setVisibility(View.GONE);
                btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }
}
