/*
 * Shows volume sliders for a mix described by a source string, without saving anything. initView
 * parses the string through DataManager, builds one slider per noise it can resolve, and keeps an
 * in-memory Mix holding all parsed noises. Slider events then go to the hosting activity if it
 * implements VolumeListener, which the fragment looks up lazily and caches.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.slider.SliderItem;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleVolumeChangeFragment extends BaseVolumeChangeFragment {

    /**
     * Cached host activity; stays null when the activity is not a VolumeListener.
     */
    private VolumeListener listener;
    private String source;

    /**
     * The noise string goes into the arguments under "source", so it is still there when the
     * system recreates the fragment.
     */
    public static Fragment newInstance(String noiseIndexes) {
        SimpleVolumeChangeFragment f = new SimpleVolumeChangeFragment();
        Bundle args = new Bundle();
        args.putString("source", noiseIndexes);
        f.setArguments(args);
        return f;
    }

    @Nullable
    private VolumeListener getListener() {
        // The activity is checked only while nothing is cached, so a host that is not a
        // VolumeListener is checked again on every event, and each forward below then does
        // nothing.
        if (listener == null){
            if (getActivity() instanceof VolumeListener) {
                listener = (VolumeListener) getActivity();
            }else{
                listener = null;
            }
        }
        return listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_volume_change_simple;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (getView() != null){
            // A tap anywhere on the root view asks the player callback to hide its loading
            // overlay.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPlayerCallback().hideLoading();
                }
            });
        }
        source = getArguments().getString("source");
        // A null or empty source stops here, leaving the sliders and mix unset.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        List<MixNoise> mixNoises = DataManager.getInstance().parseMixNoises(getContext(), source);
        List<SliderItem> entities = new ArrayList<>();

        // 生成区域的title
        String title;
        StringBuilder sb = new StringBuilder();
        for (MixNoise mixNoise : mixNoises) {
            Noise noise = DataManager.getInstance().getNoise(getContext(), mixNoise.getIndex());
            // Noises that DataManager cannot resolve get no slider and no title word, but they
            // stay in mixNoises and so in the mix.
            if (noise == null) {
                continue;
            }
            sb.append(noise.getName()).append(" ");
            entities.add(new SliderItem(noise.getName(), noise.getArtwork(), mixNoise.getIndex(), mixNoise.getVolume()));
        }
        // Every name is followed by a space, so noises named Rain and Wind give "Rain Wind " with
        // a trailing space.
        title = sb.toString();
        title = title.substring(0,title.length());
        mix = new Mix(title);
        mix.setNoises(mixNoises);
        volumeSlider.setEntities(entities);
    }

    @Override
    public void onVolumeChanged(int index,float volume) {
        if (getListener() != null) {
            getListener().onVolumeChanged(index,volume);
        }
    }

    @Override
    public void onItemRemoved(int index) {
        if (getListener() != null){
            getListener().onItemRemoved(index);
        }
    }


    /**
     * Unlike the other forwards, this one lets the base class handle the change before the
     * activity hears of it.
     */
    @Override
    public void onEntitiesChanged(List<Noise> entities, boolean isReplace) {
        super.onEntitiesChanged(entities, isReplace);
        if(getListener() != null){
            getListener().onEntitiesChanged(entities, isReplace);
        }
    }

    @Override
    public void onVolumeSet(int index, float volume) {
        if(getListener() != null){
            getListener().onVolumeSet(index,volume);
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

}
