/*
 * Drives the SDK's login screen with three ways to sign in: account name and password, a
 * device-derived guest account, and Facebook. Each path calls a GameviewHandlerUtils request and
 * ends in runLogin when the reply's code equals SUCCESS. runLogin flattens the reply's data object
 * into a Bundle, saves credentials to the "data" preferences, tags the member id for analytics,
 * and hands the Bundle to the login callback after showAdView. Child screens for registration,
 * password reset and binding report back through onActivityResult, which either continues into
 * runLogin or refreshes the saved credentials. Facebook results also arrive there and are
 * forwarded to the CallbackManager.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvavan.util.ResUtils;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every view it wires itself, telling them apart by the ids it resolved by name
 * in onCreate.
 */
public class MfaceLoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = MfaceLoginActivity.class.getSimpleName();
	/**
	 * View ids are looked up at runtime through ResUtils, so onClick compares against these ints
	 * rather than against R constants; they stay 0 until onCreate resolves them.
	 */
	private int loginResId;
	private int regResId;
	private int guestLoginId;
	private int restPwdId;
	private int forgetId;
	private int facebookImgId;
	private int settingId;
	private int fbbindId;
	private Button loginButton;
	private Button regButton;
	private Button guestButton;
	/**
	 * One shared progress dialog covers all sign-in paths; every response handler cancels it only
	 * if it is still showing, so a double cancel is harmless.
	 */
	private GpProgressDialog gpProgressDialog;
	/**
	 * Receives the Facebook login dialog result once onActivityResult forwards it, and only after
	 * facebookLogin has registered facebookLoginCallback on it.
	 */
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized before CallbackManager.Factory.create() is called.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// Android only accepts requestWindowFeature before setContentView, so these two calls
		// cannot be moved below the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtils.getResId(this, "mface_login", "layout"));
		loginResId = ResUtils.getResId(this, "btn_login", "id");
		loginButton = (Button) findViewById(loginResId);
		loginButton.setOnClickListener(this);
		loginButton.setText(LangConfig.getInstance().findMessage(
				"gameview.login"));
		regResId = ResUtils.getResId(this, "btn_register", "id");
		regButton = (Button) findViewById(regResId);
		regButton.setText(LangConfig.getInstance().findMessage("gameview.reg"));
		regButton.setOnClickListener(this);
		guestLoginId = ResUtils.getResId(this, "btn_guest_login", "id");
		guestButton = (Button) findViewById(guestLoginId);
		guestButton.setText(LangConfig.getInstance().findMessage(
				"guest.login"));
		guestButton.setOnClickListener(this);
		GameviewHandlerUtils.setIconStatus(this);
		// Pre-fills the form with the last credentials runLogin or a password reset saved; both
		// default to "" on first launch.
		SharedPreferences sharedata = getSharedPreferences("data",
				MODE_PRIVATE);
		String id = sharedata.getString("id", "");
		String pw = sharedata.getString("pw", "");
		
		EditText userName = (EditText) findViewById(ResUtils.getResId(this,
				"et_id", "id"));
		EditText pwd = (EditText) findViewById(ResUtils.getResId(this, "et_pw",
				"id"));
		userName.setText(id);
		pwd.setText(pw);
		

		userName.setHintTextColor(Color.GRAY);
		userName.setHint(LangConfig.getInstance().findMessage(
				"gameview.hit.userName"));
		pwd.setHintTextColor(Color.GRAY);
		pwd.setHint(LangConfig.getInstance().findMessage(
				"gameview.hit.pwd"));

		
		restPwdId = ResUtils.getResId(this, "restpwd_link", "id");
		TextView restPwdView = (TextView) findViewById(restPwdId);
		restPwdView.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));
		restPwdView.setOnClickListener(this);
		forgetId = ResUtils.getResId(this, "forget_link", "id");
		TextView forgetView = (TextView) findViewById(forgetId);
		forgetView.setText(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"));
		forgetView.setOnClickListener(this);
		
		fbbindId = ResUtils.getResId(this, "fbbind_link", "id");
		TextView fbBindView = (TextView) findViewById(fbbindId);
		fbBindView.setText(LangConfig.getInstance().findMessage("facebook.bind"));
		fbBindView.setOnClickListener(this);
		facebookImgId = ResUtils.getResId(this, "facebook_img", "id");		
		ImageButton faceBookImg = (ImageButton) findViewById(facebookImgId);
		faceBookImg.setOnClickListener(this);
		// The Facebook button stays clickable in code even when hidden; GONE only removes it from
		// the layout.
		if(!GameviewHandlerUtils.isShowFacebook()){
			faceBookImg.setVisibility(View.GONE);
		}
		Log.d("norvavan", "do setting set onClickListener()");
		settingId = ResUtils.getResId(this, "setting", "id");
		View settingView = findViewById(settingId);
		settingView.setOnClickListener(this);
		// When no GameviewHandlerUtils instance exists, the screen closes at once, so none of the
		// handlers below can run.
		if (GameviewHandlerUtils.getInstance(this) == null) {
			Toast.makeText(this, "GameviewHandlerUtils is not init!", Toast.LENGTH_LONG)
					.show();
			Log.d("norvavan", "gv get instance is null");
			finish();
			return;
		}
		Log.d("norvavan", "gameview instance:"+GameviewHandlerUtils.getInstance(this));
		Log.d("norvavan", "gameview ApplicationContext:"+getApplicationContext());
		
		GameviewHandlerUtils.getInstance(this).ad(getApplicationContext());

		// Created only after the instance check has passed.
		gpProgressDialog = new GpProgressDialog(this);
		gpProgressDialog.setCancelable(false);
		gpProgressDialog.setMessage(LangConfig.getInstance().findMessage(
				"gameview.login"));
		GameviewHandlerUtils.getInstance(this).bannerInfo2(getApplicationContext());
	}
	/**
	 * Facebook reports its login outcome here, either from the LoginManager dialog or from the
	 * direct call in facebookLogin when a valid token already exists.
	 */
	private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			
			// Sets "facebook_login" in the default preferences, which are separate from the "data"
			// file used for credentials.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("facebook_login", true);
			edit.commit();
			
			Log.d(TAG, "facebook shareData is not null");
			// The argument is ignored; facebookCallBack reads the token from
			// AccessToken.getCurrentAccessToken() instead.
			facebookCallBack.run(null);
		
			
		}

		@Override
		public void onCancel() {

			// Cancel and error both close the progress dialog that facebookLogin opened.
			Toast.makeText(MfaceLoginActivity.this, "cannel", Toast.LENGTH_LONG).show();
			gpProgressDialog.cancel();

		}

		@Override
		public void onError(FacebookException exception) {

			Toast.makeText(MfaceLoginActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			gpProgressDialog.cancel();
		}
	};
	/**
	 * Turns the current Facebook token into a profile lookup and then a platform login; the field
	 * and the method below share a name, and the method is the one called from onCompleted.
	 */
	private HandlerCallback<JSONObject> facebookCallBack = new HandlerCallback<JSONObject>() {
		public void run(JSONObject o) {
            // Captured as final so the async Graph callback can send its token string on to the
            // server.
            final AccessToken   accessToken = AccessToken.getCurrentAccessToken();
            Log.d("SKY ADD", "onSessionChange" + accessToken.getUserId());

            if (!gpProgressDialog.isShowing()) {
                gpProgressDialog.show();
            }

            // The "me" request runs asynchronously, and onCompleted continues on the callback; the
            // progress dialog stays up until the platform login answers.
            GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {

                        // "id" and "name" are required, because getString throws when a key is
                        // missing; a null response object also throws, and all such cases end in
                        // the catch with a data error toast.
                        String facebookId = object.getString("id");
                        String name = object.getString("name");
                        String email = "";

                        // Email is optional, since the user may decline that permission; without
                        // it the server gets "".
                        if (object.has("email")) {
                            email = object.getString("email");
                        }
                        Log.d(TAG, "http:facebook result:" + object);
                        Log.d(TAG, "http:facebook result:" + facebookId);
                        Log.d(TAG, "http:facebook result:" + name);
                        Log.d(TAG, "http:facebook result:" + "https://graph.facebook.com/" + facebookId + "/picture");

                        facebookCallBack(facebookId, email, "https://graph.facebook.com/" + facebookId + "/picture", accessToken.getToken());

                    } catch (Exception e) {

                        Toast.makeText(MfaceLoginActivity.this, LangConfig
                                .getInstance().findMessage("gameview.data.err"),
                                Toast.LENGTH_LONG).show();
                        if (gpProgressDialog.isShowing()) {
                            gpProgressDialog.cancel();
                        }
                    }
                }
            });
            graphRequest.executeAsync();

		}
	};
	/**
	 * Sends the Facebook identity to the platform with type "facebook" and the device id from
	 * TelephonyManager, then finishes the login.
	 */
	private void facebookCallBack(String facebookId, String email, String img,
			String token) {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		GameviewHandlerUtils.getInstance(this).platformlogin(facebookId,
				email, "facebook", imei, img, token,
				new HandlerCallback<JSONObject>() {

					@Override
					public void run(JSONObject o) {

						try {
							// A null reply, a non-SUCCESS code and any parse error each end in a
							// toast; only a SUCCESS reply reaches runLogin.
							if (o == null) {
								Toast.makeText(
										MfaceLoginActivity.this,
										LangConfig.getInstance().findMessage(
												"gameview.data.err"),
										Toast.LENGTH_LONG).show();
							} else if (o.getInt("code") == GameviewHandlerUtils.SUCCESS) {
								// The member id is applied here and again inside runLogin; a
								// failure of this first update is only logged.
								int idn = o.getJSONObject("data").getInt(
										"MemberIDN");
								Log.d(TAG, "facebook idn:" + idn);
								try {
									GameviewHandlerUtils.updateIdn(idn);
									Log.d(TAG, "facebook idn:"
											+ GameviewHandlerUtils.getIdn());
								} catch (Exception e) {
									Log.w(TAG, e);

								}

								try {
									// Null user and password keep runLogin from overwriting the
									// saved id and pw with Facebook data, and true marks the login
									// as Facebook for the guest check and the "fb" event.
									runLogin(o, null, null, true);
								} catch (JSONException e) {
									Log.w(TAG, e);
									Toast.makeText(MfaceLoginActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(MfaceLoginActivity.this,
										o.getString("message"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Log.d(TAG, e.getMessage());
							e.printStackTrace();
							Toast.makeText(
									MfaceLoginActivity.this,
									LangConfig.getInstance().findMessage(
											"gameview.data.err"),
									Toast.LENGTH_LONG).show();

						}

						// runLogin already cancels the dialog on success, so this mainly closes it
						// on the failure paths.
						if (gpProgressDialog.isShowing()) {
							gpProgressDialog.cancel();
						}
					}

				});
	}

	/**
	 * Blank checks run on trimmed values, but the untrimmed text is sent: "   " is rejected, while
	 * " bob " is sent as " bob ".
	 */
	private void login(String userName, String pwd) {
		if (userName == null || userName.trim().length() == 0) {
			Toast.makeText(
					this,
					LangConfig.getInstance().findMessage(
							"gameview.username.not.empty"),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (pwd == null || pwd.trim().length() == 0) {
			Toast.makeText(
					this,
					LangConfig.getInstance().findMessage(
							"gameview.password.not.empty"),
					Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog is shown only after validation, so a rejected form never shows a spinner.
		if (!gpProgressDialog.isShowing()) {
			gpProgressDialog.show();
		}
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// On SUCCESS, runLogin gets the typed credentials, and it stores them as id and pw for the
		// next launch.
		GameviewHandlerUtils.getInstance(this).login(userName, pwd, imei,
				new HandlerCallback<JSONObject>() {

					public void run(JSONObject o) {
						try {
							if (o == null) {
								Toast.makeText(
										MfaceLoginActivity.this,
										LangConfig.getInstance().findMessage(
												"gameview.data.err"),
										Toast.LENGTH_LONG).show();
							} else if (o.getInt("code") == GameviewHandlerUtils.SUCCESS) {
								runLogin(o, userName, pwd, false);

							} else {
								Toast.makeText(MfaceLoginActivity.this,
										o.getString("message"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									MfaceLoginActivity.this,
									LangConfig.getInstance().findMessage(
											"gameview.data.err"),
									Toast.LENGTH_LONG).show();

						}
						if (gpProgressDialog.isShowing()) {
							gpProgressDialog.cancel();
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		// The ids are resolved by name, so a view missing from the layout matches nothing and the
		// click is ignored.
		if (loginResId == v.getId()) {
			EditText userName = (EditText) findViewById(ResUtils.getResId(this,
					"et_id", "id"));
			EditText pwd = (EditText) findViewById(ResUtils.getResId(this,
					"et_pw", "id"));
			login(userName.getEditableText().toString(), pwd
					.getEditableText().toString());
			
	} else if (guestLoginId == v.getId()) {
		
		
		// A guest who has already been issued credentials signs in again through the normal login
		// path with them; the guest request runs only when either value is empty.
		SharedPreferences sharedata = getSharedPreferences("data",
				MODE_PRIVATE);
		String id = sharedata.getString("guestId", "");
		String pw = sharedata.getString("guestPwd", "");
		Log.d(TAG, "login with guestId:" + id);
		if (id != null && id.length() > 0 && pw != null && pw.length() > 0) {
			login(id, pw);
		} else {
			if (!gpProgressDialog.isShowing()) {
				gpProgressDialog.show();
			}

			// A deviceId stored under "data" is used as is and skips the hardware lookups.
			String deviceId = sharedata.getString("deviceId", "");

			// build the device id from imei, mac address and android id
			if ("".equals(deviceId)) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				StringBuffer sb = new StringBuffer();
				if(imei != null) {
					Log.d(TAG, "device imei:" + imei);
					sb.append(imei);
				}
				String mac_addr = wm.getConnectionInfo().getMacAddress();
				if (mac_addr != null) {
					Log.d(TAG, "device mac_addr:" + mac_addr);
					sb.append(mac_addr);
				}
				String androidID = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if (androidID != null) {
					Log.d(TAG, "device androidID:" + androidID);
					sb.append(androidID);
				}
				// Each present value is appended with no separator, and colons are then removed,
				// e.g. IMEI "123" plus MAC "aa:bb" plus Android id "cd" gives "123aabbcd".
				deviceId = sb.toString();
			}

			// just use deviceId as guest id
			// try to remove :
			deviceId = deviceId.replace(":", "");

			Log.d(TAG, "device deviceId:" + deviceId);
			// The server answers with a generated GameLoginID and Password for this device id.
			GameviewHandlerUtils.getInstance(this).guestLogin(deviceId,
					new HandlerCallback<JSONObject>() {

						public void run(JSONObject o) {
							try {
								if (o == null) {
									Toast.makeText(
											MfaceLoginActivity.this,
											LangConfig.getInstance()
													.findMessage(
															"gameview.data.err"),
											Toast.LENGTH_LONG).show();
								} else if (o.getInt("code") == GameviewHandlerUtils.SUCCESS) {
									JSONObject jsonObject = o
											.getJSONObject("data");
									String loginId = jsonObject
											.getString("GameLoginID");
									String password = jsonObject
											.getString("Password");
									// The credentials are taken out of data so runLogin's Bundle,
									// which is passed to the login callback, does not carry them.
									jsonObject.remove("GameLoginID");
									jsonObject.remove("Password");

									// Saved as guestId and guestPwd so the next guest click uses
									// login() instead of asking for a new account.
									SharedPreferences.Editor sharedata = getSharedPreferences(
											"data", MODE_PRIVATE).edit();
									sharedata.putString("guestId", loginId);
									sharedata.putString("guestPwd", password);
									sharedata.commit();
									// Passing the guest credentials also makes runLogin save them
									// as id and pw, so they fill the form next time.
									runLogin(o, loginId, password, false);
								} else {
									Toast.makeText(MfaceLoginActivity.this,
											o.getString("message"),
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										MfaceLoginActivity.this,
										LangConfig.getInstance().findMessage(
												"gameview.data.err"),
										Toast.LENGTH_LONG).show();

							}
							if (gpProgressDialog.isShowing()) {
								gpProgressDialog.cancel();
							}
						}
					});
		}
	} else if (regResId == v.getId()) {
		// Every child screen uses request code 0; onActivityResult tells them apart by the extras
		// they return.
		Intent intent = new Intent(this, MfaceRegActivity.class);
		startActivityForResult(intent, 0);
	} else if(restPwdId == v.getId()){
		Intent intent = new Intent(this, MfaceRestPwdActivity.class);
		startActivityForResult(intent, 0);
	} else if(forgetId == v.getId()){
		Intent intent = new Intent(this, MfaceForgetActivity.class);
		startActivityForResult(intent, 0);
	} else if(fbbindId == v.getId()){
		Intent intent = new Intent(this, MfacefbBindActivity.class);
		startActivityForResult(intent, 0);
	} else if(settingId == v.getId()){
		Intent intent = new Intent(this, MfaceBindActivity.class);
		startActivityForResult(intent, 0);
	} else if(facebookImgId == v.getId()){
		facebookLogin();
	}
}
	@Override
	protected void onResume() {

		// onActivityResult runs before onResume, so credentials a child screen saved are shown
		// here as well.
		SharedPreferences sharedata = getSharedPreferences("data",
				MODE_PRIVATE);
		String id = sharedata.getString("id", "");
		String pw = sharedata.getString("pw", "");
		EditText userName = (EditText) findViewById(ResUtils.getResId(this,
				"et_id", "id"));
		EditText pwd = (EditText) findViewById(ResUtils.getResId(this, "et_pw",
				"id"));
		userName.setText(id);
		pwd.setText(pw);
		super.onResume();
	}
	/**
	 * Reuses a valid cached token by faking a LoginResult, so the Facebook dialog is skipped;
	 * otherwise it asks for email, public_profile and user_friends.
	 */
	private void facebookLogin() {

		Log.d(TAG, "facebook login start");
		if (!gpProgressDialog.isShowing()) {
			gpProgressDialog.show();
		}

		AccessToken   accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null && !accessToken.isExpired()) {
			LoginResult loginResult = new LoginResult(accessToken,
					accessToken.getPermissions(), accessToken.getDeclinedPermissions());
			facebookLoginCallback.onSuccess(loginResult);
		}
		else {

			LoginManager loginManager = LoginManager.getInstance();
			// Registered on each attempt, right before the login starts, so the result delivered
			// through onActivityResult reaches facebookLoginCallback.
			loginManager.registerCallback(callbackManager, facebookLoginCallback);

			loginManager.logInWithReadPermissions(this,
					Arrays.asList("email", "public_profile", "user_friends"));
		}
	}



	/**
	 * Must be given a reply whose data object holds a numeric MemberIDN string; otherwise
	 * getJSONObject throws JSONException or parseInt throws NumberFormatException to the caller.
	 */
	private void runLogin(JSONObject o, String user, String pw, boolean fblogin)
			throws JSONException {


		// Gson is used to walk the data object generically.
		JsonElement jsonElement = new JsonParser().parse(o.getJSONObject(
				"data").toString());
		JsonObject jo = jsonElement.getAsJsonObject();
		final Bundle bundle = new Bundle();

		// Only primitive values are copied, all as strings, e.g.
		// {"MemberIDN":7,"LoginID":"ann","Extra":{}} gives "7" and "ann" while Extra is dropped.
		for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
			if (entry.getValue().isJsonPrimitive()) {
				bundle.putString(entry.getKey(), entry.getValue()
						.getAsString());
				Log.d(TAG,
						"http getValue:" + entry.getKey() + "=>"
								+ entry.getValue().getAsString());
			}
		}

		// "fblogin" is the only non-string entry added to the Bundle.
		bundle.putBoolean("fblogin", fblogin);
		// Credentials are saved only when both are given, which is never the case for the Facebook
		// path.
		if (user != null && pw != null) {
			SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE)
					.edit();
			sharedata.putString("id", user);
			sharedata.putString("pw", pw);
			sharedata.commit();
		}
		// Each analytics call is guarded on its own flag and wrapped, so a failure in one never
		// stops the login.
		if (GameviewHandlerUtils.isAppsflyerFlag()) {
			try {
				AppsFlyerLib.setAppUserId(bundle.getString("MemberIDN"));
			} catch (Exception e) {
				Log.w(TAG, e);
			}

		}
		if (GameviewHandlerUtils.isTalkingGameFlag()) {
			try {
				TalkingDataAppCpa.onLogin(bundle.getString("MemberIDN"));
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
		// "7" becomes idn 7.
		GameviewHandlerUtils.updateIdn(Integer.parseInt(bundle
				.getString("MemberIDN")));
		final String loginId = bundle.getString("LoginID");
		Log.d(TAG, "login Success to return! ");
		// Cancelled before any dialog or ad is shown, so the spinner does not overlap them.
		gpProgressDialog.cancel();
		// A guest is IsGuest == 1 on a non-Facebook login, or a boolean isGuest true on any login;
		// e.g. fblogin true with only IsGuest 1 takes the else branch.
		if ((!fblogin && o.has("data") && o.getJSONObject("data").has(
				"IsGuest") && o.getJSONObject("data").getInt("IsGuest") == 1)
				|| (o.getJSONObject("data").has("isGuest") && o.getJSONObject(
				"data").getBoolean("isGuest"))) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
					.setTitle(LangConfig.getInstance().findMessage("gameview.pay.title"))
					.setMessage(LangConfig.getInstance().findMessage("gameview.hit.guestuser"))
					.setCancelable(false)
					.setNegativeButton(LangConfig.getInstance().findMessage("guest.bind.go"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();


									Intent intent = new Intent(MfaceLoginActivity.this,
											MfaceRegActivity.class);
									// The "Binding" action opens the registration screen in
									// binding mode; its result returns through onActivityResult.
									intent.putExtra("Action", "Binding");
									startActivityForResult(intent, 0);

								}
							})
					.setPositiveButton(LangConfig.getInstance().findMessage("guest.game.go"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();

									// Closing the screen, delivering the Bundle and firing the
									// "guest" event all wait until showAdView runs this Runnable.
									GameviewHandlerUtils.getInstance(MfaceLoginActivity.this)
											.showAdView(MfaceLoginActivity.this,
													new Runnable() {
														public void run() {
															finish();
															GameviewHandlerUtils
																	.getLoginCallback()
																	.onSuccess(bundle);
															GameviewHandlerUtils
																	.doevent(MfaceLoginActivity.this,
																			"login", "guest");
															Toast.makeText(
																	getApplicationContext(),
																	String.format(
																			LangConfig
																					.getInstance()
																					.findMessage(
																							"gameview.login.success"),
																			loginId),
																	Toast.LENGTH_LONG)
																	.show();

														}
													});

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			GameviewHandlerUtils.getInstance(this).showAdView(this,
					new Runnable() {
						public void run() {
							finish();
							GameviewHandlerUtils.getLoginCallback().onSuccess(
									bundle);
							// Events are tagged "fb" for Facebook logins and "mface" for all
							// others.
							String loginType = "mface";
							if(fblogin){
								loginType = "fb";
							}
							GameviewHandlerUtils.doevent(MfaceLoginActivity.this, "login", loginType);
							Toast.makeText(
									getApplicationContext(),
									String.format(LangConfig.getInstance()
											.findMessage("gameview.login.success"),
											loginId),
									Toast.LENGTH_LONG).show();

						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "login Activiy:" + data);

		// Login_Json marks a child screen that has already logged in; its JSON goes through the
		// same runLogin as a direct reply.
		if (data != null && data.getStringExtra("Login_Json") != null) {
			try {

				boolean fblogin = data.getBooleanExtra("fblogin", false);
				JSONObject jsonObject = new JSONObject(
						data.getStringExtra("Login_Json"));
				runLogin(jsonObject, data.getStringExtra("Login_Id"),
						data.getStringExtra("Login_Pw"), fblogin);
			} catch (JSONException e) {
				Log.d(TAG, e.getMessage());
				e.printStackTrace();
				Toast.makeText(MfaceLoginActivity.this,
						LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG)
						.show();
			}
		}
		else if(data != null && data.getStringExtra("Login_RestPwd") != null){
			// A password reset only updates the saved credentials and the form; it does not log
			// in.
			String passWord = data.getStringExtra("Login_Pw");
			String user = data.getStringExtra("Login_Id");
			Log.d(TAG, "login Activiy edit pwd:" + user);
			if (user != null && passWord != null) {
				SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE)
						.edit();
				sharedata.putString("id", user);
				sharedata.putString("pw", passWord);
				sharedata.commit();			
			EditText userName = (EditText) findViewById(ResUtils.getResId(this,
					"et_id", "id"));
			EditText pwd = (EditText) findViewById(ResUtils.getResId(this, "et_pw",
					"id"));
			
			userName.setText(user);
			pwd.setText(passWord);
		}
		} else {
			// Results carrying neither marker, including Facebook's own login activity result, go
			// to the CallbackManager.
			super.onActivityResult(requestCode, resultCode, data);
			if(callbackManager != null){
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onStop() {
		// Closes a spinner that is still showing once the screen is no longer visible.
		if (gpProgressDialog.isShowing()) {
			gpProgressDialog.cancel();
		}
		super.onStop();
	}
	/**
	 * Static, so it keeps no reference to the activity; it only adds logging around cancel.
	 */
	private static final class GpProgressDialog extends ProgressDialog {

		public GpProgressDialog(Context context) {
			super(context);

		}

		@Override
		public void cancel() {
			Log.d(TAG, "ProgressDialog.cancel()");
			super.cancel();
		}

		/**
		 * Logs the code and then cancels as usual; the code has no other effect.
		 */
		public void cancel(int code) {
			Log.d(TAG, String.format("GpProgressDialog.cancel() %s", code));
			cancel();
		}
	}
}
