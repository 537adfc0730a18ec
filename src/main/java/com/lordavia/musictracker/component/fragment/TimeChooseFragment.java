/*
 * Lets the user pick a sleep timer in hours and minutes on two wheels and reports it through the
 * player callback. initView fills the wheels and restores the last choice from default shared
 * preferences. onClick turns the wheel positions into milliseconds, passes them on and stores them
 * under the same key, so the next opening starts where the user left off.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.List;

public class TimeChooseFragment extends BaseFragment implements View.OnClickListener {

    private WheelPicker hourPicker = null;
    private WheelPicker minutePicker = null;

    public TimeChooseFragment() {
    }

    public static Fragment newInstance() {
        return new TimeChooseFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_time_choose;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getView() != null){
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPlayerCallback() != null){
                        getPlayerCallback().hideLoading();
                    }
                }
            });
        }
        hourPicker = findView(R.id.wheelH);
        minutePicker = findView(R.id.wheelM);

        List<String> hData = new ArrayList<String>();
        List<String> mData = new ArrayList<String>();

        // Positions equal the values: position 7 holds "07", so a position can be used directly as
        // hours or minutes.
        for (int i = 0; i < 24; i++) {
            String str = Integer.toString(i);
            if (i < 10) {
                str = "0" + str;
            }
            hData.add(str);
        }

        for (int i = 0; i < 60; i++) {
            String str = Integer.toString(i);
            if (i < 10) {
                str = "0" + str;
            }
            mData.add(str);
        }
        hourPicker.setData(hData);
        minutePicker.setData(mData);

        // Restore last selected position
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        long lastTimeUpMills = sharedPreferences.getLong("pref_last_time_up_mills", 0);
        // Zero means nothing was stored or the timer was reset, and the wheels then keep their
        // default positions.
        if(lastTimeUpMills > 0) {
            long lastTimeUpSecs = lastTimeUpMills / 1000;
            // Example: 5,400,000 ms is 5400 s, giving 5400 / 3600 = 1 hour and (5400 % 3600) / 60
            // = 30 minutes.
            int h = (int) Math.floor(lastTimeUpSecs / 3600);
            int m = (int) Math.floor((lastTimeUpSecs % 3600) / 60);
            hourPicker.setSelectedItemPosition(h);
            minutePicker.setSelectedItemPosition(m);
        }
        findView(R.id.btn_ok).setOnClickListener(this);
        findView(R.id.btn_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        long selectedTimeUp = 0;
        if (v.getId() == R.id.btn_ok) {
            int h = hourPicker.getCurrentItemPosition();
            int m = minutePicker.getCurrentItemPosition();
            // The largest value, 23 h 59 min, is 86,340,000 ms, which fits in an int before being
            // widened to long.
            selectedTimeUp = (3600 * h + 60 * m) * 1000;
        } else if (v.getId() == R.id.btn_reset) {
            // reset time up mills
        }
        // For reset, selectedTimeUp stays 0, so zero is sent and stored, and initView later skips
        // the restore. commit writes synchronously.
        getPlayerCallback().onSleepTimeChosen(selectedTimeUp, selectedTimeUp);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putLong("pref_last_time_up_mills", selectedTimeUp)
                .commit();
    }
}
