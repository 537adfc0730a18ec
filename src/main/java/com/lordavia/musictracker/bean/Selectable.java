package com.lordavia.musictracker.bean;

/**
 * A list row that can stand for a selected (ad) slot.
 */
public interface Selectable {
    /**
     * True when the row stands for an ad slot.
     */
    boolean isSelected();
}
