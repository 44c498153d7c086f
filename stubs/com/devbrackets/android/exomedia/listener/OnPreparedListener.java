// Stand-in for ExoMedia's com.devbrackets.android.exomedia.listener.OnPreparedListener, which is
// not served here; the one method the app implements.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
	/** The media is ready to play. */
	void onPrepared();
}
