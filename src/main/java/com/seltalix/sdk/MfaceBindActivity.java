/*
 * Settings screen offering password reset, password recovery, Facebook binding, guest binding and
 * Facebook logout as buttons. Layout and view ids are looked up by name through ResUtils at
 * runtime and kept in fields that onClick compares against the clicked view's id. Sub-screens are
 * started for a result; when one returns data with BIND true, this activity forwards that result
 * and data to its own caller and finishes. Facebook logout runs through facebookLogoutCallback,
 * called directly with a current unexpired token, or after a Facebook login whose result reaches
 * the callback through callbackManager in onActivityResult.
 */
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
    /**
     * View ids resolved by name at runtime, compared with v.getId() in onClick.
     */
    private int resetId;
    private int forgetId;
    private int facebookBindId;
    private int backId;
    /**
     * Receives activity results so a Facebook login started by the logout button reaches
     * facebookLogoutCallback.
     */
    private CallbackManager callbackManager;
    private int facebookLogoutId;
    private int bindGuestId;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The SDK is initialized before the CallbackManager is created and before any AccessToken
        // lookup.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtils.getResId(this, "mface_setting", "layout"));
        resetId = ResUtils.getResId(this, "btn_reset", "id");
        forgetId = ResUtils.getResId(this, "btn_forget", "id");
        facebookBindId = ResUtils.getResId(this, "btn_fbbind", "id");
        facebookLogoutId = ResUtils.getResId(this, "btn_fblogout", "id");
        bindGuestId = ResUtils.getResId(this, "btn_bindguest", "id");
        GameviewHandlerUtils.setIconStatus(MfaceBindActivity.this);
        Button btnReset = (Button) findViewById(resetId);
        btnReset.setOnClickListener(this);
        btnReset.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));
        Button btnForgot = (Button) findViewById(forgetId);
        btnForgot.setOnClickListener(this);
        btnForgot.setText(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"));
        Button btnFacebook = (Button) findViewById(facebookBindId);
        btnFacebook.setOnClickListener(this);
        btnFacebook.setText(LangConfig.getInstance().findMessage("facebook.bind"));
        if (!GameviewHandlerUtils.isShowFacebook())
        {
            btnFacebook.setVisibility(View.GONE);
        }
        Button btnLogout = (Button) findViewById(facebookLogoutId);
        btnLogout.setOnClickListener(this);
        btnLogout.setText(LangConfig.getInstance().findMessage("Log Out With Facebook"));
        // The logout button shows only when the stored facebook_login flag is true and Facebook is
        // enabled; either check alone hides it.
        boolean isFacebookLogin = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("facebook_login", false);
        if (!isFacebookLogin)
        {
            btnLogout.setVisibility(View.GONE);
        }
        if (!GameviewHandlerUtils.isShowFacebook())
        {
            btnLogout.setVisibility(View.GONE);
        }
        Button btnBindGuest = (Button) findViewById(bindGuestId);
        btnBindGuest.setOnClickListener(this);
        btnBindGuest.setText(LangConfig.getInstance().findMessage("guest.bind.account"));

        // Guest binding shows only for a non-empty guestId in the "data" preferences; a missing
        // key defaults to "" and hides the button.
        String guestId = getSharedPreferences("data", MODE_PRIVATE).getString("guestId", "");
        if ("".equals(guestId))
        {
            btnBindGuest.setVisibility(View.GONE);
        }
        // The view named imageView2 acts as the back control and closes this screen.
        backId = ResUtils.getResId(this, "imageView2", "id");
        View backView = findViewById(backId);
        backView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        // Every sub-screen uses request code 0, so onActivityResult tells results apart only by
        // their extras.
        if (v.getId() == resetId)
        {
            Intent intentReset = new Intent(this, MfaceRestPwdActivity.class);
            startActivityForResult(intentReset, 0);
        }
        else if (v.getId() == forgetId)
        {
            Intent intentForget = new Intent(this, MfaceForgetActivity.class);
            startActivityForResult(intentForget, 0);
        }
        else if (v.getId() == facebookBindId)
        {
            Intent intentFacebook = new Intent(this, MfacefbBindActivity.class);
            startActivityForResult(intentFacebook, 0);
        }
        else if (v.getId() == bindGuestId)
        {
            Intent faceBindGuest = new Intent(this, MfaceRegActivity.class);
            // Tells the registration screen to bind the guest account instead of registering a new
            // one.
            faceBindGuest.putExtra("Action", "Binding");
            startActivityForResult(faceBindGuest, 0);
        }
        else if (v.getId() == backId)
        {
            finish();
        }
        else if (v.getId() == facebookLogoutId)
        {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired())
            {
                // A LoginResult is built from the current token's permissions so the logout path
                // runs without a new login.
                facebookLogoutCallback.onSuccess(new LoginResult(accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
            }
            else
            {
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.registerCallback(callbackManager, facebookLogoutCallback);
                // Without a valid token, logs in first; once the result arrives through
                // onActivityResult, the callback performs the logout.
                loginManager.logInWithReadPermissions(MfaceBindActivity.this, Arrays.asList("email", "public_profile", "user_friends"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null)
        {
            // 将requestCode, resultCode,data 这三个关键的跳转参数回传到facebook_sdk中进行分析返回
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // data is null when a sub-screen finished without a result intent; results without BIND
        // true leave this screen open.
        if (data != null)
        {
            if (data.getBooleanExtra("BIND", false))
            {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    /**
     * On success: logs out of Facebook, clears the stored login flag, hides the logout button and
     * shows a notice dialog.
     */
    private FacebookCallback<LoginResult> facebookLogoutCallback = new FacebookCallback<LoginResult>()
    {
        @Override
        public void onSuccess(LoginResult loginResult)
        {
            LoginManager.getInstance().logOut();
            Toast.makeText(getApplicationContext(), "Log Out With Facebook", Toast.LENGTH_LONG).show();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("facebook_login", false);
            // commit writes synchronously, so the next onCreate reads false and keeps the button
            // hidden.
            editor.commit();

            // Hidden now to match the rule onCreate applies once the flag is false.
            View view = findViewById(facebookLogoutId);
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
            Toast.makeText(MfaceBindActivity.this, "cannel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(FacebookException exception)
        {
            // Shows the SDK's localized error message as a long toast.
            Toast.makeText(MfaceBindActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();

        }
    };

}
