/*
 * Runs a password-recovery screen that takes an account id and an email, checks them locally, then
 * passes them to GameviewHandlerUtils.forget and reports the JSON reply. onCreate sets up the
 * localized labels, hooks the back image and the submit button to onClick, and builds one progress
 * dialog that is kept in a field. onClick shows that dialog before sending the request, and the
 * callback cancels it before showing one of three results: a confirmation dialog that closes the
 * screen, the server's message, or a generic data error.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavan.util.ResUtils;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MfaceForgetActivity extends Activity implements View.OnClickListener {
    private static final String TAG = MfaceForgetActivity.class.getSimpleName();
    /**
     * Built once in onCreate and reused on every submit, so repeated taps share the same dialog
     * instance.
     */
    private GpProgressDialog gpProgressDialog;
    /**
     * The view ids are resolved by resource name at runtime and stored so onClick can tell the two
     * clickable views apart.
     */
    private int backImgId;
    private int sbmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because Android rejects window feature requests
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResUtils.getResId(this, "mface_forget", "layout"));

        backImgId = ResUtils.getResId(this, "imageView2", "id");
        View back = this.findViewById(backImgId);
        back.setOnClickListener(this);
        sbmId = ResUtils.getResId(this, "btn_sbm", "id");
        Button sbm = (Button) this.findViewById(sbmId);
        // The progress message below uses the same label.
        sbm.setText(LangConfig.getInstance().findMessage("gameview.hit.sbm"));
        sbm.setOnClickListener(this);

        GameviewHandlerUtils.setIconStatus(this);
        EditText userName = (EditText) this.findViewById(ResUtils.getResId(this,
                "et_id", "id"));
        EditText email = (EditText) this.findViewById(ResUtils.getResId(this,
                "et_email", "id"));
        userName.setHintTextColor(Color.GRAY);
        userName.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        email.setHintTextColor(Color.GRAY);
        email.setHint(LangConfig.getInstance().findMessage("gameview.hit.email"));
        gpProgressDialog = new GpProgressDialog(this);
        gpProgressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.hit.sbm"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backImgId) {
            this.finish();
        } else if (view.getId() == sbmId) {
            // The fields are looked up again on each click rather than kept from onCreate.
            EditText userName = (EditText) this.findViewById(ResUtils.getResId(this, "et_id", "id"));
            EditText email = (EditText) this.findViewById(ResUtils.getResId(this, "et_email", "id"));

            // The id must contain at least one non-whitespace character, but the email only has to
            // be non-empty before the regex check, so an email of spaces reaches the format
            // message instead of the empty one.
            if (userName.getEditableText().toString() == null || userName.getEditableText().toString().trim().length() == 0) {
                Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
            } else if ("".equals(email.getText().toString())) {
                // 邮箱为空时
                Toast.makeText(getApplicationContext(), LangConfig.getInstance().findMessage("gameview.welrenex.Email.null"), Toast.LENGTH_LONG).show();
            } else if (!email.getText().toString().matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {
                // 邮箱格式不正确时
                Toast.makeText(getApplicationContext(), LangConfig.getInstance().findMessage("gameview.welrenex.Email.format"), Toast.LENGTH_LONG).show();
            } else {
                // The guard avoids calling show on a dialog that is already visible.
                if (!gpProgressDialog.isShowing()) {
                    gpProgressDialog.show();
                }
                // The id is sent untrimmed, even though the empty check above trims it.
                final String id = userName.getEditableText().toString();
                final String emailText = email.getEditableText().toString();
                GameviewHandlerUtils.getInstance(this).forget(id, emailText, new HandlerCallback<JSONObject>() {
                    @Override
                    public void run(JSONObject t) {
                        if (gpProgressDialog.isShowing()) {
                            gpProgressDialog.cancel();
                        }
                        //json解析
                        try {
                            // A null reply is reported as a data error rather than treated as a
                            // failure code.
                            if (t == null) {
                                Toast.makeText(MfaceForgetActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                            } else if (t.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MfaceForgetActivity.this);
                                builder.setTitle(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"))
                                        .setMessage(String.format(LangConfig.getInstance().findMessage("forget.mail"), emailText))
                                        .setNegativeButton(LangConfig.getInstance().findMessage("gameview.hit.back"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                MfaceForgetActivity.this.finish();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                // For any non-success code, the server's "message" text is shown
                                // as is.
                                Toast.makeText(MfaceForgetActivity.this, t.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(MfaceForgetActivity.this, LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    //自定义加载框
    private static final class GpProgressDialog extends ProgressDialog {
        public GpProgressDialog(Context context) {
            super(context);
        }

        /**
         * Logs the given code, then goes through the overridden cancel below, so both log lines
         * appear.
         */
        public void cancel(int code) {
            Log.d(TAG, String.format("GpProgressDialog.cancel() %s", code));
            this.cancel();
        }

        @Override
        public void cancel() {
            Log.d(TAG, "ProgressDialog.cancel()");
            super.cancel();
        }
    }

}
