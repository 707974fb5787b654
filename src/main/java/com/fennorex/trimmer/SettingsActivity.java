/*
 * Hosts the settings screen and turns its choices into the auto-trim alarm. Changing the trim time
 * or frequency, or checking the enable box, calls SetTrim, which finds the next matching time of
 * day and passes it to Alarm.SetAlarm; unchecking cancels the alarm. The time preference's summary
 * doubles as the current time string that the other listeners read. Rate, help and clear-log
 * buttons are wired here, and a toolbar is inserted above the list after creation.
 */
package com.fennorex.trimmer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.codechimp.apprater.AppRater;

public class SettingsActivity extends PreferenceActivity {
	
	/**
	 * Builds today at the chosen hour and minute with seconds zeroed, then steps forward by whole
	 * periods until it is not in the past, so frequency must be positive for the loop to end.
	 * Example: at 10:00 with "03:00" and a one-day period, today's 03:00 has passed, so the alarm
	 * starts tomorrow at 03:00.
	 */
	public void SetTrim(String time, long frequency) {
      	SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences",
        	Context.MODE_MULTI_PROCESS);
      	CheckBoxPreference enable_auto_trim_cb = (CheckBoxPreference)findPreference("enable_auto_trim_cb");
      	int hour = TimePreference.getHour(time);
      	int min= TimePreference.getMinute(time);
      	long next_trim;
      	GregorianCalendar n = new GregorianCalendar();
      	n.setTimeInMillis(System.currentTimeMillis());
      	n.set(Calendar.HOUR_OF_DAY, hour);
      	n.set(Calendar.MINUTE, min);
      	n.set(Calendar.SECOND, 0);
      	next_trim = n.getTimeInMillis();
      	while (next_trim < System.currentTimeMillis()){
      		next_trim += frequency;
      	}
    	Alarm.SetAlarm(getApplicationContext(), frequency, next_trim);

        // Reads back the next_trim value that SetAlarm has just stored under the same preferences
        // name.
        enable_auto_trim_cb.setSummary("Next AutoTrim: " + 
        	DateFormat.getDateTimeInstance().format(prefs.getLong("next_trim", System.currentTimeMillis() + 60000)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
		addPreferencesFromResource(R.xml.pref_general);
    	final ListPreference trim_frequency = (ListPreference)findPreference("trim_frequency");
    	final CheckBoxPreference enable_auto_trim_cb = (CheckBoxPreference)findPreference("enable_auto_trim_cb");
      	SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences",
        	Context.MODE_MULTI_PROCESS);
        Preference rate_button = findPreference("rate_button");
        rate_button.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	      @Override
	      public boolean onPreferenceClick(Preference arg0) {
			AppRater.rateNow(arg0.getContext());
		    return true;
	      }
		});        
        Preference about_button = findPreference("about_button");
        String versionName="1.34";
        about_button.setSummary("Trimmer " + versionName + " © Copyright 2015 Example Author");
        Preference clear_log_button = findPreference("clear_log_button");
        clear_log_button.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		  public boolean onPreferenceClick(Preference preference)
		  {
		    // Deleting the file clears the log; the next trim recreates it in append mode, and
		    // until then the log page shows its fallback text.
		    File file = new File(getFilesDir(),"trimmer.log");
            file.delete();
        	Toast.makeText(getApplicationContext(),"Trim Log Cleared.", Toast.LENGTH_LONG).show();            
		    return false;
		  }
		});
        Preference help_button = findPreference("help_button");
        help_button.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		  public boolean onPreferenceClick(Preference preference)
		  {
	        Intent help_page_int = new Intent(getApplicationContext(), help_page.class);
		    startActivity(help_page_int);
		    return false;
		  }
		});
        final TimePreference time_button = 
        	(TimePreference)findPreference("timePrefA_Key");
        // The summary mirrors the stored time, defaulting to 03:00, and the frequency and enable
        // listeners read it back as the time string.
        time_button.setSummary(prefs.getString("timePrefA_Key", "03:00"));
        time_button.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		  public boolean onPreferenceChange(Preference preference, Object newValue) {
			String new_time = newValue.toString();
		    time_button.setSummary(new_time);
		    // newValue is not saved yet while this listener runs, so it is passed directly.
		    SetTrim(new_time, Long.valueOf(trim_frequency.getValue()));
		    return true;
		  }
	    });
        if (enable_auto_trim_cb.isChecked()) {
        	enable_auto_trim_cb.setSummary("Next AutoTrim: " + 
        		DateFormat.getDateTimeInstance()
        		.format(prefs.getLong("next_trim", System.currentTimeMillis() + 60000)));
        }
        trim_frequency.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	      @Override
	      public boolean onPreferenceChange(Preference arg0, Object newValue) {
	      	// The list still holds the old frequency during this callback, so the new one comes
	      	// from newValue.
	      	SetTrim(time_button.getSummary().toString(), Long.valueOf(newValue.toString()));
	      	return true;
	      }
	    });
        enable_auto_trim_cb.setOnPreferenceClickListener (new OnPreferenceClickListener() {
		  public boolean onPreferenceClick(Preference arg0) {
	        // The click listener runs after the box has toggled, so isChecked is the new state.
	        if(enable_auto_trim_cb.isChecked()) {
	      		SetTrim(time_button.getSummary().toString(), Long.valueOf(trim_frequency.getValue()));
	        } else {
	           	Alarm.CancelAlarm(arg0.getContext());
	           	// next_trim stays in preferences, but Boot does not reschedule while the box is
	           	// unchecked.
	           	enable_auto_trim_cb.setSummary("");
	        }
	    	return true;
		  }
	    });
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    // Relies on the list sitting three levels below a LinearLayout in this screen's layout;
	    // the toolbar is inflated against that parent only for layout params and is attached by
	    // addView.
	    LinearLayout root = (LinearLayout)findViewById(android.R.id.list)
	        .getParent().getParent().getParent();
	    Toolbar bar = (Toolbar) LayoutInflater.from(this)
	        .inflate(R.layout.settings_toolbar, root, false);
	    root.addView(bar, 0); // insert at top
	    bar.setNavigationOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
		        finish();
		      }
	    });
	}
}
