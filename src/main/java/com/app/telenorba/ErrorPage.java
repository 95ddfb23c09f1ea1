/*
 * Shows a title-less screen whose WebView loads the server's error_page.php, passing the TV id
 * from the launching intent's "tv" extra and this class's password field as query parameters.
 */
package com.app.telenorba;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

public class ErrorPage extends Activity
{
	private WebView webView;
	String idTV;
	private String httpPassword = "YOUR_HTTP_PASSWORD";
	public static final String LOGTAG = "ErrorPage";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(LOGTAG,"oncreate");
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.error_page);
	    // With no "tv" extra this is null, and the string concatenation below puts the literal
	    // text null in the URL.
	    idTV = getIntent().getStringExtra("tv");
	    this.webView = (WebView) findViewById(R.id.webErrorPage);
	    this.webView.loadUrl(BuildConfig.SERVER_URL + "error_page.php?errortv="+idTV+"&pass="+httpPassword);
	    Log.i(LOGTAG,"end oncreate");
	}
	
}
