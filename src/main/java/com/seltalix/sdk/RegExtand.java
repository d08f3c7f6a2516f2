/*
 * Drives a sign-up screen hosted by an Activity. onCreate inflates the "mface_register" layout by
 * name, wires the back image and the sign-up button to this click listener, and sets localized
 * hints and labels from LangConfig. On sign-up, onClick checks the four fields in a fixed order
 * and stops at the first failure with a toast; otherwise it shows the progress dialog and passes
 * the credentials and device id to GameviewHandlerUtils.reg. The callback hides the dialog and, on
 * a success code, returns the server JSON and credentials through the activity's result intent.
 * onCreate must run before onClick, because it sets the view ids and the dialog that onClick
 * reads.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavan.util.ResUtils;

import org.json.JSONObject;

public class RegExtand extends ActitivyExtand {

	private static final String TAG = RegExtand.class.getSimpleName();
	private GpProgressDialog gpProgressDialog;
	/**
	 * Both ids are resolved in onCreate; onClick compares the clicked view's id against them, so
	 * they stay 0 until onCreate has run.
	 */
	private int backImgId;
	private int regId;
	
	public RegExtand(Activity context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resources are looked up by name through ResUtils, so these layout and view names must
		// match the resources packaged with the host app.
		getActivity().setContentView(ResUtils.getResId(getActivity(), "mface_register", "layout"));
			
		backImgId = ResUtils.getResId(getActivity(), "imageView2", "id");
		View back = getActivity().findViewById(backImgId);
		back.setOnClickListener(this);
		
		regId = ResUtils.getResId(getActivity(), "btn_signup", "id");
		Button reg = (Button) getActivity().findViewById(regId);
		
		reg.setText(LangConfig.getInstance().findMessage("gameview.reg"));
		reg.setOnClickListener(this);
		GameviewHandlerUtils.setIconStatus(getActivity());
		
		EditText userName = (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), "et_id", "id"));
		EditText pwd = (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), "et_pw", "id"));
		EditText pwd2 = (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), "et_pw2", "id"));
		EditText email = (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), "et_email", "id"));

		userName.setHintTextColor(Color.GRAY);
		userName.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
		pwd.setHintTextColor(Color.GRAY);
		pwd.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
		pwd2.setHintTextColor(Color.GRAY);
		pwd2.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));
		email.setHintTextColor(Color.GRAY);
		email.setHint(LangConfig.getInstance().findMessage("gameview.hit.email"));
		// One dialog is created per screen and reused for every submission; its message reuses the
		// sign-up button's label.
		gpProgressDialog = new ActitivyExtand.GpProgressDialog(getActivity());
		gpProgressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.reg"));
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == backImgId) {
			getActivity().finish();
		} else if (view.getId() == regId) {
			
			// The fields are looked up again by resource name on each click rather than kept from
			// onCreate.
			EditText userName = (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), "et_id", "id"));
			EditText pwd = (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), "et_pw", "id"));
			EditText pwd2 = (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), "et_pw2", "id"));
			EditText email = (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), "et_email", "id"));
			
			// Username rules are checked in order: not blank, only ASCII letters and digits over
			// the whole string, then at least 6 characters. For example, "abc_123" fails the
			// character check, and "abc12" passes it but fails on length.
			if(userName.getEditableText().toString() == null || userName.getEditableText().toString().trim().length() == 0){
				Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
				return;
			}else if (!userName.getEditableText().toString().matches("[0-9A-Za-z]+")){
				Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("username.match"), Toast.LENGTH_LONG).show();
				return;
			}else if(userName.getEditableText().toString().length()<6){
				Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("username.lang.is.6"), Toast.LENGTH_LONG).show();
				return;
			}
			
			// The password goes through the same three checks as the username, each with its own
			// message.
			if(pwd.getEditableText().toString() == null || pwd.getEditableText().toString().trim().length() == 0){
				Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("gameview.password.not.empty"), Toast.LENGTH_LONG).show();
				return;
			}else if (!pwd.getEditableText().toString().matches("[0-9A-Za-z]+")){
				Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("password.match"), Toast.LENGTH_LONG).show();
				return;
			}else if(pwd.getEditableText().toString().length()<6){
				Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("pwd.lang.is.6"), Toast.LENGTH_LONG).show();
				return;
			}
			
			// The confirmation must equal the password exactly. Because the password has already
			// passed the letters-and-digits check, spaces can't make the two differ here.
			if (!pwd.getEditableText().toString().equals(pwd2.getEditableText().toString())) {
				Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("gameview.pwd.not.same"), Toast.LENGTH_LONG).show();
				return;
			}
			
			Log.d(TAG, "email_get_test for id:"+email.getId());
			Log.d(TAG, "email_get_test for vl:"+email.getText().toString().trim());
			if (!"".equals(email.getText().toString().trim()) && !email.getText().toString().matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {
				Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("gameview.welrenex.Email.format"), Toast.LENGTH_LONG).show();
				return;
			}
			
			// The dialog is shown only when it isn't already visible, so repeated taps don't show
			// it again.
			if (!gpProgressDialog.isShowing()) {
				gpProgressDialog.show();
			}
			
			final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// The device id is sent with the registration request.
			final String imei = telephonyManager.getDeviceId();
			
			// These final copies are captured by the callback. The id and password go out
			// untrimmed, since they already passed the no-whitespace checks; the email goes out
			// trimmed.
			final String id = userName.getEditableText().toString();
			final String pw = pwd.getEditableText().toString();
			final String emailText = email.getText().toString().trim();
			
			GameviewHandlerUtils.getInstance(view.getContext()).reg(id, pw, emailText, imei, new HandlerCallback<JSONObject>() {

				@Override
				public void run(JSONObject t) {
					
					// The dialog is dismissed first, so it closes on every outcome, including a
					// null response or a parse error.
					if (gpProgressDialog.isShowing()) {
						gpProgressDialog.cancel();
					}

					try {
						
						if (t == null) {
							Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
							return;
						}
						
						// getInt throws if "code" is missing or not numeric. That case ends in the
						// catch below and shows the generic data-error toast.
						int code = t.getInt("code");
						if (code == GameviewHandlerUtils.SUCCESS) {
							// The activity's own launching intent is reused as the result. The raw
							// JSON, the entered id and password, and fblogin=false are added, then
							// the result is set with code 0 and the activity finishes, so the
							// caller reads them in onActivityResult.
							Intent intent = getActivity().getIntent();
							intent.putExtra("Login_Json", t.toString());
							intent.putExtra("Login_Id", id);
							intent.putExtra("Login_Pw", pw);
							intent.putExtra("fblogin", false);
							getActivity().setResult(0, intent);
							getActivity().finish();
						} else {
							// Any other code shows the server's "message". A response without
							// "message" throws into the catch.
							Toast.makeText(getActivity(), t.getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch(Exception e) {
						Log.d(TAG, e.getMessage());
						e.printStackTrace();
						Toast.makeText(getActivity(), LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
					}					
				}
			});
		}
	}
}
