/*
 * Declares the operations for reading, saving and deleting mixes, their noises and stored noise
 * entries.
 */
package com.lordavia.musictracker.dblib;

import java.util.List;

public interface MusicRepository {
    void saveMix(final Mix mix, final List<MixNoise> noises);
    Mix getMix(long id);
    void deleteMix(final Mix mix);
    long insertSound(final Sound sound);
    List<Noise> getNoises();
    Mix getNewMix();
    List<Mix> getMixes();
    List<MixNoise> getMixNoises(final long mixId);
}
