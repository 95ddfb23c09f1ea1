/*
 * Checks that channel data saved through one SessionManager on the application context can be read
 * through another instance, that clear() removes it for every instance, and that alert() shows its
 * text as a toast.
 */
package com.app.telenorba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
	@Test
	public void keepsTheChannelAcrossActivitiesUntilCleared() {
		Context app = RuntimeEnvironment.getApplication();
		SessionManager splash = new SessionManager(app);
		splash.saveAccessTV("132", "utente", "segreta");
		splash.saveDatiTV("TV Locale", "hd", "http://127.0.0.1/live/132.m3u8", "live", "http://127.0.0.1/spot.mp4", "http://127.0.0.1/");

		// A second instance reads back what the first one wrote, so the values must live in
		// storage the instances share and not in either object.
		SessionManager player = new SessionManager(app);
		assertEquals("132", player.getUserDetails().get("tv_id"));
		assertEquals("segreta", player.getUserDetails().get("http_psw"));
		assertEquals("hd", player.getUserDetails().get("tv_opt"));
		assertEquals("live", player.getUserDetails().get("tv_flusso_opt"));
		assertEquals("http://127.0.0.1/spot.mp4", player.getUserDetails().get("tv_sponsor"));

		player.clear();
		// Reading through the first instance after clearing through the second shows that the
		// clear reached the shared storage.
		assertNull(splash.getUserDetails().get("tv_id"));
		player.alert("Ciao");
		assertEquals("Ciao", ShadowToast.getTextOfLatestToast());
	}
}
