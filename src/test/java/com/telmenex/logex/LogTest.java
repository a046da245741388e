/*
 * Checks that an error log line lands in a file on external storage and that deleteAllLogFiles
 * removes that file.
 */
package com.telmenex.logex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void errorStandsInLogFileUntilDeleted() throws Exception {
        // External storage is marked as mounted before logging, so Log has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Log.e("LogTest", "磁盘已满");
        File file = new File(Environment.getExternalStorageDirectory(), "appvendor/logs/log.txt");
        // The file is read right after Log.e returns, so the write must be finished by then.
        // Decoding as UTF-8 lets the non-ASCII message match.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("磁盘已满"));
        assertTrue(Log.deleteAllLogFiles());
        assertFalse(file.exists());
    }
}
