/*
 * Puts MusicRepository on top of a MusicDao built over the shared MusicDbHelper. It delegates each
 * interface method directly to one DAO call. It also offers getLikedSoundIds, which the interface
 * does not declare; that method turns a query failure into an empty set.
 */
package com.lordavia.musictracker.dblib;

import android.content.Context;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicRepositoryImpl implements MusicRepository {
    private MusicDao dao;
    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    static MusicRepository instance;

    static {
        new HashMap<>();
    }

    /**
     * Every instance, singleton or not, uses the same MusicDbHelper through
     * MusicDbHelper.getInstance.
     */
    public MusicRepositoryImpl(Context ctx) {
        dao = new MusicDao(MusicDbHelper.getInstance(ctx));
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static final MusicRepository getInstance(Context context) {
        if (instance == null) {
            instance = new MusicRepositoryImpl(context);
        }
        return instance;
    }

    @Override
    public Mix getNewMix() {
        return dao.queryNewMix();
    }

    @Override
    public List<Mix> getMixes() {
        return dao.queryMixes();
    }

    @Override
    public List<MixNoise> getMixNoises(long mixId) {
        return dao.queryMixNoises(mixId);
    }

    /**
     * Returns the liked ids as a set, so duplicates collapse. An SQLException is passed to
     * Logger.log and yields an empty set instead of propagating.
     */
    public Set<String> getLikedSoundIds(boolean includeCloud) {
        List<String> list = new ArrayList<>();
        try {
            list = dao.queryLikedSoundIds(includeCloud);
        } catch (SQLException ex) {
            Logger.log(ex.getMessage());
        }

        Set<String> likedSet = new HashSet<>();
        // list is empty rather than null after a failure, because the ArrayList created above is
        // kept.
        if (list != null && list.size() > 0) {
            for (String id : list) {
                likedSet.add(id);
            }
        }
        return likedSet;
    }

    @Override
    public void saveMix(Mix mix, List<MixNoise> noises) {
        dao.saveMix(mix, noises);
    }

    @Override
    public Mix getMix(long id) {
        return dao.queryMix(id);
    }

    @Override
    public void deleteMix(Mix mix) {
        dao.deleteMix(mix);
    }

    @Override
    public long insertSound(Sound sound) {
        //if repeat return current
        return dao.findOrInsertNoise(sound);
    }

    @Override
    public List<Noise> getNoises() {
        return dao.queryNoises();
    }
}
