/*
 * Holds one survey track: user id, sync marker, track status, track id, start and end dates,
 * surveyed distance, GPS info and geometry. Accessor names differ from the fields they touch; for
 * example, getStart_time returns startDate and getTrack_info returns geometry. Code that looks a
 * value up by field name must therefore check the accessor names as well. Gson binds data to the
 * JSON key data.
 */
package com.zalmemex.dolphin.models;

import com.google.gson.annotations.SerializedName;

public class TrackModel {
    public int userId;
    public int is_sync;
    public int track_status;
    public String trackId, startDate, endDate, gpsInfo, geometry;

    /**
     * This is a boxed Double, so it holds null when a constructor is given null, where a primitive
     * would hold 0.0.
     */
    public Double surveyDistance;
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getUser_id() {
        return userId;
    }

    public void setUser_id(int userId) {
        this.userId = userId;
    }

    public int getIs_sync() {
        return is_sync;
    }

    public void setIs_sync(int is_sync) {
        this.is_sync = is_sync;
    }

    public int getTrack_status() {
        return track_status;
    }

    public void setTrack_status(int track_status) {
        this.track_status = track_status;
    }

    public String getTrack_id() {
        return trackId;
    }

    public void setTrack_id(String trackId) {
        this.trackId = trackId;
    }

    public String getStart_time() {
        return startDate;
    }

    public void setStart_time(String startDate) {
        this.startDate = startDate;
    }

    public String getEnd_time() {
        return endDate;
    }

    public void setEnd_time(String endDate) {
        this.endDate = endDate;
    }

    public Double getDistance() {
        return surveyDistance;
    }

    public void setDistance(Double surveyDistance) {
        this.surveyDistance = surveyDistance;
    }

    public String getGps_info() {
        return gpsInfo;
    }

    public void setGps_info(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    /**
     * Returns the geometry field; there is no separate track info field.
     */
    public String getTrack_info() {
        return geometry;
    }

    public void setTrack_info(String geometry) {
        this.geometry = geometry;
    }

    /**
     * This is the only constructor that sets is_sync and track_status.
     */
    public TrackModel(int userId, int is_sync, int track_status, String trackId, String startDate, String endDate, Double surveyDistance, String gpsInfo, String geometry) {
        this.userId = userId;
        this.is_sync = is_sync;
        this.track_status = track_status;
        this.trackId = trackId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.surveyDistance = surveyDistance;
        this.gpsInfo = gpsInfo;
        this.geometry = geometry;
    }

    /**
     * The argument order puts geometry before gpsInfo, the reverse of the other constructor. Here
     * is_sync and track_status stay 0.
     */
    public TrackModel(String trackId, int userId, String startDate, String endDate, Double surveyDistance, String geometry, String gpsInfo) {
        this.trackId = trackId;
        this.userId = userId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.surveyDistance = surveyDistance;
        this.geometry = geometry;
        this.gpsInfo = gpsInfo;
    }
}
