package com.lordavia.ad.strategy;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad config (assets/config.json, or the cached remote one): when it goes stale, which
 * providers are analysed, the networks' app ids, and a strategy per placement.
 */
public class AdsConfig {
    private UpdateCycle updateCycle;
    private List<String> analysisAds;
    private List<AdAppConfig> adAppIds;
    private List<AdPlacement> ads = new ArrayList<>();
    /**
     * Only the built-in fallback is a sample; it never comes from JSON.
     */
    private transient boolean sample;

    public static class UpdateCycle {
        private float hours;

        public float getHours() {
            return hours;
        }
    }

    /**
     * The fallback when no config could be read: no placement yet, so providers add theirs
     * (AdsProvider.onConfigChanged).
     */
    public static AdsConfig getSampleAdConfiguration(String packageName) {
        AdsConfig config = new AdsConfig();
        config.sample = true;
        return config;
    }

    public UpdateCycle getUpdateCycle() {
        return updateCycle;
    }

    public boolean canAnalysisAd(String provider) {
        // False when either the list or the provider is null.
        return analysisAds != null && provider != null && analysisAds.contains(provider);
    }

    public boolean isSample() {
        return sample;
    }

    public List<AdPlacement> getAds() {
        // An explicit "ads": null in the JSON overrides the initializer, so the list is rebuilt on
        // read.
        if (ads == null) ads = new ArrayList<>();
        return ads;
    }

    public List<AdAppConfig> getAdAppIds() {
        return adAppIds;
    }

    /**
     * Appends a display, given as "key:value,key:value" with AdDisplay's field names, to the
     * strategy of a position; a missing placement is created and shown.
     */
    public void addStrategyDisplay(String position, String spec) {
        Map<String, String> fields = new HashMap<>();
        // "unitName:b1, rate:30" gives {unitName=b1, rate=30}. Only the first colon splits, and a
        // pair with no key before its colon is skipped.
        for (String pair : spec.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                fields.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
            }
        }
        Gson gson = new Gson();
        // The map is round-tripped through JSON so Gson sets fields by name. Unknown keys are
        // ignored.
        AdDisplay display = gson.fromJson(gson.toJson(fields), AdDisplay.class);
        AdPlacement placement = null;
        // There is no break, so if a position appears twice the last placement wins.
        for (AdPlacement p : getAds()) {
            if (position.equals(p.getPosition())) {
                placement = p;
            }
        }
        if (placement == null) {
            // toJson quotes and escapes the position, so any text is valid here.
            placement = gson.fromJson("{\"position\":" + gson.toJson(position)
                    + ",\"strategy\":{\"show\":true,\"display\":[]}}", AdPlacement.class);
            ads.add(placement);
        }
        placement.getStrategy().getDisplay().add(display);
    }
}
