/*
 * Shows the device's live GPS fix and a per-satellite table inside a Fragment. When the view is
 * created, initializations binds the text views, registers this fragment for GPS location updates
 * and legacy GpsStatus events, and, with fine-location permission, registers a GnssStatus
 * callback. Each fix is copied into GpsInfoBean and written to the text views, and each legacy
 * status event refreshes the satellite counts and time to first fix. Each GNSS status update is
 * split into SBAS and non-SBAS lists, and the table is rebuilt from the non-SBAS list.
 * onDestroyView removes all three registrations, and caught exceptions are written to
 * MobileAccessLogs.
 */
package com.zalmemex.dolphin.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.satellite.GnssType;
import com.zalmemex.dolphin.satellite.GpsInfoBean;
import com.zalmemex.dolphin.satellite.SatelliteStatus;
import com.zalmemex.dolphin.utilities.SatelliteUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is both the LocationListener and the legacy GpsStatus.Listener, so the same
 * instance is passed to the add and remove calls; GNSS callbacks go through the separate
 * mGnssStatusCallback field.
 */
public class LocationStatus extends Fragment implements LocationListener, GpsStatus.Listener {

    private OnFragmentInteractionListener mListener;
    LocationManager locationManager;
    /**
     * Stays false when isProviderEnabled throws, so a failed check also shows the "switch on GPS"
     * toast.
     */
    boolean gps_enabled = false;
    View fragmentView;
    TextView time;
    TextView lat;
    TextView lon;
    TextView alt;
    TextView msl;
    TextView acc;
    TextView sats;
    TextView ttff;
    TextView speed;
    TextView bearing;
    /**
     * One logger per fragment instance; every catch block and the disabled-GPS case log through
     * it, tagged with this class's simple name.
     */
    MobileAccessLogs mobileAccessLogs=new MobileAccessLogs();

