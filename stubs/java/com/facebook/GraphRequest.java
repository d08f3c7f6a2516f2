package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph "me" request: answers the signed-in token's profile
 * (id, name, email) on the main thread.
 */
public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * Answers from the token's own fields with no Graph API request, unlike the real SDK; a null
	 * token gives a null object.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = null;
				if (accessToken != null) {
					try {
						me = new JSONObject().put("id", accessToken.getUserId()).put("name", accessToken.name);
						if (accessToken.email != null) {
							me.put("email", accessToken.email);
						}
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
