package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's ShareDialog: a share is done (and kept in {@link #shared}) when a
 * user is signed in, and cancelled otherwise.
 */
public class ShareDialog {
	public enum Mode {
		AUTOMATIC, NATIVE, WEB, FEED
	}

	public static final List<ShareLinkContent> shared = Collections.synchronizedList(new ArrayList<ShareLinkContent>());
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	/**
	 * The mode is ignored here, unlike the SDK, which uses it to choose the native, web or feed
	 * dialog.
	 */
	public void show(final ShareLinkContent content, Mode mode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AccessToken.getCurrentAccessToken() == null) {
					callback.onCancel();
				} else {
					shared.add(content);
					callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
				}
			}
		});
	}
}
