package com.zalmemex.dolphin.utilities;

import android.location.GnssStatus;
import android.os.Build;

import com.zalmemex.dolphin.satellite.GnssType;
import com.zalmemex.dolphin.satellite.SbasType;

/**
 * Maps the platform's GnssStatus constants and SBAS PRNs onto the app's satellite enums.
 */
public class SatelliteUtils {

    /**
     * Returns the GnssType for a GnssStatus.CONSTELLATION_* value; anything else is UNKNOWN.
     */
    public static GnssType getGnssConstellationType(int gnssConstellationType) {
        switch (gnssConstellationType) {
            case GnssStatus.CONSTELLATION_GPS:
                return GnssType.NAVSTAR;
            case GnssStatus.CONSTELLATION_GLONASS:
                return GnssType.GLONASS;
            case GnssStatus.CONSTELLATION_BEIDOU:
                return GnssType.BEIDOU;
            case GnssStatus.CONSTELLATION_QZSS:
                return GnssType.QZSS;
            case GnssStatus.CONSTELLATION_GALILEO:
                return GnssType.GALILEO;
            case GnssStatus.CONSTELLATION_IRNSS:
                return GnssType.IRNSS;
            case GnssStatus.CONSTELLATION_SBAS:
                return GnssType.SBAS;
            default:
                return GnssType.UNKNOWN;
        }
    }

    /**
     * Carrier frequencies are reported from Android O (API 26) on.
     */
    public static boolean isGnssCarrierFrequenciesSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns the SBAS system of a satellite from its PRN; unlisted PRNs are UNKNOWN.
     */
    public static SbasType getSbasConstellationType(int svid) {
        if (svid == 133 || svid == 135 || svid == 138) {
            return SbasType.WAAS;
        } else if (svid == 120 || svid == 123 || svid == 124 || svid == 126 || svid == 136) {
            return SbasType.EGNOS;
        } else if (svid == 127 || svid == 128 || svid == 139) {
            return SbasType.GAGAN;
        } else if (svid == 129 || svid == 137) {
            return SbasType.MSAS;
        } else if (svid == 125 || svid == 140 || svid == 141) {
            return SbasType.SDCM;
        }
        return SbasType.UNKNOWN;
    }
}
