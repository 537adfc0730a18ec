/*
 * Shows the tracks of a mix in a RingFanView and turns taps on it into volume and replace actions.
 * A tap on a track toggles it between silent and half volume and forwards both calls to the
 * activity's VolumeListener. A tap at index -1, or a long press, opens NoiseReplaceFragment in
 * replace mode with the mix's current codes excluded, and updateMixItem later puts the chosen
 * noise on the track remembered then. A parent ActionListener is told whenever this page becomes
 * visible.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.view.RingFanView;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RingFanViewFragment extends BaseFragment implements VolumeListener {
    private RingFanView fanView;
    private ActionListener parentListener;
    /**
     * Set by openNoiseChooser and read by updateMixItem; stays -1 until the chooser has been
     * opened.
     */
    private int selectedIndex = -1;
    /**
     * Tracks currently silenced by a tap; one missing from the set goes to 0 on its next tap.
     */
    private final Set<Integer> mutedTracks = new HashSet<>();
    private VolumeListener listener;

    public RingFanViewFragment() {
    }

    public static Fragment newInstance(String mixSource) {
        Fragment fragment = new RingFanViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mix_source", mixSource);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Caches the activity when it is a VolumeListener; otherwise returns null, so every caller
     * checks for null first.
     */
    private VolumeListener getListener() {
        if (listener == null && getActivity() instanceof VolumeListener) {
            listener = (VolumeListener) getActivity();
        }
        return listener;
    }

    @Override
    public void onVolumeChanged(int index, float volume) {
        if (getListener() != null) {
            getListener().onVolumeChanged(index, volume);
        }
    }

    public RingFanView getFanView() {
        return fanView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent is looked up on each start and notified right away if this page is already
        // visible.
        if (getParentFragment() != null && getParentFragment() instanceof ActionListener) {
            parentListener = (ActionListener) getParentFragment();
            if (getUserVisibleHint()) {
                parentListener.onAction();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onStart has found the parent, this does nothing, and onStart makes the call
        // instead.
        if (isVisibleToUser && parentListener != null) {
            parentListener.onAction();
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_ring_fan_view;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        fanView = findView(R.id.fan_view);

        // 单击在无声和 50% 音量之间切换，长按打开声音选择
        fanView.setOnEventClickListener(new RingFanView.OnEventClickListener() {
            @Override
            public void onEventClick(int index) {
                // Index -1 opens the chooser instead of changing a volume.
                if (index == -1) {
                    openNoiseChooser(index);
                } else {
                    // Each track toggles between mute and 0.5 on its own; the new volume is both
                    // sent as a change and set.
                    if( !mutedTracks.contains(index))
                    {
                        onVolumeChanged(index, 0f);
                        onVolumeSet(index, 0f);
                        mutedTracks.add(index);

                    }else
                    {
                        onVolumeChanged(index, 0.5f);
                        onVolumeSet(index, 0.5f);
                        mutedTracks.remove(index);

                    }

                }
            }

            @Override
            public void onEventLongClick(int index) {
                // A 100 ms vibration marks the long press before the chooser opens.
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100L);
                openNoiseChooser(index);
            }
        });

        String mixSource = getArguments().getString("mix_source");
        // With no mix source, no tracks are loaded into the view here.
        if (!TextUtils.isEmpty(mixSource)) {
            List<MixNoise> mixItems = DataManager.getInstance().getMixItems(getContext(), mixSource);
            fanView.updateMixItems(mixItems);
        }
    }

    /**
     * Opens the chooser with request type 1 and caller tag MainFragment, and every current track's
     * code excluded; replaceLocal is true when the tapped index is not a preinstalled code. It
     * needs a player callback and a non-null track list.
     */
    private void openNoiseChooser(int index) {
        selectedIndex = index;

        List<MixNoise> noiseList = fanView.getMixItems();
        if (getPlayerCallback() != null && noiseList != null) {
            ArrayList<Integer> items = new ArrayList<>();
            for (int i = 0; i < noiseList.size(); i++) {
                items.add(noiseList.get(i).getIndex());
            }
            getPlayerCallback().showTopFragment(NoiseReplaceFragment.newInstance("MainFragment",
                    1,
                    items, !Noise.isPreinstalledCode(index)), "NoiseReplaceFragment");
        }
    }

    /**
     * 用选中的噪音更新当前选中的音轨
     *
     * @param noise 新的音轨数据
     */
    public void updateMixItem(MixNoise noise) {
        // Replaces the track at the index remembered by the last openNoiseChooser call, which is
        // -1 if the chooser was never opened.
        fanView.replaceMixItem(selectedIndex, noise);
    }

    /**
     * Does nothing; this fragment changes its tracks only through taps and updateMixItem.
     */
    @Override
    public void onEntitiesChanged(List<Noise> entities, boolean replaced) {

    }

    @Override
    public void onVolumeSet(int index, float volume) {
        if (getListener() != null) {
            getListener().onVolumeSet(index, volume);
        }
    }

    @Override
    public void onItemRemoved(int index) {
    }
}
