/*
 * Main player screen: a swipeable pager of mix pages, each a RingFanViewFragment, with playback
 * controls driven through the activity's MediaControllerCompat. It also shows the sleep-timer
 * countdown and a blurred artwork background. initView finds the views and calls the setup
 * helpers. loadMix parses a mix source, updates the current page and, on the first call, fills the
 * pager in the background through loadTracks. Listener callbacks edit the selected page's
 * RingFanView, rebuild a Mix from it with buildMix, send custom actions to the media session and
 * persist through saveMixState. Background images go through a delayed Handler post, a background
 * crop-and-blur task, then a crossfade between two stacked views; mixSource, the adapter's items
 * and the main-thread handler are shared across these paths.
 */
package com.lordavia.musictracker.component.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lordavia.ad.AdBannerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.market.AppCoreManager;
import com.lordavia.musictracker.manager.CombineSettings;
import com.lordavia.musictracker.manager.TimerStore;
import com.lordavia.musictracker.adapter.AiMsgRecycleViewAdapter;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.bean.PlaylistItem;
import com.lordavia.musictracker.bean.SourceItem;
import com.lordavia.musictracker.util.AsyncExecutor;
import com.lordavia.musictracker.util.BlurUtils;
import com.lordavia.musictracker.util.LogUtil;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.view.AutoFitCounterView;
import com.lordavia.musictracker.view.RingFanView;
import com.lordavia.musictracker.view.RingView;
import com.lordavia.whitenoise.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jaygoo.widget.wlv.WaveLineView;

/**
 * Each VolumeListener, ActionListener and MixSaveListener callback works on the page currently
 * selected in fanPager, reached through getCurrentPageFragment and getCurrentRingFanView.
 */
public class MainFragment extends BasePlayBackControlsFragment implements VolumeListener, ActionListener,MixSaveListener {
    private View appBarLayout;
    private TextView titleView;

    private ViewPager fanPager;
    private FanViewPagerAdapter fanAdapter;
    /**
     * Permission names built with double-brace initialization; permissions2 below holds the same
     * names without BLUETOOTH.
     */
    private ArrayList<String> permissions = new ArrayList<String>() {
        {
            add(Manifest.permission.RECORD_AUDIO);
            add(Manifest.permission.BLUETOOTH);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            add(Manifest.permission.INTERNET);
        }
    };

    private ArrayList<String> permissions2 = new ArrayList<String>() {
        {
            add(Manifest.permission.RECORD_AUDIO);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            add(Manifest.permission.INTERNET);
        }
    };

    private ImageView statusImage;
    private ImageView clockImage;
    private View statusContainer;
    private View controllerPanel;
    private View backgroundView1;
    private View backgroundView2;
    private RingView ringView;
    private RecyclerView messageView;

    /**
     * Most recently posted blur job, kept so a newer background request can cancel it before it
     * runs.
     */
    private Runnable blurRunnable;
    /**
     * Main-looper Handler created lazily by showBlurBackground or onAction and shared by both.
     */
    private Handler handler;
    private AutoFitCounterView counterView;

    private ImageView previousImage;

    private Button playPauseButton;

    private ImageView nextImage;

    private WaveLineView waveLineView;

    private ImageView arsImage;

    /**
     * Set by loadTracks to the position where the current mix was inserted.
     */
    private int currentPosition;
    /**
     * Set to true after a previous/next click moves the pager, and flipped on each play/pause
     * click.
     */
    private boolean pagingPending = false;

    /**
     * Source string of the mix in use; parsed by DataManager.parseMixNoises and rewritten from
     * Mix.getNoiseSummary after edits.
     */
    private String mixSource;

    private List<SourceItem> msgList = new ArrayList<>();

    private AiMsgRecycleViewAdapter msgAdapter;

    /**
     * Debounced start job, created on the first onAction call and re-posted on every later one.
     */
    private Runnable pendingRefresh = null;

    /**
     * The container is made visible only when a strategy exists for "float_button" and says to
     * show; otherwise it keeps the visibility set by the layout.
     */
    private void setupFloatAd() {
        ViewGroup container = findView(R.id.ad_float);
        AdStrategy strategy = AdManager.getInstance().getStrategyForPosition("float_button");
        if(strategy != null && strategy.isShow()) {
            container.setVisibility(View.VISIBLE);
            AdBannerFactory.create(strategy).showInto(container);
        }
    }


