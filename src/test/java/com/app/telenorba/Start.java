/*
 * Builds activities one after another, beginning with the launch intent and then taking whatever
 * intent the previous screen started, until a screen starts nothing. On each screen it makes up to
 * three waiting turns and prints every dialog it has not printed yet, using the told field. Each
 * new video path is reported to the screen as prepared and fully buffered. The first video that
 * has a completion listener is tapped and then completed. A screen that played a video and is
 * still open is then handed to watch.
 */
package com.app.telenorba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): opens the app as a phone's launcher does, against the stream server's stand-in,
 * follows it from screen to screen and prints what each one shows. The device's part: a video that the app
 * loads is reported prepared and buffered, a sponsor video tapped and then completed; on the live stream the viewer taps,
 * pauses, sets the volume and turns the phone, unless -Dplayback=error makes the stream fail.
 * -Dnetwork=off starts it with no connection. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Holds the last dialog that was printed, and comparing it by identity marks the latest dialog
	 * as new or not. It is reset to null after a completed sponsor, so the dialog shown for the
	 * next video prints even if it is the same object.
	 */
	private Dialog told;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set before any activity is built, so the splash's very first connectivity check already
		// sees no network.
		if ("off".equals(System.getProperty("network")))
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppHost.startServer();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			Activity screen = controller.get();
			say("== " + screen.getClass().getSimpleName());
			WebView page = screen.findViewById(R.id.webErrorPage);
			if (page != null)
				say("pagina: " + shadowOf(page).getLastLoadedUrl());
			VideoView video = screen.findViewById(R.id.surface_view);
			String played = null;
			// Each turn waits up to 10 s for the screen to finish, for a dialog not yet printed,
			// or for a video path that differs from the last one played. Three turns leave room
			// for a sponsor video, then the live stream, then one more dialog.
			for (int turn = 0; turn < 3 && !screen.isFinishing(); turn++) {
				// An effectively final copy, because the lambda below cannot capture played, which
				// the loop reassigns.
				String before = played;
				AppHost.await(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() != told
						|| video != null && shadowOf(video).getVideoPath() != null && !shadowOf(video).getVideoPath().equals(before));
				tellDialog();
				// A turn with no new video path only printed a dialog, so the loop goes straight
				// on to the next turn.
				if (video == null || shadowOf(video).getVideoPath() == null || shadowOf(video).getVideoPath().equals(played))
					continue;
				played = shadowOf(video).getVideoPath();
				say("video: " + played);
				// The VideoView starts its video when it is reported prepared, and buffering at
				// 100 percent is what closes the progress dialog in VitamioPlayerTest.
				AppHost.buffered(AppHost.prepared(video), 100);
				say("in riproduzione: " + video.isPlaying() + (ShadowDialog.getLatestDialog().isShowing() ? "" : ", progresso chiuso"));
				// The first-played video gets the tap and the completion only when a completion
				// listener is set. Completing it moves the player on to the live stream, which the
				// next turn picks up.
				if (turn == 0 && shadowOf(video).getOnCompletionListener() != null) {
					AppHost.tap(screen);
					say("tocco sullo sponsor: apre " + shadowOf(screen).getNextStartedActivity().getDataString());
					say("video finito");
					shadowOf(video).getOnCompletionListener().onCompletion(null);
					told = null;
				}
			}
			// Only a screen that played a video and is still open is handed on, which is the live
			// stream once any sponsor is done.
			if (played != null && !screen.isFinishing())
				watch(controller, video);
			// Read whether or not the screen finished, so an error page started from watch becomes
			// the next screen.
			next = shadowOf(screen).getNextStartedActivity();
			if (screen.isFinishing())
				say("chiusa" + (next == null ? "" : ", apre " + next.getComponent().getShortClassName()));
		}
	}

	/** The viewer on the live stream: a tap, the pause button, the volume, a turn of the phone; or the stream fails. */
	private void watch(ActivityController<? extends Activity> controller, VideoView video) {
		Activity player = controller.get();
		if ("error".equals(System.getProperty("playback"))) {
			say("errore di riproduzione");
			// Fires the view's error listener directly, as a failed stream would, and skips the
			// viewer's steps.
			shadowOf(video).getOnErrorListener().onError(null, 100, -1004);
			return;
		}
		// The tap brings up the controls, so their pictures and the volume bar can be read.
		AppHost.tap(player);
		SeekBar volume = player.findViewById(R.id.volumeBar);
		say("controlli: " + picture(player, R.id.toggle_pause) + ", " + picture(player, R.id.player_volume) + " " + volume.getProgress() + "/" + volume.getMax());
		player.findViewById(R.id.toggle_pause).performClick();
		say("pausa: in riproduzione " + video.isPlaying() + ", " + picture(player, R.id.toggle_pause));
		// setProgress from code still calls the bar's change listener, which the controls test
		// shows setting the music volume and swapping the icon.
		volume.setProgress(volume.getMax() / 2);
		say("volume a " + volume.getProgress() + ": " + picture(player, R.id.player_volume));
		// The controls test sees the controls gone 6 s after a volume change, so this shows
		// whether they hide here too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		say("dopo 6 s i controlli sono " + (player.findViewById(R.id.player_control).getVisibility() == View.VISIBLE ? "visibili" : "nascosti"));
		Configuration turned = new Configuration(player.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric calls onConfigurationChanged on the same activity when the activity handles
		// this change itself, and recreates it otherwise; the printout tells the two apart.
		controller.configurationChange(turned);
		say("rotazione: " + (controller.get() == player ? "stessa attivit\u00e0, video riadattato " + video.isLayoutRequested() : "attivit\u00e0 ricreata"));
	}

	/**
	 * Gives the entry name of the drawable resource the image was created from, read through its
	 * Robolectric shadow, so the printout names the picture.
	 */
	private static String picture(Activity screen, int id) {
		ImageView image = screen.findViewById(id);
		return screen.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/**
	 * ProgressDialog is tested first because it extends AlertDialog and has its own shadow for the
	 * message.
	 */
	private void tellDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || dialog == told)
			return;
		told = dialog;
		if (dialog instanceof ProgressDialog)
			say("progresso: " + shadowOf(dialog).getTitle() + " | " + shadowOf((ProgressDialog) dialog).getMessage());
		else
			say("dialogo: " + shadowOf((AlertDialog) dialog).getTitle() + " | " + shadowOf((AlertDialog) dialog).getMessage());
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
