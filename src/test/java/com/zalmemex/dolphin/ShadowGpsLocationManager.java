package com.zalmemex.dolphin;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Host setting for every test run (named in robolectric.properties): Robolectric refuses the legacy GpsStatus
 * calls above API 30 for every target, while a device lets this targetSdk-30 app use them. This shadow lets
 * MapActivity and LocationStatus register their GpsStatus.Listener and read an (empty) GpsStatus.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> listeners = new ArrayList<>();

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
    protected GpsStatus getGpsStatus(GpsStatus status) throws ReflectiveOperationException {
        if (status != null) {
            return status;
        }
        Constructor<GpsStatus> constructor = GpsStatus.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
