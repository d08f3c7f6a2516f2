/*
 * Sends HTTP GET requests over HttpURLConnection and returns the body as a String or a byte array,
 * or null on any failure or non-200 status. The String path can build its query from a map through
 * mapToParamStr, appends it after "?", and decodes the body through read as UTF-8, while the byte
 * path drains the stream itself. Each request sets a 20-second connect timeout and disconnects in
 * a finally block, and no state is shared beyond the log tag.
 */
package com.norvavan.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	private final static String TAG = HttpUtils.class.getSimpleName();

	/**
	 * encodeData must already be URL-encoded and is appended only when non-empty, so url "base"
	 * with "a=1" becomes "base?a=1"; a malformed URL returns null before any connection opens.
	 */
	public static String sendHttpRequestByGet(String url, String encodeData) {

		URL myURL;
		try {
			if (encodeData != null && encodeData.length() > 0)
				url += "?" + encodeData;
			Log.d(TAG, url);
			myURL = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myURL.openConnection();
			// 2000 * 10 = 20000 ms, and only connecting is bounded, since no read timeout is set
			// here.
			conn.setConnectTimeout(2000 * 10);
			// Any status other than 200, including other 2xx codes, falls through to return null.
			if (conn.getResponseCode() == 200) {
				String res = read(conn.getInputStream(), "UTF-8");
				Log.d(TAG, res);
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	public static byte[] sendHttpRequestByGetBytes(String url) {

		URL myURL;
		try {
			Log.d(TAG, url);
			myURL = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myURL.openConnection();
			conn.setConnectTimeout(2000 * 10);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				// read inputstream
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024 * 8];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);

					Log.d(TAG, "===>do read");
				}
				return outStream.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * The whole buffer is decoded at once after the 8192-byte reads, so a multibyte character
	 * split across two chunks still decodes correctly.
	 */
	private static String read(InputStream is, String encoding)
			throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 8];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		return new String(outStream.toByteArray(), encoding);
	}

	/**
	 * An encoding failure from mapToParamStr is logged and yields null, and a null or empty map
	 * sends the bare url.
	 */
	public static String sendHttpRequestByGet(String url, Map<String, Object> m) {
		String res = null;
		try {
			res = sendHttpRequestByGet(url, mapToParamStr(m));
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Entries with null values are skipped, and keys are appended as they are while only values
	 * are URL-encoded, so {a=1, b="x y"} gives "a=1&b=x+y" in the map's iteration order.
	 */
	public static String mapToParamStr(Map<String, Object> m)
			throws UnsupportedEncodingException {
		if (m == null || m.size() == 0)
			return "";
		Log.d(TAG, String.valueOf(m));
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, Object> entry : m.entrySet()) {
			if (entry.getValue() != null)
				sb.append("&")
						.append(entry.getKey())
						.append("=")
						.append(URLEncoder.encode(entry.getValue().toString(),
								"UTF-8"));
		}
		// Drops the leading "&"; with every value null there is none, and the result is empty.
		return sb.length() == 0 ? "" : sb.substring(1);
	}

	/**
	 * Reads to the end of the stream but does not close it, so the caller keeps ownership.
	 */
	public static byte[] inputStreamToBytes(InputStream is) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 8];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);

			Log.d(TAG, "===>do read");
		}
		return outStream.toByteArray();
	}
}
