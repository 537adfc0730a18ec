/*
 * Shows the noises for choosing or replacing a track and hands the choice back. loadNoises builds
 * the list on a background thread, leaving out the codes passed in the arguments, and may put a
 * last-used row first; a null entry always goes last. A tap toggles the selection in the adapter
 * and plays an asset preview, with one MediaPlayer per noise index kept in players. The next
 * button sends the selected noises to the fragment found by callerTag, or opens
 * VolumeChangeFragment. A saved local sound is added, selected and stored as the last-used code;
 * previews are paused in onStop and released in onDestroy.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lordavia.ad.AdManager;
import com.lordavia.musictracker.adapter.BaseRecyclerViewHolder;
import com.lordavia.musictracker.adapter.NoiseSelectionAdapter;
import com.lordavia.musictracker.bean.NoiseItem;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncExecutor;
import com.lordavia.musictracker.util.ToastUtil;
import com.lordavia.musictracker.view.RingFanView;
import com.lordavia.whitenoise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择或替换噪音
 */
public class NoiseReplaceFragment extends BaseFragment {
    /**
     * Codes already in use, skipped when the list is built and when previews are resolved; null
     * when the argument is absent, and in choose mode its size lowers the selection limit.
     */
    private List<Integer> excludedIndexes = null;
    private RecyclerView recyclerView;
    private NoiseSelectionAdapter adapter;
    /**
     * 0 means choose (selected count shown as a subtitle, selection capped) and 1 means replace
     * (passed on as the replaced flag and used for the title).
     */
    private int requestType = 0;
    private View nextButton;
    private String callerTag;
    /**
     * Preview players keyed by noise index, which is the row position minus the leading last-used
     * row when there is one.
     */
    public Map<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
    private boolean replaceLocal = false;
    /**
     * Filled by playPreview with the non-excluded noises in DataManager order, and looked up by
     * pendingIndex to find the asset to play.
     */
    List<NoiseItem> items= new ArrayList<>();
    /**
     * -3 means no preview has started yet; the lifecycle methods and the add-noise listener check
     * it before touching players.
     */
    private int playingIndex =-3;
    private int pendingIndex;
    /**
     * Set to 1 on the first tap and raised to 2 once the first player has started, so the
     * first-player branch runs only once.
     */
    private int playCount = 0;
    /**
     * Removed from the front of a noise's source URI to leave the path inside the app's assets.
     */
    String assetPrefix="assets://";

    public NoiseReplaceFragment() {
    }

    /**
     * If the caller fragment is found and attached, it is notified (when it is a VolumeListener)
     * and the screen goes back; otherwise the selected codes open a new VolumeChangeFragment.
     */
    private void showVolumeChange() {
        List<Noise> noiseList = adapter.getSelectedItems();
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(callerTag);
        if (fragment != null && fragment.isAdded()) {
            if (fragment instanceof VolumeListener) {
                ((VolumeListener) fragment).onEntitiesChanged(noiseList, requestType == 1);
            }
            getPlayerCallback().goBack();
        } else {
            ArrayList<Integer> indexList = new ArrayList<>();
            for (Noise noise : noiseList) {
                indexList.add(noise.getCode());
            }
            getPlayerCallback().showTopFragment(VolumeChangeFragment.newInstance(indexList, null), "BaseVolumeChangeFragment");
        }
    }

    /**
     * Holds -1 until SoundSaveTask has stored the code of a saved local sound.
     */
    private int getLastNoiseIndex() {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("pref_key_last_noise_index", -1);
    }

