/*
 * Base for screens that edit a Mix through a volume slider. The slider reports live and final
 * volume changes to the VolumeListener hooks. Its item events either remove a noise, kept in step
 * with the mix's list, or open NoiseReplaceFragment. Chosen noises come back through
 * onEntitiesChanged and either replace the item at selectedIndex or are appended. mix must be set
 * by the subclass before any slider event.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lordavia.musictracker.util.ToastUtil;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.slider.BaseVolumeSlider;
import com.lordavia.musictracker.slider.SliderItem;
import com.lordavia.musictracker.slider.VolumeChangeListener;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVolumeChangeFragment extends BaseFragment implements VolumeListener{

    protected Mix mix;
    protected BaseVolumeSlider volumeSlider;
    /**
     * Position of the last slider item event; it stays -1 until one happens, and replacement
     * relies on it.
     */
    protected int selectedIndex = -1;

    /**
     * Collects each MixNoise's index in mix order, so the selector knows which noises the mix
     * already holds.
     */
    private ArrayList<Integer> getNoiseIndexes() {
        ArrayList<Integer> values = new ArrayList<>();
        for (MixNoise n : mix.getNoises()) {
            values.add(n.getIndex());
        }
        return values;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        volumeSlider = findView(R.id.volume_slider);

        // Drag updates go to onVolumeChanged and the release goes to onVolumeSet; both are no-ops
        // here until a subclass overrides them.
        volumeSlider.setOnValueChangedListener(new VolumeChangeListener() {
            @Override
            public void onValueChanged(int index, float value) {
                onVolumeChanged(index, value);
            }

            @Override
            public void onValueChangeFinished(int index, float value) {
                onVolumeSet(index, value);
            }
        });
        volumeSlider.setOnEventClickListener(new BaseVolumeSlider.OnEventClickListener() {
            @Override
            public void onEventClick(String tag, int position) {
                selectedIndex = position;
                if (tag.equals("remove")) {
                    // A mix must keep at least one noise, so removing the last one only shows a
                    // toast.
                    if (mix.getNoises().size() == 1) {
                        ToastUtil.show(getContext(), R.string.at_least_keep_one, Toast.LENGTH_LONG);//至少保留一个声音
                        return;
                    }
                    // Removing from the mix list and the slider at the same position keeps the two
                    // lists aligned index for index.
                    MixNoise mixNoise = mix.getNoises().remove(position);
                    volumeSlider.removeEntity(position);
                    // Receives the removed noise's own index, not its slider position.
                    onItemRemoved(mixNoise.getIndex());
                } else if (tag.equals("add")) {
                    openNoiseSelector();
                }
            }
        });
    }

    protected void openNoiseSelector() {
        // Does nothing when the host activity supplied no PlayerCallback.
        if (getPlayerCallback() != null) {
            ArrayList<Integer> ids = getNoiseIndexes();

            // Passes this fragment's tag, 0 and the indexes already in the mix.
            Fragment fragment = NoiseReplaceFragment.newInstance(getTag(), 0, ids);

            getPlayerCallback().showTopFragment(fragment, "NoiseReplaceFragment");
        }
    }
    private MixNoise toMixNoise(Noise noise) {
        return new MixNoise(noise.getCode(), noise.getVolume());
    }

    @Override
    public void onEntitiesChanged(List<Noise> noises, boolean isReplace) {
        // Replaces in place only for exactly one noise with isReplace set, and selectedIndex must
        // be a valid position. Any other case appends: for example, isReplace with two noises
        // appends both, and an empty list changes nothing.
        if (isReplace && noises.size() == 1) {
            Noise noise = noises.get(0);
            MixNoise n = toMixNoise(noise);
            mix.getNoises().set(selectedIndex, n);
            SliderItem item = new SliderItem(noise.getName(), noise.getArtwork(), noise.getCode(), noise.getVolume());
            volumeSlider.replaceEntity(selectedIndex, item);
        } else {
            // Both lists grow by the same count in the same order, so mix positions still match
            // slider positions.
            List<MixNoise> nodes = new ArrayList<>();
            for (Noise noise : noises) {
                nodes.add(new MixNoise(noise.getCode(), noise.getVolume()));
            }
            mix.getNoises().addAll(nodes);
            List<SliderItem> items = new ArrayList<>();
            for (Noise noise : noises) {
                items.add(new SliderItem(noise.getName(), noise.getArtwork(), noise.getCode(), noise.getVolume()));
            }
            volumeSlider.addEntities(items);
        }
    }

    @Override
    public void onVolumeChanged(int e, float value) {}

    @Override
    public void onVolumeSet(int e, float value) {}

    @Override
    public void onItemRemoved(int noise) {}
}
