/*
 * Describes one image record tied to a sighting id: its id, user id, sync marker, photo string,
 * photo metadata and capture date. Each of these is a public field with a matching getter and
 * setter. The two constructors serve different uses, one setting every column and one leaving id
 * and is_sync unset. Gson binds the data field to the JSON key data.
 */
package com.zalmemex.dolphin.models;

import com.google.gson.annotations.SerializedName;

public class SightingImagesModel {
    /**
     * These fields are public and also have accessors, so code may read or write them either way.
     */
    public int id, userId, is_sync;
    public String sightingId, photo, photoMeta, capturedDate;
    @SerializedName("data")
    private String data;



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoMeta() {
        return photoMeta;
    }

    public void setPhotoMeta(String photoMeta) {
        this.photoMeta = photoMeta;
    }

    public String getCapturedDate() {
        return capturedDate;
    }

    public void setCapturedDate(String capturedDate) {
        this.capturedDate = capturedDate;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Sets every field except data, which only setData or Gson fills.
     */
    public SightingImagesModel(int id, int userId, int is_sync, String sightingId, String photo, String photoMeta, String capturedDate) {
        this.id = id;
        this.userId = userId;
        this.is_sync = is_sync;
        this.sightingId = sightingId;
        this.photo = photo;
        this.photoMeta = photoMeta;
        this.capturedDate = capturedDate;
    }

    /**
     * id and is_sync are not set here and keep Java's default of 0.
     */
    public SightingImagesModel(String sightingId, int userId, String photo, String photoMeta, String capturedDate) {
        this.sightingId = sightingId;
        this.userId = userId;
        this.photo = photo;
        this.photoMeta = photoMeta;
        this.capturedDate = capturedDate;
    }
}
