/*
 * Drives ApiClient's GET and POST requests against an in-process ApiServer, which is fed from a
 * properties file and started on port 0, then asked for its port. ask builds at most a one-entry
 * PTDictionary and registers a callback that fills a two-slot array. It then runs the main looper
 * until the callback has fired, since replies are delivered there. baseUrl is pointed at the
 * server before any request, and the last request is made after the server stops.
 */
package com.calvonor.pokedex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;

import apiserver.ApiServer;

import java.io.IOException;

import org.junit.Test;

/** ApiClient's reply handling against the stand-in web API, with the paths the app asks. */
public class ApiClientTest extends AppTest {
	/** Sends a request and waits for its callback: {"ok" or "error", result or exception}. */
	private static Object[] ask(boolean post, String path, String name, Object value) throws Exception {
		// Each callback sets got[0] last, so by the time idleUntil sees it non-null, got[1]
		// already holds the result or error.
		final Object[] got = new Object[2];
		ApiClient.ResponseCallback cb = new ApiClient.ResponseCallback() {
			@Override public void onSuccess(Object result) { got[1] = result; got[0] = "ok"; }
			@Override public void onError(Exception error, Object details) { got[1] = error; got[0] = "error"; }
		};
		PTDictionary params = new PTDictionary();
		// A null name sends an empty parameter dictionary.
		if (name != null) params.put(name, value);
		if (post) ApiClient.requestPost(path, params, cb); else ApiClient.requestGet(path, params, cb);
		idleUntil(() -> got[0] != null);
		return got;
	}

	@Test
	public void handlesReplies() throws Exception {
		ApiServer server = ApiServer.start(0, "stubs/apiserver/api-data.properties");
		ApiClient.baseUrl = "http://127.0.0.1:" + server.port();
		try {
			// a top-level array comes as {"__array": [...]}, numbers as Long
			Object[] r = ask(false, "/strategies/6/3/", null, null);
			PTArray list = (PTArray) ((PTDictionary) r[1]).get("__array");
			assertEquals(1, list.size());
			PTDictionary ivs = (PTDictionary) ((PTDictionary) ((PTDictionary) list.get(0)).get("json")).get("IVs");
			assertEquals(0L, ivs.get(EncryptedStrings.getInstance().encText115));
			r = ask(false, "/strategies/5/1/", null, null);
			assertEquals(0, ((PTArray) ((PTDictionary) r[1]).get("__array")).size());

			// move video: a name with a space in the query; a move without video answers null
			r = ask(false, "/moveviedo/", "name", "Solar Beam");
			// The query "Solar Beam" maps to the lowercase hyphenated file under the same base
			// URL.
			assertEquals(ApiClient.baseUrl + "/videos/solar-beam.mp4", ((PTDictionary) r[1]).get("url"));
			r = ask(false, "/moveviedo/", "name", "Tackle");
			// A null result still arrives through onSuccess, not onError.
			assertEquals("ok", r[0]);
			assertNull(r[1]);

			// redeem: a form POST, always refused
			r = ask(true, "/redeem/", EncryptedStrings.encStatic5, "ABCD-1234");
			assertEquals("REFUSED", ((PTDictionary) r[1]).get("result"));
			assertEquals("Codes cannot be redeemed on this test server.", ((PTDictionary) r[1]).get("message"));

			// errors: an HTTP error status, then no server at all
			r = ask(false, "/redeem/", null, null);
			assertEquals("error", r[0]);
			// The status reaches the test only inside the IOException message, so the check looks
			// for the text 405.
			assertTrue(((IOException) r[1]).getMessage().contains("405"));
		} finally {
			server.stop();
		}
		// baseUrl still points at the stopped server's port, where nothing listens, so the request
		// must end in onError.
		Object[] r = ask(false, "/strategies/6/6/", null, null);
		assertEquals("error", r[0]);
	}
}
