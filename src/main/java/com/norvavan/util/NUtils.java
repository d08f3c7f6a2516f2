package com.norvavan.util;

import android.os.Handler;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Async download on a bare thread. Results are posted back through mHandler.
 */
public class NUtils {

	public interface Callback {

		void response(String url, byte[] result);

		boolean isCanceled(String url);
	}

	/**
	 * Created at class load, so it binds to the looper of the first thread that touches NUtils;
	 * that thread must have a looper.
	 */
	static Handler mHandler = new Handler();

	public static void download(final String url, final Callback callback) {

		if (callback == null)
			throw new RuntimeException("NUtils.Callback is not null!");

		new Thread() {
			public void run() {
				byte[] bytes = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpUriRequest = new HttpGet(url);
					HttpResponse response = httpClient.execute(httpUriRequest);
					if (response.getStatusLine().getStatusCode() == 200) {
						ByteArrayBuffer bytesBuffer = new ByteArrayBuffer(0);
						InputStream is = response.getEntity().getContent();
						byte[] buffer = new byte[1024 * 10];
						int count = -1;
						while ((count = is.read(buffer)) != -1) {

							bytesBuffer.append(buffer, 0, count);

							// Cancellation is checked after each chunk. A canceled download
							// returns without any callback.
							if (callback.isCanceled(url))
								return;
						}
						bytes = bytesBuffer.toByteArray();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting the client down also closes the response stream.
					httpClient.getConnectionManager().shutdown();
				}
				// deliver the result, null on a failure, on the thread that owns mHandler
				final byte[] result = bytes;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.response(url, result);
					}
				});
			}
		}.start();
	}
}
