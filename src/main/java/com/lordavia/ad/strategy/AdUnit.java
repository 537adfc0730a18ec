package com.lordavia.ad.strategy;

/**
 * One ad unit of a network: its type, the name displays refer to it by, and its id.
 */
public class AdUnit {
    private String adType;
    private String unitName;
    private String unitId;
    private String version;
    private boolean listNative;

    /**
     * version and listNative are not set here. They stay null and false unless deserialization
     * fills them.
     */
    public AdUnit(String adType, String unitName, String unitId) {
        this.adType = adType;
        this.unitName = unitName;
        this.unitId = unitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getVersion() {
        return version;
    }

    public boolean isListNative() {
        return listNative;
    }
}
