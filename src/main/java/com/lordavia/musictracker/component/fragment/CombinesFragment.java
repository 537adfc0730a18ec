/*
 * Tabbed host for sound combinations with three pages: noises, recommended combinations and the
 * user's own. After a background noise load, it attaches the pager adapter and tells the
 * PlayerCallback which mix to select. That mix is the stored playing source, else the first saved
 * mix's summary, else a built-in summary. A saved mix is pushed into the third page, and the pager
 * then switches to it.
 */
package com.lordavia.musictracker.component.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordavia.musictracker.manager.CombineSettings;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.util.AsyncExecutor;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CombinesFragment extends BaseFragment implements MixSaveListener{
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private CombinesPagerAdapter pagerAdapter;

    /**
     * The adapter is attached only in onPostExecute, after the background noise load, so the tabs
     * appear once that load finishes. The isAdded check drops the result if the fragment has
     * detached in the meantime.
     */
    private void loadData() {
        AsyncExecutor.execute(new AsyncTask<Object, Object, List<Noise>>() {
            @Override
            protected List<Noise> doInBackground(Object... voids) {
                return DataManager.getInstance().getNoises(getContext());
            }

            @Override
            protected void onPostExecute(List<Noise> noises) {
                if (!isAdded()) {
                    return;
                }
                viewPager.setAdapter(pagerAdapter);

                String noiseSummary = CombineSettings.getInstance(getActivity()).getPlayingSource((Activity) getActivity());

                // Fallback order: first the stored playing source, then the first saved mix, then
                // the fixed summary literal.
                if (TextUtils.isEmpty(noiseSummary)) {
                    //没有存储默认声音组合
                    List<Mix> mixes = DataManager.getInstance().getMixes(getContext());
                    if (mixes.size() > 0) {
                        noiseSummary = mixes.get(0).getNoiseSummary();
                    } else {
                        noiseSummary = "21#0.7,13#0.4";//默认组合
                    }
                }
                // Selection is skipped when the host provides no PlayerCallback.
                if(getPlayerCallback()!=null) {
                    getPlayerCallback().selectMix(noiseSummary);
                }
            }
        });
    }

    public static Fragment newInstance() {
        return new CombinesFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        viewPager = findView(R.id.pager);
        pagerAdapter = new CombinesPagerAdapter(getChildFragmentManager());
        // With three pages, a limit of 3 keeps every page alive once created, so getFragment(2)
        // stays valid after the user leaves that tab.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = findView(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        loadData();
    }

    @Override
    public void onMixSaved(Mix mix, boolean isNewMix) {
        // Position 2 is the user's own combinations page, created with type 1. If it has not been
        // instantiated yet, the upsert is skipped and only the page switch happens.
        Fragment fragment = pagerAdapter.getFragment(2);
        if(fragment!=null&& fragment instanceof MyCombinesFragment) {
            MyCombinesFragment combinesFragment = (MyCombinesFragment) fragment;
            combinesFragment.upsertCombine(mix);
        }
        viewPager.setCurrentItem(2);
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_combines;
    }


    private class CombinesPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Live page instances by position: filled in instantiateItem, cleared in destroyItem. It
         * returns null for pages not currently instantiated.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * The title order must match the positions used in getItem.
         */
        List<String> titles = new ArrayList<>(Arrays.asList(getString(R.string.sounds),
                getString(R.string.recommend),
                getString(R.string.my_combine)));

        CombinesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getFragment(int position) {
            if(fragments.get(position)!=null) {
                return fragments.get(position);
            }else {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return MyNoisesFragment.newInstance();
                case 1:
                    return MyCombinesFragment.newInstance();
                case 2:
                    return MyCombinesFragment.newInstanceWithType(1);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the instance the state adapter actually uses, whether newly created or
            // restored, so getFragment reaches the live page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and with the size of titles; any other position
            // yields a null fragment.
            return 3;
        }
    }
}
