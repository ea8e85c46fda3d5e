/*
 * Rebuilds an AutocompleteFilter from a Parcel. It reads int headers until the parcel position
 * reaches the end bound from zzbgm.zzd, and hands each header to the zzbgm reader chosen by its
 * field number. It then calls zzbgm.zzaf with that bound and passes the collected values to the
 * constructor. Fields absent from the parcel keep their starting values of 0, false or null.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbgm;

import java.util.ArrayList;

public final class AutocompleteFilterCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String string = null;
        int zzd = zzbgm.zzd(parcel);
        ArrayList<Integer> arrayList = null;
        int i = 0;
        boolean z = false;
        while (parcel.dataPosition() < zzd) {
            int readInt = parcel.readInt();
            // The char cast keeps only the low 16 bits of the header, so a header of 0x00080003
            // selects case 3.
            switch ((char) readInt) {
                case 1:
                    z = zzbgm.zzc(parcel, readInt);
                    break;
                case 2:
                    arrayList = zzbgm.zzab(parcel, readInt);
                    break;
                case 3:
                    string = zzbgm.zzq(parcel, readInt);
                    break;
                case 1000:
                    i = zzbgm.zzg(parcel, readInt);
                    break;
                default:
                    zzbgm.zzb(parcel, readInt);
                    break;
            }
        }
        zzbgm.zzaf(parcel, zzd);
        // Field 1000 is read last in the switch but becomes the first constructor argument.
        return new AutocompleteFilter(i, z, arrayList, string);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AutocompleteFilter[i];
    }
}
