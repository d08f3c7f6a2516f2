package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norvavan.util.ResUtils;

import java.util.Arrays;

public class MfaceBindActivity extends Activity implements View.OnClickListener
{
    private int resetBt;
    private int forgetbt;
    private int facebookbt;
    private int backId;
    private CallbackManager callbackManager;
    private int facebooklogout;
    private int bindGuestId;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int setting = ResUtils.getResId(this, "mface_setting", "layout");
        setContentView(setting);
        resetBt = ResUtils.getResId(this, "btn_reset", "id");
        forgetbt = ResUtils.getResId(this, "btn_forget", "id");
        facebookbt = ResUtils.getResId(this, "btn_fbbind", "id");
        facebooklogout = ResUtils.getResId(this, "btn_fblogout", "id");
        bindGuestId = ResUtils.getResId(this, "btn_bindguest", "id");
        GameviewHandlerUtils.setIconStatus(MfaceBindActivity.this);
        Button btnReset = (Button) findViewById(resetBt);
        btnReset.setOnClickListener(this);
        btnReset.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));
        Button btnForgot = (Button) findViewById(forgetbt);
        btnForgot.setOnClickListener(this);
        btnForgot.setText(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"));
        Button btnFacebook = (Button) findViewById(facebookbt);
        btnFacebook.setOnClickListener(this);
        btnFacebook.setText(LangConfig.getInstance().findMessage("facebook.bind"));
        if (!GameviewHandlerUtils.isShowFacebook())
        {
            btnFacebook.setVisibility(8);
        }
        Button btnLogout = (Button) findViewById(facebooklogout);
        btnLogout.setOnClickListener(this);
        btnLogout.setText(LangConfig.getInstance().findMessage("Log Out With Facebook"));
        boolean isFaceLogIn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("facebook_login", false);
        if (!isFaceLogIn)
        {
            btnLogout.setVisibility(8);
        }
        if (!GameviewHandlerUtils.isShowFacebook())
        {
            btnLogout.setVisibility(8);
        }
        Button btnBindGst = (Button) findViewById(bindGuestId);
        btnBindGst.setOnClickListener(this);
        btnBindGst.setText(LangConfig.getInstance().findMessage("guest.bind.account"));

        String fId = getSharedPreferences("data", 0).getString("guestId", "");
        if ("".equals(fId))
        {
            btnBindGst.setVisibility(8);
        }
        int back = ResUtils.getResId(this, "imageView2", "id");
        backId = back;
        View backView = findViewById(back);
        backView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == resetBt)
        {
            Intent intentReset = new Intent(this, MfaceRestPwdActivity.class);
            startActivityForResult(intentReset, 0);
        }
        else if (v.getId() == forgetbt)
        {
            Intent intentForget = new Intent(this, MfaceForgetActivity.class);
            startActivityForResult(intentForget, 0);
        }
        else if (v.getId() == facebookbt)
        {
            Intent intentFacebook = new Intent(this, MfacefbBindActivity.class);
            startActivityForResult(intentFacebook, 0);
        }
        else if (v.getId() == bindGuestId)
        {
            Intent faceBindGuest = new Intent(this, MfaceRegActivity.class);
            faceBindGuest.putExtra("Action", "Binding");
            startActivityForResult(faceBindGuest, 0);
        }
        else if (v.getId() == backId)
        {
            finish();
        }
        else if (v.getId() == facebooklogout)
        {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired())
            {
                fblogincb.onSuccess(new LoginResult(accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
            }
            else
            {
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.registerCallback(callbackManager, fblogincb);
                loginManager.logInWithReadPermissions(MfaceBindActivity.this, Arrays.asList("email", "public_profile", "user_friends"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null)
        {
            // 将requestCode, resultCode,data 这三个关键的跳转参数回传到facebook_sdk中进行分析返回
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (data != null)
        {
            if (data.getBooleanExtra("BIND", false))
            {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    private FacebookCallback<LoginResult> fblogincb = new FacebookCallback<LoginResult>()
    {
        @Override
        public void onSuccess(LoginResult loginResult)
        {
            LoginManager.getInstance().logOut();
            Toast.makeText(getApplicationContext(), "Log Out With Facebook", Toast.LENGTH_LONG).show();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor localEditor = settings.edit();
            localEditor.putBoolean("facebook_login", false);
            localEditor.commit();

            View view = findViewById(facebooklogout);
            view.setVisibility(View.GONE);

            new AlertDialog.Builder(MfaceBindActivity.this).setTitle("Log Out With Facebook").setMessage("If you have Facebook App,you able to change your account in Facebook App!").setCancelable(false).setNegativeButton("Back", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();// 觸發按鈕後,自動關窗.
                }
            }).show();

        }

        @Override
        public void onCancel()
        {
            Toast.makeText(MfaceBindActivity.this, "cannel", 1).show();
        }

        @Override
        public void onError(FacebookException exception)
        {
            Toast.makeText(MfaceBindActivity.this, exception.getLocalizedMessage(), 1).show();

        }
    };

}