    /**
     * 打开闹钟
     */
    private void openTimer() {
        // Without a player callback the clock tap does nothing.
        if (getPlayerCallback() != null) {
            getPlayerCallback().showTimeChoose();
        }
    }




    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }



    /**
     * Maps the session state to the equalizer and the play/pause button: paused and stopped reset
     * the counter and offer Play, playing offers Stop, buffering and error stop the equalizer but
     * still offer Stop, and any other state offers Play.
     */
    @Override
    protected void updatePlaybackState(PlaybackStateCompat state){
        LogUtil.debug("MainFragment","onPlaybackStateChanged "+state);
        // Updates that arrive after detach, or with no state, are dropped because the views and
        // resources need an attached activity.
        if(getActivity() == null|| state == null){
            return;
        }
        // Update playButton state based on
        // if music is paused, stopped, or playing,
        // and whether an error occurred.
        boolean enablePlay = false;
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                counterView.restoreCountdown(0);
                stopEqualizer();
                enablePlay = true;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                startEqualizer();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_ERROR:
                stopEqualizer();
                break;
            default:
                enablePlay = true;
                break;
        }
        // enablePlay is true when nothing is playing, so the button offers Play; otherwise it
        // offers Stop.
        if (enablePlay) {
            playPauseButton.setText(R.string.play);
            playPauseButton.setBackgroundResource(R.drawable.play_button_play);
        } else {
            playPauseButton.setText(R.string.stop);
            playPauseButton.setBackgroundResource(R.drawable.play_button_pause);
        }

    }
    @Override
    protected void updateMetadata(MediaMetadataCompat metadata) {
    }
    /**
     * Fallback when artwork can't be loaded: the bundled noise_background image is blurred
     * instead.
     */
    private void setDefaultBackground(){
        showBlurBackground(BitmapFactory.decodeResource(getResources(), R.drawable.noise_background));
    }
    /**
     * Picks one noise of the mix at random and blurs its artwork into the background. noises must
     * be non-empty, because nextInt(0) throws. If DataManager has no noise for that index, the
     * background is left as it is.
     */
    private void showRandomBackground(List<MixNoise> noises){
        Random random = new Random();
        MixNoise item = noises.get(random.nextInt(noises.size()));
        Noise noise = DataManager.getInstance().getNoise(getContext(),item.getIndex());
        if (noise != null) {
            // loadImageSync loads the image on the calling thread and returns null on failure,
            // which selects the default background.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(noise.getArtwork());
            if (bitmap == null) {
                setDefaultBackground();
            } else {// 给背景设置模糊图片
                showBlurBackground(bitmap);
            }
        }
    }
    /**
     * Builds a Mix from the selected page's fan items, naming it by the known noise names joined
     * with spaces: items named Rain, unknown and Wind give "Rain Wind". Returns null when the
     * selected page has no fragment or fan view.
     */
    private Mix buildMix(){
        if(getCurrentRingFanView() != null) {
            List<MixNoise> noises = getCurrentRingFanView().getMixItems();
            StringBuilder mixNameBuilder = new StringBuilder();
            for (int i = 0; i < noises.size(); i++) {
                Noise src = DataManager.getInstance().getNoise(getContext(), noises.get(i).getIndex());
                if (src != null) {
                    if (i > 0) {
                        mixNameBuilder.append(" ");
                    }
                    mixNameBuilder.append(src.getName());
                }
            }
            Mix mix = new Mix(mixNameBuilder.toString());
            mix.setNoises(noises);
            return mix;
        }
        return null;
    }

    /**
     * 加载 mixSource 对应的混音
     */
    public void loadMix(String mixSource){
        // The source is stored before anything else so that loadTracks, which finishes later,
        // inserts this same mix into the pager.
        this.mixSource = mixSource;
        List<MixNoise> noises = DataManager.getInstance().parseMixNoises(getContext(),this.mixSource);
        // A source that parses to null or to no noises leaves the page and background unchanged,
        // but still reaches the pager check below.
        if(noises!=null && noises.size() > 0) {
            if(getCurrentRingFanView() != null) {
                getCurrentRingFanView().updateMixItems(noises);
            }
            showRandomBackground(noises);
        }
        // Pager items are built only once, while the adapter is still empty; later loads only
        // update the current page.
        if(fanAdapter.getItems().size() == 0) {
            loadTracks();
        }

    }

    /**
     * Builds the pager items from the stored mixes and the single noises, in random order,
     * and inserts the current mix at a random position.
     */
    private void loadTracks() {
        // The database reads run in doInBackground; onPostExecute then updates the adapter and
        // pager on the main thread.
        AsyncExecutor.execute(new AsyncTask<Object, Object, List<PlaylistItem>>() {
            @Override
            protected void onPostExecute(List<PlaylistItem> playlistItems) {
                // The fragment may have been detached while the reads ran, and the adapter and
                // pager must not be touched then.
                if (!isAdded()) {
                    return;
                }
                // position is the count before insertion, so with 5 items randomIndex is 0 to 4
                // and the current mix gets index 5 and id -1. At least one item must exist,
                // because nextInt(0) throws.
                int position = playlistItems.size();
                int randomIndex = new Random().nextInt(position);
                playlistItems.add(randomIndex, new PlaylistItem(-1, position, mixSource));
                fanAdapter.setItems(playlistItems);
                fanAdapter.notifyDataSetChanged();

                // false jumps straight to the inserted page without a smooth scroll;
                // currentPosition mirrors that selection.
                fanPager.setCurrentItem(randomIndex, false);
                currentPosition = randomIndex;
            }

            @Override
            protected List<PlaylistItem> doInBackground(Object... objects) {
                // Indexes run across three groups in order: preset mixes, then mixes saved in the
                // repository, then single noises.
                List<Mix> records = DataManager.getInstance().getPresetMixes(getContext());
                List<PlaylistItem> playlistItems = new ArrayList<>();
                int index = 0;
                for (Mix mix : records) {
                    playlistItems.add(new PlaylistItem(mix.getId(), index, mix.getNoiseSummary(), mix.getSourceId()));
                    index++;
                }
                for (Mix mix : getRepository().getMixes()) {
                    playlistItems.add(new PlaylistItem(mix.getId(), index, mix.getNoiseSummary(), mix.getSourceId()));
                    index++;
                }
                List<Noise> noises = DataManager.getInstance().getNoises(getContext());
                for (Noise noise : noises) {
                    // A single noise becomes an item with id -1 and a source of the form
                    // code#volume, with its code as the source id.
                    playlistItems.add(new PlaylistItem(-1, index, noise.getCode() + "#" + noise.getVolume(), Integer.toString(noise.getCode())));
                    index++;
                }
                // The shuffle comes after the indexes are assigned, so an item's index no longer
                // matches its list position.
                Collections.shuffle(playlistItems);
                return playlistItems;
            }
        });
    }


    /**
     * create fragment
     */
    public static Fragment newInstance() {
        return new MainFragment();
    }

    /**
     * Tries the video app through the vnd.youtube scheme and, when no activity handles that
     * intent, opens the same video id as a web URL.
     */
    private void openHelpVideo(){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vnd.youtube:" +"8pQ3E3zuOvk"));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" +"8pQ3E3zuOvk"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }


    /**
     * Read by saveMixState, which takes a numeric id from the text after its last "[".
     */
    private String songName;
    /**
     * Records the selected page's mix summary as the playing source and on the pager item. It then
     * saves the mix through the repository only when a positive id is found.
     */
    private void saveMixState(){
        Mix mix = buildMix();
        if (mix != null) {
            String mixName = mix.getNoiseSummary();
            CombineSettings.getInstance(getActivity()).setPlayingSource(getActivity(),mixName);
            // The range check keeps the pager's selected index from reading past the adapter's
            // item list.
            int index = fanPager.getCurrentItem();
            if (index >= 0 && index < fanAdapter.getCount()) {
                PlaylistItem item = fanAdapter.getItems().get(index);
                item.setSource(mixName);
                long id = -1;
                // Stored mixes have positive ids; single-noise items and the inserted current mix
                // carry -1, so they fall through to the songName lookup.
                if(item.getId() > 0){
                    id = item.getId();
                }else if(!TextUtils.isEmpty(songName) && songName.contains("[")){
                    // Takes the text between the last "[" and the final character, so "Rain [12]"
                    // gives "12"; a non-numeric value is printed and id stays -1.
                    String sId = songName.substring(songName.lastIndexOf("[")+1,songName.length()-1);
                    if(!TextUtils.isEmpty(sId)){
                        try{
                            id = Long.parseLong(sId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                // Without a positive id nothing is written to the repository; the new summary
                // lives only in settings and the pager item.
                if (id > 0) {
                    mix.setId(item.getId());
                    getRepository().saveMix(mix, mix.getNoises());
                }
            }
        }
    }

    /**
     * Pager adapter over PlaylistItem sources; each page is a RingFanViewFragment created from its
     * item's source string. FragmentStatePagerAdapter destroys off-screen pages, so fragmentCache
     * holds only the live ones, keyed by position.
     */
    public final class FanViewPagerAdapter extends FragmentStatePagerAdapter {
        List<PlaylistItem> items = new ArrayList<>();
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return RingFanViewFragment.newInstance(items.get(position).getSource());
        }

        SparseArray<RingFanViewFragment> fragmentCache = new SparseArray<>();

        /**
         * The base class may hand back a restored fragment instead of a fresh getItem result, so
         * recording it here lets getFragmentAt find every attached page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position,(RingFanViewFragment)fragment);
            return fragment;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry keeps getFragmentAt from returning a destroyed page.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);

        }

        /**
         * Replaces the adapter's items with the given ones; the caller must call
         * notifyDataSetChanged afterwards, as loadTracks does.
         */
        void setItems(List<PlaylistItem> items){
            this.items.clear();
            this.items.addAll(items);
        }

        void addItem(long id,String source){
            // The new item's index is the current size, which is its position at the end of the
            // list.
            items.add(new PlaylistItem(id, items.size(), source));
            notifyDataSetChanged();
        }

        List<PlaylistItem> getItems() {
            return items;
        }

        FanViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for a position with no live page, for example before loadTracks fills the
         * adapter or for a page far from the selected one.
         */
        RingFanViewFragment getFragmentAt(int index) {
            if(fragmentCache.get(index) != null){
                return fragmentCache.get(index);
            }else{
                return null;
            }
        }
    }
    /**
     * The ad button shows only when the admob provider is enabled, the more menu is always shown,
     * and the help button shows only when help is enabled.
     */
    private void setupActionButtons(){
        View adButton = findView(R.id.btn_ad);
        if(AdManager.getInstance().isProviderEnabled("admob")){
            adButton.setVisibility(View.VISIBLE);
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.getInstance().showInterstitialWithoutCallback(getActivity());
                }
            });
        }else{
            adButton.setVisibility(View.GONE);
        }


        View moreButton = findView(R.id.btn_more);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popup = new PopupMenu(getContext(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.more_save_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.item_more:
                                    if(getPlayerCallback()!=null){
                                        getPlayerCallback().showGetMore();
                                    }

                                    break;
                                case R.id.item_save:
                                    // Save re-parses mixSource so the volume screen opens with the
                                    // stored mix, its sources and volumes in matching order.
                                    List<MixNoise> items = DataManager.getInstance().parseMixNoises(getContext(),mixSource);
                                    if (items == null) break;
                                    ArrayList<Integer> sources = new ArrayList<Integer>();
                                    ArrayList<Float> volumes = new ArrayList<Float>();
                                    for ( int i =0;i<items.size();i++){
                                        sources.add(items.get(i).getIndex());
                                        volumes.add(items.get(i).getVolume());
                                    }
                                    getPlayerCallback().showTopFragment(VolumeChangeFragment.newInstance(sources, volumes), "BaseVolumeChangeFragment");
                                    break;

                            }
                            // Every menu click is reported as handled, including ids with no case.
                            return true;
                        }
                    });

                    popup.show();
                }
            });
        View helpBtn = findView(R.id.btn_help);
        if(AppCoreManager.getInstance().isHelpEnabled()) {
            helpBtn.setVisibility(View.VISIBLE);
            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelpVideo();
                }
            });
        }else{
            helpBtn.setVisibility(View.GONE);
        }


    }
    /**
     * Finds the paging and visualizer views, starts the arrow frame animations and wires
     * previous/next to step the pager one page within bounds.
     */
    private void setupPlaybackControls() {
        previousImage  = findView(R.id.img_previous);
        nextImage  = findView(R.id.img_next);
        arsImage = findView(R.id.ars);
        waveLineView = findView(R.id.waveLineView);

        // From here on equalizerAnimation refers to this drawable, which startEqualizer and
        // stopEqualizer control.
        equalizerAnimation = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_analysis);

        equalizerAnimation.start();
        waveLineView.setVisibility(View.INVISIBLE);
        // Tapping the wave view stops it and shows the ars image in its place.
        waveLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveLineView.stopAnim();
                waveLineView.setVisibility(View.INVISIBLE);
                arsImage.setVisibility(View.VISIBLE);
            }
        });
        AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_previous);
        previousImage.setImageDrawable(drawable);
        drawable.start();
        drawable = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_next);
        nextImage.setImageDrawable(drawable);
        drawable.start();

        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = fanPager.getCurrentItem();
                // On the first page the click does nothing; next checks the last page the same
                // way.
                if (current - 1 >= 0) {
                    fanPager.setCurrentItem(current - 1);
                    pagingPending = true;
                }

            }
        });
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = fanPager.getCurrentItem();
                if (current + 1 < fanAdapter.getCount()) {
                    fanPager.setCurrentItem(current + 1);
                    pagingPending = true;
                }
            }
        });
        arsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Both visualizer views end up GONE, overriding the INVISIBLE set above.
        arsImage.setVisibility(View.GONE);
        waveLineView.setVisibility(View.GONE);

    }

    /**
     * The adapter uses the child fragment manager, so page fragments follow this fragment's
     * lifecycle.
     */
    private void setupFanPager() {
        fanPager = findView(R.id.fan_pager);
        fanAdapter = new FanViewPagerAdapter(getChildFragmentManager());
        fanPager.setAdapter(fanAdapter);
        fanPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the arrow that would leave the list: previous on the first page, next on
                // the last. With a single item only the first branch runs, so next stays visible.
                if (position == 0) {
                    previousImage.setVisibility(View.GONE);
                    nextImage.setVisibility(View.VISIBLE);
                }else if(position == fanAdapter.getCount()-1){
                    nextImage.setVisibility(View.GONE);
                    previousImage.setVisibility(View.VISIBLE);
                }else{
                    previousImage.setVisibility(View.VISIBLE);
                    nextImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Needs messageView, which initView finds and gives a layout manager before calling this.
     */
    private void setupMessage(){
        msgAdapter = new AiMsgRecycleViewAdapter(msgList);
        messageView.setAdapter(msgAdapter);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_main;
    }

    /**
     * Finds every view the other methods use, so they rely on this having run first.
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setupFloatAd();

        appBarLayout = findView(R.id.app_bar_layout);
        if(appBarLayout != null){
            // Makes the app bar transparent so the blurred background shows through it.
            appBarLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getContext().getTheme()));
        }
        titleView = findView(R.id.action_title);
        backgroundView1 = findView(R.id.view_background1);
        backgroundView2 = findView(R.id.view_background2);

        statusContainer = findView(R.id.status_container);
        equalizerAnimation = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R
                .drawable.ic_playing_equalizer);
        statusImage = findView(R.id.img_status);
        statusImage.setImageDrawable(equalizerAnimation);
        // Tapping the status icon opens the same volume screen as btn_volume.
        statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyVolumeSource();
            }
        });
        ringView = findView(R.id.ring_view);
        playPauseButton = findView(R.id.play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
                pagingPending = !pagingPending;
            }
        });
        playPauseButton.setText(R.string.play);

        findView(R.id.btn_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyVolumeSource();
            }
        });

        clockImage = findView(R.id.view_clock);
        clockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimer();
            }
        });

        counterView = findView(R.id.view_counter);
        // A running sleep timer shows the countdown instead of the clock icon; otherwise only the
        // clock shows.
        if (TimerStore.getInstance().getSleepTime() > 0) {
            clockImage.setVisibility(View.GONE);
        } else {
            counterView.setVisibility(View.GONE);
        }
        // Each tick passes the countdown fraction to the ring view, which draws it as time
        // progress.
        counterView.setTimeTickListener(new AutoFitCounterView.OnTimeTickListener() {
            @Override
            public void onProgress(float rate) {
                ringView.setTimeProgress(rate);
            }
        });

        findView(R.id.btn_noises).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getPlayerCallback() != null){
                    getPlayerCallback().showCombines();
                }
            }
        });

        controllerPanel = findView(R.id.controller_panel);
        messageView = findView(R.id.hiMsg);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        messageView.setLayoutManager(linearLayoutManager);
        setupMessage();
        setupFanPager();
        setupActionButtons();
        // setupMessage needs messageView and setupPlaybackControls uses the pager, so these run after
        // those views are found.
        setupPlaybackControls();
    }


    /**
     * Applies a live volume change to the selected page and refreshes mixSource; it neither
     * informs the media session nor saves, which onVolumeSet does.
     */
    @Override
    public void onVolumeChanged(int index, float volume) {
        if(getCurrentPageFragment() != null && getCurrentRingFanView() != null){
            getCurrentRingFanView().setItemVolume(index,volume);
            Mix mix = buildMix();
            mixSource = mix.getNoiseSummary();

        }
    }

    /**
     * Removes the noise from the page, tells the session to drop it with a REMOVE custom action,
     * then saves the edited mix.
     */
    @Override
    public void onItemRemoved(int index) {
        if(getCurrentPageFragment() != null && getCurrentRingFanView() != null){
            getCurrentRingFanView().removeItem(index);
            Bundle bundle = new Bundle();
            // __SOURCE__ carries the removed index as text, for example "3".
            bundle.putString("__SOURCE__", Integer.toString(index));
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
            if (controller != null) {
                controller.getTransportControls().sendCustomAction("com.android.uamp.noise.REMOVE",
                        bundle);
            }
            saveMixState();

        }
    }

    /**
     * An edited mix updates the first pager item with the same id; a new mix is appended as the
     * last page.
     */
    @Override
    public void onMixSaved(Mix mix, boolean isNewMix) {
        if(!isNewMix) {
            for (PlaylistItem item : fanAdapter.getItems()) {
                if (item.getId() == mix.getId()) {
                    item.setSource(mix.getNoiseSummary());
                    fanAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }else{
            fanAdapter.addItem(mix.getId(), mix.getNoiseSummary());
        }
    }

    @Override
    public void onVolumeSet(int index, float volume) {
        Bundle bundle = new Bundle();
        // Two decimals in Locale.US keep a dot as separator whatever the device locale: index 2 at
        // volume 0.5 gives "2#0.50".
        bundle.putString("__SOURCE__", index + "#" + String.format(Locale.US, "%.2f", volume));
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.getTransportControls().sendCustomAction("com.android.uamp.noise.VOLUME",
                    bundle);
        }
        saveMixState();
    }

    /**
     * Toggles the session between play and pause, or starts the selected page's mix through
     * onAction when the session has no metadata yet.
     */
    private void togglePlayPause(){
        PlaybackStateCompat stateCompat;
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if(controller == null ){
            return;
        }
        MediaMetadataCompat metadata = controller.getMetadata();
        if(metadata == null){
            onAction();
            return;
        }


        stateCompat  = controller.getPlaybackState();
        if(stateCompat == null){
            return;
        }
        // Any state other than playing, including stopped or buffering, sends play.
        if(stateCompat.getState() == PlaybackStateCompat.STATE_PLAYING){
            controller.getTransportControls().pause();
        }else{
            controller.getTransportControls().play();
        }

    }


    @Override
    protected void onTick() {
    }

    /**
     * Null until the fragment for the selected page has been instantiated.
     */
    private RingFanViewFragment getCurrentPageFragment(){
        return fanAdapter.getFragmentAt(fanPager.getCurrentItem());
    }
    private RingFanView getCurrentRingFanView(){
        if(getCurrentPageFragment() != null){
            return getCurrentPageFragment().getFanView();
        }else{
            return  null;
        }
    }


    /**
     * With isReplace only the first entity is used, replacing an item through the page fragment;
     * otherwise every entity is appended to the fan view. The rebuilt mix then updates the pager
     * item, the title, playback and storage.
     */
    @Override
    public void onEntitiesChanged(List<Noise> entities,boolean isReplace) {

        if(getCurrentPageFragment() != null && getCurrentRingFanView() != null) {
            if(isReplace){
                // The list must be non-empty when replacing.
                Noise item = entities.get(0);
                getCurrentPageFragment().updateMixItem(new MixNoise(item.getCode(),item.getVolume()));
            }else {
                List<MixNoise> noises = new ArrayList<MixNoise>();
                for (Noise noise  :entities){
                    noises.add(new MixNoise(noise.getCode(),noise.getVolume()));
                }
                getCurrentRingFanView().addItems(noises);
            }
            Mix mix = buildMix();
            if(mix != null) {
                String mixName = mix.getNoiseSummary();
                int index = fanPager.getCurrentItem();
                if (index >= 0 && index < fanAdapter.getCount()) {
                    fanAdapter.getItems().get(index).setSource(mixName);
                }
                titleView.setText(mix.getName());
                // playMix runs before saveMixState, so playback follows the edit even when no save
                // happens.
                getPlayerCallback().playMix(mix);
                saveMixState();
            }
        }
    }


    /**
     * Debounces start requests: each call cancels the pending run and posts it again 300 ms later,
     * so a burst of calls starts the mix once.
     */
    @Override
    public void onAction() {

        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if(pendingRefresh != null) {
            handler.removeCallbacks(pendingRefresh);
        }else{
            // The job rebuilds the mix when it runs, so it uses the page selected at that moment
            // rather than at the first call.
            pendingRefresh = new Runnable() {
                @Override
                public void run() {
                    Mix mix = buildMix();
                    if(mix!= null) {
                        titleView.setText(mix.getName());
                        getPlayerCallback().startMix(mix, true);
                        mixSource = mix.getNoiseSummary();
                        showRandomBackground(mix.getNoises());
                    }
                }
            };
        }
        handler.postDelayed(pendingRefresh,300);

    }

    private AnimationDrawable equalizerAnimation;
    /**
     * The isRunning checks turn repeated start or stop calls into no-ops.
     */
    protected void startEqualizer(){
        if(!equalizerAnimation.isRunning()){
            equalizerAnimation.start();
        }

    }
    protected void stopEqualizer(){
        if(equalizerAnimation.isRunning()){
            equalizerAnimation.stop();
        }

    }

    /**
     * A positive target shows the countdown and hides the clock; zero or less shows the clock.
     * startCountdown is called in both cases.
     */
    public void updateCounter(long startTime,long targetTime){
        if (targetTime > 0) {
            counterView.setVisibility(View.VISIBLE);
            clockImage.setVisibility(View.GONE);
        } else {
            clockImage.setVisibility(View.VISIBLE);
            counterView.setVisibility(View.GONE);
        }
        counterView.startCountdown(startTime,targetTime);

    }

    /**
     * Opens the volume screen for the selected page's volume source; an empty source or a missing
     * page does nothing.
     */
    private void applyVolumeSource() {
        if(getCurrentPageFragment() != null && getCurrentRingFanView() != null) {
            String volumeSource = getCurrentRingFanView().getVolumeSource();
            if (TextUtils.isEmpty(volumeSource)) {
                return;
            }

            if(getPlayerCallback() != null) {
                getPlayerCallback().showVolumeChange(volumeSource);
            }
        }
    }

    /**
     * Undoes hideControls, restoring each panel's alpha, offset and scale over 200 ms.
     */
    public void showControls(){
        appBarLayout.animate().alpha(1).translationY(0).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        if(getCurrentPageFragment() != null && getCurrentRingFanView() != null) {
            ((View)getCurrentRingFanView().getParent()).animate().translationY(0).scaleX(1).scaleY(1).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        ringView.animate().translationY(0).scaleX(1).scaleY(1).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        statusContainer.animate().translationY(0).scaleX(1).scaleY(1).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        controllerPanel.animate().alpha(1).setDuration(200).setInterpolator(new FastOutSlowInInterpolator()).start();
        messageView.animate().alpha(1).setDuration(200).setInterpolator(new FastOutSlowInInterpolator()).start();
    }
    public void hideControls(){
        float size = ScreenUtils.getScreenHeight(getActivity());
        // Panels move up by 14% of the screen height, so 2000 px gives -280 px, and shrink to 85%;
        // the app bar, controller panel and messages fade out.
        float distance = -size * 0.7f * 0.2f;
        float scale = 0.85f;
        appBarLayout.animate().alpha(0).translationY(distance).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        // The fan view's parent is animated rather than the fan view, and only when the selected
        // page exists.
        if(getCurrentPageFragment() != null && getCurrentRingFanView() != null) {
            ((View)getCurrentRingFanView().getParent()).animate().translationY(distance).scaleX(scale).scaleY(scale).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        ringView.animate().translationY(distance).scaleX(scale).scaleY(scale).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        statusContainer.animate().translationY(distance).scaleX(scale).scaleY(scale).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        controllerPanel.animate().alpha(0).setDuration(200).setInterpolator(new FastOutSlowInInterpolator()).start();
        messageView.animate().alpha(0).setDuration(200).setInterpolator(new FastOutSlowInInterpolator()).start();
    }

    protected void onPlaybackCleared() {

    }

    ////////////////////////
    // 给背景添加模糊效果 /
    ///////////////////////

    private void showBlurBackground(Bitmap bitmap){
        // Uses the same lazily created main-thread handler as onAction.
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        // Cancels a blur that hasn't started, so only the latest request within the delay is
        // processed; a BlurTask already started still finishes.
        if(blurRunnable != null) {
            handler.removeCallbacks(blurRunnable);
        }
        LogUtil.debug("MainFragment","mHandler.postDelayed");
        blurRunnable = new BlurRunnable(bitmap);
        // The first background is posted at once; later ones wait 150 ms so rapid page changes
        // collapse into one blur.
        handler.postDelayed(blurRunnable, (backgroundView1.getBackground() == null && backgroundView2.getBackground() == null) ? 0 : 150);
    }
    /**
     * Crops the source to the screen's aspect ratio and blurs it off the main thread. The result
     * then goes into whichever of the two background views is empty.
     */
    private final class BlurTask extends AsyncTask<Object, Object, Bitmap> {

        private Bitmap sourceBitmap;

        BlurTask(Bitmap sourceBitmap) {
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap blurred) {
            // The result is skipped when there is no bitmap or the fragment is no longer attached.
            if(blurred != null && isAdded()) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), blurred);
                // The first result goes straight into backgroundView1; later results crossfade
                // into the empty view. If both views hold a background, as while a crossfade is
                // still running, the result is dropped.
                if (backgroundView1.getBackground() == null && backgroundView2.getBackground() == null) {
                    ViewCompat.setBackground(backgroundView1, drawable);
                } else if(backgroundView1.getBackground() != null && backgroundView2.getBackground() == null){
                    BackgroundCrossfade crossfade =  new BackgroundCrossfade(backgroundView2, backgroundView1, drawable);
                    crossfade.runCrossfade();
                }else if(backgroundView2.getBackground() != null && backgroundView1.getBackground() == null){
                    BackgroundCrossfade crossfade =  new BackgroundCrossfade(backgroundView1, backgroundView2, drawable);
                    crossfade.runCrossfade();
                }
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            if (sourceBitmap == null) {
                return null;
            }
            // Width over height, for example 1080 / 1920 = 0.5625.
            float screenRatio = (float) ScreenUtils.getScreenWidth(getContext()) / (float) ScreenUtils.getScreenHeight(getContext());
            float targetHeight;
            float targetWidth;
            // A landscape source keeps its full height and takes the matching width: 1600x900 at
            // 0.5625 gives about 506x900. If that width exceeds the source, the height shrinks
            // instead.
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {// 宽大于高时
                targetHeight = sourceBitmap.getHeight();
                targetWidth = screenRatio * targetHeight;
                if (targetWidth > sourceBitmap.getWidth()) {
                    targetHeight = (targetHeight * sourceBitmap.getWidth()) / targetWidth;
                    targetWidth = sourceBitmap.getWidth();
                }
            } else {
                // A portrait or square source keeps its full width: 900x1000 at 0.5625 first gives
                // height 1600, which exceeds 1000, so the width becomes 900*1000/1600 = 562.5 and
                // the height 1000.
                targetWidth = sourceBitmap.getWidth();
                targetHeight = (int) (targetWidth / screenRatio);
                if (targetHeight > sourceBitmap.getHeight()) {
                    targetWidth = (targetWidth * sourceBitmap.getHeight() / targetHeight);
                    targetHeight = sourceBitmap.getHeight();
                }
            }

            // Centers the crop: width 1600 with target 506.25 gives x = 1093 / 2 = 546; the clamps
            // keep rounding from producing a negative offset.
            int x = (int) (sourceBitmap.getWidth() - targetWidth) / 2;
            int y = (int) (sourceBitmap.getHeight() - targetHeight) / 2;
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, x, y, (int) targetWidth, (int) targetHeight);
            // Blur radius 10; when BlurUtils returns null, the unblurred crop is shown instead.
            Bitmap blurBitmap = BlurUtils.blur(getContext(), bitmap, 10);
            return blurBitmap != null ? blurBitmap : bitmap;
        }
    }

    /**
     * Fades newView in and oldView out over the ValueAnimator default duration, then clears
     * oldView's background so BlurTask sees it as the empty view next time.
     */
    private final class BackgroundCrossfade {
        View newView;
        View oldView;
        Drawable newBackground;

        BackgroundCrossfade(View newView, View oldView, Drawable newBackground) {
            this.newView = newView;
            this.oldView = oldView;
            this.newBackground = newBackground;
        }

        void runCrossfade() {
            // newView starts fully transparent so its new background doesn't show before the fade
            // begins.
            newView.setAlpha(0f);
            ViewCompat.setBackground(newView, newBackground);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Final alphas are set explicitly at the end, and clearing oldView's
                    // background frees it as the target of the next crossfade.
                    newView.setAlpha(1f);
                    oldView.setAlpha(0f);
                    ViewCompat.setBackground(oldView, null);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    newView.setAlpha(alpha);
                    oldView.setAlpha(1 - alpha);
                }
            });
            animator.start();
        }
    }
    /**
     * Delayed job that starts a BlurTask for its bitmap; the wait before it runs is what lets
     * showBlurBackground cancel superseded requests.
     */
    private final class BlurRunnable implements Runnable{
        Bitmap bitmap ;
        BlurRunnable(Bitmap bitmap){
            this.bitmap = bitmap;
        }
        @Override
        public void run() {
            LogUtil.debug("MainFragment","BlurBackgroundRunnable");
            AsyncExecutor.execute(new BlurTask(bitmap));
        }
    };
}
