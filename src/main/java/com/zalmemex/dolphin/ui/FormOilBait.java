/*
 * Records an oil-bait sighting. The user picks a category from a spinner, sets the incident date
 * and time, and may attach camera photos. Save writes one row to the sightings table and one
 * sighting_images row per photo, all keyed by the same generated sighting id. Location and GPS
 * values come from the launching intent's extras and are used both in the saved row and in the
 * text stamped onto each photo. A photo passes from captureImage, which sets url and imageName, to
 * onActivityResult, which rotates, resizes, stamps and rewrites the file and then appends its name
 * to listOfImagesPath for the inner horizontal adapter to show.
 */
package com.zalmemex.dolphin.ui;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.utilities.AppConstants;
import com.zalmemex.dolphin.utilities.DateUtils;
import com.zalmemex.dolphin.utilities.LocationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FormOilBait extends AppCompatActivity {

    private DatabaseAccess databaseAccess;
    private Spinner spOilBait;
    private ImageButton btnDT;
    private TextView tvDT;
    private Button btnSave, btnCancel;
    private EditText etOilBait;
    /**
     * Fixed spinner choices, filled in initializations before getOilBait builds the adapter over
     * this list.
     */
    ArrayList<String> oilBaitArray = new ArrayList<>();
    /**
     * Holds the category last reported by the spinner and stays empty until a selection is
     * reported; Save writes it both as disp_name and inside sighting_info.
     */
    private String oilBait = "";
    public RecyclerView horizontal_recycler_view;
    public OilBaitHorizontalAdapter horizontalAdapter;
    /**
     * Entry 0 is the placeholder "camera", drawn as the capture button, and later entries are
     * photo file names under dir, which is why Save starts its loop at index 1.
     */
    public List<String> listOfImagesPath;
    /**
     * File name of the photo being taken, set by captureImage and appended to listOfImagesPath
     * only after the camera returns successfully.
     */
    private String imageName = "";
    /**
     * Read once when the activity is created; it gives the initial date label, the picker's
     * starting date through day, year and month, and the latest date the picker allows.
     */
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePicker;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    //mobile access logs
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();
    /**
     * Folder on external storage where photos are written; the adapter rebuilds the same path from
     * AppConstants.PROJECTFOLDER to decode thumbnails.
     */
    String dir  = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.PROJECTFOLDER;
    private static final int CAMERA_IMAGE_REQUEST = 101;
    /**
     * Full path of the pending capture, set by captureImage and read and overwritten by
     * onActivityResult.
     */
    String url;
    Uri imageUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_bait);

        initializations();
        getOilBait();

        btnDT.setOnClickListener(v -> showDateTimePicker());

        btnSave.setOnClickListener(v -> {
            try {
                ContentValues cv = new ContentValues();

                //getting lat and lon from intent
                String latitude = String.valueOf(getIntent().getStringExtra("lat"));
                String longitude = String.valueOf(getIntent().getStringExtra("lon"));

                //generating geoid
                String geoid = longitude.replace(".", "").substring(0, 7)+latitude.replace(".", "").substring(0, 7);
                // The geoid line takes the first seven characters of each coordinate with its dot
                // removed, longitude first: lon "80.270712" gives "8027071" and lat "13.082680"
                // gives "1308268", so geoid is "80270711308268". Fewer than seven characters makes
                // substring throw, and the catch shows the error toast without saving. tuid is
                // geoid, "_", the timestamp and "_M", and it becomes sighting_id for this row and
                // every image row.
                String tuid = geoid+"_" + DateUtils.getTimestamp() + "_M";

                //generating unique id
                cv.put("sighting_id", tuid);

                cv.put("track_id", String.valueOf(getIntent().getStringExtra("track_id")));

                // user_id falls back to an empty string when the default preferences hold none.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                cv.put("user_id", preferences.getString("user_id", ""));

                cv.put("survey_type", "oil_bait");
                cv.put("disp_name", oilBait);

                //sighting info
                JSONObject jsonSighting = new JSONObject();
                jsonSighting.put("oil_bait", oilBait);
                // The incident time is the picker label as displayed, while obs_date records when
                // Save was pressed.
                jsonSighting.put("date_time_incident",tvDT.getText().toString());
                jsonSighting.put("obs_date", DateUtils.getCurrentDateTime());

                cv.put("sighting_info", String.valueOf(jsonSighting));
                cv.put("captured_at", DateUtils.getCurrentDateTime());

                //gps information
                JSONObject jsonGps = new JSONObject();
                jsonGps.put("altitude", String.valueOf(getIntent().getStringExtra("alt")));
                jsonGps.put("accuracy", String.valueOf(getIntent().getStringExtra("accuracy")));
                jsonGps.put("satellites_in_view", String.valueOf(getIntent().getStringExtra("satellites_in_view")));
                jsonGps.put("satellites_in_use", String.valueOf(getIntent().getStringExtra("satellites_in_use")));
                cv.put("gps_info", String.valueOf(jsonGps));

                cv.put("lat", latitude);
                cv.put("lon", longitude);
                cv.put("is_sync", 0);

                // The database stays open across the sighting insert and all image inserts and is
                // closed only after the loop.
                databaseAccess.open();
                System.out.println("cv:"+cv);
                databaseAccess.insertQuery("sightings", cv);

                //inserting images to sighting_images table
                for (int i = 1; i < listOfImagesPath.size(); i++) {
                    // Each entry after the camera placeholder becomes one row, so two photos give
                    // two rows that share tuid.
                    ContentValues cvImage = new ContentValues();
                    cvImage.put("user_id", preferences.getString("user_id", ""));
                    cvImage.put("sighting_id", tuid);
                    cvImage.put("photo", listOfImagesPath.get(i));
                    // Matches the 1200x1600 size that onActivityResult scales every photo to.
                    String resolution = "1200*1600";

                    //json object for storing photo metadata(image name, resolution)
                    JSONObject jsonImageMeta = new JSONObject();
                    jsonImageMeta.put("image_name", listOfImagesPath.get(i));
                    jsonImageMeta.put("resolution", resolution);

                    cvImage.put("photo_meta", String.valueOf(jsonImageMeta));
                    cvImage.put("captured_at", DateUtils.getCurrentDateTime());
                    cvImage.put("is_sync", 0);
                    databaseAccess.insertQuery("sighting_images", cvImage);
                    // Written once per saved photo, so a save with no photos adds no success
                    // entry.
                    mobileAccessLogs.insertMobileLogs(FormOilBait.class.getSimpleName(), "Form got saved to db successfully", FormOilBait.this);

                }

                databaseAccess.close();
                Toast.makeText(this, getString(R.string.obs_suc), Toast.LENGTH_SHORT).show();

                //go to map
                finish();
                // The form finishes before MapActivity is started with the same ACTION and ALERT
                // extras that Cancel sends.
                Intent home = new Intent(this, MapActivity.class);
                home.putExtra("ACTION", "oil_bait");
                home.putExtra("ALERT", "NO");
                startActivity(home);

            } catch (Exception e) {
                Log.e("exception", e.getMessage());
                mobileAccessLogs.insertMobileLogs(FormOilBait.class.getSimpleName(), "Exception caused due to" + e.getMessage(), FormOilBait.this);
                Toast.makeText(this, getString(R.string.error_occ), Toast.LENGTH_SHORT).show();
            }
        });

        // Leaves without writing anything and returns to the map the same way Save does.
        btnCancel.setOnClickListener(v -> {
            finish();
            Intent home = new Intent(FormOilBait.this, MapActivity.class);
            home.putExtra("ACTION", "oil_bait");
            home.putExtra("ALERT", "NO");
            startActivity(home);

        });

    }

    /**
     * Binds the fixed category list to the spinner and copies each selection into oilBait and into
     * etOilBait, which serves as the visible input.
     */
    private void getOilBait() {
        ArrayAdapter<String> oilBaitAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, oilBaitArray);
        oilBaitAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spOilBait.setAdapter(oilBaitAdapter);
        spOilBait.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                //get selected oil bait
                oilBait = oilBaitAdapter.getItem(position);
                etOilBait.setText(adapterView.getAdapter().getItem(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }

    /**
     * Looks up the views, fills the category list, sets the date label and builds the photo strip
     * with only the camera tile. It must run before getOilBait, which reads spOilBait, etOilBait
     * and oilBaitArray.
     */
    private void initializations() {
        databaseAccess = DatabaseAccess.getInstance(this);
        spOilBait = findViewById(R.id.sp_oilbait);
        btnDT = findViewById(R.id.btn_dt);
        tvDT = findViewById(R.id.tv_dt);
        btnSave = findViewById(R.id.btn_save);
        btnCancel = findViewById(R.id.btn_cancel);
        etOilBait = findViewById(R.id.ft_oil_bait);

        oilBaitArray.add("Sighted Oil Usage");
        oilBaitArray.add("Dolphin Processing");
        oilBaitArray.add("Reported Information");

        // Day-month-year with a 12-hour clock and an AM/PM marker, the same format
        // showDateTimePicker writes.
        tvDT.setText("" + DateFormat.format("dd-MM-yyyy hh:mm a", calendar.getTime()));

        //getting oil_bait text and setting spinner click
        findViewById(R.id.ft_oil_bait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text field opens the spinner's dropdown, so the field acts as the
                // spinner's face.
                spOilBait.performClick();
            }
        });

        horizontal_recycler_view = findViewById(R.id.horizontal_recycler_view);

        // Initialize an empty list
        listOfImagesPath = new ArrayList<String>();

        //add this to capture image
        listOfImagesPath.add("camera");
        if (listOfImagesPath != null) {
            // The adapter keeps this same list instance, so adds and removes on listOfImagesPath
            // appear after the notify calls.
            horizontalAdapter = new OilBaitHorizontalAdapter(listOfImagesPath, FormOilBait.this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(FormOilBait.this, LinearLayoutManager.HORIZONTAL, false);
            horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
            horizontal_recycler_view.setAdapter(horizontalAdapter);
        }
    }

    /**
     * Shows listOfImagesPath in a horizontal strip: position 0 is the camera button and every
     * other position is a thumbnail decoded from the project folder.
     */
    public class OilBaitHorizontalAdapter extends RecyclerView.Adapter<OilBaitHorizontalAdapter.MyViewHolder> {
        List<String> horizontalList = Collections.emptyList();
        Context context;

        private OilBaitHorizontalAdapter(List<String> horizontalList, Context context) {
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
            // The click handler below keeps this adapter position as it was at bind time.
            final int position = holder.getAdapterPosition();

            if (position == 0) {
                holder.imageView.setImageResource(R.drawable.camera_new);
                holder.iv_close.setVisibility(View.GONE);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        captureImage();
                    }
                });
            } else {
                // Decodes the full file on each bind; decodeFile returns null when the file cannot
                // be read, which leaves the image empty.
                Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + File.separator + AppConstants.PROJECTFOLDER + File.separator + horizontalList.get(position));
                holder.imageView.setImageBitmap(bmp);

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a thumbnail removes that photo from the list, so Save does not
                        // store it.
                        removeAt(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

        //Store your view references that will be used to set the data
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView,iv_close;
            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageview);
                iv_close = view.findViewById(R.id.iv_close);
            }
        }
    }

    /**
     * Removes the entry, then notifies the adapter so the items after it rebind with their new
     * positions.
     */
    public void removeAt(int position) {
        listOfImagesPath.remove(position);
        horizontalAdapter.notifyItemRemoved(position);
        horizontalAdapter.notifyItemRangeChanged(position, listOfImagesPath.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result for the camera request, so a cancelled capture leaves
        // the list unchanged.
        if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == RESULT_OK) {
            try {
                int rotate = 0;

                ExifInterface exif = new ExifInterface(url);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Maps the EXIF tag to degrees, for example ORIENTATION_ROTATE_90 gives 90; normal
                // or any other tag leaves rotate at 0 and the photo is copied without turning.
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
                //actual bitmap rotation code
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap OriginalPhoto = BitmapFactory.decodeFile(url);
                // Rotation happens before resizing, and createScaledBitmap then forces exactly
                // 1200x1600 whatever the source aspect ratio.
                Bitmap rotatedPhoto = Bitmap.createBitmap(OriginalPhoto, 0, 0, OriginalPhoto.getWidth(),
                        OriginalPhoto.getHeight(), matrix, true);

                //resizing captured image to 1200x1600
                Bitmap resized = Bitmap.createScaledBitmap(rotatedPhoto, 1200, 1600, true);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                resized.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                //stamp location and date on the image
                Canvas canvas = new Canvas(resized);
                Paint tPaint = new Paint();
                tPaint.setTextSize(50);
                tPaint.setColor(Color.YELLOW);
                tPaint.setAntiAlias(true);
                tPaint.isLinearText();
                tPaint.setStyle(Paint.Style.FILL);
                String dt = DateUtils.getCurrentDateTime();

                String latitude = String.valueOf(getIntent().getStringExtra("lat"));
                String longitude = String.valueOf(getIntent().getStringExtra("lon"));

                // Double.valueOf throws on non-numeric coordinates, so the catch logs the error
                // and the photo is not added.
                String dms = LocationUtils.convert(Double.valueOf(latitude), Double.valueOf(longitude));

                // Three lines of 50 px text spaced 50 px apart near the bottom: on a 1600 px image
                // the baselines fall at 1456, 1506 and 1556, 60 px from the left edge.
                canvas.drawText(dms, 60, resized.getHeight() - 144, tPaint);
                canvas.drawText(latitude + " " + longitude, 60, resized.getHeight() - 94, tPaint);
                canvas.drawText(dt, 60, resized.getHeight() - 44, tPaint);
                canvas.drawBitmap(resized, 0, 0, null);
                // Overwrites the camera's file at url with the stamped image as JPEG at quality
                // 50.
                try (FileOutputStream out = new FileOutputStream(new File(url))) {
                    resized.compress(Bitmap.CompressFormat.JPEG, 50, out);
                }

                //add image to horizontal scroller
                listOfImagesPath.add(imageName);
                // The new name goes at the end of the list, so its thumbnail appears after the
                // existing ones.
                horizontalAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                Log.e("exception", e.getMessage());
                mobileAccessLogs.insertMobileLogs(FormOilBait.class.getSimpleName(), "Exception caused due to" + e.getMessage(), FormOilBait.this);

            }
        }
    }

    /**
     * Chains a date dialog and then a time dialog over one Calendar; the label changes only once a
     * time is set, and cancelling either dialog keeps the old label.
     */
    public void showDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance();
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                currentDate.set(year, monthOfYear, dayOfMonth);
                new TimePickerDialog(FormOilBait.this, new TimePickerDialog.OnTimeSetListener() {
                    // The time dialog opens in 12-hour mode, and the label shows only the chosen
                    // date, hour and minute.
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        currentDate.set(Calendar.MINUTE, minute);
                        tvDT.setText("" + DateFormat.format("dd-MM-yyyy hh:mm a", currentDate.getTime()));
                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show();
            }
        }, year, month, day);
        // The latest selectable date is when the activity was created, taken from the calendar
        // field.
        datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePicker.show();
    }

    /**
     * Names the file with the current epoch seconds plus ".png", stores its path in url and its
     * name in imageName, and asks the camera app to write there through a FileProvider URI;
     * onActivityResult handles the result.
     */
    public void captureImage() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            String timeStamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

            imageName = timeStamp + ".png";
            File newfile = new File(dir, imageName);
            url = newfile.toString();

            imageUri = FileProvider.getUriForFile(FormOilBait.this, "com.zalmemex.dolphin.provider", newfile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, CAMERA_IMAGE_REQUEST);
            // Logged when the camera is launched, before any photo exists.
            mobileAccessLogs.insertMobileLogs(FormOilBait.class.getSimpleName(), "Image captured successfully", FormOilBait.this);

        } catch (Exception e) {
            mobileAccessLogs.insertMobileLogs(FormOilBait.class.getSimpleName(), "Exception caused due to" + e.getMessage(), FormOilBait.this);
            Log.e("exception", e.getMessage());
        }
    }
}
