/*
 * Base for embedded sub-pages: it hides any app bar layout and applies no status-bar height or
 * padding.
 */
package com.lordavia.musictracker.component.fragment;

public abstract class BaseNoisesSubFragment extends BaseFragment {

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected boolean supportsStatusBarPadding() {
        return false;
    }
}
