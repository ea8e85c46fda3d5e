// Stand-in for a library not served by Maven Central (Google Play services): the object that
// AutocompleteFilterCreator rebuilds, written from that creator alone.
package com.google.android.gms.location.places;

import java.util.ArrayList;

/**
 * Keeps the fields AutocompleteFilterCreator reads; each getter is named by its parcel field id.
 */
public class AutocompleteFilter {

    private final int field1000;
    private final boolean field1;
    private final ArrayList<Integer> field2;
    private final String field3;

    public AutocompleteFilter(int field1000, boolean field1, ArrayList<Integer> field2, String field3) {
        this.field1000 = field1000;
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
    }

    public int getField1000() {
        return field1000;
    }

    public boolean getField1() {
        return field1;
    }

    public ArrayList<Integer> getField2() {
        return field2;
    }

    public String getField3() {
        return field3;
    }
}
