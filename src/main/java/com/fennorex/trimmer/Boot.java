/*
 * Re-registers the auto-trim alarm when this receiver's broadcast arrives, using the saved next
 * trim time and frequency, but only if auto trim is enabled.
 */
package com.fennorex.trimmer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Boot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS);
        boolean enable_auto_trim = prefs.getBoolean("enable_auto_trim_cb", false);
        long next_trim;
        if (enable_auto_trim) {
    		// A saved time already in the past makes AlarmManager fire at once.
    		next_trim = prefs.getLong("next_trim", System.currentTimeMillis() + 60000); // 1 minute from now
			long AlarmFreq = Long.valueOf(prefs.getString("trim_frequency", "604800000")); // 7 days
    		Alarm.SetAlarm(context, AlarmFreq, next_trim);
        }
    }
}
