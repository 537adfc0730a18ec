/*
 * Lets the user choose noises, built-in or imported, either to start a new selection (requestType
 * 0) or to replace one (requestType 1). initView reads the arguments and sets up the adapter,
 * listeners and button, then loadNoiseList fills the list in the background. That load skips codes
 * the caller already uses and may put a slot for the last imported noise first. A tap on an empty
 * slot opens the local sound picker, and importSound saves the chosen Sound through SoundSaveTask
 * and selects it. submitSelection delivers the selected noises to the caller fragment found by
 * tag, or opens a VolumeChangeFragment with their codes.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.SharedPreferences;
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
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.bean.NoiseItem;
import com.lordavia.musictracker.util.AsyncExecutor;
import com.lordavia.musictracker.util.ToastUtil;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.view.RingFanView;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 噪音选择页
 */

public class NoiseChooseFragment extends BaseFragment {
    private NoiseSelectionAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Noise codes the caller already uses. They are left out of the list and reduce the selection
     * limit. The field stays null when the argument is absent.
     */
    private List<Integer> noiseIndexes = null;
    private View nextButton;
    private String callerTag;
    private int requestType = 0;// Normal request
    private boolean replaceLocal = false;

    /**
     * An attached caller found by tag gets the selected noises, with true meaning replace mode,
     * and this screen then goes back. Without an attached caller, the codes are collected and a
     * new volume screen is opened under the same tag.
     */
    private void submitSelection() {
        List<Noise> selectedNoises = adapter.getSelectedItems();
        Fragment caller = getActivity().getSupportFragmentManager().findFragmentByTag(callerTag);
        if (caller != null && caller.isAdded()) {
            if (caller instanceof VolumeListener) {
                ((VolumeListener) caller).onEntitiesChanged(selectedNoises, requestType == 1);
            }
            getPlayerCallback().goBack();
        } else {
            ArrayList<Integer> codeList = new ArrayList<>();
            for (Noise noise : selectedNoises) {
                codeList.add(noise.getCode());
            }
            getPlayerCallback().showTopFragment(VolumeChangeFragment.newInstance(codeList, null), "BaseVolumeChangeFragment");
        }
    }

    /**
     * Saves an imported Sound in the background and wraps the new row id in a Noise. On the main
     * thread it then registers the noise with DataManager, adds it to the list, toggles its
     * selection, and stores its code as the last noise index that loadNoiseList reads.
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
            // Results after detachment are dropped, because the adapter and the preferences
            // context may be gone.
            if (!isAdded()) return;
            DataManager.getInstance().addNoise(noise);
            adapter.addNoise(noise);
            updateSelectionCount(adapter.getLastAddedPosition());
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("pref_key_last_noise_index", noise.getCode()).apply();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_noise_choose;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.colorPrimaryDark;
    }


    private int getLastNoiseIndex() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns -1 when nothing has been imported yet. loadNoiseList handles a null lookup
        // result for such an index.
        return preferences.getInt("pref_key_last_noise_index", -1);
    }

    private void loadNoiseList() {
        // Load preinstalled and imported noise list
        AsyncExecutor.execute(new AsyncTask<Object, Object, List<NoiseItem>>() {
            @Override
            protected List<NoiseItem> doInBackground(Object... params) {
                Collection<Noise> noises = DataManager.getInstance().getNoises(getContext());
                List<NoiseItem> result = new ArrayList<>();
                for (Noise noise : noises) {
                    // Codes the caller already holds are skipped, so they cannot be picked twice.
                    if (noiseIndexes != null && noiseIndexes.contains(noise.getCode())) continue;
                    NoiseItem item = new NoiseItem();
                    item.setNoise(noise);
                    result.add(item);
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<NoiseItem> noiseItems) {
                if (!isAdded()) return;
                boolean hasCustomNoise = false;
                // The flag is set if any code the caller holds is not a preinstalled code.
                if (noiseIndexes != null) {
                    for (int noise : noiseIndexes) {
                        if (!Noise.isPreinstalledCode(noise)) {
                            hasCustomNoise = true;
                            break;
                        }
                    }
                }

                AdManager.getInstance();
                // Since && binds before ||, the slot is added when the caller holds no custom
                // noise, or when replace mode is on together with replace_local_noise. The slot
                // carries the last imported noise if it can be found and is empty otherwise, and
                // it is preselected.
                if (!hasCustomNoise || requestType == 1 && replaceLocal) {
                    NoiseItem item = new NoiseItem();
                    int lastIndex = getLastNoiseIndex();
                    Noise noise = DataManager.getInstance().getNoise(getContext(), lastIndex);
                    if (noise != null) {
                        item.setNoise(noise);
                    }
                    noiseItems.add(0, item);
                    adapter.setSelectedPosition(0);
                }
                // The list always ends with a null entry, added after the optional leading slot.
                noiseItems.add(null);
                adapter.replaceItems(noiseItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static Fragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", 0);//Default
        Fragment f = new NoiseChooseFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * toggleSelection returns the new count of selected items. The subtitle is shown only in
     * requestType 0, and the next button stays enabled only while at least one item is selected.
     */
    private void updateSelectionCount(int position) {
        int count = adapter.toggleSelection(position);
        if (requestType == 0) {
            setSubtitle(getString(R.string.items_selected, count));
        }
        nextButton.setEnabled(count > 0);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        replaceLocal = getArguments().getBoolean("replace_local_noise", false);
        requestType = getArguments().getInt("request_type");
        recyclerView = findView(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter flag is on for every request type other than 1.
        adapter = new NoiseSelectionAdapter(getContext(), requestType != 1);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // A type 1 row whose NoiseItem has no noise is the empty import slot, so it opens
                // the local sound picker. Every other tap toggles selection.
                if (adapter.getItemViewType(pos) == 1 && ((NoiseItem) adapter.getItem(pos)).getNoise() == null && getPlayerCallback() != null) {
                    getPlayerCallback().showLocalSound();
                } else {
                    updateSelectionCount(pos);
                }
            }
        });
        adapter.setLimitListener(new NoiseSelectionAdapter.OnFullListener() {
            @Override
            public void onFull(int max) {
                ToastUtil.show(getContext(), R.string.no_more_place_to_add, Toast.LENGTH_LONG);
            }
        });
        adapter.setActionListener(new NoiseSelectionAdapter.OnAddNoiseListener() {
            @Override
            public void onAddNoise() {
                getPlayerCallback().showLocalSound();
            }
        });

        nextButton = findView(R.id.btn_next);
        // The button stays disabled until updateSelectionCount finds at least one selected item.
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });

        setTitle(getString(requestType == 1 ? R.string.replace_sound : R.string.choose_sound));
        if (getArguments().containsKey("args_noise_indexes")) {
            noiseIndexes = getArguments().getIntegerArrayList("args_noise_indexes");
        }
        // The default matches the tag under which the volume screen is opened, so that screen is
        // found as the caller when it is attached.
        callerTag = getArguments().getString("caller_tag", "BaseVolumeChangeFragment");
        if (requestType == 0 && noiseIndexes != null){
            // For example, if the caller already holds 2 noises, at most RingFanView.SLOTS − 2
            // more can be selected. Replace mode leaves the adapter's own limit unchanged.
            adapter.setMaxSelection(RingFanView.SLOTS - noiseIndexes.size());
        }
        loadNoiseList();
    }

    public void importSound(Sound sound) {
        // The sound is saved and registered asynchronously; the list updates only when the task
        // finishes and the fragment is still attached.
        AsyncExecutor.execute(new SoundSaveTask(sound));
    }


}
