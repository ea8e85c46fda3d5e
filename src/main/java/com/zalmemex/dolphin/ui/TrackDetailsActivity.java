/*
 * Shows one recorded track on an osmdroid map, together with its distance and its sightings.
 * onCreate loads the osmdroid configuration before inflating the layout and sets up the map. It
 * reads the track named by the TRACK_ID extra, parses its track_info into points, draws them
 * through showTrack and adds markers through displaySightings. A button switches between the
 * default MAPNIK tiles and a Mapbox tile source, tracked by viewType. The lifecycle methods
 * forward pause and resume to the map view.
 */
package com.zalmemex.dolphin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.models.SightingsModel;
import com.zalmemex.dolphin.models.TrackModel;
import com.zalmemex.dolphin.utilities.AppConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.MapBoxTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class TrackDetailsActivity extends AppCompatActivity {
    private MapView mapView = null;
    IMapController mapController;
    Context ctx;
    private ImageButton satelliteViewBtn;
    /**
     * 0 while MAPNIK tiles are shown and 1 while Mapbox tiles are shown; the satellite button
     * flips it.
     */
    int viewType = 0;
    ArrayList<SightingsModel> mSightingsModel = new ArrayList<>();
    private DatabaseAccess databaseAccess;
    /**
     * A single Mapbox source that is reused on every switch to it.
     */
    final MapBoxTileSource tileSource = new MapBoxTileSource();
    String user_type,user_id;
    /**
     * Filled by the parsing loop in onCreate and drawn by showTrack.
     */
    List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
    Polyline line = new Polyline();
    ArrayList<TrackModel> mTrackModel = new ArrayList<>();
    String trackId="";
    private TextView txtDisplayDistance;
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        //load/initialize the osmdroid configuration
        Configuration.getInstance().load(ctx,  PreferenceManager.getDefaultSharedPreferences(ctx));
        setContentView(R.layout.activity_trackdetails);
        txtDisplayDistance = findViewById(R.id.txtDisplayDistance);
        databaseAccess = DatabaseAccess.getInstance(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        user_type = preferences.getString("user_type", "");
        user_id = preferences.getString("user_id", "");
        trackId = getIntent().getStringExtra("TRACK_ID");
        satelliteViewBtn = findViewById(R.id.satelliteViewBtn);
        // The listener refers to mapView, which is assigned further down; clicks arrive only after
        // onCreate returns, so mapView is set by then.
        satelliteViewBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (viewType == 0)
                {
                    // The token and map id are set again before each switch to Mapbox tiles.
                    tileSource.setAccessToken(AppConstants.MAPBOXACCESSTOKEN);
                    tileSource.setMapboxMapid(AppConstants.MAPBOXMAPID);
                    mapView.setTileSource(tileSource);
                    mapView.invalidate();
                    viewType=1;
                    satelliteViewBtn.setImageResource(R.drawable.normal);
                }
                else
                {
                    mapView.setTileSource(TileSourceFactory.MAPNIK);
                    mapView.invalidate();
                    viewType=0;
                    satelliteViewBtn.setImageResource(R.drawable.sattelite);
                }
            }
        });
        mapView = findViewById(R.id.map);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setMultiTouchControls(true);

        final TilesOverlay tilesOverlay = mapView.getOverlayManager().getTilesOverlay();
        // Transparent loading colours keep tiles that have not loaded yet from showing a filled
        // placeholder.
        tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(Color.TRANSPARENT);
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        mapView.setMinZoomLevel(1.0);
        mapView.setMaxZoomLevel(21.0);
        mapView.setVerticalMapRepetitionEnabled(false);
        mapView.setUseDataConnection(true);
        mapController = mapView.getController();
        // The map starts at the maximum zoom of 21 until the animations below move it.
        mapController.setZoom(21.0);
        databaseAccess.open();
        // Only the first returned row is used, for both the distance and the track.
        mTrackModel = databaseAccess.getTrackDetails(trackId);
        databaseAccess.close();
        if (mTrackModel.size() > 0) {
            // The pattern gives two decimals with an optional integer part, e.g. 1234.5 becomes
            // "1234.50" and 0.5 becomes ".50".
            DecimalFormat f = new DecimalFormat("##.00");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(" ").append(getString(R.string.distance)).append(": ").append(f.format(mTrackModel.get(0).getDistance())).append(" meters ");
            txtDisplayDistance.setText(builder);
            String trackInfo = mTrackModel.get(0).getTrack_info();
            // Brackets are stripped and the text is split on commas, e.g.
            // "[12.1,80.2,5.0,12.2,80.3,6.0]" yields six strings, which form two points.
            String[] resultArray=trackInfo.replace("[","").replace("]","").split(",");
            // At least four values are needed, so a track holding a single lat/lon/alt triple is
            // neither drawn nor centred.
            if(resultArray.length>3)
            {
                // The index counts from 1, so positions 1, 4, 7… are latitude, 2, 5, 8… longitude
                // and 3, 6, 9… altitude; a point is added only on an altitude, so a trailing
                // incomplete triple is not drawn.
                int index=1;
                Double SLat=0.0,SLon=0.0,Salt=0.0;
                for(String a: resultArray)
                {
                    if(index%3 == 1)
                    {
                        SLat=(Double.parseDouble(a));
                    }
                    else if(index%3 == 2)
                    {
                        SLon=(Double.parseDouble(a));
                    }
                    else if(index%3 == 0)
                    {
                        Salt=(Double.parseDouble(a));
                        geoPoints.add(new GeoPoint(SLat, SLon, Salt));
                    }
                    index++;
                }
                // After the loop the S values hold the last parsed coordinates, normally the
                // track's final point, and the map animates there.
                GeoPoint currLocation=new GeoPoint(SLat, SLon, Salt);
                mapView.getController().animateTo(currLocation);
                showTrack();
            }
            // Sightings are shown whenever the track row exists, even when no line was drawn.
            displaySightings();
        }
        mapView.invalidate();
    }

    public void showTrack() {
        // Each call creates a fresh polyline and adds it on top of the overlays already present.
        line = new Polyline();
        line.setPoints(geoPoints);
        line.setColor(Color.RED);
        mapView.getOverlayManager().add(line);
        mapView.invalidate();

    }

    public void displaySightings() {
        databaseAccess.open();
        mSightingsModel = databaseAccess.getAllSightings(trackId);
        databaseAccess.close();
        for (int i = 0; i < mSightingsModel.size(); i++) {
            Marker marker = new Marker(mapView);
            // Sighting coordinates are stored as strings and parsed here.
            GeoPoint mLoc = new GeoPoint(Double.parseDouble(mSightingsModel.get(i).getLat()), Double.parseDouble(mSightingsModel.get(i).getLon()));
            marker.setPosition(mLoc);
            String desc = "";
            // The type selects the icon and label: "field_survey" and "fish_market_survey" each
            // get their own, and any other type falls to the oil/bait label.
            if (mSightingsModel.get(i).getType().equalsIgnoreCase("field_survey")) {
                marker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_rowing_48, null));
                desc = getString(R.string.species_sighted) + ": " + mSightingsModel.get(i).getDisp_name() + "\n" + getString(R.string.cap_datetime) + ": " + mSightingsModel.get(i).getCapturedDate();
            } else if (mSightingsModel.get(i).getType().equalsIgnoreCase("fish_market_survey")) {
                marker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_set_meal_48, null));
                desc = getString(R.string.fish_species) + ": " + mSightingsModel.get(i).getDisp_name() + "\n" + getString(R.string.cap_datetime) + ": " + mSightingsModel.get(i).getCapturedDate();
            } else {
                marker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_waves_48, null));
                desc = getString(R.string.oil_bait_info) + ": " + mSightingsModel.get(i).getDisp_name() + "\n" + getString(R.string.cap_datetime) + ": " + mSightingsModel.get(i).getCapturedDate();
            }
            // Returning true consumes the tap after opening the bubble.
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    marker.showInfoWindow();
                    return true;
                }
            });
            // The bottom-centre anchor places the icon's lower tip on the sighting's location.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setTitle(getString(R.string.sighting_info));
            marker.setSnippet(desc);
            // The marker id carries the sighting id as a string.
            marker.setId(String.valueOf(mSightingsModel.get(i).getSightingId()));
            marker.setInfoWindow(new CustomInfoWindow(mapView));
            // The bubble sits at the top edge of the icon, centred horizontally.
            marker.setInfoWindowAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_TOP);
            mapView.getOverlays().add(marker);
            // The map animates to each marker in turn, so the view ends on the last sighting
            // instead of the track's end.
            mapView.getController().animateTo(mLoc);
        }
    }

    @Override
    public void onBackPressed() {
        // The map is paused before leaving; onPause will pause it again as the activity stops.
        mapView.onPause();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        //this will refresh the osmdroid configuration on resuming.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


    /**
     * Info bubble inflated from custom_info_marker; on open it fills the title and description
     * from the marker's title and snippet.
     */
    public class CustomInfoWindow extends MarkerInfoWindow {
        /**
         * @param mapView the MapView instance
         */
        public CustomInfoWindow(MapView mapView) {
            super(R.layout.custom_info_marker, mapView);
        }

        @Override
        public void onOpen(Object item) {
            // The item passed in is the Marker that owns this window.
            Marker m=(Marker)item;
            TextView txtTitle = mView.findViewById(R.id.bubble_title);
            TextView txtDescription = mView.findViewById(R.id.bubble_description);
            Button btnMoreInfo = mView.findViewById(R.id.bubble_moreinfo);
            txtTitle.setText(m.getTitle());
            txtDescription.setText(m.getSnippet());
            btnMoreInfo.setBackgroundResource(R.drawable.edit_icon);
            // The more-info button is hidden and its listener does nothing, so the bubble shows
            // text only.
            btnMoreInfo.setVisibility(View.GONE);
            btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
