/*
 * Two-value enum naming a constellation kind: GNSS or SBAS.
 */
package com.zalmemex.dolphin.satellite;

public enum ConstellationType {
    GNSS,
    SBAS
}
