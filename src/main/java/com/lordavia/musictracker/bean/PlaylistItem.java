package com.lordavia.musictracker.bean;

/**
 * A page of the main screen's mix pager: the stored mix id (-1 when unsaved), its place before
 * shuffling, its noise summary "code#volume,…" and its source id.
 */
public class PlaylistItem {
    private long id;
    private int index;
    private String source;
    private String sourceId;

    public PlaylistItem(long id, int index, String source) {
        // Pages built through this constructor have a null sourceId.
        this(id, index, source, null);
    }

    public PlaylistItem(long id, int index, String source, String sourceId) {
        this.id = id;
        this.index = index;
        this.source = source;
        this.sourceId = sourceId;
    }

    public long getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    /**
     * Only the summary has a setter. id, index and sourceId keep their constructor values.
     */
    public void setSource(String source) {
        this.source = source;
    }
}
