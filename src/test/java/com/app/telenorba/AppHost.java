package com.app.telenorba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import streamserver.StreamServer;

/** The device's and the server's side for the start and the tests, under Robolectric. */
class AppHost {
	/** The stand-in server's data: a copy of stubs/server/channels.txt, which a test may rewrite. */
	static Path data;

	/** Starts the stream server's stand-in, once, where BuildConfig.SERVER_URL points. */
	static void startServer() throws IOException {
		// Starts only once per JVM: the server binds a fixed port, and a second bind on it would
		// fail. Every test class calls this before its tests.
		if (data != null)
			return;
		data = Files.createTempFile("channels", ".txt");
		// The temp file already exists, so the copy needs REPLACE_EXISTING. The stub.data property
		// must be set, or Path.of gets null and throws.
		Files.copy(Path.of(System.getProperty("stub.data")), data, StandardCopyOption.REPLACE_EXISTING);
		// Listens on the port in SERVER_URL, so the app's requests reach it. The URL needs an
		// explicit port, since getPort gives -1 without one.
		new StreamServer(URI.create(BuildConfig.SERVER_URL).getPort(), data);
	}

	/** Does the step with the server's data changed (from replaced by to), then puts the data back. */
	static void withData(String from, String to, ThrowingRunnable step) throws Throwable {
		String channels = Files.readString(data);
		// Every occurrence of from is replaced. A from that matches nothing leaves the data as it
		// was, and the step runs against the original.
		Files.writeString(data, channels.replace(from, to));
		try {
			step.run();
		} finally {
			// Restored even when the step throws, so later tests see the original data.
			Files.writeString(data, channels);
		}
	}

	/** Runs the main looper, while AsyncTasks work in the background, until done holds (10 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 200 turns of 50 ms give the 10 s. On timeout this returns quietly, and the caller's own
		// assertion reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The device has the video ready: the video view's player reports it prepared. */
	static MediaPlayer prepared(VideoView video) {
		MediaPlayer media = new MediaPlayer();
		// The VideoView stub's prepared listener attaches its buffering listener to this player
		// and starts the video. buffered needs this player back.
		shadowOf(video).getOnPreparedListener().onPrepared(media);
		return media;
	}

	/** The player has buffered this much of the stream. */
	static void buffered(MediaPlayer media, int percent) {
		// The listener exists only once prepared has run on this player; before that the field is
		// null.
		ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(media, "mOnBufferingUpdateListener").onBufferingUpdate(media, percent);
	}

	/** A tap on the screen, with no drag. */
	static void tap(Activity screen) {
		// Down and up land on the same point 10 ms apart, so no drag is seen.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** The latest dialog has this title and message. */
	static AlertDialog assertDialog(String title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(message, shadowOf(dialog).getMessage());
		return dialog;
	}

	/** The latest dialog is the error with this message, and its OK closes the activity. */
	static void assertErrorCloses(Activity activity, String message) {
		// The looper is idled so the click's handler runs before finishing is checked.
		assertDialog("Errore", message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
