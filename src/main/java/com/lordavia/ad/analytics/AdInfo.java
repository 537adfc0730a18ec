/*
 * Mutable holder for four string attributes of one ad: platform, position, type and version. Each
 * getter returns what its setter last stored, and every field is null until set. No validation or
 * defaulting happens here.
 */
package com.lordavia.ad.analytics;

public class AdInfo {
    // 广告的平台名字
    private String adName;
    // 广告的位置名字
    private String adPosition;
    // 广告的类型名字
    private String adType;
    // 广告的当前位置的广告版本
    private String adVersion;

    public String getAdName() {
        return adName;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdVersion() {
        return adVersion;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdVersion(String adVersion) {
        this.adVersion = adVersion;
    }

}
