package com.zalmemex.dolphin.satellite;

/**
 * 卫星定位系统枚举
 */
public enum GnssType {
    /**
     * 美国：global positioning system
     */
    NAVSTAR,
    /**
     * 俄罗斯：global navigation satellite system
     */
    GLONASS,
    /**
     * 欧盟：
     */
    GALILEO,
    /**
     * 日本：
     * 服务对象日本及亚太地区
     */
    QZSS,
    /**
     * 中国:BeiDou Navigation Satellite System
     */
    BEIDOU,
    /**
     * 印度：Indian Regional Navigation Satellite System
     * 服务对象：印度
     */
    IRNSS,

    /**
     * SBAS also appears here, so this one enum can tag an augmentation satellite.
     */
    SBAS,
    /**
     * The fallback for anything not matched above.
     */
    UNKNOWN
}
