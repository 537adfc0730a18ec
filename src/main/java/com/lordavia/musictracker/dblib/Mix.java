/*
 * Models a saved mix: a name, an id, a default flag and a list of noise entries, which MusicDao
 * builds from t_mix joined with t_mix_noise. The signature and source id strings are derived from
 * the noise list and the id, and saveMix stores getSourceId in the source_id column.
 */
package com.lordavia.musictracker.dblib;

import java.util.List;

public class Mix {
    /**
     * -1 marks a mix with no database id. MusicDao.saveMix returns without writing anything when
     * it sees this value.
     */
    private long id = -1;
    private String name;
    private boolean defaultMix;
    private boolean active;
    private List<MixNoise> noises;

    public List<MixNoise> getNoises() {
        return noises;
    }

    public long getId() {
        return id;
    }

    /**
     * Joins index#volume pairs with commas; noises (3, 0.5) and (7, 1.0) give "3#0.5,7#1.0".
     * Returns null, not an empty string, when the list is null or empty.
     */
    public String getNoiseSummary() {
        if (noises == null || noises.size() == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < noises.size(); i++) {
            MixNoise n = noises.get(i);
            if (i > 0 && i < noises.size()) sb.append(",");
            sb.append(n.getIndex());
            sb.append("#");
            sb.append(n.getVolume());
        }
        return sb.toString();
    }

    /**
     * With defaultMix false, noise indexes 3 and 7 and id 12, this gives "custom_[3,7][12]". With
     * no noises it is just "custom_".
     */
    public String getSourceId() {
        return (defaultMix ? "preinstall" : "custom")
                + "_"
                + getNoiseSignature();
    }

    public String getName() {
        return name;
    }

    /**
     * Brackets the comma-joined noise indexes and then the id. It returns an empty string for a
     * null or empty list, so the id is dropped too.
     */
    public String getNoiseSignature() {
        if (noises == null || noises.size() == 0) return "";
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < noises.size(); i++) {
            MixNoise n = noises.get(i);
            if (i > 0 && i < noises.size()) sb.append(",");
            sb.append(n.getIndex());
        }
        return sb.append("]").append("[" + getId() + "]").toString();
    }

    @Deprecated
    public boolean getActive() {
        return active;
    }

    public void setNoises(List<MixNoise> noises) {
        this.noises = noises;
    }

    public Mix(String name) {
        this.name = name;
    }

    public Mix(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefaultMix(boolean def) {
        this.defaultMix = def;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Deprecated
    public void setActive(boolean active) {
        this.active = active;
    }
}
