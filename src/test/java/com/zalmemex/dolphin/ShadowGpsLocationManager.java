package com.zalmemex.dolphin;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host setting for every test run (named in robolectric.properties): Robolectric refuses the legacy GpsStatus
 * calls above API 30 for every target, while a device lets this targetSdk-30 app use them. As on a device, each
 * GnssStatus and first fix is passed on to the GpsStatus listeners, and getGpsStatus is built from the last ones.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> listeners = new ArrayList<>();
    private GnssStatus last = new GnssStatus.Builder().build();
    private int ttff;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return new ArrayList<>(listeners);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(last, ttff);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        last = status;
        super.simulateGnssStatus(status);
        toLegacyListeners(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    @Override
    public void simulateGnssStatusFirstFix(int ttffMillis) {
        ttff = ttffMillis;
        super.simulateGnssStatusFirstFix(ttffMillis);
        toLegacyListeners(GpsStatus.GPS_EVENT_FIRST_FIX);
    }

    private void toLegacyListeners(int event) {
        for (GpsStatus.Listener listener : getGpsStatusListeners()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onGpsStatusChanged(event));
        }
    }
}
