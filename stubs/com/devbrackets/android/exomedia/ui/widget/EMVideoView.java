// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.widget.EMVideoView, which is not served
// here; written for this app on the framework VideoView (start comes from it), with the members
// it calls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class EMVideoView extends VideoView {
	public EMVideoView(Context context) {
		super(context);
	}

	public EMVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Tells listener when VideoView's MediaPlayer is prepared. */
	public void setOnPreparedListener(final OnPreparedListener listener) {
		if (listener == null) {
			super.setOnPreparedListener(null);
			return;
		}
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared();
			}
		});
	}

	/** Shows the default playback controls: a MediaController anchored to this view. */
	public void showControls() {
		MediaController controller = new MediaController(getContext());
		controller.setAnchorView(this);
		setMediaController(controller);
	}
}
