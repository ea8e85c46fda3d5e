/*
 * Enum of named satellites, with UNKNOWN as its last value.
 */
package com.zalmemex.dolphin.satellite;

public enum SatelliteName {

    ANIK,
    GALAXY_15,
    INMARSAT_3F2,
    INMARSAT_3F5,
    INMARSAT_4F3,
    SES_5,
    ASTRA_5B,
    GEO5,
    UNKNOWN
}
