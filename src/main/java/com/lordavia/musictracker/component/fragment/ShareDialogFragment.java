/*
 * Dialog that inflates the share grid layout in the alert dialog theme. newInstance puts the share
 * data into the arguments as a Parcelable, so the system can recreate the fragment with the same
 * data.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.musictracker.bean.ShareData;
import com.lordavia.whitenoise.R;

public class ShareDialogFragment extends DialogFragment {

    public static ShareDialogFragment newInstance(ShareData data) {
        Bundle args = new Bundle();
        // ShareData has to be Parcelable to be stored in the Bundle under this key.
        args.putParcelable("ARGS_SHARE_DATA", data);

        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_grid, container, false);
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
