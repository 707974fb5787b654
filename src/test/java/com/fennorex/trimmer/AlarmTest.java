/*
 * Robolectric tests for the automatic trim. They schedule it with Alarm.SetAlarm, fire it through
 * the shadow alarm manager, and then check the log row, the next_trim preference and the
 * notification. A third test sends boot-completed broadcasts and checks whether the alarm is
 * rearmed. LogPageTest reuses fire.
 */
package com.fennorex.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the file name PreferenceManager uses for default preferences (package name plus
     * "_preferences"), so writes here reach what the app's settings screen reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.fennorex.trimmer_preferences", 0);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Fires the scheduled alarm as AlarmManager does, through its PendingIntent, and waits for the
     * trim that the receiver hands off the main thread.
     */
    static void fire(Context app) throws Exception {
        // peekNextScheduledAlarm returns the alarm without removing it, and send() broadcasts its
        // PendingIntent. Idling the main looper then runs the receiver's onReceive.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowApplication.Wrapper receiver : shadowOf((Application) app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof Alarm) {
                ShadowBroadcastReceiver alarm = shadowOf(receiver.broadcastReceiver);
                // The receiver must have called goAsync. Waiting on the pending result's future
                // blocks until it calls finish(), and it fails with a TimeoutException if the trim
                // takes more than ten seconds.
                assertTrue(alarm.wentAsync());
                ShadowBroadcastPendingResult result = Shadow.extract(alarm.getOriginalPendingResult());
                result.getFuture().get(10, TimeUnit.SECONDS);
            }
        }
    }

    @Test
    public void autoTrimLogsDataAndCacheAndMovesTheNextTrimOn() throws Exception {
        // trim_frequency is stored as a string of milliseconds (86,400,000 is one day). The
        // notification checkbox is turned on so that a notification is expected.
        prefs.edit().putString("trim_frequency", "86400000").putBoolean("trim_notification_cb", true).commit();
        Alarm.SetAlarm(app, 86400000L, 1000L);
        fire(app);
        String log = MainActivityTest.log(app);
        // The expected row is a newline, a first field with no ";" or newline, the data and cache
        // sizes, then "0" for system, each followed by ";".
        assertTrue(log, log.matches("\n[^;\n]+;" + MainActivityTest.SIZE + ";" + MainActivityTest.SIZE + ";0;"));
        // The alarm was set for 1000 with a one-day interval, so after it fires the next trim is
        // expected at 1000 + 86,400,000 = 86,401,000.
        assertEquals(1000L + 86400000L, prefs.getLong("next_trim", 0));
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Auto Trim Notification", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void autoTrimPostsNoNotificationWhenItIsOff() throws Exception {
        Alarm.SetAlarm(app, 86400000L, 1000L);
        fire(app);
        assertTrue(new File(app.getFilesDir(), "trimmer.log").exists());
        // The notification checkbox is never set here. The trim still writes the log, but no
        // notification with id 0 may be posted.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void bootRearmsTheAlarmOnlyWhenAutoTrimIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With enable_auto_trim_cb unset, a boot must schedule nothing.
        assertNull(alarms.peekNextScheduledAlarm());
        prefs.edit().putBoolean("enable_auto_trim_cb", true).putLong("next_trim", 5000L).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm is rearmed at the stored next_trim time rather than a newly computed one.
        assertEquals(5000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        // No trim_frequency was stored, and the test expects a weekly interval: 604,800,000 ms is
        // 7 days.
        assertEquals(604800000L, alarms.peekNextScheduledAlarm().interval);
    }
}
