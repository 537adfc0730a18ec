/*
 * Runs MusicRepositoryImpl against Robolectric's SQLite. One test takes a mix through save, read,
 * update and delete. The other opens a database file that already has version 1, so the repository
 * has to upgrade it. Each test drops the singletons first, so the repository opens its own helper.
 */
package com.lordavia.musictracker.dblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lordavia.whitenoise.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicRepositoryImplTest {

    @Test
    public void savesReadsUpdatesAndDeletesAMix() {
        TestSupport.resetSingletons();
        MusicRepository repo = MusicRepositoryImpl.getInstance(RuntimeEnvironment.getApplication());
        Mix mix = repo.getNewMix();
        mix.setName("Rain and fire");
        repo.saveMix(mix, Arrays.asList(new MixNoise(7, 0.3f), new MixNoise(2, 0.8f)));

        // The noises come back as 2 then 7, not in the order they were saved.
        List<MixNoise> read = repo.getMixNoises(mix.getId());
        assertEquals(2, read.size());
        assertEquals(2, read.get(0).getIndex());
        assertEquals(0.8f, read.get(0).getVolume(), 1e-6);
        assertEquals(7, read.get(1).getIndex());
        assertEquals("Rain and fire", repo.getMix(mix.getId()).getName());
        assertEquals(2, repo.getMix(mix.getId()).getNoises().size());

        mix.setName("Rain only");
        // Saving the same mix again updates it instead of adding a second mix, and it replaces its
        // noise list.
        repo.saveMix(mix, Arrays.asList(new MixNoise(7, 0.5f)));
        List<Mix> mixes = repo.getMixes();
        assertEquals(1, mixes.size());
        assertEquals("Rain only", mixes.get(0).getName());
        // The summary writes each noise as index#volume, so 7 at 0.5 gives "7#0.5".
        assertEquals("7#0.5", mixes.get(0).getNoiseSummary());

        // Deleting the mix also removes its noise rows, as the next two checks show.
        repo.deleteMix(mix);
        assertNull(repo.getMix(mix.getId()));
        assertTrue(repo.getMixNoises(mix.getId()).isEmpty());
        assertTrue(repo.getMixes().isEmpty());
    }

    @Test
    public void anInstallAtVersionOneGetsTheNoiseTable() {
        TestSupport.resetSingletons();
        Context app = RuntimeEnvironment.getApplication();
        // Creates music.db with version 1 before the repository opens it, so the helper must
        // upgrade it; reading noises must then give an empty list instead of failing on a missing
        // table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("music.db"), null);
        old.setVersion(1);
        old.close();
        assertTrue(MusicRepositoryImpl.getInstance(app).getNoises().isEmpty());
    }
}
