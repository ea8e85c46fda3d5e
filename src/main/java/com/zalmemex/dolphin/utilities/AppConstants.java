package com.zalmemex.dolphin.utilities;

/**
 * App-wide settings shared by the screens.
 */
public class AppConstants {

    // The permissions the drawer items need, the same list HomeActivity keeps for itself.
    public static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET",
            "android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS", "android.permission.ACCESS_WIFI_STATE"};

    public static final int PERMISSION_ALL = 1;

    // Folder under external storage that holds the survey photos.
    public static final String PROJECTFOLDER = "Dolphin";

    // Worst GPS accuracy, in metres, at which a survey may start and track points are recorded.
    public static final double ACCURACY = 20;

    // No MapBox key is configured, so the satellite tiles stay empty.
    public static final String MAPBOXACCESSTOKEN = "";
    public static final String MAPBOXMAPID = "";
}
