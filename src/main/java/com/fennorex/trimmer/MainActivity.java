/*
 * Runs manual trims from the main screen and holds static helpers that the alarm receiver shares:
 * running commands through su, formatting sizes and appending to trimmer.log. A click resets three
 * per-mount flags, starts a log row and calls process_fstrim, which launches a dofstrim task for
 * the first checked mount whose flag is still set. That task clears the flag, runs the copied
 * fstrim binary through su in the background, prints the formatted result and calls process_fstrim
 * again, so /data, /cache and /system run one at a time in that order.
 */
package com.fennorex.trimmer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codechimp.apprater.AppRater;

public class MainActivity extends ActionBarActivity {
    @InjectView(R.id.button) Button b1;
    @InjectView(R.id.terminal_tv) TextView terminal_tv;
    @InjectView(R.id.datacb) CheckBox datacb;
    @InjectView(R.id.cachecb) CheckBox cachecb;
    @InjectView(R.id.systemcb) CheckBox systemcb;
    /**
     * True while a mount has not yet been started in the current run; buttonOnClick sets all three
     * and dofstrim clears one as it begins.
     */
    private boolean data=true;
    private boolean cache=true;
    private boolean system=true;

    public static void cf_log(String s, Context ctx) {
      try {
        MainActivity.commitToFile(s, ctx, "trimmer.log");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    public static void commitToFile(String s, Context ctx, String fn) throws IOException {
      // MODE_APPEND keeps earlier text, so successive calls build a log row piece by piece; the
      // file is created on first use.
      FileOutputStream fOut = ctx.openFileOutput(fn,Context.MODE_APPEND);
      OutputStreamWriter osw = new OutputStreamWriter(fOut); 
      osw.write(s);
      osw.flush();
      osw.close();
    }

    public static String readableFileSize(long size) {
      if(size <= 0) return "0";
      final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
      // The unit index is the whole part of log base 1024 of the size: 1536 gives index 1 and
      // prints "1.5 kB", while 1023 gives index 0 and prints "1,023 B" in an English locale.
      int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
      return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String Format_Trim(String s, Context ctx) {
        // Only the first run of digits is parsed and logged, and replaceAll below writes that size
        // over every run of digits; text without digits is returned unchanged and nothing is
        // logged.
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(s);
        if (m.find()) {
          long v = Long.valueOf(m.group());
          String rfs = MainActivity.readableFileSize(v);
          MainActivity.cf_log(rfs + ";", ctx);
          // For text such as "/data: 3145728 bytes trimmed" the replacements give "/data: 3 MB
          // trimmed"; a count of 0 gives "/data: 0 trimmed" and then "/data: Trim not required".
          s = s.replaceAll ("\\d+", rfs);
          s = s.replaceAll ("bytes ", "");
          s = s.replaceAll ("0 trimmed", "Trim not required");
        }
        return s;
    }

    public static String sudo(String... strings) {
    	String response = "";
    	Process su = null;
    	try{
    		su = Runtime.getRuntime().exec("su");
    		// Each command goes to the shell's stdin on its own line, followed by exit, so the
    		// shell ends after the last one and readLine below reaches end of stream.
    		DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
    		BufferedReader reader = new BufferedReader(new InputStreamReader(su.getInputStream()));

    		for (String s : strings) {
    			outputStream.writeBytes(s+"\n");
    			outputStream.flush();
    		}

    		outputStream.writeBytes("exit\n");
    		outputStream.flush();

			StringBuffer output = new StringBuffer();
			try {
  				String line="";
		    	// Only standard output is read; lines are joined with "\n", so a non-empty result
		    	// ends in a newline, and an IOException before any line leaves the empty string.
		    	while ((line = reader.readLine())!= null) {
           			output.append(line).append("\n");
	    			su.waitFor();
	    			response = output.toString();
	    		}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		outputStream.close();
    	} catch(IOException e){
    		e.printStackTrace();
    	} finally {
    		// Also closes the shell's streams.
    		if (su != null) su.destroy();
    	}
    	return response;
    }

    private static boolean findBinary() {
      boolean found = false;
      if (!found) {
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", 
                           "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", 
                           "/system/bin/failsafe/", "/data/local/", "/su/bin/su", "/su/xbin/"};
        for (String where : places) {
          if (new File(where + "su").exists()) {
            found = true;
            break;
          }
        }
      }
      return found;
    }

    /**
     * This only tests that su can be launched; the process is destroyed at once without running a
     * command.
     */
    private static boolean canExecuteSuCommand() {
      boolean canexecutecommand = true;
      try {
        java.lang.Runtime.getRuntime().exec("su").destroy();
      } catch (java.io.IOException e) {
        canexecutecommand = false;
      }
      return canexecutecommand;
    }

    private static boolean isRooted() {
      return canExecuteSuCommand();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        boolean not_root = false;
        if (!isRooted()) {
          b1.setEnabled(false);
          Toast.makeText(this, "Device is not rooted!\nThis app only works on rooted devices.", 
                         Toast.LENGTH_LONG).show();
          terminal_tv.setText("Error: root not detected.");
          not_root = true;
        }
        if (!not_root) {
          // The output of id is discarded; the call just opens a root shell once, off the main
          // thread.
          Thread t = new Thread(new Runnable() {
              @Override
              public void run() {
                MainActivity.sudo("id");
              }
          });
          t.start();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.inject(this);
		AppRater.setLightTheme();
    AppRater.setVersionCodeCheckEnabled(true);
    AppRater.setDontRemindButtonVisible(true);
		AppRater.app_launched(this, 3, 3);
		// The fstrim asset is copied to private storage only when absent, and dofstrim runs it by
		// this absolute path.
		File file = new File(this.getFilesDir().getPath() + "/fstrim");
		if (!file.exists()) {
    	  try {
    	    InputStream ins = getAssets().open("fstrim");
    	    byte[] buffer = new byte[8192];
    	    FileOutputStream fos = this.openFileOutput("fstrim", Context.MODE_PRIVATE);
    	    // read() may return less than the whole asset, so it is copied until the end.
    	    for (int n; (n = ins.read(buffer)) != -1; ) fos.write(buffer, 0, n);
    	    ins.close();
    	    fos.close();
    	  } catch (IOException e) {
    	    Log.e("fstrim", "Failed to copy asset file fstrim");
    	  }
		  file = this.getFileStreamPath("fstrim");
      // getFileStreamPath names the file openFileOutput wrote; it must be executable for the shell
      // to run it.
      file.setExecutable(true);
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bar, menu); 
		return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_log) {
            Intent log_page1 = new Intent( this, log_page.class );
            startActivity(log_page1);
		}
		if (item.getItemId() == R.id.action_settings) {
	        Intent myInt = new Intent(this, SettingsActivity.class);
	        startActivity(myInt);
		}
		return super.onOptionsItemSelected(item);
	}

	private class dofstrim extends AsyncTask<String, Void, String>
	{
		final String fstrim = MainActivity.this.getFilesDir().getPath() + "/fstrim";

		@Override
		protected String doInBackground(String... par) {
		  // Clearing the flag before the command runs stops process_fstrim from starting this
		  // mount again when the task finishes.
		  switch(par[0]) {
        case "/data":
          data=false;
          break;
        case "/cache":
          cache=false;
          break;
        case "/system":
          system=false;
          break;
		  }
		  return MainActivity.sudo(fstrim + " -v " + par[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so it can update the view, and calling
			// process_fstrim here chains the next mount only after this one has ended.
			terminal_tv.setText(terminal_tv.getText() + MainActivity.Format_Trim(result, getApplicationContext()) + "\n");
			process_fstrim();
		}
	}

	private void process_fstrim() {
		// The "0;" and "0;0;" writes in the branches below fill the columns of unchecked mounts so
		// each row keeps data, cache and system in place; for example, with only cache checked the
		// row becomes "time;0;size;0;".
		if (datacb.isChecked() && data) {
			terminal_tv.setText(terminal_tv.getText() + "root@android # fstrim -v /data\n");
			new dofstrim().execute("/data");
		} else if (cachecb.isChecked() && cache) {
      if(!datacb.isChecked()) MainActivity.cf_log("0;", getApplicationContext());
			terminal_tv.setText(terminal_tv.getText() + "root@android # fstrim -v /cache\n");
			new dofstrim().execute("/cache");
		} else if (systemcb.isChecked() && system) {
      // With neither data nor cache checked both columns need zeros; with data checked but not
      // cache only cache does, since data unchecked with cache checked was filled in the cache
      // branch.
      if(!(datacb.isChecked() || cachecb.isChecked())) {
        MainActivity.cf_log("0;0;", getApplicationContext());
      } else if (!cachecb.isChecked()) {
        MainActivity.cf_log("0;", getApplicationContext());
      }
			terminal_tv.setText(terminal_tv.getText() + "root@android # fstrim -v /system\n");
			new dofstrim().execute("/system");
		} else {
      // Reached once no checked mount is left; fills the cache and system columns, or just system,
      // for boxes that are unchecked.
      if(!(systemcb.isChecked() || cachecb.isChecked())) {
        MainActivity.cf_log("0;0;", getApplicationContext());
      } else if (!systemcb.isChecked()) {
        MainActivity.cf_log("0;", getApplicationContext());
      }
			b1.setEnabled(true);
			b1.setText("TRIM NOW");
			terminal_tv.setText(terminal_tv.getText() + "Trim Completed.");
		}
	}

	public void buttonOnClick (View v) {
		data=true;
		cache=true;
		system=true;
    if ((!datacb.isChecked()) && (!cachecb.isChecked()) && (!systemcb.isChecked())) {
      Toast.makeText(this, "Nothing to do !", Toast.LENGTH_SHORT).show();
    } else {
      b1.setEnabled(false);
      b1.setText("TRIMMING...");
      Toast.makeText(this, "Trim process started.\nBe Patient.", Toast.LENGTH_SHORT).show();
      terminal_tv.setText("");
      // The row starts before any mount runs; process_fstrim then adds the three columns.
      MainActivity.cf_log("\n" + 
				DateFormat.getDateTimeInstance().format(System.currentTimeMillis()) + ";",
				getApplicationContext());
      this.process_fstrim();
    }
	}
}
