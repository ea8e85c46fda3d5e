/*
 * Holds one satellite's values as read from a GnssStatus snapshot. The constructor takes the
 * values that every snapshot reports, and the setters add the optional carrier frequency and SBAS
 * type afterwards. Sky builds one object per satellite index, and its plot reads the svid,
 * elevation, azimuth and usedInFix values.
 */
package com.zalmemex.dolphin.satellite;

/**
 * One satellite of a GnssStatus snapshot. The carrier frequency is only set when the device
 * reports one; otherwise it stays 0 and hasCarrierFrequency stays false. sbasType is set only for
 * SBAS satellites.
 */
public class SatelliteStatus {
    private int svid;
    private GnssType gnssType;
    /**
     * Carrier-to-noise density in dB-Hz, as GnssStatus.getCn0DbHz reports it.
     */
    private float cn0DbHz;
    private boolean hasAlmanac;
    private boolean hasEphemeris;
    private boolean usedInFix;
    private float elevationDegrees;
    /**
     * Degrees clockwise from north, in the range GnssStatus reports (0 up to 360).
     */
    private float azimuthDegrees;
    private boolean hasCarrierFrequency;
    private float carrierFrequencyHz;
    private SbasType sbasType;

    public SatelliteStatus(int svid, GnssType gnssType, float cn0DbHz, boolean hasAlmanac, boolean hasEphemeris, boolean usedInFix, float elevationDegrees, float azimuthDegrees) {
        this.svid = svid;
        this.gnssType = gnssType;
        this.cn0DbHz = cn0DbHz;
        this.hasAlmanac = hasAlmanac;
        this.hasEphemeris = hasEphemeris;
        this.usedInFix = usedInFix;
        this.elevationDegrees = elevationDegrees;
        this.azimuthDegrees = azimuthDegrees;
    }

    public int getSvid() {
        return svid;
    }

    public GnssType getGnssType() {
        return gnssType;
    }

    public float getCn0DbHz() {
        return cn0DbHz;
    }

    public boolean getHasAlmanac() {
        return hasAlmanac;
    }

    public boolean getHasEphemeris() {
        return hasEphemeris;
    }

    public boolean getUsedInFix() {
        return usedInFix;
    }

    public float getElevationDegrees() {
        return elevationDegrees;
    }

    public float getAzimuthDegrees() {
        return azimuthDegrees;
    }

    /**
     * Kept apart from the frequency value because 0 is also that field's default and cannot mean
     * "not reported".
     */
    public void setHasCarrierFrequency(boolean hasCarrierFrequency) {
        this.hasCarrierFrequency = hasCarrierFrequency;
    }

    public float getCarrierFrequencyHz() {
        return carrierFrequencyHz;
    }

    public void setCarrierFrequencyHz(float carrierFrequencyHz) {
        this.carrierFrequencyHz = carrierFrequencyHz;
    }

    public void setSbasType(SbasType sbasType) {
        this.sbasType = sbasType;
    }
}
