/*
 * Shares a link to Facebook. onCreate copies the share fields from its intent, initializes the
 * Facebook SDK, and then either reuses a live access token or starts a read-permission login.
 * After login, facebookLoginCallback opens a web share dialog. Each success, cancel or error, in
 * login or in sharing, reports to the ShareCallBack from GameviewHandlerUtils and finishes the
 * activity. onActivityResult forwards results to callbackManager so the registered callbacks fire.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class ShareActivity extends Activity {

	private CallbackManager callbackManager;
	private FaceBookShare faceBookShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// The intent extras are copied into a holder that the share callback reads later, after
		// login completes.
		faceBookShare = new FaceBookShare();
		faceBookShare.name = intent.getStringExtra("name");
		faceBookShare.caption = intent.getStringExtra("caption");
		faceBookShare.description = intent.getStringExtra("description");
		faceBookShare.link = intent.getStringExtra("link");
		faceBookShare.picture = intent.getStringExtra("picture");

		// The SDK is initialized and the callback manager created before the token lookup and
		// before any callback is registered on the manager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (!flag) {

			// A token that exists and hasn't expired skips the login screen: a LoginResult built
			// from its granted and declined permissions goes straight to the success handler.
			if (accessToken != null && !accessToken.isExpired()) {
				facebookLoginCallback.onSuccess(new LoginResult(accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
			} else {
				LoginManager loginManager = LoginManager.getInstance();
				loginManager.registerCallback(callbackManager, facebookLoginCallback);
				loginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
			}

		}
	}

	private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			// The callback is fetched once and captured for the three share outcomes below. Each
			// outcome reports exactly once and then finishes the activity.
			final ShareCallBack shareCallBack = GameviewHandlerUtils.getShareCallBack();
			ShareDialog shareDialog = new ShareDialog(ShareActivity.this);
			// The dialog is registered on the same callbackManager as the login, so share results
			// also arrive through onActivityResult.
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

				@Override
				public void onSuccess(Sharer.Result result) {
					shareCallBack.callBack(true);
					finish();
				}

				@Override
				public void onCancel() {
					shareCallBack.callBack(false);
					finish();
				}

				@Override
				public void onError(FacebookException error) {
					shareCallBack.callBack(false);
					finish();
				}

			});

			ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
					.setContentTitle(faceBookShare.name)
                    .setContentDescription(faceBookShare.description)
                    .setImageUrl(Uri.parse(faceBookShare.picture)) // picture 圖片內容
                    .setContentUrl(Uri.parse(faceBookShare.link)) // link:在Facebook上點文字的頁面
                    .build();
			// WEB mode opens the share in a web dialog rather than the native app.
			shareDialog.show(shareLinkContent, ShareDialog.Mode.WEB);
			Log.i("share", "show share");
		}

		@Override
		public void onCancel() {
			GameviewHandlerUtils.getShareCallBack().callBack(false);
			finish();
		}

		@Override
		public void onError(FacebookException error) {
			GameviewHandlerUtils.getShareCallBack().callBack(false);
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check covers a result arriving before onCreate has created the manager.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	private boolean flag = false;

}
