/*
 * Base for the player activities: onCreate sets the subclass layout and builds a
 * MediaBrowserCompat aimed at MusicService, onStart connects it when not yet connected, and
 * onDestroy disconnects it. On connection a MediaControllerCompat for the service's session token
 * is attached to the activity, and only then is onMediaControllerConnected called, so subclasses
 * should use the controller from that call on. It also passes resume timer resets on to
 * onResumeSplash and offers helpers that add, show, replace and find fragments by tag.
 */
package com.lordavia.musictracker.component;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.uamp.MusicService;
import com.lordavia.core.component.AdBaseActivity;

/**
 * Base of the player screen: sets its layout, connects to MusicService and hands the session's
 * controller to the activity, and places fragments.
 */
public abstract class BasePlayerActivity extends AdBaseActivity implements PlayerCallback {
    private MediaBrowserCompat mediaBrowser;

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // The session token is only available once the browser is connected, which is why the
            // controller is built here.
            MediaControllerCompat controller = new MediaControllerCompat(BasePlayerActivity.this, mediaBrowser.getSessionToken());
            MediaControllerCompat.setMediaController(BasePlayerActivity.this, controller);
            onMediaControllerConnected();
        }
    };

    protected abstract int getLayoutId();

    /**
     * The activity's media controller is set.
     */
    protected void onMediaControllerConnected() {
    }

    /**
     * The app comes back after the resume time-out.
     */
    protected void onResumeSplash() {
    }

    public boolean shouldShowMiniPlayer() {
        return false;
    }

    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Built in onCreate so onStart can connect it; no root hints are sent.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The browser stays connected across stop and start because it is only disconnected in
        // onDestroy, so a later onStart must not connect again.
        if (!mediaBrowser.isConnected()) {
            mediaBrowser.connect();
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void resetResumeTimer() {
        super.resetResumeTimer();
        // Subclasses hear of the reset only after the base class has handled it.
        onResumeSplash();
    }

    /**
     * Adds the fragment, or shows the one already there under that tag.
     */
    public void showFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack, boolean animate) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animate) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        }
        Fragment existing = fm.findFragmentByTag(tag);
        // When a fragment with the tag is already added, the passed fragment is ignored and the
        // existing one is shown, so repeated calls never add a duplicate.
        if (existing != null && existing.isAdded()) {
            ft.show(existing);
        } else {
            ft.add(containerId, fragment, tag);
        }
        if (addToBackStack) {
            // The back stack entry is named by the tag, so going back undoes this add or show.
            ft.addToBackStack(tag);
        }
        // commit runs the transaction later on the main thread, and it throws if the activity has
        // already saved its state.
        ft.commit();
    }

    /**
     * Replaces what the container shows, on the back stack.
     */
    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        // replace removes whatever the container holds; going back restores it because the change
        // is on the back stack.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
}
