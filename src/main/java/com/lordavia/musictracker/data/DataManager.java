package com.lordavia.musictracker.data;

import android.content.Context;
import android.text.TextUtils;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.MusicRepositoryImpl;
import com.lordavia.musictracker.dblib.Noise;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The noise catalogue (the built-in noises, codes below 100, then the imported ones, code = row id
 * + 100), the built-in preset mixes and the user's saved mixes.
 */
public class DataManager {
    /**
     * Built-in noises by code: name and file under assets/noises and assets/art.
     */
    private static final String[] NOISE_NAMES = {
            "White noise", "Pink noise", "Brown noise", "Soft hiss", "Bright hiss",
            "Low rumble", "Muffled noise", "Airy band", "Mid band", "Deep band",
            "Slow swells", "Fast flutter", "Gentle pulse", "60 Hz hum", "120 Hz hum",
            "Beating drone", "Soft tone", "Warm chord", "Fan-like whir", "Crackling static",
            "Breathy whoosh", "Deep brown noise"};

    /**
     * Built-in mixes: name and noise summary "code#volume,…".
     */
    private static final String[][] PRESET_MIXES = {
            {"Deep sleep", "2#0.6,21#0.5,12#0.3"},
            {"Focus", "1#0.5,7#0.3"},
            {"Calm swells", "10#0.7,5#0.4"},
            {"Night hum", "13#0.3,18#0.6"}};

    /**
     * Created on the first call.
     */
    private static DataManager instance;
    /**
     * Null until the first catalogue read. After that it holds the built-in noises, then the
     * imported ones.
     */
    private List<Noise> noises;

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public synchronized List<Noise> getNoises(Context context) {
        // A copy, so callers cannot add to or remove from the catalogue.
        return new ArrayList<>(catalogue(context));
    }

    /**
     * Null for an unknown code.
     */
    public synchronized Noise getNoise(Context context, int code) {
        for (Noise noise : catalogue(context)) {
            if (noise.getCode() == code) {
                return noise;
            }
        }
        return null;
    }

    /**
     * Callers hold the lock; both public readers are synchronized. A built-in noise's code is its
     * index in NOISE_NAMES, e.g. code 3 is "Soft hiss".
     */
    private List<Noise> catalogue(Context context) {
        if (noises == null) {
            noises = new ArrayList<>();
            for (int code = 0; code < NOISE_NAMES.length; code++) {
                Noise noise = new Noise();
                noise.setCode(code);
                noise.setName(NOISE_NAMES[code]);
                noise.setSourceUri(String.format(Locale.US, "assets://noises/%02d.ogg", code));
                noise.setArtwork(String.format(Locale.US, "assets://art/%02d.png", code));
                noises.add(noise);
            }
            // noises is already non-null at this point, so addNoise adds instead of returning, and
            // drops codes that are already present.
            for (Noise noise : MusicRepositoryImpl.getInstance(context).getNoises()) {
                addNoise(noise);
            }
        }
        return noises;
    }

    /**
     * Makes a just-imported noise part of the catalogue; a code already there is kept once.
     */
    public synchronized void addNoise(Noise noise) {
        // Before the first read there is nothing to add to. The noise comes in with the database
        // read later.
        if (noises == null) {
            // read with the rest from the database on first use
            return;
        }
        // Keeps codes unique within the catalogue.
        for (Noise n : noises) {
            if (n.getCode() == noise.getCode()) {
                return;
            }
        }
        noises.add(noise);
    }

    /**
     * Reads "code#volume,code#volume"; empty or malformed text gives an empty list.
     */
    public List<MixNoise> parseMixNoises(Context context, String summary) {
        List<MixNoise> result = new ArrayList<>();
        if (TextUtils.isEmpty(summary)) {
            return result;
        }
        try {
            // For example, "2#0.6,21#0.5" gives (2, 0.6) and (21, 0.5), in order. Codes and
            // volumes are not range-checked, and a repeated code is kept twice.
            for (String part : summary.split(",")) {
                String[] pair = part.trim().split("#");
                if (pair.length != 2) {
                    // A part such as "2" or "2#0.6#1" discards the whole summary.
                    return new ArrayList<>();
                }
                result.add(new MixNoise(Integer.parseInt(pair[0].trim()), Float.parseFloat(pair[1].trim())));
            }
        } catch (NumberFormatException e) {
            return new ArrayList<>();
        }
        return result;
    }

    public List<MixNoise> getMixItems(Context context, String summary) {
        return parseMixNoises(context, summary);
    }

    /**
     * The user's saved mixes, newest first.
     */
    public List<Mix> getMixes(Context context) {
        return MusicRepositoryImpl.getInstance(context).getMixes();
    }

    /**
     * Builds new Mix objects on every call, so changes to one list do not show in another.
     */
    public List<Mix> getPresetMixes(Context context) {
        List<Mix> mixes = new ArrayList<>();
        for (String[] preset : PRESET_MIXES) {
            Mix mix = new Mix(preset[0]);
            mix.setDefaultMix(true);
            mix.setNoises(parseMixNoises(context, preset[1]));
            mixes.add(mix);
        }
        return mixes;
    }

    public List<Mix> getDefaultMixes(Context context) {
        return getPresetMixes(context);
    }
}
