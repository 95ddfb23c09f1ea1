// Stand-in for Vitamio's LibsChecker (Vitamio is not served here): playback goes to Android's own
// player, whose decoders are always present, so there are no native libraries to check.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
