/*
 * Describes a noise source: its URI, artwork, name, a volume defaulting to 0.5 and an int code.
 * Codes below 100 count as preinstalled. Database-backed noises get their row id plus 100, so row
 * 5 becomes code 105. A Noise built without an id keeps code -1 and therefore also counts as
 * preinstalled.
 */
package com.lordavia.musictracker.dblib;

public class Noise {
    /**
     * -1 until an id-based constructor or setCode changes it; that value is below 100.
     */
    private int code = -1;
    private float volume = 0.5f;
    private String sourceUri;
    private String artwork;
    private String name;

    public Noise() {
    }

    public String getArtwork() {
        return artwork;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Noise(long id, Sound sound) {
        this.sourceUri = sound.getSourceUri();
        this.artwork = sound.getArtwork();
        this.name = sound.getTitle();
        // The long id is narrowed to int before 100 is added.
        this.code = Long.valueOf(id).intValue() + 100;
    }

    public Noise(long id) {
        this.code = Long.valueOf(id).intValue() + 100;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Same threshold as isPreinstalled, for callers holding only a code.
     */
    public static boolean isPreinstalledCode(int code) {
        return code < 100;
    }

    public boolean isPreinstalled() {
        return code < 100;
    }

    /**
     * Leaves code at -1, so this noise reports isPreinstalled true.
     */
    public Noise(String source, String art) {
        sourceUri = source;
        artwork = art;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(int code) {
        this.code = code;
    }


}
