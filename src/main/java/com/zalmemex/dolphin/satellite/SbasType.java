package com.zalmemex.dolphin.satellite;

public enum SbasType {
    /**
     * 北美： Wide Area Augmentation System
     * 改善：美国及周边地区  定位准确度
     */
    WAAS,
    /**
     * 欧洲：European Geostationary Navigation Overlay Service
     */
    EGNOS,
    /**
     * 印度： GPS Aided Geo Augmented Navigation
     * 改善：印度及周边地区  定位准确度
     */
    GAGAN,
    /**
     * 日本：Multi-functional Satellite Augmentation System
     */
    MSAS,
    /**
     * 俄罗斯： System for Differential Correction and Monitoring
     */
    SDCM,
    /**
     * 中国：SNAS
     */
    SNAS,
    /**
     * 拉丁美洲： SatELital de Aumento para Sudamerica
     */
    SACCSA,
    /**
     * The fallback for unmatched systems. Java allows the trailing comma, and the enum needs no
     * body after it.
     */
    UNKNOWN,
}
