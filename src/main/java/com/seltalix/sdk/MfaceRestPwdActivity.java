/*
 * Handles a password change. onCreate fills localized hints on four inputs, and a click on the
 * submit button checks them in a fixed order. The user id, old password and new password then go
 * to GameviewHandlerUtils.restPwd while a progress dialog is shown. The asynchronous callback
 * closes the dialog and shows a toast. When the response "code" equals SUCCESS, it also puts the
 * id, new password and raw response into the result intent and finishes. Layout and view ids are
 * looked up by resource name through ResUtils. onCreate stores the two clickable ids so onClick
 * can tell the views apart.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class MfaceRestPwdActivity extends Activity implements View.OnClickListener {

    private static final String TAG=MfaceRestPwdActivity.class.getSimpleName();
    /**
     * Set in onCreate and compared against in onClick, so clicks rely on onCreate having run
     * first.
     */
    private int backImgId;
    private int rpwdId;
    /**
     * Created once and shared with the restPwd callback, which closes it when the response
     * arrives.
     */
    private GpProgressDialog gpProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getResId(this, "mface_resetpwd", "layout"));

        backImgId = ResUtils.getResId(this, "imageView2", "id");
        View back = findViewById(backImgId);
        back.setOnClickListener(this);

        rpwdId = ResUtils.getResId(this,"btn_rpwd","id");
        Button restBtn = (Button)findViewById(rpwdId);
        restBtn.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));
        restBtn.setOnClickListener(this);
        GameviewHandlerUtils.setIconStatus(this);
        EditText userName = (EditText)findViewById(ResUtils.getResId(this,"et_id","id"));
        EditText opwd = (EditText)findViewById(ResUtils.getResId(this,"et_opw","id"));
        EditText pwd = (EditText)findViewById(ResUtils.getResId(this,"et_pw","id"));
        EditText pwd2 = (EditText)findViewById(ResUtils.getResId(this,"et_pw2","id"));

        userName.setHintTextColor(Color.GRAY);
        userName.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        opwd.setHintTextColor(Color.GRAY);
        opwd.setHint(LangConfig.getInstance().findMessage("gameview.hit.opwd"));
        pwd.setHintTextColor(Color.GRAY);
        pwd.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
        pwd2.setHintTextColor(Color.GRAY);
        pwd2.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));

        gpProgressDialog = new GpProgressDialog(this);
        gpProgressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backImgId) {
            finish();
        } else if (view.getId() == rpwdId) {
            // The fields are looked up again so the values are read as they stand at click time.
            EditText userName = (EditText)findViewById(ResUtils.getResId(this,"et_id","id"));
            EditText opwd = (EditText)findViewById(ResUtils.getResId(this,"et_opw","id"));
            EditText pwd = (EditText)findViewById(ResUtils.getResId(this,"et_pw","id"));
            EditText pwd2 = (EditText)findViewById(ResUtils.getResId(this,"et_pw2","id"));
            // Checks stop at the first failure with one toast. For example, a blank user name
            // together with mismatched passwords reports only the user name. Because of trim,
            // whitespace-only input counts as empty.
            if(userName.getEditableText().toString() == null || userName.getEditableText().toString().trim().length() == 0 ) {
                Toast.makeText(MfaceRestPwdActivity.this,LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
                return;
            } else if(opwd.getEditableText().toString() == null || opwd.getEditableText().toString().trim().length() == 0 ) {
                Toast.makeText(MfaceRestPwdActivity.this,LangConfig.getInstance().findMessage("gameview.password.not.empty"), Toast.LENGTH_LONG).show();
                return;
            } else if(pwd.getEditableText().toString() == null ||  pwd.getEditableText().toString().trim().length() == 0) {
                Toast.makeText(MfaceRestPwdActivity.this,LangConfig.getInstance().findMessage("gameview.password.not.empty"), Toast.LENGTH_LONG).show();
                return;
            } else if(!pwd.getEditableText().toString().matches("[0-9A-Za-z]+")){
                Toast.makeText(MfaceRestPwdActivity.this,LangConfig.getInstance().findMessage("password.match"), Toast.LENGTH_LONG).show();
                return;
            } else if(!pwd.getEditableText().toString().equals(pwd2.getEditableText().toString())) {
                Toast.makeText(MfaceRestPwdActivity.this,LangConfig.getInstance().findMessage("gameview.pwd.not.same"), Toast.LENGTH_LONG).show();
                return;
            }
            // The guard avoids calling show again on a dialog that is already up from an earlier
            // tap.
            if(!gpProgressDialog.isShowing()) {
                gpProgressDialog.show();
            }
            // The values are captured as finals for the anonymous callback and sent untrimmed,
            // exactly as typed.
            final String id = userName.getEditableText().toString();
            final String pw = pwd.getEditableText().toString();
            final String oldPw = opwd.getEditableText().toString();
            GameviewHandlerUtils.getInstance(this).restPwd(id, oldPw, pw, new HandlerCallback<JSONObject>() {
                @Override
                public void run(JSONObject result) {
                    // The dialog is closed before any branch so it goes away on null, failure,
                    // success and exception alike.
                    if(gpProgressDialog.isShowing()) {
                        gpProgressDialog.cancel();
                    }
                    Log.d(TAG,"restpwd:"+result);
                    try {
                        if(result == null) {
                            Toast.makeText(MfaceRestPwdActivity.this,LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                        } else if(result.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                            Toast.makeText(MfaceRestPwdActivity.this,result.getString("message"), Toast.LENGTH_LONG).show();
                            // The intent that started this screen is reused as the result. Because
                            // the result code is RESULT_CANCELED here, just as when the back arrow
                            // finishes, the caller can tell success apart only by the
                            // "Login_RestPwd", "Login_Id" and "Login_Pw" extras.
                            Intent intent = getIntent();
                            intent.putExtra("Login_RestPwd",result.toString());
                            intent.putExtra("Login_Id",id);
                            intent.putExtra("Login_Pw",pw);
                            setResult(Activity.RESULT_CANCELED,intent);
                            finish();
                        } else {
                            // Any code other than SUCCESS shows the response's own "message" text
                            // and keeps the screen open for another try.
                            Toast.makeText(MfaceRestPwdActivity.this,result.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.d(TAG,e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(MfaceRestPwdActivity.this,LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * A ProgressDialog that logs every cancel. cancel(int) logs the given code, then runs the same
     * logging cancel().
     */
    private static final class GpProgressDialog extends ProgressDialog{

        public GpProgressDialog(Context context){
            super(context);
        }

        public void cancel(int code) {
            Log.d(TAG, String.format("GpProgressDialog.cancel() %s",code));
            cancel();
        }
        @Override
        public void cancel(){
            Log.d(TAG,"ProgressDialog.cancel()");
            super.cancel();
        }
    }
}
