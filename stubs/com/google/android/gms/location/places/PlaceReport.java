// Stand-in for a library not served by Maven Central (Google Play services): the object that
// PlaceReportCreator rebuilds, written from that creator alone.
package com.google.android.gms.location.places;

/**
 * Keeps the fields PlaceReportCreator reads; each getter is named by its parcel field id.
 */
public class PlaceReport {

    private final int field1;
    private final String field2;
    private final String field3;
    private final String field4;

    public PlaceReport(int field1, String field2, String field3, String field4) {
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
    }

    public int getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public String getField3() {
        return field3;
    }

    public String getField4() {
        return field4;
    }
}