    public LocationStatus() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.status, container, false);
        getActivity().setTitle("Status");
        // Must run before the provider check below, because it is what assigns locationManager.
        initializations();
        try {
            gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception ex)
        {
            mobileAccessLogs.insertMobileLogs(LocationStatus.class.getSimpleName(),"Exception caused due to"+ex.getMessage(),getContext());
        }
        // Only warns and logs; the view is still returned, and any listeners registered by
        // initializations stay active, so the fields fill in once GPS delivers data.
        if (!gps_enabled) {
            Toast.makeText(getContext(),"Please Switch On GPS / Location", Toast.LENGTH_LONG).show();
            mobileAccessLogs.insertMobileLogs(LocationStatus.class.getSimpleName(),"GPS is not enabled",getContext());
        }

        return fragmentView;
    }

    /**
     * Binds the views and registers listeners, with two early exits. With neither fine nor coarse
     * permission, nothing is registered. With coarse only, location and legacy status listeners
     * are registered, but the GNSS callback, satelliteDetails and the flag drawables are left
     * unset.
     */
    private void initializations() {
        lat=fragmentView.findViewById(R.id.tv_lat_value);
        lon=fragmentView.findViewById(R.id.tv_lon_value);
        time=fragmentView.findViewById(R.id.tv_time_val);
        ttff=fragmentView.findViewById(R.id.tv_ttff_val);
        alt=fragmentView.findViewById(R.id.tv_alt_value);
        msl=fragmentView.findViewById(R.id.tv_msl_value);
        acc=fragmentView.findViewById(R.id.tv_acc_val);
        sats=fragmentView.findViewById(R.id.tv_sat_val);
        speed=fragmentView.findViewById(R.id.tv_speed_value);
        bearing=fragmentView.findViewById(R.id.tv_bearing_val);
        locationManager = (LocationManager) fragmentView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(fragmentView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(fragmentView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
           return;
        }
        // A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the GPS provider
        // produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,this);
        locationManager.addGpsStatusListener(this);


        if (ActivityCompat.checkSelfPermission(fragmentView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
           return;
        }
        // Only this registration feeds updateGnssStatus, and through it the satellite table.
        locationManager.registerGnssStatusCallback(mGnssStatusCallback);

    //initializations for satellite details

        satelliteDetails=fragmentView.findViewById(R.id.tl_satellite);



        // The flag drawables are loaded once here and shared by every table row that
        // updateLocationUI builds.
        mFlagUsa = getResources().getDrawable(R.drawable.ic_flag_usa);
        mFlagRussia = getResources().getDrawable(R.drawable.ic_flag_russia);
        mFlagJapan = getResources().getDrawable(R.drawable.ic_flag_japan);
        mFlagChina = getResources().getDrawable(R.drawable.ic_flag_china);
        mFlagIndia = getResources().getDrawable(R.drawable.ic_flag_india);
        mFlagEU = getResources().getDrawable(R.drawable.ic_flag_european_union);
        mFlagICAO = getResources().getDrawable(R.drawable.ic_flag_icao);
    }

    /**
     * Its first child is treated as a header row; updateLocationUI removes only the rows after it.
     */
    TableLayout satelliteDetails;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what initializations registered when the view was created.
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
        locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the raw fix in GpsInfoBean before any formatting, so those values keep full
        // precision, unlike the rounded text shown on screen.
        GpsInfoBean.setLatitude(location.getLatitude());
        GpsInfoBean.setLongitude(location.getLongitude());
        GpsInfoBean.setAccuracy(location.getAccuracy());
        GpsInfoBean.setAltitude(location.getAltitude());
        GpsInfoBean.setTime(location.getTime());
        GpsInfoBean.setBearing(location.getBearing());
        GpsInfoBean.setSpeed(location.getSpeed());

        //setting time in readable format
        double altitude=location.getAltitude();
        float accu=location.getAccuracy();
        // Rounds to two decimals using the default locale, so 4.567 becomes "4.57", and the
        // decimal separator can be a comma on some locales.
        String accuVal = String.format("%.2f", accu);
        // getTime is milliseconds since the epoch; it passes through a double and back to long,
        // which is exact for any realistic timestamp.
        double epoch = location.getTime();
        Date date = new Date((long) epoch);
        // 12-hour time with AM/PM. For example, 14:05 prints as "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm a");
        // Formats in the device's default time zone.
        String formattedDate = sdf.format(date);

        lat.setText(""+location.getLatitude());
        lon.setText(""+location.getLongitude());
        acc.setText(accuVal+" m");
        alt.setText(""+String.format("%.2f",altitude));
        time.setText(formattedDate+"");
        speed.setText(location.getSpeed()+"");
        bearing.setText(location.getBearing()+"");
        // MSL altitude is not computed here; the field is cleared on every fix.
        msl.setText("");

    }

    /**
     * These LocationListener callbacks do nothing, so gps_enabled is not updated when the provider
     * is switched on or off after the view is created.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Runs for every legacy GpsStatus event; fine permission is checked again because getGpsStatus
     * requires it.
     */
    @Override
    public void onGpsStatusChanged(int event) {
        // Used to get the number of satellites
        if (ActivityCompat.checkSelfPermission(fragmentView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passing null makes getGpsStatus allocate a new GpsStatus object on every event instead
        // of reusing one.
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);

        if (gpsStatus != null) {
            Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
            int satInView = 0;
            int satInUse=0;

            if (satellites != null) {
                // Every listed satellite counts as in view, and only those used in the fix count
                // as in use. For example, 12 listed with 8 used shows as "8/12".
                for (GpsSatellite satellite : satellites) {
                    satInView++;
                    if( satellite.usedInFix()){
                        satInUse++;
                    }
                }
            }


            // Time to first fix in milliseconds, stored in GpsInfoBean and shown unformatted.
            int ttffval = gpsStatus.getTimeToFirstFix();
            GpsInfoBean.setTtff(ttffval);
            GpsInfoBean.setSatInView(satInView);
            GpsInfoBean.setSatInUse(satInUse);


            ttff.setText(""+ttffval);
            sats.setText(""+satInUse+"/"+satInView);

        }
    }

    /**
     * Used as the loop index in updateGnssStatus, so after each update it holds that update's
     * satellite count.
     */
    private int mSvCount;
    /**
     * Only onSatelliteStatusChanged does any work here; the other overrides just call super.
     */
    GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
            super.onStarted();
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            super.onFirstFix(ttffMillis);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // The lists and the table are rebuilt before super is called.
            updateGnssStatus(status);
            super.onSatelliteStatusChanged(status);
        }
    };
    /**
     * Both lists are cleared and refilled on each GNSS update; only mGnssStatus is passed on to
     * the table.
     */
    private List<SatelliteStatus> mGnssStatus = new ArrayList<SatelliteStatus>();
    private List<SatelliteStatus> mSbasStatus = new ArrayList<SatelliteStatus>();

    private boolean mUseLegacyGnssApi=false;
    /**
     * Updates GNSS status
     */
    private void updateGnssStatus(GnssStatus gnssStatus)
    {   try {



        mUseLegacyGnssApi = false;

        // Clearing first makes the lists hold only the latest snapshot, not an accumulation across
        // callbacks.
        mGnssStatus.clear();
        mSbasStatus.clear();
        int length = gnssStatus.getSatelliteCount();

        for (mSvCount = 0; mSvCount < length; mSvCount++)
        {

            // Each SatelliteStatus copies one index of the GnssStatus arrays; the index runs from
            // 0 to getSatelliteCount() - 1.
            SatelliteStatus status = new SatelliteStatus(
                    gnssStatus.getSvid(mSvCount),
                    SatelliteUtils.getGnssConstellationType(gnssStatus.getConstellationType(mSvCount)),
                    gnssStatus.getCn0DbHz(mSvCount),
                    gnssStatus.hasAlmanacData(mSvCount),
                    gnssStatus.hasEphemerisData(mSvCount),
                    gnssStatus.usedInFix(mSvCount),
                    gnssStatus.getElevationDegrees(mSvCount),
                    gnssStatus.getAzimuthDegrees(mSvCount) );

            // Carrier frequencies Later API levels only
            if (SatelliteUtils.isGnssCarrierFrequenciesSupported()) {
                // Carrier frequency is read only when the status reports having one; otherwise the
                // SatelliteStatus keeps its default carrier fields.
                if (gnssStatus.hasCarrierFrequencyHz(mSvCount))
                {
                    status.setHasCarrierFrequency(true);
                    status.setCarrierFrequencyHz(gnssStatus.getCarrierFrequencyHz(mSvCount));
                }
            }

            // SBAS handling - Separate SBAS into separate status
            if (status.getGnssType() == GnssType.SBAS) {
                // The SBAS sub-type is derived from the satellite's svid before the status is
                // filed in the SBAS list.
                status.setSbasType(SatelliteUtils.getSbasConstellationType(status.getSvid()));
                mSbasStatus.add(status);
            }
            else {
                mGnssStatus.add(status);
            }
        }
        // Update the UI
        updateLocationUI(mGnssStatus);
    }
          catch (Exception ex)
    {
        // An exception while building the lists skips updateLocationUI, so the table keeps its
        // previous rows.
        mobileAccessLogs.insertMobileLogs(LocationStatus.class.getSimpleName(),"Exception caused due to"+ex.getMessage(),getContext());
    }
    }


    private Drawable mFlagUsa;
    private Drawable mFlagRussia;
    private Drawable mFlagJapan;
    private Drawable mFlagChina;
    private Drawable mFlagIndia;
    private Drawable mFlagEU;
    private Drawable mFlagICAO;
    /**
     * Rebuilds every row on each call rather than updating rows in place, so the row count always
     * matches the list passed in.
     */
    private void updateLocationUI(List<SatelliteStatus> satelliteStatus) {
      try{
          // keep the header row, drop the previous satellite rows
          if(satelliteDetails.getChildCount()>0)
          satelliteDetails.removeViews(1,satelliteDetails.getChildCount()-1);

        // Cells are added in the order id, flag, frequency, signal, A/E/U flags, elevation,
        // azimuth; that order must match the header row's columns.
        for(int i = 0; i < satelliteStatus.size(); i++) {


            TableRow tr = new TableRow(fragmentView.getContext());
            tr.setGravity(4);
            tr.setPadding(0, 5, 0, 5);

            TextView id = new TextView(fragmentView.getContext());
            ImageView flag = new ImageView(fragmentView.getContext());
            flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
            flag.setPadding(13,3,3,3);


            TextView freq = new TextView(fragmentView.getContext());

            TextView fix = new TextView(fragmentView.getContext());
            TextView elevation = new TextView(fragmentView.getContext());
            TextView azimuth = new TextView(fragmentView.getContext());
            TextView snr = new TextView(fragmentView.getContext());

            id.setText(satelliteStatus.get(i).getSvid() + "");
            freq.setText(satelliteStatus.get(i).getCarrierFrequencyHz() + "");
            snr.setText(satelliteStatus.get(i).getCn0DbHz() + "");
            elevation.setText(satelliteStatus.get(i).getElevationDegrees() + "");
            azimuth.setText(satelliteStatus.get(i).getAzimuthDegrees() + "");

			// Builds a fixed three-character field from almanac, ephemeris and used-in-fix. For
			// example, almanac and used but no ephemeris gives "A U".
			char[] af = new char[3];
			af[0] = (satelliteStatus.get(i).getHasAlmanac() == true) ? 'A' : ' ';
			af[1] = (satelliteStatus.get(i).getHasEphemeris() == true) ? 'E' : ' ';
			af[2] = (satelliteStatus.get(i).getUsedInFix() == true) ? 'U' : ' ';
			fix.setText(new String(af));


            // Any type without a case here leaves the ImageView empty, but it is still added to
            // the row, so the columns stay aligned.
            switch (satelliteStatus.get(i).getGnssType()) {
                case NAVSTAR:
                    flag.setImageDrawable(mFlagUsa);
                    break;
                case GLONASS:
                    flag.setImageDrawable(mFlagRussia);
                    break;
                case QZSS:
                    flag.setImageDrawable(mFlagJapan);
                    break;
                case BEIDOU:
                    flag.setImageDrawable(mFlagChina);
                    break;
                case GALILEO:
                    flag.setImageDrawable(mFlagEU);
                    break;
                case IRNSS:
                    flag.setImageDrawable(mFlagIndia);
                    break;
                default:
                    break;
            }
            tr.addView(id);
            tr.addView(flag);
            tr.addView(freq);
            tr.addView(snr);


            tr.addView(fix);



            tr.addView(elevation);
            tr.addView(azimuth);


            // Rows are appended after the header row kept above, in list order.
            satelliteDetails.addView(tr);
        }
    }
     catch (Exception ex)
    {
        // A failure partway through the loop leaves the table holding only the rows added before
        // the exception.
        mobileAccessLogs.insertMobileLogs(LocationStatus.class.getSimpleName(),"Exception caused due to"+ex.getMessage(),getContext());
    }
    }







    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
