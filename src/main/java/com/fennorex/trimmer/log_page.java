/*
 * Shows trimmer.log as an HTML table in a WebView with date/time, data, cache and system columns,
 * one row per complete log line. html builds the page from the file, and onCreate sizes the font
 * to the screen width before loading it; if the file cannot be read the page shows "No Log
 * Available".
 */
package com.fennorex.trimmer;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class log_page extends ActionBarActivity {
    public String html() throws IOException {
        String s = "<html><head>" +
                   "<style>" +
                   "table, th, td{border: 1px solid black; border-collapse: collapse;} " +
                   "th, td {padding: 5px;}" + 
                   "tr:nth-child(even) {background-color: #eee;} " +
                   "tr:nth-child(odd) {background-color:#fff;} " +
                   "th{background-color: black;color: white;}" +
                   "</style>" +
                   "</head>" +
                   "<body>" +
                   "<table align=\"center\">" +
                   "<tr>" +
                   "<th>Date/Time</th>" + 
                   "<th>Data</th>" +
                   "<th>Cache</th>" +
                   "<th>System</th>" +
                   "</tr>";
        File log_file = new File(this.getFilesDir(), "trimmer.log");
        BufferedReader br = new BufferedReader(new FileReader(log_file));
        try {
        for(String line; (line = br.readLine()) != null; ) {
          String[] all = line.split(";");
          // Log rows end with ";" and split drops the trailing empty string, so a complete row
          // gives exactly four parts; the empty line before the first row and incomplete rows are
          // skipped.
          if(all.length == 4) {
            s += "<tr>" +
                    "<td>" +
                      all[0] +
                    "</td>" + 
                    "<td>" +
                      all[1] +
                    "</td>" + 
                    "<td>" +
                      all[2] +
                    "</td>" + 
                    "<td>" +
                    all[3] +
                    "</td>" + 
                  "</tr>";
        }
        }
        } finally {
          br.close();
        }
        s += "</table>"+
            "</body>"+
            "</html>";
        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_page);
        WebView webview = (WebView) findViewById(R.id.webView);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int dens = dm.densityDpi;
        // Screen width in inches: 1080 px at 480 dpi is 2.25, giving the base size 12, while 1440
        // px at 480 dpi is 3 and gives 16.
        double wi = (double)width/(double)dens;
        int fs =(int) (12*wi/2.25);
        WebSettings settings = webview.getSettings();
        settings.setDefaultFontSize(fs);
        String h = "No Log Available";
        try {
          // A missing log, for example right after clearing it in settings, raises
          // FileNotFoundException, an IOException, so the fallback text is shown.
          h = html();
        } catch(IOException e) {
          e.printStackTrace();
        }
        // With no base URL the HTML is taken as is; loadData would read each '#' as a URL fragment.
        webview.loadDataWithBaseURL(null, h, "text/html; charset=UTF-8", null, null);
    }
}
