/*
 * Rebuilds a PlaceReport from a Parcel. Headers are read up to the zzbgm.zzd bound and matched on
 * their low 16 bits, and fields 1 to 4 fill an int and three strings. Unknown field numbers are
 * passed to zzbgm.zzb.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbgm;

public final class PlaceReportCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String string = null;
        int zzd = zzbgm.zzd(parcel);
        String str = null;
        int i = 0;
        String str2 = null;
        while (parcel.dataPosition() < zzd) {
            int readInt = parcel.readInt();
            switch ((char) readInt) {
                case 1:
                    i = zzbgm.zzg(parcel, readInt);
                    break;
                case 2:
                    str2 = zzbgm.zzq(parcel, readInt);
                    break;
                case 3:
                    str = zzbgm.zzq(parcel, readInt);
                    break;
                case 4:
                    string = zzbgm.zzq(parcel, readInt);
                    break;
                default:
                    zzbgm.zzb(parcel, readInt);
                    break;
            }
        }
        zzbgm.zzaf(parcel, zzd);
        // Field 2 becomes the second constructor argument and field 4 the last; any field not seen
        // stays 0 or null.
        return new PlaceReport(i, str2, str, string);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PlaceReport[i];
    }
}
