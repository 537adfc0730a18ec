/*
 * Shared base for the app's screens. It inflates the subclass layout and paints the root with a
 * background colour. It then wires either a Toolbar as the activity's support action bar or a
 * custom app bar with back, title and subtitle views. After that it calls the subclass initView,
 * and last it sizes a fake status bar or pads the toolbar. Title and subtitle setters route to
 * whichever bar was wired, and the host context becomes the PlayerCallback when it implements that
 * interface.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.lordavia.musictracker.component.PlayerCallback;
import com.lordavia.musictracker.dblib.MusicRepository;
import com.lordavia.musictracker.dblib.MusicRepositoryImpl;
import com.lordavia.whitenoise.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Stays null when the host context does not implement PlayerCallback, so every caller of
     * getPlayerCallback must check for null.
     */
    private PlayerCallback playerCallback;

    /**
     * Set only when the custom app bar has a back button; setTitle uses it only when there is no
     * support action bar.
     */
    private TextView titleView;

    private TextView subtitleView;


    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and then the height falls back to 0 pixels.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The support action bar takes priority. Otherwise the custom subtitle view is filled, and set
     * to GONE for null or empty text so an empty subtitle takes no space.
     */
    protected void setSubtitle(String title) {
        if (null != getActionBar()) {
            getActionBar().setSubtitle(title);
        } else if (null != subtitleView) {
            subtitleView.setText(title);
            subtitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Requires the fragment to be attached to an AppCompatActivity; it returns null until some
     * support action bar has been set on that activity.
     */
    protected ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected PlayerCallback getPlayerCallback() {
        return playerCallback;
    }

    protected MusicRepository getRepository() {
        return MusicRepositoryImpl.getInstance(getContext());
    }



    protected boolean shouldShowToolbar() {
        return true;
    }

    protected boolean supportsStatusBarPadding() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlayerCallback) {
            playerCallback = (PlayerCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives onOptionsItemSelected for the home item.
        setHasOptionsMenu(true);
    }

    protected abstract void initView(Bundle savedInstanceState);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up behaves like the system back press; any other item returns false so the activity
        // or other fragments can handle it.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    @ColorRes
    protected int getBackgroundColorRes() {
        return R.color.page_background;
    }

    @ColorRes
    protected int getStatusBarColorRes() {
        return android.R.color.transparent;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected abstract int getLayoutRes();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != getView()) {
            getView().setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    getBackgroundColorRes(), null));
            // A clickable root consumes touches, so taps do not fall through to views behind a
            // fragment laid over another.
            getView().setClickable(true);
        }
        View toolbar = findView(R.id.toolbar);
        View appBarLayout = findView(R.id.app_bar_layout);

        if (shouldShowToolbar()) {
            // A layout with a toolbar makes it the activity's support action bar, and from then on
            // setTitle and setSubtitle go to that bar.
            if (null != toolbar) {
                ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) toolbar);
                getActionBar().setDisplayShowHomeEnabled(false);
            } else if (null != appBarLayout) {
                View back = appBarLayout.findViewById(R.id.action_back);
                if (null != back) {
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().onBackPressed();
                        }
                    });
                    // Title and subtitle are captured only inside the back-button check, so an app
                    // bar without action_back leaves both fields null.
                    View titleView = appBarLayout.findViewById(R.id.action_title);
                    if (null != titleView) {
                        this.titleView = (TextView) titleView;
                    }
                    View subTitleView = appBarLayout.findViewById(R.id.action_sub_title);
                    if (null != subTitleView) {
                        this.subtitleView = (TextView) subTitleView;
                    }
                }
            }
        } else if (null != appBarLayout) {
            appBarLayout.setVisibility(View.GONE);
        }

        // Runs after the bar wiring, so a subclass can call setTitle from initView, and before the
        // status-bar step.
        initView(savedInstanceState);

        View fakeStatusBar = findView(R.id.fake_status_bar);
        if (supportsStatusBarPadding()) {
            if (null != fakeStatusBar) {
                // The catch keeps a failure here, such as null LayoutParams, from aborting view
                // setup; the height then stays as laid out, but the colour below is still applied.
                try {
                    ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
                    layoutParams.height = getStatusBarHeight();
                    fakeStatusBar.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fakeStatusBar.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                        getStatusBarColorRes(), null));
            } else if (null != toolbar) {
                // With no fake status bar view, the toolbar itself is pushed down by the status
                // bar height as top padding.
                toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }
    }

    protected void setTitle(String title) {
        if (null != getActionBar()) {
            getActionBar().setTitle(title);
        } else if (null != titleView) {
            titleView.setText(title);
        }
    }

    /**
     * Valid only after onCreateView has returned a view; it returns null when the id is not in the
     * layout, and the cast to V is unchecked.
     */
    protected <V extends View> V findView(@IdRes int id) {
        return getView().findViewById(id);
    }

}
