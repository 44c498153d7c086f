// Stand-in for pl.droidsonroids.gif.GifImageButton (android-gif-drawable) with the member the app
// calls (loadUrl); the served library does not have it. Written for this app: it loads
// through GifImageView's shared loading code (fetch to the file cache, decode, set on the UI thread).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class GifImageButton extends ImageButton {
	/** The last URL given to loadUrl; a finished load shows only while it is still this one. */
	public String url;

	public GifImageButton(Context context) {
		super(context);
	}

	public GifImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads the image at url into this button off the main thread; listener may be null. */
	public void loadUrl(String url, GifImageView.OnLoadListener listener) {
		this.url = url;
		GifImageView.load(this, url, listener);
	}
}
