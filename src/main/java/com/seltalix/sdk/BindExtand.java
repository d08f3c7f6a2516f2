/*
 * Runs the bind screen. onCreate inflates mface_binding, wires the back and bind buttons, sets
 * localized hints and prepares a progress dialog, and it must run before any click because the
 * view ids and the dialog are set there. A bind click validates the three fields with check and
 * reads the stored guest id from the "data" preferences. It then calls binding with a spinner
 * shown. On a server SUCCESS it removes the stored guest credentials, puts the login extras on the
 * screen's own intent and finishes. Any other answer shows a toast and keeps the screen open.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavan.util.ResUtils;

import org.json.JSONObject;

/**
 * Binds the stored guest account to a name and password of the player's choice (layout
 * mface_binding). On success the screen returns the login as RegExtand does, with BIND set.
 */
public class BindExtand extends ActitivyExtand {

	private static final String TAG = BindExtand.class.getSimpleName();
	private GpProgressDialog gpProgressDialog;
	/**
	 * These resolved ids are compared in onClick. Both stay 0 until onCreate has run.
	 */
	private int backImgId;
	private int bindId;

	public BindExtand(Activity context) {
		super(context);
	}

	private EditText edit(String name) {
		return (EditText) getActivity().findViewById(ResUtils.getResId(getActivity(), name, "id"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActivity().setContentView(ResUtils.getResId(getActivity(), "mface_binding", "layout"));
		backImgId = ResUtils.getResId(getActivity(), "imageView2", "id");
		getActivity().findViewById(backImgId).setOnClickListener(this);
		bindId = ResUtils.getResId(getActivity(), "btn_bind", "id");
		Button bind = (Button) getActivity().findViewById(bindId);
		bind.setText(LangConfig.getInstance().findMessage("guest.bind.account"));
		bind.setOnClickListener(this);
		GameviewHandlerUtils.setIconStatus(getActivity());
		edit("et_id").setHintTextColor(Color.GRAY);
		edit("et_id").setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
		edit("et_pw").setHintTextColor(Color.GRAY);
		edit("et_pw").setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
		edit("et_pw2").setHintTextColor(Color.GRAY);
		edit("et_pw2").setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));
		gpProgressDialog = new GpProgressDialog(getActivity());
		gpProgressDialog.setMessage(LangConfig.getInstance().findMessage("guest.bind.account"));
	}

	/**
	 * Always returns false, so each branch of check can show its message and fail in one
	 * statement.
	 */
	private boolean refuse(String key) {
		Toast.makeText(getActivity(), LangConfig.getInstance().findMessage(key), Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Rules are tested in order and only the first failure is shown. For "abc12", the field is not
	 * blank and matches the pattern, but it has 5 characters, so it fails with username.lang.is.6.
	 * A blank id counts as empty because of trim. Any space inside an id fails the pattern. pw2 is
	 * only compared with pw.
	 */
	private boolean check(String id, String pw, String pw2) {
		if (id.trim().length() == 0) {
			return refuse("gameview.username.not.empty");
		} else if (!id.matches("[0-9A-Za-z]+")) {
			return refuse("username.match");
		} else if (id.length() < 6) {
			return refuse("username.lang.is.6");
		} else if (pw.trim().length() == 0) {
			return refuse("gameview.password.not.empty");
		} else if (!pw.matches("[0-9A-Za-z]+")) {
			return refuse("password.match");
		} else if (pw.length() < 6) {
			return refuse("pwd.lang.is.6");
		} else if (!pw.equals(pw2)) {
			return refuse("gameview.pwd.not.same");
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == backImgId) {
			getActivity().finish();
			return;
		}
		final String id = edit("et_id").getText().toString();
		final String pw = edit("et_pw").getText().toString();
		// A click on any other view ends here. The fields are read before this test, but they are
		// only used when the bind button was clicked and check passes.
		if (view.getId() != bindId || !check(id, pw, edit("et_pw2").getText().toString())) {
			return;
		}
		final String guestId = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).getString("guestId", "");
		gpProgressDialog.show();
		// The chosen name is passed in both the first and the last argument.
		GameviewHandlerUtils.getInstance(getActivity()).binding(id, pw, guestId, id, new HandlerCallback<JSONObject>() {
			@Override
			public void run(JSONObject t) {
				// The spinner is closed first, so it goes away on every branch, including a null
				// reply.
				gpProgressDialog.cancel();
				try {
					if (t == null) {
						refuse("gameview.data.err");
					} else if (t.getInt("code") == GameviewHandlerUtils.SUCCESS) {
						// commit writes the removal synchronously, before the screen finishes.
						getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
								.remove("guestId").remove("guestPwd").commit();
						// The result reuses the intent that launched this screen, so the caller's
						// own extras come back along with the login ones.
						Intent intent = getActivity().getIntent();
						intent.putExtra("Login_Json", t.toString());
						intent.putExtra("Login_Id", id);
						intent.putExtra("Login_Pw", pw);
						intent.putExtra("fblogin", false);
						intent.putExtra("BIND", true);
						// The result code 0 is also the value of Activity.RESULT_CANCELED, so a
						// caller has to read the extras to tell that the bind succeeded.
						getActivity().setResult(0, intent);
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), t.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Log.w(TAG, e);
					refuse("gameview.data.err");
				}
			}
		});
	}
}
