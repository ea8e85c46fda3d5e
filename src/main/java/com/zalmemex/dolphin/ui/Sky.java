/*
 * Shows a live plot of GNSS satellites in a fragment whose whole view is a SkyView. The GnssStatus
 * callback is registered in onResume and removed in onPause, so updates arrive only while the
 * fragment is resumed. Each update builds a fresh SatelliteStatus list from the snapshot and hands
 * it to SkyView, which stores it and asks to be redrawn. onDraw then places each satellite in
 * polar form: elevation sets the distance from the centre and azimuth sets the angle.
 */
package com.zalmemex.dolphin.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zalmemex.dolphin.satellite.SatelliteStatus;
import com.zalmemex.dolphin.utilities.SatelliteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sky plot of the satellites in view: north at the top, azimuth clockwise, elevation 90 at the
 * centre and 0 on the outer circle. Satellites used in the fix are green, the others grey.
 */
public class Sky extends Fragment {
    LocationManager locationManager;
    SkyView skyView;

    public Sky() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Sky");
        skyView = new SkyView(getContext());
        // onResume and onPause run only after onCreateView, so this field is set before they use
        // it.
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return skyView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GnssStatus callback needs fine location permission; without it the plot stays empty.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // No handler is given, so callbacks arrive on the Looper of the calling thread, here the
        // main thread, and setSatellites can touch the view directly.
        locationManager.registerGnssStatusCallback(mGnssStatusCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
    }

    GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
            // A new list is built for each snapshot; the view swaps its reference rather than
            // changing a list it may be drawing.
            List<SatelliteStatus> satellites = new ArrayList<SatelliteStatus>();
            for (int i = 0; i < gnssStatus.getSatelliteCount(); i++) {
                satellites.add(new SatelliteStatus(
                        gnssStatus.getSvid(i),
                        SatelliteUtils.getGnssConstellationType(gnssStatus.getConstellationType(i)),
                        gnssStatus.getCn0DbHz(i),
                        gnssStatus.hasAlmanacData(i),
                        gnssStatus.hasEphemerisData(i),
                        gnssStatus.usedInFix(i),
                        gnssStatus.getElevationDegrees(i),
                        gnssStatus.getAzimuthDegrees(i)));
            }
            skyView.setSatellites(satellites);
        }
    };

    static class SkyView extends View {
        /**
         * Starts empty, so a draw before the first snapshot shows only the grid.
         */
        private List<SatelliteStatus> satellites = new ArrayList<SatelliteStatus>();
        private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint usedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint unusedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SkyView(Context context) {
            super(context);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(Color.GRAY);
            gridPaint.setStrokeWidth(2);
            usedPaint.setColor(Color.GREEN);
            unusedPaint.setColor(Color.LTGRAY);
            textPaint.setColor(Color.BLACK);
            // This size and the sizes in onDraw are raw pixels and are not scaled by screen
            // density.
            textPaint.setTextSize(28);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setSatellites(List<SatelliteStatus> satellites) {
            this.satellites = satellites;
            // invalidate schedules onDraw for the next frame; it is called on the main thread,
            // where the callback runs.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The 40-pixel margin keeps the N label and the dots at the edge inside the view.
            // Example: a 1080 by 1600 view gives cx 540, cy 800 and radius min(540, 800) - 40 =
            // 500.
            float radius = Math.min(cx, cy) - 40;
            // Skips drawing before layout, or when the view is too small for the margin.
            if (radius <= 0) {
                return;
            }
            // Circles for elevation 0, 30 and 60 degrees
            for (int elevation = 0; elevation < 90; elevation += 30) {
                // The ring radius grows linearly with 90 minus elevation: with radius 500, the
                // loop draws rings of 500, 333.3 and 166.7 pixels.
                canvas.drawCircle(cx, cy, radius * (90 - elevation) / 90f, gridPaint);
            }
            canvas.drawLine(cx, cy - radius, cx, cy + radius, gridPaint);
            canvas.drawLine(cx - radius, cy, cx + radius, cy, gridPaint);
            // drawText's y is the text baseline, so the N sits 8 pixels above the top of the outer
            // ring.
            canvas.drawText("N", cx, cy - radius - 8, textPaint);
            for (SatelliteStatus satellite : satellites) {
                float distance = radius * (90 - satellite.getElevationDegrees()) / 90f;
                double azimuth = Math.toRadians(satellite.getAzimuthDegrees());
                // x uses sin and y subtracts cos, because canvas y grows downward; this puts
                // azimuth 0 straight up and 90 to the right. Example: with radius 500, elevation
                // 30 and azimuth 90, distance is 333.3, so the dot sits 333.3 pixels right of the
                // centre at height cy.
                float x = cx + (float) (distance * Math.sin(azimuth));
                float y = cy - (float) (distance * Math.cos(azimuth));
                canvas.drawCircle(x, y, 18, satellite.getUsedInFix() ? usedPaint : unusedPaint);
                // Lowering the baseline by 10 pixels roughly centres the 28-pixel number on the
                // dot of radius 18.
                canvas.drawText(String.valueOf(satellite.getSvid()), x, y + 10, textPaint);
            }
        }
    }
}
