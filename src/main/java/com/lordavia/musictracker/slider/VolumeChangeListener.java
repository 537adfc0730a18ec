package com.lordavia.musictracker.slider;

/**
 * A bar of the volume slider is dragged (position is the noise code).
 */
public interface VolumeChangeListener {
    void onValueChanged(int position, float value);

    void onValueChangeFinished(int position, float value);
}