    private void loadNoises() {
        AsyncExecutor.execute(new AsyncTask<Object, Object, List<NoiseItem>>() {
            @Override
            protected List<NoiseItem> doInBackground(Object... params) {
                // Runs off the main thread; excludedIndexes must already be set by initView before
                // this task starts.
                Collection<Noise> noises = DataManager.getInstance().getNoises(getContext());
                List<NoiseItem> items = new ArrayList<>();
                for (Noise noise : noises) {
                    if (excludedIndexes != null && excludedIndexes.contains(noise.getCode())) {
                        continue;
                    }
                    NoiseItem item = new NoiseItem();
                    item.setNoise(noise);
                    items.add(item);
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<NoiseItem> noiseItems) {
                // The task can finish after the fragment is detached, when the context and adapter
                // must not be used.
                if (!isAdded()) {
                    return;
                }
                // Any excluded code that is not a preinstalled one means a local sound is already
                // in the mix.
                boolean hasLocalSound = false;
                if (excludedIndexes != null) {
                    for (Integer idx : excludedIndexes) {
                        if (!Noise.isPreinstalledCode(idx)) {
                            hasLocalSound = true;
                            break;
                        }
                    }
                }

                // The last-used row is added when no local sound is excluded, or when a local
                // sound is being replaced.
                if (!hasLocalSound || requestType == 1 && replaceLocal) {
                    // 查找上次使用的
                    int lastIndex = getLastNoiseIndex();

                    // With no stored code the lookup uses -1; if no noise comes back, the row
                    // keeps a null noise, and tapping it opens the local sound picker.
                    Noise lastNoise = DataManager.getInstance().getNoise(getContext(), lastIndex);

                    NoiseItem lastItem = new NoiseItem();
                    if (lastNoise != null) {
                        lastItem.setNoise(lastNoise);
                    }
                    // Inserting at 0 shifts every noise down one row, which is why playPreview
                    // subtracts 1 while a row is selected.
                    noiseItems.add(0, lastItem);

                    adapter.setSelectedPosition(0);
                }

                // The null entry goes after the noises whether or not the last-used row was added.
                noiseItems.add(null);
                adapter.replaceItems(noiseItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current preview is stopped, but every player is released, and the map is then
        // cleared.
        if (playingIndex != -3)
            if(players.containsKey(playingIndex))
                players.get(playingIndex).stop();
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        players.clear();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
        // Only the current preview is paused; the players are kept for reuse until onDestroy.
        if (playingIndex != -3)
            if(players.containsKey(playingIndex))
                players.get(playingIndex).pause();


    }

    /**
     * Plays or switches the preview for a tapped row. The selected row pauses every player; any
     * other position maps to a noise index by removing the local slot's row, when there is one.
     */
    private void playPreview(final int position) {

            // Rows below the local slot hold the noises in list order.
            int index = position - (adapter.getSelectedPosition() >= 0 ? 1 : 0);
            // The first tap records its index as playing, so the player created below is stored
            // under that index.
            if (playingIndex==-3)
            {
                playingIndex = index;
                playCount=1;
            }
            Collection<Noise> noises = DataManager.getInstance().getNoises(getContext());
            for (Noise noise : noises) {
                if (excludedIndexes != null && excludedIndexes.contains(noise.getCode()))
                    continue;
                NoiseItem item = new NoiseItem();
                item.setNoise(noise);
                items.add(item);
            }
            // Tapping the row held as the selected position pauses every preview instead of
            // playing one.
            if(position==adapter.getSelectedPosition())
                {
                    for (Map.Entry<Integer, MediaPlayer> m : players.entrySet()) {
                    m.getValue().pause();
                    }
                }
            else {
                pendingIndex = index;
                if(playCount==1)
                    players.put(playingIndex, new MediaPlayer());
                // Tapping another noise gets a new player, releasing the one it had before; the
                // playing one is only paused below.
                if (playingIndex != pendingIndex) {
                    // Map.put returns the player the index had before, which is released before
                    // the new one is used.
                    MediaPlayer old = players.put(pendingIndex, new MediaPlayer());
                    if (old != null) old.release();
                }

                String assetPath = items.get(pendingIndex).getNoise().getSourceUri().substring(assetPrefix.length());
                try {
                    AssetFileDescriptor afd = getContext().getAssets().openFd(assetPath);
                    // A different noise is loaded and started, the previous one is paused and the
                    // new index becomes the playing one; when playback ends, the row's animation
                    // is turned off and the row is redrawn.
                    if (playingIndex != pendingIndex) {
                        players.get(pendingIndex).setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                afd.getLength());
                        players.get(pendingIndex).prepare();
                        players.get(pendingIndex).start();
                        players.get(playingIndex).pause();
                        adapter.setAnimationEnabled(true);
                        players.get(pendingIndex).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                adapter.setAnimationEnabled(false);
                                adapter.notifyItemChanged(position);
                            }
                        });
                        playingIndex = pendingIndex;

                    } else if((playingIndex == pendingIndex)&&(playCount==1)) {
                        players.get(pendingIndex).setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                afd.getLength());
                        players.get(playingIndex).prepare();
                        players.get(playingIndex).start();
                        adapter.setAnimationEnabled(true);
                        players.get(playingIndex).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                adapter.setAnimationEnabled(false);
                                adapter.notifyItemChanged(position);
                            }
                        });
                        playCount +=1;
                    }
                    // The descriptor is closed only after the player has read it in setDataSource
                    // and prepare.
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


    }

    private void updateSelection(int position) {
        // toggleSelection returns the number of rows now selected, which also decides whether the
        // next button is enabled; for example, 0 disables it.
        int selectedCount = adapter.toggleSelection(position);
        if (requestType == 0) {
            setSubtitle(getString(R.string.items_selected, selectedCount));
        }
        adapter.setEventListener(new NoiseSelectionAdapter.OnItemSelectListener() {
        });

        // 更新下一步按钮的启用状态
        adapter.notifyItemChanged(position);
        nextButton.setEnabled(selectedCount > 0);
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.colorPrimaryDark;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_noise_replace;
    }

    /**
     * Same as the four-argument form, with replaceLocal false.
     */
    public static Fragment newInstance(String callerTag, int requestType, ArrayList<Integer> excludedIndexes) {
        return newInstance(callerTag, requestType, excludedIndexes, false);
    }

    /**
     * The bundle keys written here are the ones initView reads back.
     */
    public static Fragment newInstance(String callerTag, int requestType,
                                       ArrayList<Integer> excludedIndexes, boolean replaceLocal) {
        Fragment fragment = new NoiseReplaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("caller_tag", callerTag);
        bundle.putInt("request_type", requestType);
        bundle.putIntegerArrayList("args_noise_indexes", excludedIndexes);
        bundle.putBoolean("replace_local_noise", replaceLocal);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        replaceLocal = getArguments().getBoolean("replace_local_noise", false);

        requestType = getArguments().getInt("request_type");
        recyclerView = findView(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new NoiseSelectionAdapter(getContext(), requestType != 1);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row of view type 1 whose noise is null opens the local sound picker when a
                // player callback exists; every other tapped row toggles its selection and plays a
                // preview.
                if (adapter.getItemViewType(position) == 1) {
                    NoiseItem item = (NoiseItem) adapter.getItem(position);
                    if (item.getNoise() == null && getPlayerCallback() != null) {
                        getPlayerCallback().showReplaceLocalSound();
                    } else {
                        updateSelection(position);
                        playPreview(position);
                    }
                } else {
                    updateSelection(position);
                    playPreview(position);
                }
            }
        });
        adapter.setLimitListener(new NoiseSelectionAdapter.OnFullListener() {
            @Override
            public void onFull(int max) {
                ToastUtil.show(getContext(), R.string.no_more_place_to_add,Toast.LENGTH_LONG);
            }
        });
        // Opening the local sound picker also pauses any running preview and stops the row
        // animation.
        adapter.setActionListener(new NoiseSelectionAdapter.OnAddNoiseListener() {
            @Override
            public void onAddNoise() {
                getPlayerCallback().showReplaceLocalSound();
                if (playingIndex != -3) {
                    if(players.containsKey(playingIndex))
                        players.get(playingIndex).pause();
                    adapter.setAnimationEnabled(false);
                }
            }
        });


        nextButton = findView(R.id.btn_next);
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumeChange();
            }
        });

        int titleResId = requestType == 1 ? R.string.replace_sound : R.string.choose_sound;
        setTitle(getString(titleResId));

        // This must come before setMaxSelection and loadNoises, which both read excludedIndexes.
        if (getArguments().containsKey("args_noise_indexes")) {
            excludedIndexes = getArguments().getIntegerArrayList("args_noise_indexes");
        }
        // With no caller tag, BaseVolumeChangeFragment is used as the tag to look up.
        callerTag = getArguments().getString("caller_tag", "BaseVolumeChangeFragment");

        if (requestType == 0 && excludedIndexes != null) {
            // The limit is the remaining slots: if SLOTS were 5 and 2 codes were excluded, at most
            // 3 rows could be selected.
            adapter.setMaxSelection(RingFanView.SLOTS - excludedIndexes.size());
        }

        loadNoises();
    }

    /**
     * Saves a sound picked elsewhere on a background thread, then adds it to this list.
     */
    public void loadSound(final Sound sound) {
        AsyncExecutor.execute(new SoundSaveTask(sound));
    }

    /**
     * Inserts the sound in the background and wraps the new row id in a Noise; on the main thread
     * it registers the noise with DataManager, adds it to the adapter, selects it and stores its
     * code as the last-used one.
     */
    private final class SoundSaveTask extends AsyncTask<Object, Object, Noise> {
        Sound sound;

        SoundSaveTask(Sound sound) {
            this.sound = sound;
        }

        @Override
        protected Noise doInBackground(Object... params) {
            long id = getRepository().insertSound(sound);
            return new Noise(id, sound);
        }

        @Override
        protected void onPostExecute(Noise noise) {
            if (!isAdded()) {
                return;
            }
            DataManager.getInstance().addNoise(noise);

            adapter.addNoise(noise);

            // Going through updateSelection also refreshes the subtitle and the next button for
            // the new row.
            updateSelection(adapter.getLastAddedPosition());

            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit().putInt("pref_key_last_noise_index", noise.getCode()).apply();
        }
    }
}
