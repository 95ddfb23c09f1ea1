/*
 * Runs SplashScreen under Robolectric against the local stream server and covers four cases: an
 * offline start that shows an error and closes, a known channel that is stored before
 * VitamioPlayer opens, a login the server refuses, and a channel row with an empty sponsor link.
 */
package com.app.telenorba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Before
	public void server() throws Exception {
		// startServer returns at once after its first call, so every test in the JVM shares one
		// server and one data file.
		AppHost.startServer();
	}

	@Test
	public void withoutNetworkTellsAndCloses() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, ConnectionDetector reports offline, and the splash is expected
		// to show the connection error whose OK closes it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AppHost.assertErrorCloses(splash, "Per accedere al servizio è necessaria una connessione internet");
	}

	@Test
	public void knownChannelIsStoredAndPlayerOpens() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Polls until the splash finishes, for at most 10 s; if it never finishes, the assertions
		// below fail on missing data.
		AppHost.await(splash::isFinishing);

		HashMap<String, String> tv = new SessionManager(splash).getUserDetails();
		assertEquals("132", tv.get("tv_id"));
		assertEquals("TV Locale & Notizie", tv.get("tv_nome"));
		assertEquals("http://127.0.0.1/live/132.m3u8", tv.get("tv_flusso"));
		assertEquals("live", tv.get("tv_flusso_opt"));
		assertEquals("http://127.0.0.1/sponsor/", tv.get("link_sponsor"));
		assertEquals(VitamioPlayer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusalIsShownAsInitError() throws Throwable {
		// Changing the password in the server's account row makes the server answer with its
		// refusal text, and withData restores the row even if the block throws.
		AppHost.withData("account|YOUR_HTTP_USER|YOUR_HTTP_PASSWORD", "account|YOUR_HTTP_USER|altra", () -> {
			Robolectric.buildActivity(SplashScreen.class).setup();
			AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		});
		// This check can run after the data is restored because the dialog was already shown
		// inside the block.
		AppHost.assertDialog("Errore Init", "Accesso negato: utente o password errati");
	}

	@Test
	public void emptySponsorLinkIsStoredAndPlayerOpens() throws Throwable {
		// Removing the sponsor link leaves an empty last field, and the server's split with limit
		// -1 keeps it, so the row still has the seven fields that channel() requires.
		AppHost.withData("|http://127.0.0.1/sponsor/\n", "|\n", () -> {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			AppHost.await(splash::isFinishing);
			assertEquals("", new SessionManager(splash).getUserDetails().get("link_sponsor"));
			assertEquals(VitamioPlayer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		});
	}
}
