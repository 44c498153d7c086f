// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable) with the members the app
// calls (loadUrl, LOAD_EXECUTOR, fetchToCache); the served library has none of them. Written for this
// app: it fetches an image URL to a file cache and shows the first frame, decoded with BitmapFactory
// (no animation).
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class GifImageView extends ImageView {
	private static final String TAG = "GifImageView";
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 10000;

	/** Told on the UI thread when a load ends: loaded is false when the view was left as it was. */
	public interface OnLoadListener {
		void onLoad(boolean loaded);
	}

	/** Runs the fetches and decodes (and PKDexAct's audio fetch). Daemon threads, so they never hold up exit. */
	public static final Executor LOAD_EXECUTOR = newLoadExecutor();

	/** The last URL given to loadUrl; a finished load shows only while it is still this one. */
	public String url;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads the image at url into this view off the main thread; listener may be null. */
	public void loadUrl(String url, OnLoadListener listener) {
		this.url = url;
		load(this, url, listener);
	}

	/**
	 * Fetches url into the cache folder (java.io.tmpdir/pokedex2-url-cache) and returns the file.
	 * A URL already fetched is not fetched again.
	 */
	public static File fetchToCache(String url) throws IOException {
		File dir = new File(System.getProperty("java.io.tmpdir"), "pokedex2-url-cache");
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("cannot create cache folder " + dir);
		}
		File file = new File(dir, hashOf(url));
		if (file.isFile() && file.length() > 0) {
			return file;
		}

		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		if (connection instanceof HttpURLConnection) {
			int code = ((HttpURLConnection) connection).getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				((HttpURLConnection) connection).disconnect();
				throw new IOException("HTTP " + code + " for " + url);
			}
		}
		// Written to a temporary file first, so a half-written download is never taken for a cached one.
		File part = File.createTempFile(file.getName(), ".part", dir);
		try {
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			part.delete();
		}
		return file;
	}

	/**
	 * The loading shared by GifImageView and GifImageButton: fetch and decode on LOAD_EXECUTOR, then set
	 * the bitmap on the UI thread unless the view has been given another URL meanwhile.
	 * Failures are logged and leave the view as it is.
	 */
	static void load(final ImageView view, final String url, final OnLoadListener listener) {
		if (url == null) {
			Log.w(TAG, "no image url");
			notify(listener, false);
			return;
		}
		LOAD_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Decoded from the bytes: decodeFile's file-descriptor path is not open to Robolectric on JDK 17.
					byte[] bytes = Files.readAllBytes(fetchToCache(url).toPath());
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap == null) {
						Log.w(TAG, "not an image: " + url);
					}
				} catch (IOException | RuntimeException e) {
					Log.w(TAG, "cannot load " + url + ": " + e);
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						boolean loaded = result != null && url.equals(requestedUrl(view));
						if (loaded) {
							view.setImageBitmap(result);
						}
						if (listener != null) {
							listener.onLoad(loaded);
						}
					}
				});
			}
		});
	}

	private static void notify(final OnLoadListener listener, final boolean loaded) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onLoad(loaded);
				}
			});
		}
	}

	private static String requestedUrl(ImageView view) {
		if (view instanceof GifImageView) return ((GifImageView) view).url;
		if (view instanceof GifImageButton) return ((GifImageButton) view).url;
		return null;
	}

	private static String hashOf(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : digest) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ExecutorService newLoadExecutor() {
		final AtomicInteger count = new AtomicInteger();
		return Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "gif-loader-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}
}
