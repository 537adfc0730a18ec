package com.lordavia.musictracker.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UiUtils {
    /**
     * Image options that show the drawable while loading, for an empty uri and on failure.
     */
    public static DisplayImageOptions createDisplayOptions(int drawableRes) {
        // One drawable serves loading, empty and failed. Images are cached in memory and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
