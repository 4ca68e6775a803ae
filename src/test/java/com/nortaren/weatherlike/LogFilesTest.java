/*
 * Checks that LogUtils lines reach ui_log_1 under the app's external files directory and that the
 * log rotates. When the first file reaches 512 KiB the second starts. When both are full, the
 * oldest is dropped, the second takes the first's name and a new second begins, and there is never
 * a third.
 */
package com.nortaren.weatherlike;

import com.nortaren.weatherlike.base.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** LogUtils writes through FileLogger into <external files>/logs, two files at 512 KiB each. */
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {
    /**
     * 512 × 1024 = 524288 bytes.
     */
    private static final int CAP = 512 * 1024;

    @Test
    public void logLinesGoToTheLogFilesWhichRotateAtTheirCap() throws Exception {
        File logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logs");
        File first = new File(logs, "ui_log_1");
        File second = new File(logs, "ui_log_2");
        // The app's first run starts the logger in the background.
        assertTrue(Phone.runUntil(() -> {
            LogUtils.info("LogFilesTest", "hello");
            return first.exists() && read(first).contains("[LogFilesTest] hello");
        }, 10000));

        // Past the cap the second file starts.
        String line = "x".repeat(4000);
        // CAP / 4000 + 10 = 131 + 10 = 141 lines of 4000 characters, about 564000 bytes, which is
        // more than one cap's worth.
        write(line, CAP / 4000 + 10);
        assertTrue(Phone.runUntil(() -> second.exists(), 10000));
        // The first file may end up to about one 4000-character line over the cap, so rotation
        // happens after the write that crosses the cap.
        assertTrue(first.length() >= CAP && first.length() < CAP + 4100);

        // With both full the oldest goes: the second becomes the first, and a new second starts.
        write(line, CAP / 4000 + 10);
        // "hello" was written only to the first file, so its absence shows that the old first file
        // is gone.
        assertTrue(Phone.runUntil(() -> !read(first).contains("hello") && second.exists(), 10000));
        assertTrue(first.length() >= CAP);
        assertTrue(second.length() < CAP);
        assertFalse(new File(logs, "ui_log_3").exists());
    }

    private static void write(String line, int count) {
        for (int i = 0; i < count; i++) {
            LogUtils.warn("LogFilesTest", line);
        }
    }

    private static String read(File file) throws Exception {
        // The file is read with its own charset to see whether a line is present. Reading a file
        // that does not exist throws.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
