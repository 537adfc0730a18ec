package com.lordavia.ad.strategy;

/**
 * One candidate ad of a placement: the provider (adName), the ad type, the unit (by name or by
 * id), the channel and country rules ("@…" include, "!…" exclude), the weight for percentage
 * selection and the auto-refresh flag.
 */
public class AdDisplay {
    /**
     * Fields without setters are filled by Gson by field name. Renaming one changes both the JSON
     * key and the keys addStrategyDisplay accepts.
     */
    private String adName;
    private String adType;
    private String unitName;
    private String unitId;
    private String version;
    private String channel;
    private String country;
    /**
     * addStrategyDisplay passes values as strings, so Gson parses "30" into this float. A missing
     * rate stays 0.
     */
    private float rate;
    private boolean useTopMost;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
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

    public String getChannel() {
        return channel;
    }

    public String getCountry() {
        return country;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public boolean isUseTopMost() {
        return useTopMost;
    }
}
