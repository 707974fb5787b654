/*
 * Schedules, cancels and handles the repeating auto-trim broadcast. SetAlarm clears any pending
 * alarm, registers an inexact repeating RTC wakeup alarm aimed back at this receiver, and stores
 * the first trigger time as next_trim in the app's default preferences file. When the alarm fires,
 * onReceive moves next_trim on by one period. It then trims /data and /cache through a root shell
 * on a worker thread and appends one row to trimmer.log, and it posts a notification if
 * trim_notification_cb is set.
 */
package com.fennorex.trimmer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.text.DateFormat;

public class Alarm extends BroadcastReceiver {
	public static void SetAlarm(Context context, long AlarmFreq, long next_trim) {
    	Alarm.CancelAlarm(context); //cancel the alarm

    	AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Intent i = new Intent(context, Alarm.class);
	    // Request code 0, the same explicit Intent and flags 0 produce the same PendingIntent that
	    // CancelAlarm builds, which is what lets its cancel call match this alarm.
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
	    // A next_trim of zero or less means no start was given, so the first trigger is one period
	    // from now; with the 7-day default that is a week away.
	    long do_next_trim = next_trim > 0 ? next_trim : System.currentTimeMillis() + AlarmFreq;
	    am.setInexactRepeating(AlarmManager.RTC_WAKEUP, do_next_trim, AlarmFreq, pi);

	    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
    			Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putLong("next_trim", do_next_trim);
    	editor.apply();
    }

    public static void CancelAlarm(Context context) {
    	Intent intent = new Intent(context, Alarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Opens a new log row with the time; the data, cache and system values follow as "value;"
        // pieces, giving "time;data;cache;system;".
        MainActivity.cf_log("\n" + 
				DateFormat.getDateTimeInstance().format(System.currentTimeMillis()) + ";",
				context);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
          Context.MODE_MULTI_PROCESS);
        boolean show_notification = prefs.getBoolean("trim_notification_cb", false);
        long AlarmFreq = Long.valueOf(prefs.getString("trim_frequency", "604800000")); // 7 days
        SharedPreferences.Editor editor = prefs.edit();
        // The period is added to the previously stored time, not to now, so the next trim shown in
        // settings keeps to the chosen time of day.
        editor.putLong("next_trim", prefs.getLong("next_trim", 0) + AlarmFreq);
        editor.apply();
        // The trims run off the main thread; goAsync keeps the broadcast, and its wake lock, until
        // finish().
        final PendingResult result = goAsync();
        new Thread(new Runnable() { @Override public void run() {
        // data_res keeps the trailing newline that sudo adds, which puts the /cache result on its
        // own line in the notification; each Format_Trim call also logs its size column.
        String data_res = MainActivity.Format_Trim(MainActivity.sudo("fstrim -v /data"), context);
        String cache_res = MainActivity.Format_Trim(MainActivity.sudo("fstrim -v /cache").trim(),  context);
        MainActivity.cf_log("0;", context); // assume no /system trim
        if (show_notification) {
			// BigTextStyle needs API 16, so older releases get only the one-line text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    		Notification notification = new Notification.Builder(context)
	    							.setSmallIcon(R.drawable.ic_notification)
	    							.setContentTitle("Auto Trim Notification")
	    							.setStyle(new Notification.BigTextStyle().bigText(data_res + cache_res))
	    							.setContentText("/data & /cache trimmed.").build();
	    			NotificationManager notificationManager = 
	  	          		(NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
	    			// Id 0 makes each run replace the previous notification.
	    			notificationManager.notify(0, notification);
			} else {
	    		Notification notification = new Notification.Builder(context)
	    							.setSmallIcon(R.drawable.ic_notification)
	    							.setContentTitle("Auto Trim Notification")
	    							.setContentText("/data & /cache trimmed.")
	    							.getNotification();
    			NotificationManager notificationManager = 
  	          		(NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
    			notificationManager.notify(0, notification);
			}
        }
        result.finish();
        }}).start();
    }
}
