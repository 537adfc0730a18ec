/*
 * Holds the metadata fields shared by sounds. The fields are protected so that Sound's Parcel
 * constructor and writeToParcel can read and write them directly. uniqueId is normally set through
 * Sound.setSource, which builds it from a type prefix and a source path.
 */
package com.lordavia.musictracker.dblib;

public class SoundBase {
    protected String uniqueId;
    protected String artist;
    protected String title;
    protected String genre;
    protected String artwork;
    protected String permalink;
    protected long duration;
    protected long updatedAt;
    
    public String getArtist() {
        return artist;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setUniqueId(String id) {
        this.uniqueId = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public String getGenre() {
        return genre;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
