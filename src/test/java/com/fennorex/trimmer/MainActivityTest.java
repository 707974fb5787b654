/*
 * Robolectric tests for the main screen. They cover starting from the manifest's launcher intent,
 * menu navigation, and manual trims over the data, cache and system checkboxes with the terminal
 * text and log row each trim produces. They also cover the rating prompt after repeated launches
 * and the static formatters for sizes and fstrim output. trim drives a click until the terminal
 * reports completion. log and SIZE are also used by AlarmTest and LogPageTest.
 */
package com.fennorex.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** A size as readableFileSize writes it. */
    static final String SIZE = "[0-9.,]+ [kMGT]?B";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app as its launcher does: the manifest's launcher intent names the screen. */
    private MainActivity launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.getPackageName());
        // This resolves the activity the manifest declares for MAIN/LAUNCHER in this package. The
        // cast below fails unless that activity is MainActivity.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        return (MainActivity) Robolectric.buildActivity(
            Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
    }

    /** Clicks TRIM NOW and lets the trim tasks run until the terminal says they are done. */
    private String trim(MainActivity main) throws Exception {
        main.b1.performClick();
        // The loop polls at most 1000 times, 10 ms apart (about ten seconds), idling the main
        // looper so posted terminal updates are applied. If completion never appears, the loop
        // just ends and the caller's match fails on the returned text.
        for (int i = 0; i < 1000 && !main.terminal_tv.getText().toString().contains("Trim Completed."); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The button must be enabled again once the trim is done.
        assertTrue(main.b1.isEnabled());
        return main.terminal_tv.getText().toString();
    }

    static String log(Context app) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "trimmer.log").toPath()));
    }

    @Test
    public void startsFromTheLauncher() throws Exception {
        MainActivity main = launch();
        assertNotNull(main.b1);
        assertNotNull(main.terminal_tv);
        assertTrue(main.datacb.isChecked() && main.cachecb.isChecked() && main.systemcb.isChecked());
        assertTrue(main.b1.isEnabled());
        // Setup must have placed an executable fstrim binary in the app's files directory.
        assertTrue(new File(main.getFilesDir(), "fstrim").canExecute());
    }

    @Test
    public void menuOpensLogAndSettings() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_log);
        assertEquals(log_page.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
            shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trimNowTrimsEachCheckedMountAndLogsOneRow() throws Exception {
        String out = trim(launch());
        // Mounts are expected in the order data, cache, system, each echoed as a command line
        // followed by its formatted result and a blank line.
        assertTrue(out, out.matches("(?s)root@android # fstrim -v /data\n/data: " + SIZE + " trimmed\n\n"
            + "root@android # fstrim -v /cache\n/cache: " + SIZE + " trimmed\n\n"
            + "root@android # fstrim -v /system\n/system: " + SIZE + " trimmed\n\nTrim Completed."));
        // The row is a newline, a first field free of ";" and newlines, then three sizes, each
        // ending in ";".
        assertTrue(log(app), log(app).matches("\n[^;\n]+;(" + SIZE + ";){3}"));
    }

    @Test
    public void uncheckedMountsAreLoggedAsZero() throws Exception {
        MainActivity main = launch();
        main.datacb.setChecked(false);
        main.systemcb.setChecked(false);
        String out = trim(main);
        assertFalse(out, out.contains("/data") || out.contains("/system"));
        // Unchecked mounts are still logged, as "0", so every row keeps the same three size
        // columns.
        assertTrue(log(app), log(app).matches("\n[^;\n]+;0;" + SIZE + ";0;"));
    }

    @Test
    public void nothingCheckedTrimsNothing() throws Exception {
        MainActivity main = launch();
        main.datacb.setChecked(false);
        main.cachecb.setChecked(false);
        main.systemcb.setChecked(false);
        main.b1.performClick();
        assertEquals("Nothing to do !", ShadowToast.getTextOfLatestToast());
        // With nothing checked, only a toast appears and no log file is created.
        assertFalse(new File(app.getFilesDir(), "trimmer.log").exists());
    }

    /** Instrumenting the AppRater stand-in lets its clock follow Robolectric's. */
    @Test
    @Config(instrumentedPackages = "org.codechimp.apprater")
    public void thirdLaunchAfterThreeDaysAsksForARating() throws Exception {
        launch();
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        launch();
        // After the second launch, three days in, no prompt is shown yet. The test expects the
        // prompt on the third launch.
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = launch();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button marks the prompt as done and starts the store page intent checked
        // below.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fennorex.trimmer", store.getDataString());
    }

    @Test
    public void trimResultsAreMadeReadable() throws Exception {
        // readableFileSize writes 0 as a bare "0", 1536 bytes as 1536 / 1024 = "1.5 kB", and 2^40
        // bytes as "1 TB".
        assertEquals("0", MainActivity.readableFileSize(0));
        assertEquals("1.5 kB", MainActivity.readableFileSize(1536));
        assertEquals("1 TB", MainActivity.readableFileSize(1L << 40));
        // Format_Trim rewrites a zero-byte result as "Trim not required", turns other byte counts
        // into readable sizes, and returns empty input unchanged.
        assertEquals("/data: Trim not required", MainActivity.Format_Trim("/data: 0 bytes trimmed", app));
        assertEquals("/cache: 10 B trimmed", MainActivity.Format_Trim("/cache: 10 bytes trimmed", app));
        assertEquals("", MainActivity.Format_Trim("", app));
        // The three Format_Trim calls also appended to the log: "0;" for the zero result, "10 B;"
        // for ten bytes, and nothing for the empty string.
        assertEquals("0;10 B;", log(app));
    }
}
