/*
 * Tests the GET helpers in HttpUtils and the asynchronous NUtils.download against a local
 * HttpServer. The server has two routes: /echo returns the raw query it received, and /missing
 * answers 404 with no body. The tests check the exact parameter encoding, that any non-200 reply
 * gives null, and that download reports through its callback once the main looper runs.
 */
package com.norvavan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back at 162 to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			// The query is echoed still encoded, so the test sees the exact bytes the client sent.
			// String.valueOf turns a missing query into the text "null" rather than failing.
			byte[] body = String.valueOf(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/missing", ex -> {
			// A length of -1 sends no response body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getEncodesParametersAndNon200IsNull() throws Exception {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("a", "1 2&3");
		m.put("skip", null);
		m.put("b", "é");
		// A LinkedHashMap keeps the order a, skip, b. "1 2&3" is sent as 1+2%263, the null value
		// drops out, and é goes as its UTF-8 bytes %C3%A9.
		assertEquals("a=1+2%263&b=%C3%A9", HttpUtils.sendHttpRequestByGet(base + "/echo", m));
		assertEquals("x=1", new String(HttpUtils.sendHttpRequestByGetBytes(base + "/echo?x=1"), StandardCharsets.UTF_8));
		assertNull(HttpUtils.sendHttpRequestByGet(base + "/missing", m));
		assertNull(HttpUtils.sendHttpRequestByGetBytes(base + "/missing"));
	}

	@Test
	public void downloadCallsBackOnTheMainLooperWithNullOnError() throws Exception {
		AtomicReference<byte[]> got = new AtomicReference<>();
		// This starts non-null, so the assertNull at 196 proves the callback passed null rather
		// than never running.
		AtomicReference<byte[]> missingBytes = new AtomicReference<>(new byte[0]);
		AtomicReference<String> missing = new AtomicReference<>();
		NUtils.download(base + "/echo?q=7", callback(got, null));
		NUtils.download(base + "/missing", callback(missingBytes, missing));
		// The callbacks run only when the main looper is idled, so the loop alternates sleeping
		// for the network thread with idling.
		long end = System.currentTimeMillis() + 10000;
		while ((got.get() == null || missing.get() == null) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertArrayEquals("q=7".getBytes(StandardCharsets.UTF_8), got.get());
		assertEquals(base + "/missing", missing.get());
		assertNull(missingBytes.get());
	}

	private NUtils.Callback callback(AtomicReference<byte[]> bytes, AtomicReference<String> url) {
		return new NUtils.Callback() {
			public void response(String u, byte[] result) {
				if (bytes != null) bytes.set(result);
				if (url != null) url.set(u);
			}

			public boolean isCanceled(String u) {
				return false;
			}
		};
	}
}
