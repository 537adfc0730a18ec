/*
 * Lists the device's music from MediaStore, newest first, and returns the one the user picks. A
 * tap selects a row and previews it, with one MediaPlayer per adapter position kept in players; OK
 * passes the selected Sound and callerTag to the player callback. The list is loaded only when
 * external storage can be read; otherwise permission is asked for with request code 99 and nothing
 * is loaded here. Previews are paused in onStop and released in onDestroy.
 */
package com.lordavia.musictracker.component.fragment;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lordavia.musictracker.adapter.BaseRecyclerViewHolder;
import com.lordavia.musictracker.adapter.SoundAdapter;
import com.lordavia.musictracker.dblib.MusicRepositoryImpl;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncExecutor;
import com.lordavia.musictracker.util.PermissionChecker;
import com.lordavia.whitenoise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择本地声音文件
 */
public class ReplaceLocalSoundFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SoundAdapter adapter;
    private TextView nextButton;
    private String callerTag;

    public ReplaceLocalSoundFragment() {
    }

    /**
     * Preview players keyed by adapter position, which is also the position in the query result.
     */
    Map<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
    /**
     * -3 means no preview has started; onStop and onDestroy only touch a player after one has.
     */
    private int playingIndex =-3;
    /**
     * Set to 1 on the first tap and to 2 once that first player has started, so its setup runs
     * once.
     */
    private int playCount = 0;


    /**
     * The context is captured on the main thread before the query runs in the background, and the
     * result is dropped if the fragment is no longer added.
     */
    public void loadLocalSounds() {
        final Context context = getContext();
        AsyncExecutor.execute(new AsyncTask<Object, Object, List<Sound>>() {
            @Override
            protected List<Sound> doInBackground(Object... params) {
                return querySounds(context, null);
            }

            @Override
            protected void onPostExecute(List<Sound> sounds) {
                if (!isAdded()) {
                    return;
                }
                adapter.replaceItems(sounds);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current preview is stopped, then every player is released and the map is cleared.
        if (playingIndex != -3)
            players.get(playingIndex).stop();
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        players.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
        if (playingIndex != -3)
            players.get(playingIndex).pause();
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.colorPrimaryDark;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_noise_choose;
    }

    public static Fragment newInstance(String callerTag) {
        Bundle bundle = new Bundle();
        bundle.putString("args_caller", callerTag);

        Fragment fragment = new ReplaceLocalSoundFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.local_music));

        // The tag is passed back unchanged with the chosen sound and may be null when it was not
        // set.
        callerTag = getArguments().getString("args_caller");

        nextButton = findView(R.id.btn_next);
        nextButton.setText(android.R.string.ok);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a callback exists and a row has been selected.
                if (getPlayerCallback() != null && adapter.getSelectedSound() != null) {
                    getPlayerCallback().onNoiseReplaced(callerTag, adapter.getSelectedSound());
                }
            }
        });

        recyclerView = findView(R.id.list);
        final SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        adapter = new SoundAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setSelectedPosition(position);
                playPreview(position);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Starts as true so that SDK versions before Jelly Bean load without a check.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            granted = PermissionChecker.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            // When permission is missing, the list stays empty until loadLocalSounds is called
            // again.
            if (!granted) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
            }
        }

        if (granted) {
            loadLocalSounds();
        }
    }

    /**
     * Plays the sound at a position by running the MediaStore query again and taking that element,
     * so the query's order must match the adapter's order.
     */
    private void playPreview(final int position) {
        if (playingIndex==-3)
        {
            playingIndex = position;
            playCount=1;
        }
        // On the first tap a player is created under the index just recorded as playing.
        if(playCount==1)
            players.put(playingIndex, new MediaPlayer());
        // Map.put returns the player the position had before, which is released before the new one
        // is used.
        if (playingIndex != position) {
            MediaPlayer old = players.put(position, new MediaPlayer());
            if (old != null) old.release();
        }

        try {
            // A different row is loaded and started, the previous preview is paused, and the
            // tapped row becomes the playing one.
            if (playingIndex != position) {
                players.get(position).setDataSource(querySounds(getContext(), null).get(position).getSourceUri());
                players.get(position).prepare();
                players.get(position).start();
                players.get(playingIndex).pause();
                playingIndex = position;

            } else if((playingIndex == position)&&(playCount==1)) {
                players.get(playingIndex).setDataSource(querySounds(getContext(), null).get(playingIndex).getSourceUri());
                players.get(playingIndex).prepare();
                players.get(playingIndex).start();
                playCount +=1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-empty id narrows the query to that one _ID through a bound argument; a null or empty
     * id returns all music. Each row becomes a local Sound that is marked active when its unique
     * id is among the liked ids.
     */
    private List<Sound> querySounds(Context context, @Nullable String id) {
        List<Sound> soundList = new ArrayList<>();
        Set<String> likes = new MusicRepositoryImpl(context).getLikedSoundIds(false);
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_ADDED};
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(id)) {
            selection += " and " + MediaStore.Audio.Media._ID + "=?";
            selectionArgs = new String[]{id};
        }

        Cursor mCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " desc ");
        // A null cursor gives an empty list.
        while (mCursor != null && mCursor.moveToNext()) {
            String mid = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String album = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long albumId = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long dateAdd = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
            Sound sound = new Sound();
            sound.setSource(mid, Sound.SoundType.Local);
            sound.setArtist(artist);
            sound.setTitle(title);
            sound.setSourceUri("file://" + path);
            sound.setAlbum(album);
            sound.setDuration(duration);
            sound.setDateAdded(dateAdd);
            sound.setActive(likes.contains(sound.getUniqueId()));
            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
            sound.setArtwork(uri.toString());
            soundList.add(sound);
        }

        if (mCursor != null) {
            mCursor.close();
        }

        return soundList;
    }
}
