/*
 * Black full-screen view shown when the sleep timer has run out, offering to continue playback or
 * go back. Both buttons end by clearing the timer through resetTime.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lordavia.whitenoise.R;

public class TimeUpFragment extends BaseFragment {

    public TimeUpFragment() {
    }

    public static Fragment newInstance() {
        return new TimeUpFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_timeup;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.black;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only while attached: it hides the loading overlay and resumes playback through
                // the activity's media controller, if one is set.
                if (isAdded()) {
                    getPlayerCallback().hideLoading();
                    final MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
                    if (mediaController != null) {
                        mediaController.getTransportControls().play();
                    }
                }
                // Runs whether or not the fragment was attached.
                resetTime();
            }
        });
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset first: going back detaches this screen.
                resetTime();
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Tells the player callback the timer is zero and stores zero, so TimeChooseFragment does not
     * restore an old choice.
     */
    private void resetTime() {
        getPlayerCallback().onSleepTimeChosen(0, 0);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putLong("pref_last_time_up_mills", 0)
                .commit();
    }
}
