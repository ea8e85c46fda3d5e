package com.zalmemex.dolphin.utilities;

public class LocationUtils {

    /**
     * Great-circle (haversine) distance between two points, in kilometres.
     */
    public static double distFrom(double lat1, double lon1, double lat2, double lon2) {
        double earthRadius = 6371.0; // km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadius * c;
    }

    /**
     * The position in degrees, minutes and seconds, e.g. 12°34'56.7"N 76°54'32.1"E.
     */
    public static String convert(double latitude, double longitude) {
        return toDms(latitude) + (latitude >= 0 ? "N" : "S") + " " + toDms(longitude) + (longitude >= 0 ? "E" : "W");
    }

    private static String toDms(double value) {
        // Rounded once to tenths of a second, so the seconds never show as 60.0.
        long tenths = Math.round(Math.abs(value) * 36000);
        long degrees = tenths / 36000;
        long minutes = (tenths % 36000) / 600;
        long secondTenths = tenths % 600;
        return degrees + "\u00B0" + minutes + "'" + (secondTenths / 10) + "." + (secondTenths % 10) + "\"";
    }
}
