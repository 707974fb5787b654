/*
 * Tests what log_page loads into its WebView. With no log it shows a fixed message. After a real
 * automatic trim, plus an appended unfinished row, it shows an HTML table that holds only the
 * finished row.
 */
package com.fennorex.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogPageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String shown() {
        log_page page = Robolectric.buildActivity(log_page.class).setup().get();
        // getLastLoadDataWithBaseURL returns the data string last passed to loadDataWithBaseURL,
        // which is the page text or HTML the activity produced.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void withoutALogSaysSo() {
        assertEquals("No Log Available", shown());
    }

    @Test
    public void showsCompleteRowsOnly() throws Exception {
        Alarm.SetAlarm(app, 86400000L, 1000L);
        AlarmTest.fire(app);
        // This row has only two fields where a finished row has four, and the assertions below
        // require it to be left out of the table.
        MainActivity.cf_log("\nunfinished;3 MB;", app);
        String html = shown();
        String size = MainActivityTest.SIZE;
        assertTrue(html, html.matches("(?s).*</th></tr><tr><td>[^<;]+</td><td>" + size + "</td><td>" + size
            + "</td><td>0</td></tr></table>.*"));
        assertFalse(html, html.contains("unfinished"));
    }
}
