/*
 * Sends HTTP GET and POST requests to baseUrl plus a path, parses the JSON reply into
 * PTDictionary, PTArray, Long and Double values, and hands the result to a callback. requestGet
 * and requestPost build the URL and body. send queues the work on a shared pool of daemon threads.
 * fetch opens the connection, writes any body and checks the status. readAll and parse turn the
 * reply into values through convert. deliverResult or deliverError then post the outcome to the
 * main looper. baseUrl is static state read on every request, so changing it only affects requests
 * made afterwards.
 */
package com.calvonor.pokedex2;

import android.os.Handler;
import android.os.Looper;

import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Requests to the app's web API. Each request runs off the main thread; its callback runs on the
 * main thread.
 */
public class ApiClient {

	/**
	 * Each request calls at most one of these, and none when the callback is null; onError always
	 * gets null details from this class.
	 */
	public interface ResponseCallback {
		void onSuccess(Object result);
		void onError(Exception error, Object details);
	}

	/**
	 * Where the paths are requested; the system property "pokedex2.api" sets it.
	 */
	static String baseUrl = System.getProperty("pokedex2.api", "http://localhost:8080");

	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MS = 5000;

	// Daemon threads, so a pending request never keeps the process alive.
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ApiClient");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * The params go in the query string.
	 */
	public static void requestGet(String path, PTDictionary params, ResponseCallback cb) {
		String url = urlOf(path);
		String query = encodeParams(params);
		if (query.length() > 0) {
			// Uses '&' when the path already has a query, so "/a?x=1" with {y: 2} gives
			// "/a?x=1&y=2"; with null or empty params the URL is left as built.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send("GET", url, null, cb);
	}

	/**
	 * The params go in a form-encoded body.
	 */
	public static void requestPost(String path, PTDictionary params, ResponseCallback cb) {
		// encodeParams returns "" rather than null for no params, so a POST always has a body and
		// fetch always sets Content-Type and a fixed length, here zero.
		send("POST", urlOf(path), encodeParams(params), cb);
	}

	private static String urlOf(String path) {
		String base = baseUrl;
		if (base.endsWith("/") && path.startsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + path;
	}

	/**
	 * "k1=v1&k2=v2", URL-encoded; a null value is sent empty.
	 */
	static String encodeParams(PTDictionary params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// Pairs follow the iteration order of params.entrySet().
					if (sb.length() > 0) sb.append('&');
					Object value = entry.getValue();
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					sb.append('=');
					sb.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always present on the Java platform, so this only turns the checked
				// exception into an unchecked one.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static void send(final String method, final String url, final String body, final ResponseCallback cb) {
		// The cached pool starts a new thread when none is idle, so requests run at the same time
		// and their callbacks can arrive in any order.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					result = fetch(method, url, body);
				} catch (Exception e) {
					// Bad URLs, timeouts, non-2xx codes and JSON errors all reach the callback in
					// the same way.
					deliverError(cb, e);
					return;
				}
				deliverResult(cb, result);
			}
		});
	}

	private static Object fetch(String method, String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The length is the UTF-8 byte count, not the character count: "é" counts as 2
				// bytes.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// For a status such as 404 this throws before any body is read, so an error body is
			// never parsed.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " for " + method + " " + url);
			}
			return parse(readAll(conn.getInputStream()));
		} finally {
			// Runs after the body has been fully read, and also after any exception.
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			// The whole body is buffered before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte chunks still decodes correctly.
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * A blank body or a JSON null gives null; a top-level array comes as {"__array": [...]}.
	 */
	static Object parse(String body) throws Exception {
		if (body.trim().length() == 0) return null;
		// nextValue reads only the first JSON value in the body.
		Object value = convert(new JSONTokener(body).nextValue());
		if (value instanceof PTArray) {
			// Callers therefore get a PTDictionary, a scalar or null: "[1,2]" gives {"__array":
			// [1, 2]} with Long elements.
			PTDictionary wrapper = new PTDictionary(1);
			wrapper.put("__array", value);
			return wrapper;
		}
		return value;
	}

	/**
	 * Objects become PTDictionary, arrays PTArray, whole numbers Long, other numbers Double.
	 */
	static Object convert(Object json) {
		if (json == null || json == JSONObject.NULL) {
			return null;
		} else if (json instanceof JSONObject) {
			JSONObject obj = (JSONObject) json;
			PTDictionary dict = new PTDictionary(obj.length());
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				dict.put(key, convert(obj.opt(key)));
			}
			return dict;
		} else if (json instanceof JSONArray) {
			JSONArray arr = (JSONArray) json;
			PTArray list = new PTArray(arr.length());
			for (int i = 0; i < arr.length(); i++) {
				list.add(convert(arr.opt(i)));
			}
			return list;
		} else if (json instanceof Integer || json instanceof Long) {
			// For example 3 becomes 3L; values outside Integer and Long, such as 2.5, fall to the
			// next branch and become Double.
			return Long.valueOf(((Number) json).longValue());
		} else if (json instanceof Number) {
			return Double.valueOf(((Number) json).doubleValue());
		}
		// Strings and Booleans pass through unchanged.
		return json;
	}

	private static void deliverResult(final ResponseCallback cb, final Object result) {
		if (cb == null) return;
		// A new Handler on the main looper for each delivery, so the callback runs on the main
		// thread after fetch has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess(result);
			}
		});
	}

	private static void deliverError(final ResponseCallback cb, final Exception e) {
		if (cb == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onError(e, null);
			}
		});
	}
}
