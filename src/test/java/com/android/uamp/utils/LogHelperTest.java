/*
 * Checks that LogHelper, once configured for the application, writes error messages to a log file
 * under the app's external files directory and leaves info messages out of it.
 */
package com.android.uamp.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogHelperTest {

    @Test
    public void writesErrorsToTheRollingLogFile() throws Exception {
        // Storage is marked as mounted before logging is configured, because the log file is
        // looked up under the app's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        LogHelper.configureLogging(app);

        LogHelper.getLogger(LogHelperTest.class).error("player broke");
        // This info message is the control: the last assertion passes only if the file keeps
        // errors alone.
        LogHelper.getLogger(LogHelperTest.class).info("only errors are kept");

        File log = new File(app.getExternalFilesDir("log"), "white_noise.log");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("ERROR") && text.contains("player broke"));
        assertTrue(text, !text.contains("only errors are kept"));
    }
}
