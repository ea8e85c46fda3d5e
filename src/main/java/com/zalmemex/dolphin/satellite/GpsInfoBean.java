/*
 * Keeps the latest location and satellite readings in static fields with static getters and
 * setters. One copy is therefore shared across the whole process, and no instance is ever needed.
 * One piece of code stores values such as latitude, speed or satellites in use, and any other code
 * reads the last stored value. Until its first set, each numeric field reads as 0.
 */
package com.zalmemex.dolphin.satellite;

public class GpsInfoBean {

    private static float speed;
    private static float bearing;
    private static long time;
    private static int ttff;

    /**
     * sensorLat and sensorLon are kept apart from latitude and longitude, so the two coordinate
     * pairs can hold different values, and neither pair's setter updates the other.
     */
    private static double sensorLat;
    private static double sensorLon;

    private static float rotation;
    private static double latitude;
    private static double longitude;
    private static double altitude;
    /**
     * satInView and satInUse are separate counts; nothing here keeps satInUse at or below
     * satInView.
     */
    private static int satInView;
    private static int satInUse;
    private static float accuracy;

    public static double getSensorLon() {
        return sensorLon;
    }

    public static void setSensorLon(double sensorLon) {
        GpsInfoBean.sensorLon = sensorLon;
    }

    public static double getSensorLat() {
        return sensorLat;
    }

    public static void setSensorLat(double sensorLat) {
        GpsInfoBean.sensorLat = sensorLat;
    }

    public static int getTtff() {
        return ttff;
    }

    public static void setTtff(int ttff) {
        GpsInfoBean.ttff = ttff;
    }

    public static float getSpeed() {
        return speed;
    }

    public static void setSpeed(float speed) {
        GpsInfoBean.speed = speed;
    }

    public static float getBearing() {
        return bearing;
    }

    public static void setBearing(float bearing) {
        GpsInfoBean.bearing = bearing;
    }

    public static long getTime() {
        return time;
    }

    public static void setTime(long time) {
        GpsInfoBean.time = time;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitude) {
        GpsInfoBean.latitude = latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitude) {
        GpsInfoBean.longitude = longitude;
    }

    public static double getAltitude() {
        return altitude;
    }

    public static void setAltitude(double altitude) {
        GpsInfoBean.altitude = altitude;
    }

    public static int getSatInView() {
        return satInView;
    }

    public static void setSatInView(int satInView) {
        GpsInfoBean.satInView = satInView;
    }

    public static int getSatInUse() {
        return satInUse;
    }

    public static void setSatInUse(int satInUse) {
        GpsInfoBean.satInUse = satInUse;
    }

    public static float getAccuracy() {
        return accuracy;
    }

    public static void setAccuracy(float accuracy) {
        GpsInfoBean.accuracy = accuracy;
    }

    public static float getRotation() {
        return rotation;
    }

    public static void setRotation(float rotation) {
        GpsInfoBean.rotation = rotation;
    }
}
