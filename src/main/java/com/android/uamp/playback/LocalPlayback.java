package com.android.uamp.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.android.uamp.MusicService;
import com.lordavia.whitenoise.R;
import com.android.uamp.utils.LogHelper;
import com.android.uamp.utils.StringHelper;
import com.android.uamp.source.MusicLibrary;
import com.lordavia.musictracker.dblib.Noise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that implements local media player used to play music.
 */
public class LocalPlayback implements Playback, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = LogHelper.makeLogTag(LocalPlayback.class);



    // we don't have audio focus, and can't duck (play at a low volume)
    private final static int AUDIO_NO_FOCUS_NO_DUCK = 0;
    // we don't have focus, but can duck (play at a low volume)
    private final static int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    // we have full audio focus
    private final static int AUDIO_FOCUSED = 2;

    private final Context context;
    private final AudioManager audioManager;

    private volatile String currentMediaId;

    // Type of audio focus we have:
    private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;

    private Playback.PlaybackCallback callback;

    private MusicLibrary musicProvider;

    // Whether each player has finished preparing
    private Map<String,Boolean> prepared=new HashMap<>();



    // Whether to return to playing the music when we regain audio focus.
    private boolean playOnFocusGain;

    // Whether the noisy receiver is currently registered
    private volatile boolean audioNoisyRegistered;

    // Current playback state
    private int state;

    /**
     * players, volumes and prepared share keys: the source path or URI of each sound.
     * applyAudioFocus, restoreVolumes and applyVolume unbox values from the other two maps, so
     * every key in players needs an entry in both.
     */
    private Map<String ,MediaPlayer> players;
    private Map<String,Float> volumes=new HashMap<>();

    // Receive Intents to be notified when the audio becomes noisy (for example,
    // unplugging headphones)
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);


    /**
     * One shared player set per context. A different context releases the old players and builds a
     * new instance; the same context reuses it.
     */
    private static LocalPlayback instance;
    public static LocalPlayback getInstance(Context context){

        if(instance!=null){
            if(instance.context!=context){
                LogHelper.getLogger(LocalPlayback.class).info("Context is changed and Create Noise Playback again!");
                instance.releasePlayers(true);
                instance=null;
            }else{
                LogHelper.getLogger(LocalPlayback.class).info("Use last Noise Playback again!");
            }
        }

        if(instance==null){
            instance=new LocalPlayback(context);
        }

        return instance;
    }

    public LocalPlayback(Context context) {
        this.context = context;

        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.state = PlaybackStateCompat.STATE_NONE;

        players=new HashMap<>();

    }

    /**
     * Runs after each focus change and on resume. Without focus it pauses. With duck permission it
     * mutes every player to 0 rather than lowering it. With full focus it restores the stored
     * volumes, then restarts prepared players if playback was interrupted.
     */
    private void applyAudioFocus() {
        if (audioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we have to pause,
            pause();
        } else {
            if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                // We're permitted to play, but only if we 'duck', ie: play softly
                this.muteVolumes();
            } else {
                this.restoreVolumes();
            }

            // If we were playing when we lost focus, we need to resume playing.
            if (playOnFocusGain) {
                registerNoisyReceiver();
                for(Map.Entry<String,MediaPlayer> entry:players.entrySet()){
                    String track=entry.getKey();
                    MediaPlayer player=entry.getValue();

                    boolean inited=prepared.get(track);

                    if (player != null && !player.isPlaying() && inited) {
                        player.start();
                    }
                }


                // allPlaying is also true when there are no players, so the flag is cleared in
                // that case too.
                if (callback != null && allPlaying()) {
                    playOnFocusGain = false;
                    state = PlaybackStateCompat.STATE_PLAYING;
                    callback.onStateChanged(state);
                }
            }
        }
    }




    private void giveUpAudioFocus() {
        LogHelper.d(TAG, "giveUpAudioFocus");
        // Abandoned also while focus is lost for a while, so no later gain reaches this listener.
        if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }


    /**
     * Counts only non-null players; with none, 0 == 0 gives true.
     */
    private boolean allPlaying(){
        int count=0;
        int sum=0;
        for (MediaPlayer player:players.values()){
            if(player!=null){
                count++;
                if(player.isPlaying()){
                    sum++;
                }
            }
        }
        return count==sum;
    }

    private boolean anyPlaying(){

        for (MediaPlayer player:players.values()){
            if(player!=null&&player.isPlaying()){
                return true;
            }
        }

        return false;
    }

    private void registerNoisyReceiver() {
        // Handles headphones coming unplugged. cannot be done through a manifest receiver
        if (!audioNoisyRegistered) {
            context.registerReceiver(noisyReceiver, noisyFilter);
            audioNoisyRegistered = true;
        }
    }

    private void requestAudioFocus() {
        LogHelper.d(TAG, "tryToGetAudioFocus");
        if (audioFocus != AUDIO_FOCUSED) {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // If focus is denied, audioFocus keeps its old value, and applyVolume will not start
            // players while it is AUDIO_NO_FOCUS_NO_DUCK.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = AUDIO_FOCUSED;
            }
        }
    }

    private void unregisterNoisyReceiver() {
        // Handles headphones coming unplugged. cannot be done through a manifest receiver
        if (audioNoisyRegistered) {
            context.unregisterReceiver(noisyReceiver);
            audioNoisyRegistered = false;
        }
    }

    @Override
    public void stop(boolean notifyListeners) {
        // Listeners hear STOPPED before focus is dropped and the players are released.
        state = PlaybackStateCompat.STATE_STOPPED;
        playOnFocusGain = false;

        if (callback != null&&notifyListeners) {
            callback.onStateChanged(state);
        }

        // Let go of audio focus
        giveUpAudioFocus();
        unregisterNoisyReceiver();


        // Always release the MediaPlayer here.
        releasePlayers(true);
    }

    public void muteVolumes(){

        for(Map.Entry<String,MediaPlayer> entry:players.entrySet()){

            MediaPlayer player=entry.getValue();
            if(player!=null){
                player.setVolume(0,0);
            }
        }


    }

    public void restoreVolumes(){

        for(Map.Entry<String,MediaPlayer> entry:players.entrySet()){
            MediaPlayer player=entry.getValue();
            if(player!=null){
                float stored=volumes.get(entry.getKey());
                player.setVolume(stored,stored);
            }
        }


    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void setConnected(boolean connected) {
    }

    @Override
    public boolean isPlaying() {
        String message=String.format("check is playing: FocusGain %b-medias %b- state %d",
                playOnFocusGain,anyPlaying(),state);
        LogHelper.getLogger(LocalPlayback.class).debug(message);
        // Reports playing while a play or a resume is pending. playOnFocusGain stays true until
        // every player has started, even after a focus loss's pause has set STATE_PAUSED.
        return playOnFocusGain || state == PlaybackStateCompat.STATE_PLAYING;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        LogHelper.d(TAG, "onAudioFocusChange. focusChange=", focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
            audioFocus = AUDIO_FOCUSED;

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // We have lost focus. If we can duck (low playback volume), we can keep playing.
            // Otherwise, we need to pause the playback.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            // Updated before applyAudioFocus reads it below.
            audioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // Only a full loss while playing flags a resume; a duck keeps playing, muted. The
            // pause that follows sets STATE_PAUSED but leaves this flag set.
            if (state == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                playOnFocusGain = true;
            }
        } else {
            LogHelper.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }

        applyAudioFocus();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        LogHelper.d(TAG, "onCompletion from MediaPlayer");

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogHelper.e(TAG, "Media player error: what=" + what + ", extra=" + extra);
        if (callback != null) {
            callback.onError(context.getString(R.string.media_player_error));
        }
        return true; // true indicates we handled the error
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogHelper.d(TAG, "onPrepared from MediaPlayer");
        // The media player is done preparing. That means we can start playing if we
        // have audio focus.

        String track=null;

        // Players are matched by identity. One no longer in players is neither marked prepared nor
        // started.
        for(Map.Entry<String,MediaPlayer> entry:players.entrySet()){
            if(entry.getValue()==mp){
                track=entry.getKey();
                break;
            }
        }

        if(track!=null){
            prepared.put(track,true);
            applyVolume(mp,null);
        }

    }

    @Override
    public void pause() {
        // Players are paused only from STATE_PLAYING, but listeners get STATE_PAUSED either way.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            // Pause media player and give up audio focus.

            for(String track:players.keySet()){

                MediaPlayer player=players.get(track);
                boolean inited=prepared.get(track);

                if(player!=null&&inited&&player.isPlaying()){
                    player.pause();
                }
            }

            // With false this releases nothing, so the players and their prepared flags survive
            // for a later resume.
            this.releasePlayers(false);
            this.giveUpAudioFocus();
        } else {
            // Already paused by a focus loss: this pause is the user's, so focus gain won't resume.
            playOnFocusGain = false;
        }
        state = PlaybackStateCompat.STATE_PAUSED;
        if (callback != null) {
            callback.onStateChanged(state);
        }

        unregisterNoisyReceiver();

    }

    private MediaPlayer createPlayer(String track) {

        LogHelper.d(TAG, "createMediaPlayerIfNeeded. needed? ", players == null);

        MediaPlayer player=null;

        // Returns the player already held for the track. A new player is not put into players
        // here; the caller does that.
        if (players.get(track) == null) {

            player = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            player.setWakeMode(context.getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);


            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            player.setOnPreparedListener(this);
            // Sounds loop until they are stopped or released.
            player.setLooping(true);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }else{
            player=players.get(track);
        }

        return player;
    }

    public void removePlayer( String track){

        // Removing while only one player is left stops all playback and reports STOPPED, whatever
        // track was passed.
        if(players.size()==1){
            this.stop(true);
        }else if(!TextUtils.isEmpty(track)&&players.containsKey(track)&&players.get(track)!=null){

            MediaPlayer player=players.get(track);

            players.remove(track);

            if (player!=null) {
                player.reset();
                player.release();
            }


            prepared.remove(track);

            volumes.remove(track);


        }

    }

    public void setMusicProvider(MusicLibrary musicProvider) {
        this.musicProvider = musicProvider;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Releases the media players if requested.
     *
     * @param releaseMediaPlayer Indicates whether the Media Players should
     *                           be released or not
     */
    private void releasePlayers(boolean releaseMediaPlayer) {

        LogHelper.d(TAG, "relaxResources. releaseMediaPlayer=", releaseMediaPlayer);

        // stop and release the Media Players
        if (releaseMediaPlayer) {
            for(Map.Entry<String,MediaPlayer> entry:players.entrySet()){
                MediaPlayer player=entry.getValue();
                if (player!=null) {
                    player.reset();
                    player.release();
                }
            }

            players.clear();
        }
    }

    @Override
    public void releasePlayer(String track) {
        removePlayer(track);
    }

    @Override
    public void setVolume(String track,float volume){
        LogHelper.d("player:"+track+","+volume);
        // Unknown or released tracks are ignored and their volume is not stored. The stored volume
        // is what restoreVolumes and applyVolume reapply after ducking or preparing.
        if(players.containsKey(track)&&players.get(track)!=null){
            players.get(track).setVolume(volume,volume);
            volumes.put(track,volume);
        }
    }

    /**
     * Mix sources are "index#volume" pairs joined by commas. "3#0.8,7#0.4" gives two entries,
     * keyed by the source URIs of tracks 3 and 7, at 0.8 and 0.4. Indexes the provider has no
     * track for are dropped, and two indexes with the same URI keep the later volume. A single
     * source plays its __SOURCE__ value at 0.5.
     */
    private Map<String,Float> parseSources(boolean isMix, MediaMetadataCompat metadata){

        // LinkedHashMap keeps the order of the source string, which fixes which new path gets
        // which reused player.
        Map<String,Float> volumes=new LinkedHashMap<>();
        String sources = metadata.getString("__SOURCE__");

        if(isMix){
            String[] files=sources.split(",");

            for(String file:files){
                if(!TextUtils.isEmpty(file)){
                    String[] attributes=file.split("#");
                    Noise track=musicProvider.getTrack(Integer.parseInt(attributes[0]));
                    if(track!=null){
                        volumes.put(track.getSourceUri(),Float.parseFloat(attributes[1]));
                    }

                }
            }
        }else{
            volumes.put(sources,0.5f);
        }



        return volumes;
    }


    @Override
    public void play(MediaSessionCompat.QueueItem item)  {

        LogHelper.d(TAG,"play");

        // Request audio focus for playback, this registers the afChangeListener
        playOnFocusGain=true;
        requestAudioFocus();


        registerNoisyReceiver();

        String mediaId=item.getDescription().getMediaId();
        boolean currentMediaIdChanged = currentMediaId == null || !currentMediaId.equals(mediaId);
        // Same item after a pause: the existing players are resumed instead of reloaded.
        if (!currentMediaIdChanged && state == PlaybackStateCompat.STATE_PAUSED) {
            applyAudioFocus();

        }else {
            currentMediaId = mediaId;
            List<MediaPlayer> buffer=new ArrayList<>();
            MediaPlayer loading=null;
            try {
                String musicId = item.getDescription().getMediaId();
                StringHelper.passThrough(musicId);
                MediaMetadataCompat track = musicProvider.getMetadata(musicId);
                boolean isMix=(mediaId!=null&&mediaId.startsWith("mix"));
                Map<String,Float> paths=parseSources(isMix,track);

                Set<String> kept=new HashSet<>();
                List<String> files=new ArrayList<>();
                List<String> keys=new ArrayList<>(players.keySet());

                // Diff against the current players: paths already held only get the new volume,
                // and the rest are loaded below.
                for(String path:paths.keySet()){

                    if(players.containsKey(path)&&players.get(path)!=null){
                        setPlayerVolume(players.get(path),paths.get(path));
                        volumes.put(path,paths.get(path));
                        kept.add(path);
                    }else {
                        files.add(path);
                    }
                }

                // Players whose path is no longer wanted are detached into buffer, to be reused
                // for new paths.
                for(String file:keys){
                    if(!kept.contains(file)){
                        if(players.get(file)!=null){
                            buffer.add(players.get(file));
                            players.remove(file);
                            volumes.remove(file);
                            prepared.remove(file);
                        }


                    }
                }

                // Counts reused players.
                int reused=0;

                // Example: current {A,B}, new {B,C,D}. B keeps its player, A's player is reset and
                // loads C, D gets a new one, and nothing is left in buffer to release.
                for(int i=0;i<files.size();i++) {
                    String file=files.get(i);
                    MediaPlayer player=null;
                    if (i<buffer.size()) {
                        player = buffer.get(i);
                        // reset returns the player to idle, which also drops looping, so looping
                        // is set again.
                        player.reset();
                        player.setLooping(true);
                        reused++;
                    } else {
                        player = createPlayer(file);
                    }
                    loading = player;

                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    if (file.startsWith("assets://"))
                    {
                        String filename = file.substring("assets://".length());
                        AssetFileDescriptor afd = context.getAssets().openFd(filename);
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        player.setVolume(paths.get(file),paths.get(file));
                    }
                    else
                    {
                        player.setDataSource(file);
                        player.setVolume(paths.get(file),paths.get(file));
                    }

                    volumes.put(file,paths.get(file));
                    prepared.put(file,false);
                    // Marked unprepared until onPrepared; applyVolume starts a player only after
                    // that.
                    player.prepareAsync();

                    players.put(file,player);
                }

                // Buffered players not reused for a new path are released.
                for(int i=reused;i<buffer.size();i++){
                    MediaPlayer player=buffer.get(i);
                    player.reset();
                    player.release();
                }

                LogHelper.d(TAG,"now playing media player:"+players.keySet().size());

                // Reported as playing once loading is queued; the players actually start from
                // onPrepared.
                state = PlaybackStateCompat.STATE_PLAYING;

                if (callback != null) {
                    callback.onStateChanged(state);
                }
            } catch (Exception ex) {
                // Any failure (bad index, missing asset, unreadable path) goes to onError. Players
                // already set up stay in players; detached ones and the one being set up are
                // released.
                LogHelper.e(TAG, ex, "Exception playing song");
                if (loading != null && !buffer.contains(loading)) buffer.add(loading);
                for (MediaPlayer player : buffer) {
                    if (!players.containsValue(player)) player.release();
                }
                if (callback != null) {
                    callback.onError(ex.getMessage());
                }
            }

        }
    }



    private void setPlayerVolume(MediaPlayer player,float volume){
        player.setVolume(volume,volume);
        applyVolume(player,volume);
    }

    @Override
    public void setCallback(Playback.PlaybackCallback callback) {
        this.callback = callback;
    }



    /**
     * Applies the volume allowed by the current audio focus and starts the
     * player once it is prepared.
     */
    private void applyVolume(MediaPlayer player,Float volume) {
        // Without focus the player is left unstarted; applyAudioFocus starts it once focus
        // returns.
        if (audioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            return;
        }

        String track=null;
        for(Map.Entry<String,MediaPlayer> entry:players.entrySet()){
            if(entry.getValue()==player){
                track=entry.getKey();
                break;
            }
        }

        if(track==null){
            return;
        }

        if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
            // We're permitted to play, but only if we 'duck', ie: play softly
            player.setVolume(0, 0);
        } else {

            // A null volume means the stored one is reused, as when called from onPrepared.
            if(volume==null){
                float stored=volumes.get(track);
                player.setVolume(stored,stored);
            }else{
                player.setVolume(volume,volume);
            }

        }

        // Starts only once prepared. Players already running, reached through setPlayerVolume,
        // keep playing.
        if(prepared.get(track)){
            player.start();

            // If we were playing when we lost focus, we need to resume playing.
            if (playOnFocusGain && callback != null&&allPlaying()) {
                // The resume is reported once, when the last player has started.
                playOnFocusGain = false;
                state = PlaybackStateCompat.STATE_PLAYING;
                callback.onStateChanged(state);
            }
        }


    }


    // Noisy receiver:
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                LogHelper.d(TAG, "Headphones disconnected.");

                // send a command to the service to pause playback
                if (isPlaying()) {
                    // Pausing goes through the service's command action rather than calling pause
                    // here.
                    Intent wifiIntent = new Intent(context, MusicService.class);
                    wifiIntent.setAction("com.android.uamp.ACTION_CMD");
                    wifiIntent.putExtra("CMD_NAME", "CMD_PAUSE");
                    LocalPlayback.this.context.startService(wifiIntent);
                }
            }
        }
    };


}
