/*
 * Lists the device's music tracks from the media store, lets the user preview a track by tapping
 * its row, and passes the selected track to the player callback when the confirm button is
 * pressed. initView builds the list and the button, checks read access to external storage, and
 * only then calls loadSounds, which runs querySounds off the main thread and fills the adapter.
 * Taps go to playSound, which keeps one MediaPlayer per tapped position in players and tracks the
 * current one through playingIndex and playState. onStop pauses the current player, and onDestroy
 * stops it and releases every player in the map.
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
import com.lordavia.musictracker.util.AsyncExecutor;
import com.lordavia.musictracker.util.PermissionChecker;
import com.lordavia.musictracker.dblib.MusicRepositoryImpl;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.whitenoise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地曲目选择器
 */

public class LocalSoundFragment extends BaseFragment {
    private SoundAdapter adapter;
    private RecyclerView recyclerView;
    private String callerTag;
    private TextView nextButton;
    /**
     * Keyed by adapter position. An entry is added the first time its row is played and replaced
     * when the row is played again after another row. Every player here is released in onDestroy.
     */
    Map<Integer, MediaPlayer> players = new HashMap<>();

    /**
     * -3 means no row has been played yet. Otherwise it holds the position whose player started
     * most recently, and that player is the one paused or stopped by the lifecycle methods.
     */
    private int playingIndex = -3;
    /**
     * Goes from 0 to 1 on the first tap and to 2 once that first track has started. It is never
     * reset, so later taps are handled only by the row-change branch of playSound.
     */
    private int playState = 0; // 0:初始，1:首次播放待开始， 2: 已开始播放

    public void loadSounds() {
        // The context is captured here, on the main thread, so the background query does not read
        // fragment state while it runs.
        final Context context = getContext();
        AsyncExecutor.execute(new AsyncTask<Object, Object, List<Sound>>() {
            @Override
            protected List<Sound> doInBackground(Object... params) {
                return querySounds(context, null);
            }

            @Override
            protected void onPostExecute(List<Sound> result) {
                // The result can arrive after the fragment has been detached, and at that point
                // the list must not be touched.
                if (!isAdded()) return;
                adapter.replaceItems(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current player is stopped here. The others were already paused when another row
        // started, so they are simply released.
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
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pausing keeps playback from going on while the fragment is not visible. A later tap on a
        // different row starts that row's own player.
        if (playingIndex != -3)
            players.get(playingIndex).pause();
    }

    public static Fragment newInstance(String callerTag) {
        Bundle args = new Bundle();
        // The tag is read back in initView and handed unchanged to onNoiseChosen, so the receiver
        // can tell which screen asked for a track.
        args.putString("args_caller", callerTag);
        Fragment fragment = new LocalSoundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_noise_choose;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.colorPrimaryDark;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.local_music));
        callerTag = getArguments().getString("args_caller");
        nextButton = findView(R.id.btn_next);
        nextButton.setText(android.R.string.ok);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a row has been selected and a player callback is attached.
                if (getPlayerCallback() == null || adapter.getSelectedSound() == null) return;
                getPlayerCallback().onNoiseChosen(callerTag, adapter.getSelectedSound());
            }
        });
        recyclerView = findView(R.id.list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new SoundAdapter(getContext());


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The row is marked selected before playback starts, so the highlight appears even
                // if preparing the source fails.
                adapter.setSelectedPosition(pos);
                playSound(pos);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        // Below API 16 the check is skipped and loading starts at once. When access is missing,
        // only the request with code 99 is made and the list stays empty from here.
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionGranted = PermissionChecker.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!permissionGranted) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
            }
        }
        if (permissionGranted) loadSounds();
    }

    private void playSound(int pos) {
        // First tap on row 2: playingIndex becomes 2 and playState 1. A player is stored for 2,
        // and the second branch below starts it, moving playState to 2. A later tap on row 5
        // creates a player for 5, starts it, pauses row 2 and sets playingIndex to 5. Tapping row
        // 5 again then does nothing.
        if(playingIndex == -3) {
            playingIndex = pos;
            playState  = 1;
        }

        if(playState == 1) {
            // This runs only while the first track is still pending, which is also the case again
            // after a failed first attempt.
            players.put(playingIndex, new MediaPlayer());
        }
        // A tap on another row gets its own player, releasing the one it had before; the player
        // for playingIndex is paused after the new one starts.
        if(playingIndex != pos) {
            MediaPlayer old = players.put(pos, new MediaPlayer());
            if (old != null) old.release();
        }

        try {
            if (playingIndex != pos) {
                // The query runs again here and the result is indexed by pos. This relies on the
                // media store returning the same newest-first order that the adapter list was
                // built from. prepare() is synchronous, so this tap waits until the source is
                // ready.
                players.get(pos).setDataSource(querySounds(getContext(), null).get(pos).getSourceUri());
                players.get(pos).prepare();
                players.get(pos).start();
                // The previous row is paused only after the new one has started, so an exception
                // above leaves the old track playing and playingIndex unchanged.
                players.get(playingIndex).pause();
                playingIndex = pos;
            } else if(playState == 1){
                players.get(playingIndex).setDataSource(querySounds(getContext(), null).get(playingIndex).getSourceUri());
                players.get(playingIndex).prepare();
                players.get(playingIndex).start();
                playState ++;
            }
        } catch (IOException e) {
            // If the first play fails, playState stays 1, so a later tap on the same row retries
            // with a new player.
            e.printStackTrace();
        }

    }

    /**
     * Query the local music
     *
     * @param context A context
     * @param onlyOne id of the only track to query, or empty for all
     * @return a list of sounds
     */
    private List<Sound> querySounds(Context context, @Nullable String onlyOne) {
        // The liked ids are loaded once per query and used to set each sound's active flag.
        final Set<String> likedIds = new MusicRepositoryImpl(context).getLikedSoundIds(false);
        final String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATE_ADDED
        };

        // Only rows flagged as music are returned. For example, onlyOne "17" makes the selection
        // "is_music != 0 and _id=?" with "17" as its argument, while null or empty keeps every
        // music row.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(onlyOne)) {
            selection += " and " + MediaStore.Audio.Media._ID + "=?";
            selectionArgs = new String[]{onlyOne};
        }
        // Rows are sorted newest first by date added. The playSound indexing depends on this
        // order.
        final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " desc ");
        List<Sound> result = new ArrayList<>();
        // A null cursor ends the loop at once and gives an empty list.
        while (cursor != null && cursor.moveToNext()) {

            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

            Sound sound = new Sound();
            sound.setSource(id, Sound.SoundType.Local);
            sound.setArtist(artist);
            sound.setTitle(title);
            // The file path from the DATA column becomes a file URI, which is what playSound
            // passes to setDataSource.
            sound.setSourceUri("file://" + data);
            sound.setArtworkUrl(albumName);
            sound.setLastPlayed(duration);
            sound.setDuration(duration);
            sound.setDateAdded(addTime);
            sound.setActive(likedIds.contains(sound.getUniqueId()));

            Uri albumArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(albumArtworkUri, albumId);
            sound.setArtwork(albumArtUri.toString());

            result.add(sound);
        }
        if (cursor != null) {
            // The cursor is closed only after every row has been copied into Sound objects.
            cursor.close();
        }
        return result;
    }

}
