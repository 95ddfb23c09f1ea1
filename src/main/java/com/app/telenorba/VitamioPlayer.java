/*
 * Full-screen Vitamio activity that plays a live TV stream whose details come from the stored
 * session, optionally after a sponsor clip. In onCreate the stored stream option picks the path:
 * "preroll" runs TvInitTask, which posts credentials to the server and reads the stream URL from a
 * '#'-separated reply; any other value plays the sponsor URL first, and onCompletion then switches
 * to the live URL. One Handler drives two polling loops of one second each: controlBuffering
 * closes the progress dialog once playback runs, and controlCountDown hides the control overlay
 * when controlsec reaches zero. Player errors open ErrorPage, an empty or 404 stream URL shows the
 * offline dialog, and a tap opens the sponsor link or shows the controls, depending on isSponsor.
 */
package com.app.telenorba;

import static android.media.MediaPlayer.MEDIA_ERROR_IO;
import static android.media.MediaPlayer.MEDIA_ERROR_MALFORMED;
import static android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED;
import static android.media.MediaPlayer.MEDIA_ERROR_TIMED_OUT;
import static android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;
import static android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * The activity is its own buffering, error, info and completion listener, so the callbacks below
 * share the progress dialog and stream fields with onCreate and TvInitTask.
 */
