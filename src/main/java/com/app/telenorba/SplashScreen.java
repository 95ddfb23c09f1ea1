/*
 * A launch screen that needs a network connection; without one, a dialog explains this and closes
 * the screen when OK is pressed. With a connection, it saves fixed TV credentials and then posts
 * them with a device description to get_stream.php on a background task. A reply starting with
 * "androidTvOK" is split on '*' into stream and sponsor fields. Those fields are saved through
 * SessionManager, then VitamioPlayer is started and this screen finishes. Any other reply,
 * including the empty one returned after a failure, is shown in an error dialog.
 */
package com.app.telenorba;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class SplashScreen extends Activity{
	
	String flussoTV;
	String nomeTV;
	String optTV;
	String sponsorLINK;
	String sponsorTV;
	String optFlussoTV;
	SessionManager session;
	/**
	 * Sent as the "tv" form field and stored under tv_id.
	 */
	private String idTV = "132";
	public static final String LOGTAG = "DevApp_Splashscreen";
	private View mLoginStatusView;
	/**
	 * Non-null only while the request is running; both onPostExecute and onCancelled reset it to
	 * null.
	 */
	private TvInitTask TvTask = null;
	private String httpUser = "YOUR_HTTP_USER";
	private String httpPassword = "YOUR_HTTP_PASSWORD";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent){
			
			// Salvo in sharedpref le credenziali per il TV
			session = new SessionManager(getApplicationContext());
			// The credentials are saved before the request, so they are stored even if the request
			// fails.
			session.saveAccessTV(idTV,httpUser,httpPassword);
								
			// showProgress animates this view; it is assigned only on the connected path, which is
			// the only path that starts the task.
			mLoginStatusView = findViewById(R.id.getStream_status);

			TvTask = new TvInitTask();
			// onPostExecute runs on the main thread and uses session, so session must be assigned
			// before execute is called.
			TvTask.execute();
			
		}else{
			alert.setTitle("Errore");
			alert.setIcon(R.drawable.denied);
			alert.setMessage("Per accedere al servizio è necessaria una connessione internet");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		}
    }
    
    public class TvInitTask extends AsyncTask<Void, Void, String> {
    	
    	/**
    	 * Starts empty and is replaced only on an HTTP 200 reply, so every failure returns an
    	 * empty string.
    	 */
    	String Result = "";
    	
    	@Override
		protected String doInBackground(Void... params) {
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(BuildConfig.SERVER_URL + "get_stream.php");
			
			String infoDevice = "";
			
			// Builds one line of fields joined by "| ", for example "...| OS API Level: 19|
			// Device: ...".
			infoDevice += "OS Version: " + System.getProperty("os.version") + "(" +android.os.Build.VERSION.INCREMENTAL + ")";
			infoDevice += "| OS API Level: " + android.os.Build.VERSION.SDK_INT;
			infoDevice += "| Device: " + android.os.Build.DEVICE;
			infoDevice += "| Modello: " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// Reads the display size through the outer activity; a 1920-wide, 1080-high screen
			// adds "Display: 1920x1080".
			SplashScreen.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			infoDevice += "| Display: " + width + "x" + height;
			
			try{
				// The four form fields are sent URL-encoded as UTF-8, so the spaces and '|'
				// characters in infoDevice are escaped.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("user", httpUser));
				nameValuePairs.add(new BasicNameValuePair("pass", httpPassword));
				nameValuePairs.add(new BasicNameValuePair("tv", idTV));
				nameValuePairs.add(new BasicNameValuePair("infoDevice", infoDevice));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
				
				HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				// For any other status, Result stays empty. The body is always decoded as UTF-8,
				// whatever charset the reply declares.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
		            byte[] Bresult = EntityUtils.toByteArray(response.getEntity());
		            Result = new String (Bresult, HTTP.UTF_8);
		        }
				
			}catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return Result;
    	}
    	
    	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
		private void showProgress(final boolean show) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
    			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    			mLoginStatusView.setVisibility(View.VISIBLE);
    			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
    				@Override
    				public void onAnimationEnd(Animator animation) {
    					mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
    				}
    			});
    		} else {
    			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
    		}
    	}

		@Override
		protected void onPostExecute(String result) {
			TvTask = null;
			showProgress(false);
			AlertDialog.Builder alert = new AlertDialog.Builder(SplashScreen.this);
			
			// The length check guards substring, which would throw on replies shorter than 11
			// characters, such as the empty failure reply.
			if(result.length() >= 11 && result.substring(0,11).equals("androidTvOK")){
								
				Log.i(LOGTAG, "risultato: " + result);
				// Limit -1 keeps trailing empty fields, so "androidTvOK*url*Name*o1*o2**" splits
				// into seven elements with empty sponsor fields. Indices 1 to 6 are read, so the
				// reply must contain at least six '*' separators.
				String[] arrDati = result.split("\\*", -1);
				Log.i(LOGTAG, "send flusso TV: "+arrDati[1]);
				flussoTV = arrDati[1];
				// fromHtml decodes entities and drops tags, so "A &amp; B" becomes "A & B".
				// Prefixing "" turns the Spanned result into a String.
				nomeTV = "" + Html.fromHtml(arrDati[2]);
				optFlussoTV = arrDati[3];
				optTV = arrDati[4];
				sponsorTV = arrDati[5];
				sponsorLINK = arrDati[6];
				
				Log.i(LOGTAG, "nomeTV: "+nomeTV);
				Log.i(LOGTAG, "optTV: "+optTV);
				
				//Salvo le informazioni sul TV in sharedpref
				session.saveDatiTV(nomeTV, optTV, flussoTV, optFlussoTV, sponsorTV, sponsorLINK);
				
				//Lancio il player video
				Intent streamPlayer = new Intent(getApplicationContext(), VitamioPlayer.class);
				Log.i(LOGTAG,"Avvio attività VitamioPlayer");
                startActivity(streamPlayer);
                // Finishing removes the splash screen, so going back from the player does not
                // return here.
                finish();
                                								
			}else{
				alert.setTitle("Errore Init");
				alert.setIcon(R.drawable.denied);
				// The raw server reply becomes the message, so an empty reply shows a dialog with
				// no text.
				alert.setMessage(result);
				// OK only dismisses the dialog; the activity stays open with the status view
				// hidden.
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				alert.show();
			}
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute when the task is cancelled, so the same cleanup is
			// repeated here.
			TvTask = null;
			showProgress(false);
		}
    	
    }
    
}
