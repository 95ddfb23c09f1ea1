// Stand-in for Vitamio's MediaPlayer (Vitamio is not served here): only the listener interfaces
// that the app implements. widget.VideoView reports Android's media events through them.
package io.vov.vitamio;

public class MediaPlayer {
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
