package com.app.telenorba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): opens the app as a phone's launcher does, against the stream server's stand-in,
 * follows it from screen to screen and prints what each one shows. The device's part: a video that the app
 * loads is reported prepared, and a sponsor video, once playing, completed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private Dialog told;

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			say("== " + screen.getClass().getSimpleName());
			WebView page = screen.findViewById(R.id.webErrorPage);
			if (page != null)
				say("pagina: " + shadowOf(page).getLastLoadedUrl());
			VideoView video = screen.findViewById(R.id.surface_view);
			String played = null;
			for (int turn = 0; turn < 3 && !screen.isFinishing(); turn++) {
				String before = played;
				AppHost.await(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() != told
						|| video != null && shadowOf(video).getVideoPath() != null && !shadowOf(video).getVideoPath().equals(before));
				tellDialog();
				if (video == null || shadowOf(video).getVideoPath() == null || shadowOf(video).getVideoPath().equals(played))
					continue;
				played = shadowOf(video).getVideoPath();
				say("video: " + played);
				AppHost.prepared(video);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				say("in riproduzione: " + video.isPlaying() + (ShadowDialog.getLatestDialog().isShowing() ? "" : ", progresso chiuso"));
				if (turn == 0 && shadowOf(video).getOnCompletionListener() != null) {
					say("video finito");
					shadowOf(video).getOnCompletionListener().onCompletion(null);
					told = null;
				}
			}
			next = shadowOf(screen).getNextStartedActivity();
			if (screen.isFinishing())
				say("chiusa" + (next == null ? "" : ", apre " + next.getComponent().getShortClassName()));
		}
	}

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
