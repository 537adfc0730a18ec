package com.lordavia.musictracker.bean;

import com.lordavia.musictracker.dblib.Noise;

/**
 * A row of the noise choosers; a null noise is the empty local-music slot.
 */
public class NoiseItem implements Selectable {
    /**
     * Null for the local-music slot, so check it before reading the noise.
     */
    private Noise noise;

    public Noise getNoise() {
        return noise;
    }

    public void setNoise(Noise noise) {
        this.noise = noise;
    }

    /**
     * Noise rows are never ad rows.
     */
    @Override
    public boolean isSelected() {
        return false;
    }
}
