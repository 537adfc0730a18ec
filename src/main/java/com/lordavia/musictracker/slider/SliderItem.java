package com.lordavia.musictracker.slider;

import android.graphics.Rect;

/**
 * One row of the volume slider: label, image uri (sample), noise code (position) and volume
 * (value, 0..1); bounds is where the row's bar was drawn.
 */
public class SliderItem {
    public String label;
    public String sample;
    public int position;
    public float value;
    /**
     * Left null by the constructor until it is assigned.
     */
    public Rect bounds;

    public SliderItem(String label, String sample, int position, float value) {
        this.label = label;
        this.sample = sample;
        this.position = position;
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
