/*
 * Shows every known noise in a four-column grid, with a full-width add row in front and a
 * full-width null entry at the end. The list is loaded straight from DataManager when the view is
 * built. Tapping a noise wraps it in a one-noise Mix at full volume and hands it to the player
 * callback. Tapping the add row opens the noise chooser.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.musictracker.adapter.BaseRecyclerViewHolder;
import com.lordavia.musictracker.adapter.NoiseAdapter;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 我的噪音列表
 */

public class MyNoisesFragment extends BaseNoisesSubFragment {
    private RecyclerView recyclerView;
    private NoiseAdapter adapter;

    private void loadNoises() {
        // This runs synchronously on the calling thread, not in a background task.
        Collection<Noise> noises = DataManager.getInstance().getNoises(getContext());
        List<Noise> noiseArrayList = new ArrayList<>(noises);
        adapter.replaceItems(noiseArrayList);
        // For example, five noises become [null, n1..n5, null], so the noises sit at positions 1
        // to 5.
        adapter.insertItem(0, null);// first item is a add button
        adapter.addItem(null);
        adapter.notifyDataSetChanged();
    }

    public static Fragment newInstance() {
        return new MyNoisesFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_list;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        recyclerView = findView(R.id.recycler_view);
        // Cells are sized to a quarter of the screen width, for example 270 px on a 1080 px wide
        // screen, matching the four grid columns.
        int itemHeight = ScreenUtils.getScreenWidth(getActivity()) / 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 1:
                        return 1;
                    default:
                        return 4;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new NoiseAdapter(itemHeight);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                if (getPlayerCallback() == null)return;
                if (adapter.getItemViewType(pos) == 0) {
                    getPlayerCallback().showNoiseChoose();
                } else if (adapter.getItemViewType(pos) == 1) {
                    Mix mix = toCombine((Noise) adapter.getItem(pos));
                    getPlayerCallback().playMix(mix);
                }
            }
        });
        loadNoises();
    }

    private Mix toCombine(Noise noise) {
        // The mix is built in memory only and named after the noise. It holds one entry whose
        // index is the noise code and whose volume is 1.
        Mix mix = new Mix(noise.getName());
        MixNoise mixNoise = new MixNoise();
        mixNoise.setIndex(noise.getCode());
        mixNoise.setVolume(1f);
        List<MixNoise> mixNoises = new ArrayList<>();
        mixNoises.add(mixNoise);
        mix.setNoises(mixNoises);
        return mix;
    }
}
