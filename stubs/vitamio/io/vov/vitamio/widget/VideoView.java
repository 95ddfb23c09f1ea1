// Stand-in for Vitamio's VideoView (Vitamio, a native decoder and renderer, is not served here):
// Android's own VideoView plays the stream. As Vitamio's, it starts the video once prepared, and it
// hands Android's buffering, info, completion and error events to the app's Vitamio listeners
// (with no Vitamio MediaPlayer behind them, the listeners get null for it).
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPreparedListener(mp -> {
			mp.setOnBufferingUpdateListener((player, percent) -> {
				if (bufferingListener != null)
					bufferingListener.onBufferingUpdate(null, percent);
			});
			start();
		});
	}

	/** Android's player picks its own quality: nothing to set. */
	public void setVideoQuality(int quality) {
	}

	/** Lays the video out again for the view's new size; Android's VideoView keeps the aspect ratio itself. */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		bufferingListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(mp -> l.onCompletion(null));
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener((mp, what, extra) -> l.onError(null, what, extra));
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		super.setOnInfoListener((mp, what, extra) -> l.onInfo(null, what, extra));
	}
}