public class VitamioPlayer extends Activity implements
MediaPlayer.OnBufferingUpdateListener, 
MediaPlayer.OnErrorListener,
MediaPlayer.OnInfoListener,
MediaPlayer.OnCompletionListener {
	
    public static final String LOGTAG = "DevApp_VitamioPlayer";
    private VideoView videoPlayer;
    private String idTV;
    private String nomeTV;
    private String optTV;
	/**
	 * The value "preroll" sends startup through the server request in TvInitTask; any other value
	 * plays the stored sponsor clip before the live URL.
	 */
	private String optFlussoTV;
    private String httpLiveUrl;
    private String httpSponsorUrl;
	private String linkSponsor;
	/**
	 * Set to 1 on the sponsor path and cleared in onCompletion; onTouchEvent reads it to decide
	 * whether a tap opens linkSponsor or shows the player controls.
	 */
	private int isSponsor;
	/**
	 * Holds the running init task; onPostExecute and onCancelled reset it to null.
	 */
	private TvInitTask TvTask = null;
    ProgressDialog progressBar;
    SessionManager session;
    
    // DATI PER INIT STREAM
    private String httpUser;
    private String httpPassword;

    private View mPlayerControlView;
    private ImageView imgPlayPause;
    private ImageView imgVolume;
    private SeekBar mediaVlmSeekBar = null;
    private AudioManager audioManager = null;
    
    /**
     * Seconds left before the control overlay hides. displayPlayerControl and every volume change
     * reset it to 5, which keeps the overlay up while the user interacts.
     */
    private int controlsec = 0;
    
    /**
     * These three values are recorded on ACTION_DOWN and compared on ACTION_UP to measure the
     * gesture distance and duration.
     */
    float mPreviousX;
    float mPreviousY;
    long tPrevious;
    
    /**
     * Shared by both polling loops; onDestroy removes every pending runnable from it.
     */
    Handler handler = new Handler();

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check returns false the activity only logs: no layout, player or dialog is set
        // up.
        if (!LibsChecker.checkVitamioLibs(this))
            Log.i(LOGTAG,"Libreria Vitamio mancante!");
        else {
        	
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
        setContentView(R.layout.videoview);    
        
        // Volume keys then change the music stream, which is the same stream the seek bar in
        // initVolume controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mPlayerControlView = findViewById(R.id.player_control);
        imgPlayPause = (ImageView) findViewById(R.id.toggle_pause);
        imgVolume = (ImageView) findViewById(R.id.player_volume);
		
        session = new SessionManager(getApplicationContext());
        // The lines below call equals on tv_flusso_opt and, on the non-preroll path, on tv_flusso,
        // so the session must contain both keys.
        HashMap<String, String> user = session.getUserDetails();
        idTV = user.get("tv_id");
        nomeTV = user.get("tv_nome");
        optTV = user.get("tv_opt");
    	httpLiveUrl = user.get("tv_flusso");
		optFlussoTV = user.get("tv_flusso_opt");
     
    	// DATI PER INIT STREAM
        httpUser = user.get("http_usr");
        httpPassword = user.get("http_psw");
		
		// PREROLL
		httpSponsorUrl = user.get("tv_sponsor");
		linkSponsor = user.get("link_sponsor");
		
		Log.i(LOGTAG,"get flusso TV: " + httpLiveUrl);
		Log.i(LOGTAG,"sponsor TV: " + httpSponsorUrl);
		Log.i(LOGTAG,"nomeTV: " + nomeTV);
		Log.i(LOGTAG,"optFlussoTV: " + optFlussoTV);
		
		if(optFlussoTV.equals("preroll")) {
			Log.i(LOGTAG,"avvio video preroll");
			
			// INIT PROGRESS BAR
			progressBar = new ProgressDialog(this);
			// The dialog can be cancelled, so the user can dismiss it before the server answers.
			progressBar.setCancelable(true);
			progressBar.setMessage("Stiamo ottimizzando il flusso per il tuo dispositivo...");
			progressBar.setProgress(0);
			progressBar.setMax(100);
			progressBar.setTitle(nomeTV);
			progressBar.setIcon(R.drawable.tv);
			Log.i(LOGTAG,"avvio progressBar");
			progressBar.show();

			// The view is only looked up here; its path is set after TvInitTask returns a usable
			// URL.
			videoPlayer = (VideoView) findViewById(R.id.surface_view);
			TvTask = new TvInitTask();
			TvTask.execute();
			 
		 } else {
			 
			isSponsor = 1;
			// The guard checks the live URL even though the sponsor clip plays first, because
			// onCompletion switches to httpLiveUrl later.
			if (!httpLiveUrl.equals("<head><title>404 Not Found</title></head>") && !httpLiveUrl.equals("")) {

				Log.i(LOGTAG,"avvio flusso");

				// INIT PROGRESS BAR
				progressBar = new ProgressDialog(this);
				progressBar.setCancelable(true);
				progressBar.setMessage("Buffering...");
				progressBar.setTitle("");
				progressBar.setIcon(R.drawable.tv);
				Log.i(LOGTAG,"avvio progressBar");
				progressBar.show();
				
				Log.i(LOGTAG,"avvio videoPlayer");
				videoPlayer = (VideoView) findViewById(R.id.surface_view);
				videoPlayer.setVideoPath(httpSponsorUrl);
				videoPlayer.setVideoQuality(16);
				
				Log.i(LOGTAG,"avvio Listeners");
				// Only this path registers the completion listener, so only here does the end of
				// the sponsor clip load the live stream.
				videoPlayer.setOnBufferingUpdateListener(this);
				videoPlayer.setOnErrorListener(this);
				videoPlayer.setOnInfoListener(this);
				videoPlayer.setOnCompletionListener(this);
				
				// Starts polling for playback, which is what closes the Buffering dialog.
				controlBuffering();
				 
			 } else
				offline();
		 }
        }
    }
    
    /**
     * Checks isPlaying once and, while it is false, schedules itself again 1000 ms later. There is
     * no retry limit: the loop ends only when playback starts or when onDestroy clears the
     * handler.
     */
    private void controlBuffering() {
    	
        if (videoPlayer.isPlaying()) {
        	progressBar.dismiss();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlBuffering();
                }
            }, 1000);
		}
    }

    /**
     * Each tick lowers controlsec and schedules the next one. Starting at 5, the values go 4, 3,
     * 2, 1, 0 over five delayed calls, and the sixth call hides the overlay, about five seconds
     * after the first call.
     */
    private void controlCountDown() {
    	if(controlsec > 0) {
    		controlsec--;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	controlCountDown();
                }
            }, 1000);
		} else {
			mPlayerControlView.setVisibility(View.GONE);
		}
    }
	    
	public void displayPlayerControl() {
		Log.i(LOGTAG,"VISIBLE");
        if (videoPlayer.isPlaying())
            imgPlayPause.setImageResource(R.drawable.pause);
        else
            imgPlayPause.setImageResource(R.drawable.play);        
        
    	initVolume();
		
        // If the overlay is already visible, a countdown is already running, so only controlsec is
        // reset; this stops a second loop from counting down twice as fast.
        boolean counting = mPlayerControlView.getVisibility() == View.VISIBLE;
        mPlayerControlView.setVisibility(View.VISIBLE);
        controlsec = 5;
        if (!counting)
        	controlCountDown();
    }
    
    /**
     * Re-reads the maximum and current music volume on every call, so the bar reflects changes
     * made with the hardware keys; each call also replaces the seek bar listener.
     */
    private void initVolume() {
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mediaVlmSeekBar = (SeekBar) findViewById(R.id.volumeBar);
        mediaVlmSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaVlmSeekBar.setProgress(volume);
        Log.i("VOLUME",""+volume);
        if(volume == 0)
            imgVolume.setImageResource(R.drawable.volume_off);
        else
        	imgVolume.setImageResource(R.drawable.volume);
        try {
            mediaVlmSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar arg0) {  
                }
                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    if(progress == 0)
                        imgVolume.setImageResource(R.drawable.volume_off);
                    else
                    	imgVolume.setImageResource(R.drawable.volume);
                    // Flags 0 change the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    controlsec = 5;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is set to the action the next tap would perform: play while paused, pause while
     * playing.
     */
    public void togglePause(View view) {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            imgPlayPause.setImageResource(R.drawable.play);
        } else {
            imgPlayPause.setImageResource(R.drawable.pause);
        	videoPlayer.start();
        }        
    }
    
    @Override
    protected void onDestroy() {
        // Without this, pending polling runnables would keep running and touch views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // videoPlayer stays null when the Vitamio check failed, so the guard prevents a crash on
        // rotation.
        if (videoPlayer != null)
        	videoPlayer.setVideoLayout(1, 0);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    	// The dialog's progress follows the buffer percentage and closes as soon as playback is
    	// underway.
    	progressBar.setProgress(percent);
        if (videoPlayer.isPlaying())
        	progressBar.dismiss();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MEDIA_ERROR_UNKNOWN)
            Log.i(LOGTAG,"MEDIA_ERROR_UNKNOWN");
        else if(what == MEDIA_ERROR_SERVER_DIED)
            Log.i(LOGTAG,"MEDIA_ERROR_SERVER_DIED");
        else
            Log.i(LOGTAG,"ERROR what " + what);
        if (extra == MEDIA_ERROR_IO)
            Log.i(LOGTAG,"MEDIA_ERROR_IO");
        else if (extra == MEDIA_ERROR_MALFORMED)
            Log.i(LOGTAG,"MEDIA_ERROR_MALFORMED");
        else if (extra == MEDIA_ERROR_UNSUPPORTED)
            Log.i(LOGTAG,"MEDIA_ERROR_UNSUPPORTED");
        else if (extra == MEDIA_ERROR_TIMED_OUT)
        	Log.i(LOGTAG,"MEDIA_ERROR_TIMED_OUT");
        else
            Log.i(LOGTAG,"ERROR extra " + extra);
        
        // progressBar is never null here, because both paths create the dialog before they
        // register this listener.
        progressBar.dismiss();
        
		// ErrorPage receives the channel id, and finish takes the player off the back stack.
		Intent errorPage = new Intent(getApplicationContext(), ErrorPage.class);
		errorPage.putExtra("tv", idTV);
		startActivity(errorPage);
		finish();
		
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
         // Every info event is ignored and reported as handled.
         return true;
    }
    
	@Override
    public void onCompletion(MediaPlayer arg0) {
		// Clearing isSponsor makes later taps show the controls. Each completion, including one of
		// the live stream, reloads httpLiveUrl and shows the dialog again until controlBuffering
		// sees playback.
		isSponsor = 0;
		videoPlayer.setVideoPath(httpLiveUrl);
		videoPlayer.start();
        progressBar.setTitle(nomeTV);
        progressBar.show();
        controlBuffering();
    }
	
    /**
     * Shows an error dialog whose OK button closes the activity.
     */
    public void offline() {
    	
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
		alert.setTitle("Errore");
		alert.setIcon(R.drawable.denied);
		alert.setMessage("La diretta tv non \u00e8 al momento disponibile, riprova pi\u00f9 tardi.");
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alert.show();
    
    }
	
	/**
	 * doInBackground runs the network request off the UI thread, and onPostExecute applies the
	 * reply on the UI thread.
	 */
	public class TvInitTask extends AsyncTask<Void, Void, String> {
		 
		/**
		 * Stays empty when the request throws or the status is not 200; onPostExecute then shows
		 * an error alert with an empty message.
		 */
		String Result = "";

		@Override
		protected String doInBackground(Void... params) {
 			
	    	HttpClient client = new DefaultHttpClient();
	        HttpPost post = new HttpPost(BuildConfig.SERVER_URL + "get_stream.php");
			try {
				// The form sends four fields: user, pass, tv id and a fixed vitamio flag, encoded
				// as UTF-8.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("user", httpUser));
				nameValuePairs.add(new BasicNameValuePair("pass", httpPassword));
				nameValuePairs.add(new BasicNameValuePair("tv", idTV));
				nameValuePairs.add(new BasicNameValuePair("vitamio", "vitamio"));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				HttpResponse response = client.execute(post);
				StatusLine statusLine = response.getStatusLine();
				// The body is read only on HTTP 200; any other status leaves Result empty.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){

					 byte[] Bresult = EntityUtils.toByteArray(response.getEntity());
					 Result = new String(Bresult,HTTP.UTF_8);

				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
	        } 
			return Result;
		}
		
		@Override
		protected void onPostExecute(final String result) {

			TvTask = null;
			String arrDati[];
	        AlertDialog.Builder alert = new AlertDialog.Builder(VitamioPlayer.this);

			// An accepted reply starts with "androidTvOK" followed by '#'-separated fields and
			// needs at least four of them. For example, "androidTvOK#URL#Name#live" splits into
			// ["androidTvOK","URL","Name","live"].
			if (result.length()>=11)
			{
				if (result.substring(0, 11).equals("androidTvOK"))
				{
			        // The limit -1 keeps trailing empty fields, so "androidTvOK#u#n#" still yields
			        // an index 3, holding "".
			        arrDati = result.split("#", -1);
					
					Log.i(LOGTAG,"send flusso TV: " + arrDati[1]);
			    	httpLiveUrl = arrDati[1];
			    	
			    	// Html.fromHtml decodes entities in the channel name, and concatenating with
			    	// "" turns the Spanned result into a String.
			    	nomeTV = "" + Html.fromHtml(arrDati[2]);
					optFlussoTV = arrDati[3];
					Log.i(LOGTAG,"optFlussoTV: " + optFlussoTV);
					// If the server answers "preroll" again, the same request is sent again, with
					// no limit on the number of rounds.
					if(optFlussoTV.equals("preroll")) {
						
						TvTask = new TvInitTask();
						TvTask.execute();
						
					} else if (!httpLiveUrl.equals("<head><title>404 Not Found</title></head>") && !httpLiveUrl.equals("")) {

						Log.i(LOGTAG,"avvio flusso");

				        Log.i(LOGTAG,"reset progressBar");
				        // Reuses the dialog shown in onCreate, changing only its message.
				        progressBar.setMessage("Buffering...");
				        
						Log.i(LOGTAG,"avvio videoPlayer");
						videoPlayer = (VideoView) findViewById(R.id.surface_view);
						videoPlayer.setVideoPath(httpLiveUrl);
						videoPlayer.setVideoQuality(16);
						
						Log.i(LOGTAG,"avvio MediaController");
				        // The media controller is attached on this path only; the sponsor path
				        // does not attach one.
				        MediaController mediaController = new MediaController(VitamioPlayer.this);

						Log.i(LOGTAG,"avvio Listeners");
				        videoPlayer.setMediaController(mediaController);
						videoPlayer.setOnBufferingUpdateListener(VitamioPlayer.this);
						videoPlayer.setOnErrorListener(VitamioPlayer.this);
						videoPlayer.setOnInfoListener(VitamioPlayer.this);

					 } else
						offline();
				
				} else {

					// A reply that does not start with the OK prefix is shown verbatim, and OK
					// only closes the alert, leaving the activity open.
					alert.setTitle("Errore Init");
					alert.setIcon(R.drawable.denied);
					alert.setMessage(result);
					alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				
				}
		    } else {

				alert.setTitle("Errore Init");
				alert.setIcon(R.drawable.denied);
				alert.setMessage(result);
				alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			
			}
		}
		
		@Override
		protected void onCancelled() {
			
			// Clears the reference so a cancelled task is not treated as running.
			TvTask = null;
		
		}
		
	} 
	
	@Override
    public boolean onTouchEvent(MotionEvent e) {
    	
        // Coordinates are view-relative; y grows downward, so the sign of dy below follows screen
        // orientation.
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	mPreviousX = x;
                mPreviousY = y;
                tPrevious = System.currentTimeMillis();
            	break;
            case MotionEvent.ACTION_UP:
            	
            	Log.i(LOGTAG,"UP!");

            	float dx = x - mPreviousX;
            	float dy = y - mPreviousY;
            	
            	// tSpan is in milliseconds, so speed is pixels per millisecond. The division is in
            	// float, so a zero span gives infinity or NaN rather than an exception.
            	long tSpan = System.currentTimeMillis() - tPrevious;
            	
            	float speed = dx / tSpan;
            	
            	float speedY = dy / tSpan;
            	
    			Log.i(LOGTAG,"dx:" + dx + " dy" + dy );
            	
            	// The absolute values are taken after the speeds are computed, so speed and speedY
            	// keep their signs.
            	if(dx < 0) {
                	dx *= -1;
        		}
            	
            	String direction;
            	// A negative dy is labelled "down" before it is made positive.
            	if(dy < 0) {
                    direction = "down";
                	dy *= -1;
        		} else
            		direction = "up";
            	
            	// tocco senza trascinamento
            	if(dx < 5 && dy < 5) {
            		Log.i(LOGTAG,"isplay");
            		if(isSponsor == 1) {
                		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkSponsor));
                		startActivity(browserIntent);
            		} else  
            			displayPlayerControl();
            	}
            	
            	DisplayMetrics displaymetrics = new DisplayMetrics();
            	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            	
            	@SuppressWarnings("unused")
				int width = displaymetrics.widthPixels;
            	
            	// Vertical distance as a percentage of screen height; for example, dy 480 on a
            	// 1920-pixel screen gives 25.
            	float percentuale = 100.0F / displaymetrics.heightPixels * dy;
            	if(dx > 340 || speed > 0.5) {
            		if(direction.equals("right")) {
                	}
            		else if(direction.equals("left")) {
                	}
            	}

            	break;
        }
    	
        // Returning true for ACTION_DOWN is what lets Android deliver the following ACTION_UP to
        // this method.
        return true;
    }
		
}
