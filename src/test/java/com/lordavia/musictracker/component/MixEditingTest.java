/*
 * Exercises the library panel and the mix editors end to end on a prepared MainScreen. setUp()
 * only prepares, so a test can store mixes through the repository with saved() before start()
 * brings the app up. tab() reaches the library's tabs, and MainScreen.tapRow taps their rows.
 * Results are checked both on screen (playing title, ring items, list counts, toasts) and in the
 * repository. An editor is finished by pressing next and waiting until the fragment has no
 * activity, after which the repository holds the saved mix.
 */
package com.lordavia.musictracker.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.musictracker.component.fragment.MyCombinesFragment;
import com.lordavia.musictracker.component.fragment.MyNoisesFragment;
import com.lordavia.musictracker.component.fragment.NoiseReplaceFragment;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.MusicRepository;
import com.lordavia.musictracker.dblib.MusicRepositoryImpl;
import com.lordavia.musictracker.slider.SliderTouch;
import com.lordavia.musictracker.slider.VolumeSlider;
import com.lordavia.whitenoise.R;
import com.lordavia.whitenoise.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixEditingTest {
    private MainScreen screen;
    /**
     * Set by start(); a test that hasn't called start() has no activity.
     */
    private MainActivity activity;
    /**
     * The repository singleton over the fresh database that prepare() set up.
     */
    private MusicRepository repo;

    @Before
    public void setUp() {
        screen = new MainScreen().prepare();
        repo = MusicRepositoryImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    private void start() {
        activity = screen.start().activity;
    }

    /**
     * Builds a new repository mix, names it and stores it with the given noises in the order
     * given.
     */
    private Mix saved(String name, MixNoise... noises) {
        Mix mix = repo.getNewMix();
        mix.setName(name);
        repo.saveMix(mix, Arrays.asList(noises));
        return mix;
    }

    /** Opens the library panel on a tab and answers that tab's list. */
    private RecyclerView tab(int index) {
        // Each call opens the library panel again before switching pages.
        activity.findViewById(R.id.btn_noises).performClick();
        MainScreen.idle(300);
        Fragment combines = screen.fragment("CombinesFragment");
        androidx.viewpager.widget.ViewPager pager = combines.getView().findViewById(R.id.pager);
        // false switches without a scroll animation, and the idle then lets the pager create the
        // page.
        pager.setCurrentItem(index, false);
        MainScreen.idle(300);
        for (Fragment page : combines.getChildFragmentManager().getFragments()) {
            // Pages are told apart by type and arguments. Tab 0 is the MyNoisesFragment, tab 1 is
            // the MyCombinesFragment without arguments, and tab 2 is the one with arguments, since
            // (getArguments() != null) is compared with (index == 2). Pages whose view isn't
            // created yet are skipped.
            boolean match = index == 0 ? page instanceof MyNoisesFragment
                    : page instanceof MyCombinesFragment && page.getArguments() != null == (index == 2);
            if (match && page.getView() != null) {
                return page.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no tab " + index);
    }

    private List<MixNoise> ringItems() {
        return screen.ring().getMixItems();
    }

    @Test
    public void theLibraryListsAndPlaysSoundsPresetsAndSavedMixes() {
        // Seeded before start() so the saved tab lists exactly one mix.
        saved("Mine", new MixNoise(4, 0.5f));
        start();
        RecyclerView sounds = tab(0);
        // Each list counts two rows beyond its entries, as the preset and saved-mix counts below
        // also show, and row 1 holds the first entry.
        assertEquals(22 + 2, sounds.getAdapter().getItemCount());
        MainScreen.tapRow(sounds, 1);
        // Tapping a sound plays it, so the session metadata carries its title.
        assertEquals("White noise", screen.playingTitle());

        RecyclerView presets = tab(1);
        Mix preset = DataManager.getInstance().getPresetMixes(activity).get(0);
        assertEquals(DataManager.getInstance().getPresetMixes(activity).size() + 2, presets.getAdapter().getItemCount());
        MainScreen.tapRow(presets, 1);
        assertEquals(preset.getName(), screen.playingTitle());
        // The ring now holds the preset's noises, checked on the first one.
        assertEquals(preset.getNoises().get(0).getIndex(), ringItems().get(0).getIndex());

        RecyclerView mine = tab(2);
        assertEquals(1 + 2, mine.getAdapter().getItemCount());
    }

    @Test
    public void createsAMixOfUpToSixNoises() {
        start();
        RecyclerView mine = tab(2);
        ((View) mine.getParent()).findViewById(R.id.btn_new).performClick();
        MainScreen.idle(300);
        Fragment chooser = screen.fragment("NoiseChooseFragment");
        RecyclerView list = chooser.getView().findViewById(R.id.list);
        // When the chooser's row 0 has view type 1, the noises start at row 1; otherwise they
        // start at row 0.
        int first = list.getAdapter().getItemViewType(0) == 1 ? 1 : 0;
        // Seven taps on distinct rows: the first six fill the mix and the seventh is refused with
        // the no-more-place toast.
        for (int i = 0; i < 7; i++) {
            MainScreen.tapRow(list, first + i);
        }
        assertEquals(activity.getString(R.string.no_more_place_to_add), ShadowToast.getTextOfLatestToast());
        chooser.getView().findViewById(R.id.btn_next).performClick();
        MainScreen.idle(300);

        Fragment editor = screen.fragment("BaseVolumeChangeFragment");
        EditText name = editor.getView().findViewById(R.id.edit_text);
        // The name is typed only once the editor has filled in its hint.
        TestSupport.waitFor(() -> name.getHint() != null && name.getHint().length() > 0);
        name.setText("Six of them");
        editor.getView().findViewById(R.id.btn_next).performClick();
        // The editor counts as closed once it has no activity, and by then the mix is saved.
        TestSupport.waitFor(() -> editor.getActivity() == null);

        // With no seeded mixes, the only stored mix is the one just made.
        Mix stored = repo.getMixes().get(0);
        assertEquals("Six of them", stored.getName());
        assertEquals(6, stored.getNoises().size());
        assertEquals(1 + 2, mine.getAdapter().getItemCount());
        // Row 1 of the saved tab is the new mix, following the row-1 rule above.
        assertEquals(stored.getId(), ((Mix) ((com.lordavia.musictracker.adapter.BaseRecyclerViewAdapter) mine.getAdapter()).getItem(1)).getId());
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.fan_pager);
        // the new mix is the main pager's last page
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        MainScreen.idle(500);
        // On that page the ring shows all six noises.
        assertEquals(6, screen.ring().getMixItems().size());
    }

    @Test
    public void editsAndDeletesASavedMixFromItsMenu() {
        // noise 999 is unknown to the catalogue: it has no slider and keeps its volume
        saved("Old name", new MixNoise(999, 0.2f), new MixNoise(1, 0.5f), new MixNoise(2, 0.5f));
        start();
        RecyclerView mine = tab(2);
        // The mix is tapped, and so played, before its menu is opened.
        MainScreen.tapRow(mine, 1);
        View more = mine.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_more);
        more.performClick();
        // The popup's item list is looked up by android.R.id.list first, and by a search of the
        // popup's views when that id is absent.
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        if (menu == null) {
            menu = findList(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        }
        // Item 0 opens the editor; position and id are passed but no view.
        menu.performItemClick(null, 0, 0);
        MainScreen.idle(300);
        Fragment editor = screen.fragment("BaseVolumeChangeFragment");
        EditText name = editor.getView().findViewById(R.id.edit_text);
        TestSupport.waitFor(() -> name.getText().length() > 0);
        assertEquals("Old name", name.getText().toString());
        // Builds a string of 64 'a' characters from a zero-filled char array.
        String longest = new String(new char[64]).replace('\0', 'a');
        name.setText(longest);
        // With the cursor at the end, appending one more character leaves the text unchanged,
        // which shows that 64 is the longest name accepted.
        name.setSelection(64);
        name.getText().append("b");
        assertEquals(longest, name.getText().toString());
        name.setText("New name");
        VolumeSlider slider = editor.getView().findViewById(R.id.volume_slider);
        // Thumb 0 belongs to noise 1, the first noise with a slider, and dragging it to the top
        // sets volume 1.
        SliderTouch.drag(slider, 0, 1f);
        editor.getView().findViewById(R.id.btn_next).performClick();
        TestSupport.waitFor(() -> editor.getActivity() == null);
        Mix edited = repo.getMixes().get(0);
        assertEquals("New name", edited.getName());
        // Indexed by noise code so codes up to 999 fit; codes not in the mix stay 0.
        float[] volumes = new float[1000];
        for (MixNoise n : edited.getNoises()) volumes[n.getIndex()] = n.getVolume();
        assertEquals(3, edited.getNoises().size());
        // Only noise 1 changed; noise 2 keeps 0.5 and the slider-less 999 keeps 0.2, each within
        // 0.01.
        assertEquals(1f, volumes[1], 0.01f);
        assertEquals(0.5f, volumes[2], 0.01f);
        assertEquals(0.2f, volumes[999], 0.01f);
        // Editing replaced the mix rather than adding a second one.
        assertEquals(1, repo.getMixes().size());

        more = mine.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_more);
        more.performClick();
        // Item 1 of the same menu deletes the mix, leaving the list with only its two extra rows.
        findList(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        MainScreen.idle(300);
        assertTrue(repo.getMixes().isEmpty());
        assertEquals(2, mine.getAdapter().getItemCount());
    }

    /**
     * Depth-first search of a view tree, the root included, that returns the first ListView found,
     * or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void savesThePlayingMixFromTheMainMenu() {
        start();
        String summary = "";
        // Records the ring's noise codes, each followed by a comma, before saving.
        for (MixNoise n : ringItems()) summary += n.getIndex() + ",";
        activity.findViewById(R.id.btn_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's recorded click listener with the save item, the path a tap on that
        // item would take.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_save));
        MainScreen.idle(500);
        Fragment editor = screen.fragment("BaseVolumeChangeFragment");
        EditText name = editor.getView().findViewById(R.id.edit_text);
        TestSupport.waitFor(() -> name.getHint() != null && name.getHint().length() > 0);
        // No name is typed, so the last assert ties the stored name to the title bar.
        editor.getView().findViewById(R.id.btn_next).performClick();
        TestSupport.waitFor(() -> editor.getActivity() == null);
        Mix stored = repo.getMixes().get(0);
        String storedCodes = "";
        for (MixNoise n : stored.getNoises()) storedCodes += n.getIndex() + ",";
        // Both lists are sorted first, so only the set of codes must match, not their order.
        assertEquals(sorted(summary), sorted(storedCodes));
        assertEquals(screen.title(), stored.getName());
    }

    /**
     * Splits on commas, which drops the trailing empty piece, then sorts the pieces as text and
     * joins them. For "13,2," the pieces are "13" and "2", and the result is "13,2" because "13"
     * sorts before "2" as text.
     */
    private static String sorted(String codes) {
        String[] parts = codes.split(",");
        Arrays.sort(parts);
        return String.join(",", parts);
    }

    @Test
    public void theVolumePanelChangesRemovesAndAddsNoises() {
        start();
        // Replaces the ring's items with noises 2 and 13 at half volume, so the panel opens on a
        // known mix.
        screen.ring().updateMixItems(Arrays.asList(new MixNoise(2, 0.5f), new MixNoise(13, 0.5f)));
        activity.findViewById(R.id.btn_volume).performClick();
        MainScreen.idle(300);
        VolumeSlider slider = screen.fragment("SimpleVolumeChangeFragment").getView().findViewById(R.id.volume_slider);

        // Dragging thumb 0 to a quarter sets noise 2's volume to about 0.25, within 0.02.
        SliderTouch.drag(slider, 0, 0.25f);
        assertEquals(0.25f, ringItems().get(0).getVolume(), 0.02f);

        // Tapping a thumbnail removes its noise, so 13 moves to position 0.
        SliderTouch.tapThumbnail(slider, 0);
        assertEquals(1, ringItems().size());
        assertEquals(13, ringItems().get(0).getIndex());
        // The last noise can't be removed: the toast appears and the ring keeps one item.
        SliderTouch.tapThumbnail(slider, 0);
        assertEquals(activity.getString(R.string.at_least_keep_one), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ringItems().size());

        // Thumbnail 3 lies past the single remaining noise, and tapping it opens the replace
        // screen.
        SliderTouch.tapThumbnail(slider, 3);
        MainScreen.idle(300);
        assertNotNull(screen.fragment("NoiseReplaceFragment"));
    }

    @Test
    public void aLongPressReplacesTheSlotWithThePreviewedNoise() {
        start();
        List<MixNoise> before = ringItems();
        // A long press on slot 0 opens the replace screen for that slot.
        screen.pressSlot(0, true);
        MainScreen.idle(300);
        NoiseReplaceFragment replace = (NoiseReplaceFragment) screen.fragment("NoiseReplaceFragment");
        RecyclerView list = replace.getView().findViewById(R.id.list);
        MainScreen.idle(300);
        // The chosen row is the one after the first noise row: 2 when row 0 has view type 1,
        // otherwise 1.
        int row = list.getAdapter().getItemViewType(0) == 1 ? 2 : 1;
        com.lordavia.musictracker.bean.NoiseItem item = (com.lordavia.musictracker.bean.NoiseItem)
                ((com.lordavia.musictracker.adapter.BaseRecyclerViewAdapter) list.getAdapter()).getItem(row);
        // Tapping a row previews it with a player kept in the fragment's players map.
        MainScreen.tapRow(list, row);
        assertEquals(1, replace.players.size());
        MediaPlayer first = replace.players.values().iterator().next();
        assertTrue(first.isPlaying());
        // Previewing the next row and then this one again ends the first player, which reaches the
        // END state.
        MainScreen.tapRow(list, row + 1);
        MainScreen.tapRow(list, row);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Confirming puts the previewed noise into slot 0 and keeps the mix size.
        replace.getView().findViewById(R.id.btn_next).performClick();
        MainScreen.idle(500);
        List<MixNoise> after = ringItems();
        assertEquals(before.size(), after.size());
        assertEquals(item.getNoise().getCode(), after.get(0).getIndex());
        // Afterwards the title bar and the session metadata agree on the title.
        assertEquals(screen.title(), screen.playingTitle());
    }
}
