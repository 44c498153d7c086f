/*
 * Checks one path from a move page to playback. Once the API has answered, the page's video button
 * starts PlayVideoActivity, whose video view is given a URL built from ApiClient.baseUrl and is
 * started. The server stops in finally, so a failed assert does not leave it bound.
 */
package com.calvonor.pokedex2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import apiserver.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The video screen as a move page opens it: the stand-in web API names the move's video, the
 * page's video button starts PlayVideoActivity, whose video view gets the URL and starts.
 */
public class PlayVideoActivityTest extends AppTest {
	@Test
	public void playsMoveVideo() throws Exception {
		ApiServer server = ApiServer.start(0, "stubs/apiserver/api-data.properties");
		try {
			ApiClient.baseUrl = "http://127.0.0.1:" + server.port();
			PKDexAct dex = openDex(2, "flamethrower");
			final View button = page(dex, 0).findViewById(R.id.playVideoButton);
			// The button becomes visible only after the page's data has arrived. Clicking it
			// earlier would start no activity.
			idleUntil(() -> button.getVisibility() == View.VISIBLE);
			button.performClick();
			Intent next = shadowOf(dex).getNextStartedActivity();
			PlayVideoActivity act = Robolectric.buildActivity(PlayVideoActivity.class, next).setup().get();
			ShadowVideoView video = shadowOf((VideoView) act.findViewById(R.id.video_view));
			assertEquals(ApiClient.baseUrl + "/videos/flamethrower.mp4", video.getVideoURIString());
			// START means start() was called on the view after its URI was set.
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		} finally {
			server.stop();
		}
	}
}
