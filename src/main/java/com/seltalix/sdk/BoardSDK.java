/*
 * Shows the app's news board. The constructor starts a worker thread that fetches news for the
 * given platform and language through GameviewUtils with the SDK secret key. The reply is posted
 * to a Handler on the constructing thread, where show parses it. Show then either toasts the
 * server's message or opens a square popup list centred over the activity's content view.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.norvavan.util.ResUtils;

import org.json.JSONObject;

/**
 * The news board: loads the app's news for a platform and language from the platform server and
 * shows them in a popup list (layout msgshow, one MsgAdapter row per item).
 */
public class BoardSDK {
	private static final String TAG = BoardSDK.class.getSimpleName();
	private final Activity activity;
	/**
	 * Handler() binds to the looper of the constructing thread. The constructor must therefore run
	 * on a thread that has one, and show runs there, never on the worker.
	 */
	private final Handler handler = new Handler();

	public BoardSDK(Activity activity, final String appId, final String platform, final String language) {
		this.activity = activity;
		new Thread() {
			@Override
			public void run() {
				final String result = new GameviewUtils(appId, SdkConfig.getMface_SecretKey()).news(platform, language);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(result);
					}
				});
			}
		}.start();
	}

	private void show(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("code") != GameviewHandlerUtils.SUCCESS) {
				Toast.makeText(activity, json.getString("message"), Toast.LENGTH_LONG).show();
				return;
			}
			View view = LayoutInflater.from(activity).inflate(ResUtils.getResId(activity, "msgshow", "layout"), null);
			ListView list = (ListView) view.findViewById(ResUtils.getResId(activity, "listView", "id"));
			list.setAdapter(new MsgAdapter(activity, json.getJSONArray("data")));
			// The division comes first: a width of 1080 gives 108 * 9 = 972, and so does 1085. If
			// ScreenUtils.initScreen never ran, the size is 0.
			final PopupWindow popup = new PopupWindow(view, ScreenUtils.getScreenW() / 10 * 9, ScreenUtils.getScreenW() / 10 * 9, true);
			view.findViewById(ResUtils.getResId(activity, "close", "id")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			popup.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			Log.w(TAG, e);
			Toast.makeText(activity, LangConfig.getInstance().findMessage("gameview.data.load.error"), Toast.LENGTH_LONG).show();
		}
	}
}
