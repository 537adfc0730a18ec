/*
 * Pairs a noise index with a volume; MusicDao reads and writes these as the _index and volume
 * columns of t_mix_noise.
 */
package com.lordavia.musictracker.dblib;

public class MixNoise {
    private int index;
    private float volume;

    public MixNoise() {
    }

    public int getIndex() {
        return index;
    }

    public float getVolume() {
        return volume;
    }

    public MixNoise(int index, float volume) {
        this.index = index;
        this.volume = volume;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
