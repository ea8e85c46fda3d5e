/*
 * Hosts the app's main screen. A navigation drawer swaps fragments into the content frame, opens
 * other activities behind a permission or network check, and logs out by blanking the stored
 * credentials. It also runs the upload of locally stored survey data. The upload first exchanges
 * the stored refresh token for new tokens, then reads unsynced tracks, sightings and photos from
 * the local database, wraps each as an encrypted request and sends it with Retrofit, and each
 * saved sighting then triggers uploads of its photos. The shared pending counter and err flag
 * follow every request in flight, so the last answer closes the progress dialog and reports the
 * outcome, and each accepted item gets its is_sync column set to 1.
 */
package com.zalmemex.dolphin.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.models.ApiTokenRequest;
import com.zalmemex.dolphin.models.RefreshTokenModel;
import com.zalmemex.dolphin.models.SightingImagesModel;
import com.zalmemex.dolphin.models.SightingsModel;
import com.zalmemex.dolphin.models.TrackModel;
import com.zalmemex.dolphin.utilities.APIClient;
import com.zalmemex.dolphin.utilities.APIInterface;
import com.zalmemex.dolphin.utilities.AppConstants;
import com.zalmemex.dolphin.utilities.ImageUtils;
import com.zalmemex.dolphin.utilities.JsonUtil;
import com.zalmemex.dolphin.utilities.Networking;
import com.zalmemex.dolphin.utilities.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the drawer's item listener itself, so every menu tap arrives at
 * onNavigationItemSelected on this activity.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Database helper obtained in onCreate. Every read or update below brackets its calls between
     * open and close.
     */
    private DatabaseAccess databaseAccess;
    /**
     * Retrofit service for the backend. It is built in onCreate and rebuilt before each token
     * refresh.
     */
    APIInterface apiInterface;

    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET",
            "android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS", "android.permission.ACCESS_WIFI_STATE"};

    /**
     * Unsynced rows loaded from the database. uploadData fills all three, then uploadTrack,
     * uploadSightings and uploadSightingImages each reload their own list before use, so the
     * contents reflect the latest read rather than the state when the upload began.
     */
    ArrayList<TrackModel> mTrackModel = new ArrayList<>();
    ArrayList<SightingsModel> mSightingsModel = new ArrayList<>();
    ArrayList<SightingImagesModel> mSightingImagesModel = new ArrayList<>();

    /**
     * Delay in milliseconds, here 5000, passed to the Handler posts made after each enqueued
     * request.
     */
    int handlerDelay = 5000;
    /**
     * Set to 1 by any failing upload callback, caught exception or refused request. The success
     * toast is shown only while it is 0.
     */
    int err = 0;
    /** Upload requests sent and not yet answered; the last answer ends the upload. */
    int pending = 0;
    /**
     * Writes diagnostic entries, tagged with this class's simple name, through insertMobileLogs.
     */
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();
    /**
     * Encrypts every outgoing request body and access token and decrypts the sighting save answer.
     * The one instance serves all uploads.
     */
    CryptoUtil cryptoUtil = new CryptoUtil();

    /**
     * Spinner dialog for the current upload. A new one is created each time upload is chosen; it
     * is dismissed on each failure and by the last answered request.
     */
    ProgressDialog progressBar;

    /**
     * Opens the database helper and API service before any menu action can use them, wires the
     * drawer toggle to the toolbar so its icon opens the drawer, and shows DolphinHome as the
     * starting screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        databaseAccess = DatabaseAccess.getInstance(HomeActivity.this);
        apiInterface = APIClient.getClient().create(APIInterface.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Aligns the toolbar icon with the drawer's current open or closed state right after the
        // listener is attached.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Routes drawer taps to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        //for DolphinHome Fragment
        Fragment fragment = new DolphinHome();
        // Puts the home fragment into content_frame; displaySelectedScreen uses the same
        // container, so screens swap in place.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();

    }


    /**
     * Returning true marks the tapped item as selected in the drawer. All routing is left to
     * displaySelectedScreen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        displaySelectedScreen(id);
        return true;
    }

    /**
     * Maps a drawer item id to an action. Items that show a screen set fragment, which is
     * committed into content_frame after the switch; items that open an activity or dialog leave
     * it null. A failed permission or network check only requests permissions or shows a toast and
     * breaks early, so nothing is replaced. The drawer is closed whatever the outcome.
     */
    private void displaySelectedScreen(int itemId) {
        Fragment fragment = null;

        switch (itemId) {

            case R.id.nav_home:
                fragment = new DolphinHome();
                break;

            // LocationStatus and Sky are shown as fragments only once every permission in the set
            // is granted.
            case R.id.nav_status:
                //check for permissions
                if (!PermissionUtils.hasPermissions(this)) {
                    // Asks for the permission set from AppConstants. The result is not awaited
                    // here, so the screen opens only on a later tap after granting.
                    ActivityCompat.requestPermissions(this, AppConstants.PERMISSIONS, AppConstants.PERMISSION_ALL);
                    break;
                }
                fragment = new LocationStatus();
                break;

            case R.id.nav_sky:
                //checks for permissions
                if (!PermissionUtils.hasPermissions(this)) {
                    ActivityCompat.requestPermissions(this, AppConstants.PERMISSIONS, AppConstants.PERMISSION_ALL);
                    break;
                }
                //Take to Sky
                fragment = new Sky();
                break;

            case R.id.nav_tracks:
                //check for permissions
                if (!PermissionUtils.hasPermissions(this)) {
                    ActivityCompat.requestPermissions(this, AppConstants.PERMISSIONS, AppConstants.PERMISSION_ALL);
                    break;
                }
                // TrackActivity runs as its own activity, so fragment stays null and the content
                // frame keeps its current screen.
                Intent trackIntent = new Intent(HomeActivity.this, TrackActivity.class);
                startActivity(trackIntent);
                break;

            case R.id.nav_upload:
                //check for permissions
                if (!PermissionUtils.hasPermissions(this)) {
                    ActivityCompat.requestPermissions(this, AppConstants.PERMISSIONS, AppConstants.PERMISSION_ALL);
                    break;
                }
                // Upload needs both the permission set and a network connection. Without a network
                // it logs the refusal and stops before any dialog is shown.
                if (!Networking.isNetworkAvailable(HomeActivity.this)) {
                    Toast.makeText(HomeActivity.this, getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                    mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Internet is not avilable", HomeActivity.this);
                    break;
                }
                progressBar = new ProgressDialog(HomeActivity.this);
                // Cancelable lets the user close the spinner with back. The requests keep running,
                // and their callbacks still dismiss it and show toasts.
                progressBar.setCancelable(true);
                progressBar.setMessage("Uploading Data...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.show();
                //Refresh the tokens, then upload Sync Data to Server
                err = 0;
                // Starts the upload chain: token refresh first, then uploadData from the refresh
                // callback. err is cleared just before, so a failure from an earlier run does not
                // hide this run's success toast.
                generateRefreshToken();
                break;

            case R.id.nav_help:
                Intent helpIntent = new Intent(HomeActivity.this, HelpActivity.class);
                startActivity(helpIntent);
                break;

            case R.id.nav_sos:
                //check for permissions
                if (!PermissionUtils.hasPermissions(this)) {
                    ActivityCompat.requestPermissions(this, AppConstants.PERMISSIONS, AppConstants.PERMISSION_ALL);
                    break;
                }
                Intent sosIntent = new Intent(HomeActivity.this, SOSActivity.class);
                startActivity(sosIntent);
                break;

            case R.id.nav_about:
                //Calls webactivity
                if (!Networking.isNetworkAvailable(HomeActivity.this)) {
                    Toast.makeText(HomeActivity.this, getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Opens the page inside WebViewActivity, which receives the address in the URL
                // extra.
                Intent webViewIntent = new Intent(HomeActivity.this, WebViewActivity.class);
                String url = "https://riverproject.example/";
                webViewIntent.putExtra("URL", url);
                startActivity(webViewIntent);
                break;

            case R.id.nav_species_identifier:
                //Calls webactivity
                if (!Networking.isNetworkAvailable(HomeActivity.this)) {
                    Toast.makeText(HomeActivity.this, getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Same WebViewActivity route, with a different page in the URL extra.
                Intent webViewIntent1 = new Intent(HomeActivity.this, WebViewActivity.class);
                String url1 = "https://search.macaulaylibrary.org/catalog?view=List&searchField=animals";
                webViewIntent1.putExtra("URL", url1);
                startActivity(webViewIntent1);
                break;

            case R.id.nav_permissions:

                // Requests any missing permissions and asks the user to restart. When all are
                // granted it only confirms with a toast.
                if(!PermissionUtils.hasPermissions(this)){
                    ActivityCompat.requestPermissions(this, AppConstants.PERMISSIONS, AppConstants.PERMISSION_ALL);
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_restart_permis), Toast.LENGTH_LONG).show();

                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_permissions), Toast.LENGTH_LONG).show();
                }

                break;

            // Asks for confirmation first; choosing no just closes the dialog and leaves the
            // session as it is.
            case R.id.nav_logout:
                //Logout from the application
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.logout))
                        .setMessage(getString(R.string.logout_message))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the session by writing empty strings to the four stored
                                // keys rather than removing them, so later reads of refresh_token
                                // or access_token get an empty string.
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("user_id", "");
                                editor.putString("access_token", "");
                                editor.putString("refresh_token", "");
                                editor.putString("user_type", "");
                                editor.apply();
                                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                                startActivity(intent);
                                // finish removes this activity, so back from the login screen does
                                // not return to the drawer.
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .setIcon(R.drawable.exit)
                        .show();
                break;
            default:
                break;
        }

        // Only screens shown as fragments reach this commit; replace drops the previous fragment
        // from content_frame.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();

        }

        // Closing runs for every item, including those that stopped at a permission or network
        // check.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Exchanges the stored refresh token for a fresh access and refresh token pair. Only after
     * both are saved does it start uploadData, so each upload request carries the new access
     * token. Any failure dismisses the dialog, sets err, shows the generic error toast and skips
     * the upload.
     */
    private void generateRefreshToken() {
        apiInterface = APIClient.getClient().create(APIInterface.class);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);

        // An absent refresh_token is sent as an empty string.
        RefreshTokenModel refreshTokenModel = new RefreshTokenModel(sharedPreferences.getString("refresh_token", ""));

        Call<RefreshTokenModel> call = apiInterface.postRefreshToken(refreshTokenModel);
        call.enqueue(new Callback<RefreshTokenModel>() {
            @Override
            public void onResponse(Call<RefreshTokenModel> call, Response<RefreshTokenModel> response) {

                try {

                    // Retrofit gives a null body for a non-success status, so the getters below
                    // throw and control takes the catch path.
                    RefreshTokenModel refreshTokenResponse = response.body();

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("access_token", refreshTokenResponse.getAccessToken());
                    editor.putString("refresh_token", refreshTokenResponse.getRefreshToken());
                    // apply updates the in-memory preferences at once. The access_token read by
                    // the upload methods therefore already sees the new value, though the disk
                    // write is asynchronous.
                    editor.apply();

                    // Retrofit on Android delivers callbacks on the main thread, so uploadData,
                    // its database reads and every pending update run there without locking.
                    uploadData();

                } catch (Exception e) {
                    // Besides a missing body, this also catches unchecked exceptions thrown while
                    // uploadData builds requests, because uploadData runs inside this try.
                    progressBar.dismiss();
                    err = 1;
                    Toast.makeText(getApplicationContext(), getString(R.string.error_occ), Toast.LENGTH_LONG).show();
                    mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Exception caused due to" + e.getMessage(), HomeActivity.this);
                }

            }

            @Override
            public void onFailure(Call<RefreshTokenModel> call, Throwable t) {
                call.cancel();
                progressBar.dismiss();
                err = 1;
                Toast.makeText(getApplicationContext(), getString(R.string.error_occ), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Reloads unsynced sightings and sends one save request per row, with the endpoint chosen by
     * the row's type. Each body wraps a feature collection holding one point feature whose
     * properties are the stored survey info plus sighting_id; it is then encrypted together with
     * the access token. A 201 answer yields the server's ids, starts the photo uploads for that
     * sighting and marks the row synced. Every answer or failure is counted through uploadReplied.
     */
    private void uploadSightings() {
        databaseAccess.open();
        mSightingsModel = databaseAccess.getSyncSightings();
        databaseAccess.close();

        // An empty list, with no track sent either, closes the dialog and shows the "nothing to
        // sync" message.
        if (mSightingsModel.size() == 0) {
            // mTrackModel was just reloaded by uploadTrack, which uploadData calls first. When
            // tracks were sent, their answers close the dialog instead, so no message is shown
            // here.
            if (mTrackModel.size() == 0) {
                progressBar.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.sync_err), Toast.LENGTH_LONG).show();
            }
        } else {
            if (mSightingsModel.size() > 0) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);

                // Requests are enqueued without waiting, so all sightings are in flight at once
                // and their answers may arrive in any order.
                for (int i = 0; i < mSightingsModel.size(); i++) {

                    System.out.println("sightings_type: " + mSightingsModel.get(i).type);
                    String surveyType = mSightingsModel.get(i).type;
                    String sightingId = mSightingsModel.get(i).getSightingId();

                    // Builds the point from the stored longitude and latitude strings. A value
                    // that is not a number throws NumberFormatException here and ends the loop.
                    org.json.simple.JSONObject geometry = JsonUtil.createPointGeometry(Double.parseDouble(mSightingsModel.get(i).getLon()), Double.parseDouble(mSightingsModel.get(i).getLat()));
                    SightingsModel sightingsModel = new SightingsModel(mSightingsModel.get(i).getTrackId(), mSightingsModel.get(i).getSightingId(), mSightingsModel.get(i).getUserId(),
                            mSightingsModel.get(i).getSurveyInfo(), mSightingsModel.get(i).getCapturedDate(), mSightingsModel.get(i).getType(), mSightingsModel.get(i).getGpsInfo(), geometry.toJSONString());


                    String fieldsurveyInfo = mSightingsModel.get(i).getSurveyInfo();

                    org.json.JSONObject fieldsurveyObj = new org.json.JSONObject();
                    String token = sharedPreferences.getString("access_token", "");
                    double[] ds = {Double.parseDouble(mSightingsModel.get(i).getLon()), Double.parseDouble(mSightingsModel.get(i).getLat())};

                    org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
                    org.json.simple.JSONObject properties;
                    try {
                        // Survey info must be JSON object text, and sighting_id is added next to
                        // the stored fields. Text that fails to parse is rethrown unchecked; it
                        // ends the loop and is reported by the catch in the token refresh
                        // callback.
                        properties = (org.json.simple.JSONObject) parser.parse(fieldsurveyInfo);
                        properties.put("sighting_id", sightingId);
                    } catch (org.json.simple.parser.ParseException e) {
                        throw new RuntimeException(e);
                    }
                    org.json.simple.JSONObject features = JsonUtil.createFeature(geometry, properties);

                    org.json.simple.JSONArray fc = new org.json.simple.JSONArray();
                    fc.add(features);

                    org.json.simple.JSONObject surveyInfo = JsonUtil.createFeatureCollection(fc);

                    org.json.simple.JSONObject metObj = new org.json.simple.JSONObject();
                    metObj.put("source", "mobile");
                    // Shape before encryption: {"data": <feature collection>, "source": {"source":
                    // "mobile"}}.
                    org.json.simple.JSONObject inputReq = new org.json.simple.JSONObject();
                    inputReq.put("data", surveyInfo);
                    inputReq.put("source", metObj);

                    // The request text and the access token are encrypted separately and travel as
                    // the two fields of ApiTokenRequest.
                    ApiTokenRequest apiTokenRequest = new ApiTokenRequest(cryptoUtil.encrypt(inputReq.toString()), cryptoUtil.encrypt(token));
                    try {
                        fieldsurveyObj.put("request", cryptoUtil.encrypt(inputReq.toString()));
                        fieldsurveyObj.put("token", cryptoUtil.encrypt(token));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    System.out.println("fieldsurveyObj: "+fieldsurveyObj);

                    Call<String> call = null;
                    // The type picks the endpoint: field_survey, oil_bait and fish_market_survey
                    // each have their own save call.
                    if(surveyType.equals("field_survey")) {
                        call = apiInterface.postSaveSightings(apiTokenRequest);
                    }else if(surveyType.equals("oil_bait")) {
                        call = apiInterface.postSaveOilBait(apiTokenRequest);
                    }else if(surveyType.equals("fish_market_survey")) {
                        call = apiInterface.postSaveFishmarket(apiTokenRequest);
                    }
                        // Counted before enqueue, so pending already includes this request when
                        // any earlier answer runs uploadReplied.
                        pending++;
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    ContentValues cv ;
                                    String resp = response.body();
                                    System.out.println("resp:" + resp);
                                    // Only 201 counts as a saved sighting. Any other code leaves
                                    // is_sync unchanged, starts no photo upload and is reported
                                    // as a failure.
                                    if (response.code() == 201) {
                                        // The 201 body is encrypted text. It is decrypted and
                                        // parsed, and its data member is parsed a second time from
                                        // its text form to reach sighting_id and obs_id.
                                        String decrResp = cryptoUtil.decrypt(resp);
                                        org.json.simple.parser.JSONParser respparser = new org.json.simple.parser.JSONParser();

                                        org.json.simple.JSONObject respObj = (org.json.simple.JSONObject) respparser.parse(decrResp);
                                        System.out.println("respObj:" + respObj);
                                        String data = respObj.get("data").toString();
                                        org.json.simple.JSONObject dataObj = (org.json.simple.JSONObject) respparser.parse(data);
                                        System.out.println("dataObj:" + dataObj);
                                        String sightingId = dataObj.get("sighting_id").toString();
                                        System.out.println("sightingId:" + sightingId);
                                        // obs_id from this answer is what the photo uploads send,
                                        // not the local sighting id.
                                        String obsId = dataObj.get("obs_id").toString();
                                        System.out.println("obsId:" + obsId);

                                        // Photo requests are enqueued, raising pending, before
                                        // this answer reaches uploadReplied below, so the count
                                        // cannot reach zero while this sighting's photos are still
                                        // unanswered.
                                        uploadSightingImages(sightingId, obsId, surveyType);
                                        // is_sync is stored as the string 1 for the row whose id
                                        // the server returned; updateSighting takes the table name
                                        // first.
                                        cv = new ContentValues();
                                        cv.put("is_sync", "1");
                                        databaseAccess.open();
                                        databaseAccess.updateSighting("sightings", cv, sightingId);
                                        mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "sightings details got updated successfully", HomeActivity.this);
                                        databaseAccess.close();
                                    } else {
                                        throw new Exception("Sighting refused with code " + response.code());
                                    }

                                } catch (Exception e) {
                                    // A refused code, a decryption or parse error, or a missing
                                    // sighting_id or obs_id all land here. The row stays unsynced
                                    // for a later upload, and err suppresses the final success
                                    // toast.
                                    progressBar.dismiss();
                                    err = 1;
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_occ), Toast.LENGTH_LONG).show();
                                    mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Exception caused due to" + e.getMessage(), HomeActivity.this);
                                }
                                // Runs after both the success and failure branches, so each
                                // answered request is counted exactly once.
                                uploadReplied();

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                call.cancel();
                                progressBar.dismiss();
                                err = 1;
                                Toast.makeText(getApplicationContext(), getString(R.string.error_occ), Toast.LENGTH_LONG).show();
                                uploadReplied();
                            }
                        });
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, handlerDelay);
                }
            }
        }
    }

    /**
     * Reloads unsynced tracks and sends each as a feature collection with one line feature whose
     * properties are start_time, end_time and survey_distance. The geometry comes from
     * generateLineString applied to the stored track_info. A 201 answer marks the track synced by
     * its id; any other outcome sets err. It leaves mTrackModel holding the rows it sent, which
     * uploadSightings then checks.
     */
    private void uploadTrack() {

        databaseAccess.open();
        mTrackModel = databaseAccess.getSyncTrack();
        databaseAccess.close();

        if (mTrackModel.size() == 0) {
            // uploadSightings, which runs next, sends the rest or says that nothing is pending.
        } else {
            if (mTrackModel.size() > 0) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                for (int i = 0; i < mTrackModel.size(); i++) {
                    String trackId = mTrackModel.get(i).getTrack_id();
                    // generateLineString returns GeoJSON text, which is parsed back into an object
                    // below, so the two must agree on the format.
                    String geometry = generateLineString(mTrackModel.get(i).getTrack_info());
                    System.out.println("geometry:" + geometry);
                    TrackModel trackModel = new TrackModel(mTrackModel.get(i).getTrack_id(), mTrackModel.get(i).getUser_id(), mTrackModel.get(i).getStart_time(), mTrackModel.get(i).getEnd_time(), mTrackModel.get(i).getDistance(), geometry, mTrackModel.get(i).getGps_info());

                    // Read inside the loop, so every request here carries the token saved by the
                    // refresh that preceded uploadData.
                    String token = sharedPreferences.getString("access_token", "");
                    JSONObject trackInfo = new org.json.simple.JSONObject();
                    org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
                    org.json.simple.JSONObject geometry1;
                    try {
                        trackInfo.put("start_time", mTrackModel.get(i).getStart_time());
                        trackInfo.put("end_time", mTrackModel.get(i).getEnd_time());
                        trackInfo.put("survey_distance", mTrackModel.get(i).getDistance());

                        // An error while building the properties or parsing the geometry is
                        // rethrown unchecked; it ends the loop and is reported by the catch in the
                        // token refresh callback.
                        geometry1 = (org.json.simple.JSONObject) parser.parse(geometry);

                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                    org.json.simple.JSONObject features = JsonUtil.createFeature(geometry1, trackInfo);

                    org.json.simple.JSONArray fc = new org.json.simple.JSONArray();
                    fc.add(features);

                    org.json.simple.JSONObject surveyInfo = JsonUtil.createFeatureCollection(fc);
                    org.json.simple.JSONObject metObj = new org.json.simple.JSONObject();
                    metObj.put("source", "mobile");
                    org.json.simple.JSONObject inputReq = new org.json.simple.JSONObject();
                    inputReq.put("data", surveyInfo);
                    inputReq.put("source", metObj);

                    System.out.println("inputReq:" + inputReq);
                    // Same wrapping as for sightings: encrypted request text plus encrypted access
                    // token.
                    ApiTokenRequest apiTokenRequest = new ApiTokenRequest(cryptoUtil.encrypt(inputReq.toString()), cryptoUtil.encrypt(token));

                    Call<String> call = apiInterface.postSaveTrack(apiTokenRequest);
                    // Counted before enqueue, like the sighting and photo requests, so
                    // uploadReplied sees the full number of requests in flight.
                    pending++;
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                            try {

                                System.out.println("resp:" + response.body());
                                System.out.println("resp:" + response.code());
                                // Only 201 marks the track as synced. Other codes leave it
                                // pending and are reported as a failure.
                                if (response.code() == 201) {

                                    ContentValues cv = new ContentValues();
                                    cv.put("is_sync", "1");
                                    databaseAccess.open();
                                    // trackId is captured per iteration, so each callback marks
                                    // the track it sent, whatever order the answers arrive in.
                                    databaseAccess.updateTrack("track", cv, trackId);
                                    databaseAccess.close();
                                    mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Track got updated successfully", HomeActivity.this);
                                } else {
                                    throw new Exception("Track refused with code " + response.code());
                                }

                            } catch (Exception e) {
                                progressBar.dismiss();
                                err = 1;
                                Toast.makeText(getApplicationContext(), getString(R.string.error_occ), Toast.LENGTH_LONG).show();
                                mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Exception caused due to" + e.getMessage(), HomeActivity.this);
                            }
                            // Called on both branches, so this track's answer is counted once.
                            uploadReplied();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            call.cancel();
                            progressBar.dismiss();
                            err = 1;
                            Toast.makeText(getApplicationContext(), getString(R.string.error_occ), Toast.LENGTH_LONG).show();
                            uploadReplied();
                        }
                    });

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, handlerDelay);
                }
            }
        }
    }

    /**
     * Sends every unsynced photo belonging to the sighting just saved, one multipart request each.
     * The photo file is read from the project folder in external storage. The observation id goes
     * along encrypted as an obs_id object, together with the encrypted access token. The endpoint
     * follows the sighting's type, and a 200 answer marks that photo row synced.
     */
    private void uploadSightingImages(String sightingId, String obsId, String surveyType) {
        databaseAccess.open();
        // Reloads all unsynced photos on each call; the loop below filters them by sighting id.
        mSightingImagesModel = databaseAccess.getSyncSightingImages();
        databaseAccess.close();

        if (mSightingImagesModel.size() == 0) {
            // No photos to send: the sighting's own answer ends the upload if it is the last.
        } else {
            if (mSightingImagesModel.size() > 0) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);

                for (int i = 0; i < mSightingImagesModel.size(); i++) {
                    System.out.println("sightID1:" + sightingId);
                    // Compares each photo's stored sighting id with the one the server returned.
                    // Photos of other sightings are left for their own sighting's answer.
                    if (mSightingImagesModel.get(i).getSightingId().equals(sightingId)) {
                        System.out.println("sightID2:" + sightingId);
                        // Captured for the callback, so it updates this photo's row even after the
                        // loop has moved on.
                        int image_id = mSightingImagesModel.get(i).getId();
                        Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + File.separator + AppConstants.PROJECTFOLDER + File.separator + mSightingImagesModel.get(i).getPhoto());
                        String imageBytes = ImageUtils.getStringImage(bmp);
                        SightingImagesModel sightingImagesModel1 = new SightingImagesModel(mSightingImagesModel.get(i).getSightingId(), mSightingImagesModel.get(i).getUserId(), imageBytes, mSightingImagesModel.get(i).getPhotoMeta(), mSightingImagesModel.get(i).getCapturedDate());

                        String token = sharedPreferences.getString("access_token", "");
                        File f = new File(Environment.getExternalStorageDirectory().toString() + File.separator + AppConstants.PROJECTFOLDER + File.separator + mSightingImagesModel.get(i).getPhoto());
                        System.out.println("file:" + f.getAbsolutePath());
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), f);
                        MultipartBody.Part part = MultipartBody.Part.createFormData("files", f.getName(), requestBody);
                        System.out.println("part:" + part);
                        // Example before encryption: with obs_id 42 the text is {"obs_id":"42"}.
                        JSONObject reqObj = new JSONObject();
                        reqObj.put("obs_id", obsId);
                        String encrReqObj = cryptoUtil.encrypt(reqObj.toString());
                        System.out.println("reqObj:" + reqObj);
                        Call<String> call = null;
                        if (surveyType.equals("field_survey")) {
                            call = apiInterface.uploadFieldSurveyPhoto(part, encrReqObj, cryptoUtil.encrypt(token));
                        } else if (surveyType.equals("oil_bait")) {
                            call = apiInterface.uploadOilBaitPhoto(part, encrReqObj, cryptoUtil.encrypt(token));
                        } else if (surveyType.equals("fish_market_survey")) {
                            call = apiInterface.uploadFishMarketPhoto(part, encrReqObj, cryptoUtil.encrypt(token));
                        }
                            // Counted before enqueue, like every request in this upload.
                            pending++;
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        System.out.println("imageResp:" + response.code());
                                        System.out.println("imageResp:" + response.body());
                                        // Photo uploads succeed with 200, unlike sightings and
                                        // tracks, which expect 201. Other codes are failures.
                                        if (response.code() == 200) {
                                            // image_id, the photo's local row id, selects the row
                                            // to mark synced.
                                            ContentValues cv = new ContentValues();
                                            cv.put("is_sync", "1");
                                            databaseAccess.open();
                                            databaseAccess.updateSightingImages("sighting_images", cv, image_id);
                                            databaseAccess.close();
                                            mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Sighting images got updated successfully ", HomeActivity.this);
                                        } else {
                                            throw new Exception("Photo refused with code " + response.code());
                                        }
                                    } catch (Exception e) {
                                        progressBar.dismiss();
                                        err = 1;
                                        Toast.makeText(getApplicationContext(), getString(R.string.error_occ), Toast.LENGTH_LONG).show();
                                        mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Exception caused due to" + e.getMessage(), HomeActivity.this);
                                    }
                                    // Each photo answer counts once; when it is the last request
                                    // in flight, the dialog closes here.
                                    uploadReplied();
                                }
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    call.cancel();
                                    progressBar.dismiss();
                                    err = 1;
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_occ), Toast.LENGTH_LONG).show();
                                    uploadReplied();
                                }
                            });

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, handlerDelay);
                    }
                }

            }
        }
    }

    /**
     * Reads all three unsynced lists once to decide whether anything needs sending. When all are
     * empty, it ends the upload with the nothing-to-sync message. Otherwise tracks are sent before
     * sightings, and photos follow only from each saved sighting's answer.
     */
    private void uploadData() {
        databaseAccess.open();
        mTrackModel = databaseAccess.getSyncTrack();
        mSightingsModel = databaseAccess.getSyncSightings();
        mSightingImagesModel = databaseAccess.getSyncSightingImages();
        databaseAccess.close();

        if ((mTrackModel.size() == 0) && (mSightingsModel.size() == 0) && (mSightingImagesModel.size() == 0)) {
            progressBar.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.sync_err), Toast.LENGTH_LONG).show();
        } else {

            // Order matters: uploadTrack refreshes mTrackModel, which uploadSightings reads to
            // decide whether it alone must close the dialog.
            uploadTrack();
            uploadSightings();
        }
    }

    /**
     * Counts one answered upload request. The last answer closes the dialog and reports success,
     * unless a failure has set err.
     */
    private void uploadReplied() {
        // Pre-decrement: with three requests in flight the answers bring pending to 2, 1 and then
        // 0, and only the third goes on to close the dialog.
        if (--pending > 0) {
            return;
        }
        progressBar.dismiss();
        if (err == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.sync_suc), Toast.LENGTH_LONG).show();
            mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Uploaded data successfully", HomeActivity.this);
        }
    }


    /**
     * Turns stored track text into GeoJSON LineString text. It drops every bracket, splits on
     * commas and reads the values in groups of three. In each group the first value is kept as lat
     * and the second as lon, the third is skipped, and the group adds [lon, lat]. Fewer than four
     * values give empty coordinates, and any exception is logged and yields an empty string.
     */
    private String generateLineString(String track_info) {
        try {
            org.json.JSONObject jsonGeometry = new org.json.JSONObject();
            jsonGeometry.put("type", "LineString");


            String tempTrack = track_info;
            tempTrack = tempTrack.replace("[", "");
            tempTrack = tempTrack.replace("]", "");

            String[] splitPoints = tempTrack.split(",");
            // Example: "[[12.5, 80.1, 3.0],[12.6, 80.2, 4.0]]" becomes six values, and the loop
            // gives [[80.1, 12.5], [80.2, 12.6]]. A lone point of three values is not over three,
            // so it falls to the empty branch.
            if (splitPoints.length > 3) {
                // Points come in groups of three values; each group yields one [lon, lat] pair
                int i = 1;
                List<List<Double>> list = new ArrayList<List<Double>>();
                Double lat = 0d, lon = 0d;
                for (String name : splitPoints) {
                    // i starts at 1, so i % 3 is 1, 2 and 0 for the first, second and third value
                    // of each group. A trailing incomplete group adds nothing.
                    if (i % 3 == 1) {
                        // Values are trimmed because the split leaves the space that followed each
                        // comma.
                        lat = Double.parseDouble(name.trim());
                    } else if (i % 3 == 2) {
                        lon = Double.parseDouble(name.trim());
                    } else if (i % 3 == 0) {
                        list.add(Arrays.asList(lon, lat));
                    }
                    i++;
                }
                // Copies the nested lists into an array so Arrays.deepToString prints them as
                // [[lon, lat], ...].
                Double[][] arr = new Double[list.size()][];
                int kk = 0;
                for (List<Double> nestedList : list) {
                    arr[kk++] = nestedList.toArray(new Double[nestedList.size()]);
                }
                System.out.println("arr:" + Arrays.deepToString(arr).substring(1, (Arrays.deepToString(arr).length()) - 1));
                // Stored as a string, so the JSON text quotes it; the replaceAll below removes
                // those quotes.
                jsonGeometry.put("coordinates", Arrays.deepToString(arr));
            } else {
                // Empty case: deepToString gives [] and the printed substring is empty.
                Double[] arr = {};
                System.out.println("arr:" + Arrays.deepToString(arr).substring(1, (Arrays.deepToString(arr).length()) - 1));
                jsonGeometry.put("coordinates", Arrays.deepToString(arr));
            }

            // Strips the quote before each opening bracket and after each closing one, turning
            // "coordinates":"[[80.1, 12.5]]" into "coordinates":[[80.1, 12.5]], so the value
            // becomes a real JSON array.
            String lineString = String.valueOf(jsonGeometry).replaceAll("\"\\[", "[").replaceAll("\\]\"", "]");

            return lineString;
        } catch (Exception e) {
            // Logs to both logcat and the app's mobile log, then returns an empty string to the
            // caller.
            Log.e("exception", e.getMessage());
            mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Exception caused due to" + e.getMessage(), HomeActivity.this);
            return "";
        }
    }

    /**
     * Builds Point geometry text from longitude and latitude strings in [lon, lat] order. Unlike
     * generateLineString, it does not strip the quotes, so coordinates stays a string such as
     * "[80.1, 12.5]". A value that is not a number is logged and yields an empty string.
     */
    private String generatePointString(String lon, String lat) {
        try {
            org.json.JSONObject jsonGeometry = new org.json.JSONObject();
            jsonGeometry.put("type", "Point");
            Double[] arr = {Double.parseDouble(lon), Double.parseDouble(lat)};
            jsonGeometry.put("coordinates", Arrays.deepToString(arr));

            return String.valueOf(jsonGeometry);
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
            mobileAccessLogs.insertMobileLogs(HomeActivity.class.getSimpleName(), "Exception caused due to" + e.getMessage(), HomeActivity.this);
            return "";
        }
    }
}
