/*
 * Holds one sighting record as public fields with getters and setters: user id, sync marker,
 * sighting and track ids, type, survey info, capture date, GPS info, latitude, longitude, display
 * name and geometry. The two constructors fill different subsets, so an instance has only the
 * fields its constructor set, and the rest stay null or 0. Gson binds data to the JSON key data.
 */
package com.zalmemex.dolphin.models;

import com.google.gson.annotations.SerializedName;

public class SightingsModel {
    public int userId;
    public int is_sync;
    /**
     * lat and lon are kept as strings, so any numeric use needs a parse first.
     */
    public String sightingId, trackId, type, surveyInfo, capturedDate, gpsInfo, lat, lon, disp_name;
    /**
     * Only the second constructor sets geometry, and it has no getter or setter, so it is read and
     * written through the public field alone.
     */
    public String geometry;

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getIs_sync() {
        return is_sync;
    }

    public void setIs_sync(int is_sync) {
        this.is_sync = is_sync;
    }

    public String getSightingId() {
        return sightingId;
    }

    public void setSightingId(String sightingId) {
        this.sightingId = sightingId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getSurveyInfo() {
        return surveyInfo;
    }

    public void setSurveyInfo(String surveyInfo) {
        this.surveyInfo = surveyInfo;
    }

    public String getCapturedDate() {
        return capturedDate;
    }

    public void setCapturedDate(String capturedDate) {
        this.capturedDate = capturedDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getDisp_name() {
        return disp_name;
    }

    public void setDisp_name(String disp_name) {
        this.disp_name = disp_name;
    }

    /**
     * Sets lat, lon and disp_name but not geometry, which stays null.
     */
    public SightingsModel(int is_sync, int userId, String sightingId, String trackId, String type, String surveyInfo, String capturedDate, String gpsInfo, String lat, String lon, String disp_name) {
        this.is_sync = is_sync;
        this.userId = userId;
        this.sightingId = sightingId;
        this.trackId = trackId;
        this.type = type;
        this.surveyInfo = surveyInfo;
        this.capturedDate = capturedDate;
        this.gpsInfo = gpsInfo;
        this.lat = lat;
        this.lon = lon;
        this.disp_name = disp_name;
    }

    /**
     * The argument order differs from the other constructor and starts with trackId and
     * sightingId. Here is_sync stays 0, and lat, lon and disp_name stay null.
     */
    public SightingsModel(String trackId, String sightingId, int userId, String surveyInfo, String capturedDate, String type, String gpsInfo, String geometry) {
        this.trackId = trackId;
        this.sightingId = sightingId;
        this.userId = userId;
        this.surveyInfo = surveyInfo;
        this.capturedDate = capturedDate;
        this.type = type;
        this.gpsInfo = gpsInfo;
        this.geometry = geometry;
    }


}
