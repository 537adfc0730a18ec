/*
 * Carries one playable item with its metadata, and moves it between Android components as a
 * Parcelable. setSource derives the unique id and sort order from a source path and a SoundType.
 * The Parcel constructor and writeToParcel must handle the fields in the same order, including
 * those inherited from SoundBase, or fields shift on unmarshalling.
 */
package com.lordavia.musictracker.dblib;

import android.os.Parcel;
import android.os.Parcelable;

public class Sound extends SoundBase implements Parcelable {
    
    /**
     * The numeric values are what t_sound._type holds; MusicDao filters on Local's value 1 for
     * non-cloud liked sounds.
     */
    public enum SoundType {
        Local(1), SoundCloud(2), RemoteUnknown(3), Mix(4);

        private final int value;
        SoundType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    private String sourceKey;
    private long dateAdded;
    private String sourceUri;
    private String artworkUrl;
    private long lastPlayed;
    private boolean deleted;
    private boolean active;
    private int sortOrder;
    private int trackNumber;
    private String album;
    private String localPath;
    
    public Sound() {

    }

    /**
     * Stores the path as sourceKey and the type's value as sortOrder, then prefixes the path for
     * the unique id. setSource("abc", SoundCloud) gives uniqueId "s_abc" and sortOrder 2. Local,
     * the fallback, gives "local_abc".
     */
    public void setSource(final String sourcePath, Sound.SoundType type) {
        setSourceKey(sourcePath);
        setSortOrder(type.getValue());
        String id = "local_" + sourcePath;
        if (type == SoundType.SoundCloud) {
            id = "s_" + sourcePath;
        } else if (type == SoundType.Mix) {
            id = "mix_" + sourcePath;
        } else if (type == SoundType.RemoteUnknown) {
            id = "r_" + sourcePath;
        }
        setUniqueId(id);
    }

    public void setLastPlayed(final long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public void setArtworkUrl(final String art) {
        this.artworkUrl = art;
    }

    public void setSourceKey(final String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setSourceUri(final String source) {
        this.sourceUri = source;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans as single bytes
     * where nonzero is true. Any field added on one side must be added at the same position on the
     * other.
     */
    protected Sound(Parcel in) {
        uniqueId = in.readString();
        sourceKey = in.readString();
        artist = in.readString();
        title = in.readString();
        genre = in.readString();
        artwork = in.readString();
        permalink = in.readString();
        duration = in.readLong();
        updatedAt = in.readLong();
        dateAdded = in.readLong();
        lastPlayed = in.readLong();
        artworkUrl = in.readString();
        album = in.readString();
        deleted = in.readByte() != 0;
        active = in.readByte() != 0;
        sourceUri = in.readString();
        sortOrder = in.readInt();
        trackNumber = in.readInt();
        localPath = in.readString();
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; deleted and active are
     * written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(sourceKey);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(genre);
        dest.writeString(artwork);
        dest.writeString(permalink);
        dest.writeLong(duration);
        dest.writeLong(updatedAt);
        dest.writeLong(dateAdded);
        dest.writeLong(lastPlayed);
        dest.writeString(artworkUrl);
        dest.writeString(album);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(sourceUri);
        dest.writeInt(sortOrder);
        dest.writeInt(trackNumber);
        dest.writeString(localPath);
    }

    /**
     * Required by Parcelable to rebuild Sound objects and arrays from a Parcel.
     */
    public static final Creator<Sound> CREATOR = new Creator<Sound>() {
        @Override
        public Sound createFromParcel(Parcel in) {
            return new Sound(in);
        }

        @Override
        public Sound[] newArray(int size) {
            return new Sound[size];
        }
    };

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
