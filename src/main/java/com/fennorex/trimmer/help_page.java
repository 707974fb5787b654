/*
 * Shows the bundled help.html asset in the help_page layout's WebView.
 */
package com.fennorex.trimmer;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

public class help_page extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  setContentView(R.layout.help_page);
	  WebView webview = (WebView) findViewById(R.id.webView_help);
      webview.loadUrl("file:///android_asset/help.html");
	}

}
