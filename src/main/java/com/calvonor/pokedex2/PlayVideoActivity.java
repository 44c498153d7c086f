/*
 * Full-screen video player for the URL passed in the "url" intent extra, with controls shown.
 * Playback is started right after the source is set and again from onPrepared once the player is
 * ready.
 */
package com.calvonor.pokedex2;

import android.net.Uri;
import android.os.Bundle;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;

public class PlayVideoActivity extends BaseActivity implements OnPreparedListener {
	private EMVideoView videoView;

	@Override
	public void onPrepared() {
		videoView.start();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);

		getActionBar().hide();
		
		videoView = (EMVideoView) findViewById(R.id.video_view);
		videoView.setOnPreparedListener(this);
		videoView.showControls();		
		String url = getIntent().getStringExtra("url");
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}
}
