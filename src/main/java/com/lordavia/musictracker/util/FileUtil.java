package com.lordavia.musictracker.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
    /**
     * The app's own external directory of that name, or an internal one when no storage is
     * mounted.
     */
    public static File getExternalDir(Context context, String dirName) {
        File dir = null;
        // Even when mounted, getExternalFilesDir can return null; the check below covers that.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(dirName);
        }
        if (dir == null) {
            // Created if needed under the app's private data.
            dir = context.getDir(dirName, Context.MODE_PRIVATE);
        }
        return dir;
    }
}
