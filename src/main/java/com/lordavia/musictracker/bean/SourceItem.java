package com.lordavia.musictracker.bean;

/**
 * A chat message: type 0 is shown on the left, 1 on the right.
 */
public class SourceItem {
    private int typeId;
    private String label;

    /**
     * Returned unchecked; values other than 0 and 1 get no side here.
     */
    public int getTypeId() {
        return typeId;
    }

    public String getLabel() {
        return label;
    }
}
