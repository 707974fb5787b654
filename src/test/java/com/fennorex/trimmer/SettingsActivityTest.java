/*
 * Robolectric tests for the settings screen. Each test clicks a preference by key through click,
 * then checks the effect. The effects are: the alarm schedule and checkbox summary; rescheduling
 * after a new time or frequency; log deletion; the help and store intents; and closing through the
 * toolbar's back arrow.
 */
package com.fennorex.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity, already
     * taken through create, start and resume by setup.
     */
    private final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    private Preference click(String key) {
        Preference preference = settings.findPreference(key);
        // performClick with the screen toggles a checkbox or opens a preference's dialog. Idling
        // the looper runs any work the click posted.
        preference.performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // Returns null when no alarm is scheduled, which is how cancellation is checked.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void autoTrimSchedulesTheAlarmAndCancelsIt() {
        CheckBoxPreference auto = (CheckBoxPreference) click("enable_auto_trim_cb");
        assertTrue(auto.isChecked());
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        // No trim_frequency is stored, so the expected interval is weekly: 604,800,000 ms.
        assertEquals(604800000L, alarm.interval);
        // The first trigger must be in the future, not the moment the box was checked.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(auto.getSummary().toString().startsWith("Next AutoTrim: "));
        click("enable_auto_trim_cb");
        assertFalse(auto.isChecked());
        assertNull(alarm());
        // Turning auto trim off must clear the summary to an empty string, not leave the old "Next
        // AutoTrim" text.
        assertEquals("", auto.getSummary().toString());
    }

    @Test
    public void aNewTimeOrFrequencyReschedules() {
        Preference time = click("timePrefA_Key");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's content is inside android.R.id.custom. Its first child is the TimePicker
        // that TimePreference.onCreateDialogView returns.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setCurrentHour(5);
        picker.setCurrentMinute(30);
        // The positive button makes onDialogClosed receive true, which formats the picked time as
        // "05:30" and stores it if the listener accepts it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05:30", time.getSummary().toString());
        assertEquals("05:30", time.getSharedPreferences().getString("timePrefA_Key", null));
        // Calendar uses the default time zone, so the next trigger must fall at 05:30 local time.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm().triggerAtTime);
        assertEquals(5, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        click("trim_frequency");
        // The first entry of the frequency list is expected to reschedule with a one-day interval,
        // 86,400,000 ms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(86400000L, alarm().interval);
    }

    @Test
    public void clearLogDeletesTheLog() {
        // Writes a row first so that the log file exists before the clear button is clicked.
        MainActivity.cf_log("\nrow;0;0;0;", app);
        click("clear_log_button");
        assertFalse(new File(app.getFilesDir(), "trimmer.log").exists());
        assertEquals("Trim Log Cleared.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        click("help_button");
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(help_page.class.getName(), help.getComponent().getClassName());
        help_page page = Robolectric.buildActivity(help_page.class, help).setup().get();
        assertEquals("file:///android_asset/help.html",
            shadowOf((android.webkit.WebView) page.findViewById(R.id.webView_help)).getLastLoadedUrl());
        // open throws IOException if help.html is not in the assets, so this proves the page the
        // WebView loads is bundled.
        page.getAssets().open("help.html").close();
    }

    @Test
    public void rateOpensTheStorePage() {
        click("rate_button");
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fennorex.trimmer", store.getDataString());
    }

    @Test
    public void backArrowClosesSettings() {
        // Walking three parents up from the list reaches the layout whose first child is the
        // toolbar; this depends on the activity's view hierarchy.
        ViewGroup root = (ViewGroup) settings.findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) root.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each ImageButton in the toolbar is clicked. The navigation button is one of them,
            // and clicking it must finish the activity.
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(settings.isFinishing());
    }
}
