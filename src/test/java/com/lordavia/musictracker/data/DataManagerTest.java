/*
 * Checks the data layer under Robolectric: the noise catalogue, mix strings, preset and saved
 * mixes, and a mix turned into media metadata. Sounds and mixes are written straight into the
 * repository and then read back through DataManager, so the imported part of the catalogue and the
 * saved mixes come from the database. setUp drops the singletons before anything is fetched, so
 * each test gets a new repository and DataManager over a new database.
 */
package com.lordavia.musictracker.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.MusicRepository;
import com.lordavia.musictracker.dblib.MusicRepositoryImpl;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.MixUtils;
import com.lordavia.musictracker.util.SoundConverter;
import com.lordavia.whitenoise.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private Context context;
    private MusicRepository repo;

    @Before
    public void setUp() {
        // Must run before getInstance below, or getInstance would hand back the repository still
        // holding the previous test's database.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        repo = MusicRepositoryImpl.getInstance(context);
    }

    /**
     * Builds a local sound whose source and source URI are both the file path, as an imported file
     * would have.
     */
    private Sound localSound(String path, String title) {
        Sound sound = new Sound();
        sound.setSource(path, Sound.SoundType.Local);
        sound.setSourceUri(path);
        sound.setTitle(title);
        return sound;
    }

    @Test
    public void theCatalogueHasTheBuiltInNoisesThenTheImportedOnes() {
        long rowId = repo.insertSound(localSound("/music/rain.mp3", "My rain"));
        List<Noise> noises = DataManager.getInstance().getNoises(context);
        // 22 built-in noises with codes 0 to 21, plus the one sound inserted above, gives 23.
        assertEquals(23, noises.size());
        for (int code = 0; code < 22; code++) {
            Noise noise = noises.get(code);
            assertEquals(code, noise.getCode());
            assertTrue(noise.getSourceUri(), noise.getSourceUri().startsWith("assets://noises/"));
            assertTrue(noise.getArtwork(), noise.getArtwork().startsWith("assets://art/"));
        }
        assertEquals("My rain", noises.get(22).getName());
        // Imported noises are coded by row id plus 100, so a row with id 1 would have code 101.
        assertEquals(rowId + 100, noises.get(22).getCode());
        assertEquals(noises.get(13).getName(), DataManager.getInstance().getNoise(context, 13).getName());
        assertEquals("/music/rain.mp3", DataManager.getInstance().getNoise(context, (int) rowId + 100).getSourceUri());
        // Neither -1 nor 99 is a code: 99 lies between the last built-in code, 21, and the first
        // imported one at 100.
        assertNull(DataManager.getInstance().getNoise(context, -1));
        assertNull(DataManager.getInstance().getNoise(context, 99));
    }

    @Test
    public void aJustImportedNoiseShowsAtOnceAndOnlyOnce() throws Exception {
        // Loads the catalogue first, so addNoise works on a list that is already there.
        DataManager.getInstance().getNoises(context);
        Sound sound = localSound("/music/fan.mp3", "My fan");
        long rowId = repo.insertSound(sound);
        DataManager.getInstance().addNoise(new Noise(rowId, sound));
        // Inserting and adding the same sound again must not add a second entry: the count stays
        // at 22 built-ins plus one.
        DataManager.getInstance().addNoise(new Noise(repo.insertSound(sound), sound));
        List<Noise> noises = DataManager.getInstance().getNoises(context);
        assertEquals(23, noises.size());
        assertEquals("My fan", DataManager.getInstance().getNoise(context, (int) rowId + 100).getName());
    }

    @Test
    public void readsMixSources() {
        // A mix string is comma-separated code#volume pairs, so this gives index 21 at 0.7 and
        // index 13 at 0.4.
        List<MixNoise> items = DataManager.getInstance().parseMixNoises(context, "21#0.7,13#0.4");
        assertEquals(2, items.size());
        assertEquals(21, items.get(0).getIndex());
        assertEquals(0.4f, items.get(1).getVolume(), 1e-6);
        assertEquals(1, DataManager.getInstance().getMixItems(context, "3#1.0").size());
        // Each bad input gives an empty list instead of an exception, and one bad pair empties the
        // whole result, as "1#0.5,2" shows.
        for (String bad : new String[]{null, "", "rain", "1#loud", "1#0.5,2", "#"}) {
            assertTrue(bad, DataManager.getInstance().parseMixNoises(context, bad).isEmpty());
        }
    }

    @Test
    public void presetsAreBuiltInAndSavedMixesComeFromTheDatabase() {
        List<Mix> presets = DataManager.getInstance().getPresetMixes(context);
        assertTrue(presets.size() > 0);
        for (Mix mix : presets) {
            // Presets carry id -1 instead of a database row id.
            assertEquals(-1, mix.getId());
            assertTrue(mix.getName().length() > 0);
            assertTrue(mix.getSourceId(), mix.getSourceId().startsWith("preinstall_"));
            for (MixNoise noise : mix.getNoises()) {
                // Every noise that a preset names must resolve in the catalogue.
                assertTrue(DataManager.getInstance().getNoise(context, noise.getIndex()) != null);
            }
        }
        assertEquals(presets.size(), DataManager.getInstance().getDefaultMixes(context).size());

        // A new database has no saved mixes, and the presets are not counted among them.
        assertTrue(DataManager.getInstance().getMixes(context).isEmpty());
        Mix saved = repo.getNewMix();
        saved.setName("Mine");
        repo.saveMix(saved, Arrays.asList(new MixNoise(1, 0.5f)));
        assertEquals("Mine", DataManager.getInstance().getMixes(context).get(0).getName());
    }

    @Test
    public void aMixPlaysAsASoundWithItsKeyAndSource() {
        Mix mix = DataManager.getInstance().getPresetMixes(context).get(0);
        Sound sound = MixUtils.toSound(context, mix);
        MediaMetadataCompat metadata = SoundConverter.toMediaMetadata(sound);
        String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        assertEquals("mix_" + mix.getSourceId(), mediaId);
        // "MIX_" and "mix_" are both 4 characters long, so this strips the prefix and checks that
        // the rest is the source id.
        assertEquals(mix.getSourceId(), mediaId.substring("MIX_".length()));
        // The mix's noise summary travels in the metadata under the "__SOURCE__" key.
        assertEquals(mix.getNoiseSummary(), metadata.getString("__SOURCE__"));
        assertEquals(mix.getName(), metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }
}
