/*
 * Drives VitamioPlayer under Robolectric after filling the session as the splash leaves it, and
 * plays the device's part by hand. That means reporting the video prepared and buffered, firing
 * completion and error listeners, tapping the screen, and advancing the main looper's clock. The
 * cases cover the sponsor before the live stream, a preroll stream fetched from the local server,
 * a refused login and an off-air channel, the controls' pause, volume and hiding, a playback error
 * that opens ErrorPage, and rotation.
 */
package com.app.telenorba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VitamioPlayerTest {
	/**
	 * The sponsor video saved in the session, which the player loads before the channel's own
	 * stream.
	 */
	private static final String SPONSOR = "http://127.0.0.1/sponsor/spot.mp4";
	private static final String LIVE = "http://127.0.0.1/live/132.m3u8";

	/** The player as SplashScreen leaves it: the channel's access and data stored. */
	private ActivityController<VitamioPlayer> player(String tv, String password, String stream, String streamOption) {
		// The session is written before the activity is built, so it is already in place when
		// setup() runs the lifecycle.
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		session.saveAccessTV(tv, "YOUR_HTTP_USER", password);
		session.saveDatiTV("TV Locale", "hd", stream, streamOption, SPONSOR, "http://127.0.0.1/sponsor/");
		return Robolectric.buildActivity(VitamioPlayer.class).setup();
	}

	private static VideoView video(VitamioPlayer player) {
		return player.findViewById(R.id.surface_view);
	}

	/**
	 * The cast holds only while the player's latest dialog is its progress dialog.
	 */
	private static ProgressDialog progress() {
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Gives the resource id the image's drawable was created from, to compare with R.drawable ids.
	 */
	private static int picture(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sponsorPlaysThenTheLiveStream() {
		VitamioPlayer player = player("132", "YOUR_HTTP_PASSWORD", LIVE, "live").get();
		VideoView video = video(player);
		assertEquals("Buffering...", shadowOf(progress()).getMessage());
		// At setup the sponsor is loaded, not the live stream, under a Buffering progress.
		assertEquals(SPONSOR, shadowOf(video).getVideoPath());

		// A tap during the sponsor opens its saved link with ACTION_VIEW, even before the video is
		// prepared.
		AppHost.tap(player);
		Intent browser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/sponsor/", browser.getDataString());

		// Once prepared, the video plays, while the progress stays up until buffering reaches 100.
		MediaPlayer media = AppHost.prepared(video);
		assertTrue(video.isPlaying());
		assertTrue(progress().isShowing());
		AppHost.buffered(media, 100);
		assertFalse(progress().isShowing());

		// Completing the sponsor switches to the saved live stream and shows a progress titled
		// with the channel name.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(LIVE, shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertEquals("TV Locale", shadowOf(progress()).getTitle());
	}

	@Test
	public void prerollAsksTheServerForThePreparedStream() throws Exception {
		// With an empty stream and the preroll option, the stream path has to come from the
		// server, so the server is started first.
		AppHost.startServer();
		VitamioPlayer player = player("133", "YOUR_HTTP_PASSWORD", "", "preroll").get();
		assertEquals("TV Locale", shadowOf(progress()).getTitle());

		AppHost.await(() -> shadowOf(video(player)).getVideoPath() != null);
		assertEquals("Buffering...", shadowOf(progress()).getMessage());
		assertEquals("http://127.0.0.1/live/133.m3u8", shadowOf(video(player)).getVideoPath());
		// A media controller is attached to the view once the prepared stream is set.
		assertNotNull(ReflectionHelpers.getField(video(player), "mMediaController"));
	}

	@Test
	public void preparedStreamWithEmptyOptionPlays() throws Throwable {
		AppHost.startServer();
		// Emptying the field that held preroll in the server's row makes the answer carry an empty
		// option, and the same path must still play.
		AppHost.withData("|preroll|sd|", "||sd|", () -> {
			VitamioPlayer player = player("133", "YOUR_HTTP_PASSWORD", "", "preroll").get();
			AppHost.await(() -> shadowOf(video(player)).getVideoPath() != null);
			assertEquals("http://127.0.0.1/live/133.m3u8", shadowOf(video(player)).getVideoPath());
		});
	}

	@Test
	public void prerollRefusedIsAnInitError() throws Exception {
		AppHost.startServer();
		// With a wrong password the server refuses. The first dialog shown is the optimizing
		// progress, and the refusal follows as a separate alert.
		VitamioPlayer player = player("133", "sbagliata", "", "preroll").get();
		// Waits up to 10 s until the latest alert is no longer a ProgressDialog, meaning the error
		// alert has appeared.
		AppHost.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ProgressDialog optimizing = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Stiamo ottimizzando il flusso per il tuo dispositivo...", shadowOf(optimizing).getMessage());
		AppHost.assertDialog("Errore Init", "Accesso negato: utente o password errati");
		// After the init error the screen stays open and a tap still brings up the controls.
		AppHost.tap(player);
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_control).getVisibility());
	}

	@Test
	public void channelOffAirTellsAndCloses() {
		// A stream value holding a 404 page's markup is expected to be taken as the channel being
		// off air, with an error whose OK closes the player.
		VitamioPlayer player = player("132", "YOUR_HTTP_PASSWORD", "<head><title>404 Not Found</title></head>", "live").get();
		AppHost.assertErrorCloses(player, "La diretta tv non è al momento disponibile, riprova più tardi.");
	}

	@Test
	public void controlsPauseSetTheVolumeAndHide() {
		VitamioPlayer player = player("132", "YOUR_HTTP_PASSWORD", LIVE, "live").get();
		// Completing the sponsor first puts the live stream in the view, so the controls act on
		// it.
		shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
		View controls = player.findViewById(R.id.player_control);
		SeekBar volumeBar = player.findViewById(R.id.volumeBar);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);

		// The bar must show 7 after the tap, so it reads the system music volume when the controls
		// open.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		AppHost.tap(player);
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(R.drawable.pause, picture(player.findViewById(R.id.toggle_pause)));
		assertEquals(7, volumeBar.getProgress());
		assertEquals(R.drawable.volume, picture(player.findViewById(R.id.player_volume)));

		player.findViewById(R.id.toggle_pause).performClick();
		assertFalse(video(player).isPlaying());
		assertEquals(R.drawable.play, picture(player.findViewById(R.id.toggle_pause)));

		// The volume changes at 3 s. The controls are still visible 3 s after that change and gone
		// 6 s after it, at 9 s from the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		volumeBar.setProgress(0);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.volume_off, picture(player.findViewById(R.id.player_volume)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, controls.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, controls.getVisibility());
	}

	@Test
	public void playbackErrorOpensTheServersErrorPage() {
		ActivityController<VitamioPlayer> controller = player("132", "YOUR_HTTP_PASSWORD", LIVE, "live");
		VitamioPlayer player = controller.get();
		// The error listener is fired directly, and the progress must close while an ErrorPage
		// intent carrying the channel id is started.
		shadowOf(video(player)).getOnErrorListener().onError(null, 1, -1004);
		assertFalse(progress().isShowing());
		Intent errorPage = shadowOf(player).getNextStartedActivity();
		assertEquals("132", errorPage.getStringExtra("tv"));
		// After destroy and 2 s of idling, Duration.ZERO as the next task time means nothing is
		// left scheduled on the main looper.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		// The ErrorPage built from that intent loads the server's error page with the channel and
		// the saved password as query parameters.
		WebView page = Robolectric.buildActivity(ErrorPage.class, errorPage).setup().get().findViewById(R.id.webErrorPage);
		assertEquals(BuildConfig.SERVER_URL + "error_page.php?errortv=132&pass=YOUR_HTTP_PASSWORD", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void rotationKeepsThePlayerAndLaysTheVideoOutAgain() {
		ActivityController<VitamioPlayer> controller = player("132", "YOUR_HTTP_PASSWORD", LIVE, "live");
		VitamioPlayer player = controller.get();
		// Idling first lets the initial layout finish, so only the rotation can leave a layout
		// requested.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video(player).isLayoutRequested());
		Configuration landscape = new Configuration(player.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance shows the orientation change is handled in place. The view's
		// setVideoLayout then requests a new layout, which isLayoutRequested observes.
		assertSame(player, controller.get());
		assertTrue(video(player).isLayoutRequested());
	}
}
