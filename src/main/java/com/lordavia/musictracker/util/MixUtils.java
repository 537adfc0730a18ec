package com.lordavia.musictracker.util;

import android.content.Context;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Sound;

public class MixUtils {
    /**
     * A mix as a playable sound: media id "mix_" + the mix's source id, its noise summary as the
     * source.
     */
    public static Sound toSound(Context context, Mix mix) {
        Sound sound = new Sound();
        // There is no artwork. The source uri is the noise summary, not a file, and SoundConverter
        // passes it on as "__SOURCE__".
        sound.setSource(mix.getSourceId(), Sound.SoundType.Mix);
        sound.setTitle(mix.getName());
        sound.setSourceUri(mix.getNoiseSummary());
        return sound;
    }
}
