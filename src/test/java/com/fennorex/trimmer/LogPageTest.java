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
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadData().data;
    }

    @Test
    public void withoutALogSaysSo() {
        assertEquals("No Log Available", shown());
    }

    @Test
    public void showsCompleteRowsOnly() {
        MainActivity.cf_log("\n16 Dec 2026 10:00:00;1.5 kB;0;2 GB;", app);
        MainActivity.cf_log("\n16 Dec 2026 11:00:00;3 MB;", app);
        String html = shown();
        assertTrue(html, html.contains("<tr><td>16 Dec 2026 10:00:00</td><td>1.5 kB</td><td>0</td><td>2 GB</td></tr>"));
        assertFalse(html, html.contains("11:00:00"));
    }
}
