// Stand-in for a library not served by Maven Central (Google Play services): the parcel-reading
// helpers that AutocompleteFilterCreator and PlaceReportCreator call, written from those creators.
package com.google.android.gms.internal;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Reads a parcel laid out as one object header followed by fields in any order.
 *
 * <p>Object header: one int, low 16 bits {@link #OBJECT_HEADER} (20293), high 16 bits the size in
 * bytes of everything after the header; if the high 16 bits are 0xFFFF the size is the next int
 * instead.
 *
 * <p>Field header: one int, low 16 bits the field id, high 16 bits the size in bytes of the field's
 * value; if the high 16 bits are 0xFFFF the size is the next int instead. Values: boolean and int
 * are one int (size 4); a String is {@code Parcel.writeString} (size = bytes it took, size 0 means
 * null); a list of Integers is a count then that many ints (size 0 means null).
 */
public class zzbgm {

    public static final int OBJECT_HEADER = 20293;

    /** Reads the object header and returns the position where the object ends. */
    public static int zzd(Parcel parcel) {
        int header = parcel.readInt();
        int size = zza(parcel, header);
        return parcel.dataPosition() + size;
    }

    /** Reads the size that a field header gives (from its high 16 bits or from the next int). */
    private static int zza(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) == 0xFFFF0000) {
            return parcel.readInt();
        }
        return header >>> 16;
    }

    public static boolean zzc(Parcel parcel, int header) {
        return zzg(parcel, header) != 0;
    }

    public static int zzg(Parcel parcel, int header) {
        int size = zza(parcel, header);
        int start = parcel.dataPosition();
        int value = parcel.readInt();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static String zzq(Parcel parcel, int header) {
        int size = zza(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static ArrayList<Integer> zzab(Parcel parcel, int header) {
        int size = zza(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        int count = parcel.readInt();
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values.add(parcel.readInt());
        }
        parcel.setDataPosition(start + size);
        return values;
    }

    /** Skips a field the reader does not know. */
    public static void zzb(Parcel parcel, int header) {
        int size = zza(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Checks that reading ended exactly where the object ends. */
    public static void zzaf(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalStateException("Overread allowed size end=" + end + " at " + parcel.dataPosition());
        }
    }
}
