/*
 * Links a Facebook identity to an account after validating the form. If the current access token
 * is missing or expired, a click runs the Facebook login; otherwise it reuses the token. A Graph
 * "me" request then fetches the user's id, name and email, and a confirmation dialog leads to
 * GameviewHandlerUtils.facebookBind. The three facebook fields are the state shared by these
 * steps. Once facebookId is set, later clicks skip Facebook and go straight to confirmation. A
 * null, non-success or unreadable bind response clears all three, so the next click fetches the
 * profile again. The progress dialog stays up from the Graph request until the bind answers or the
 * user cancels.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norvavan.util.ResUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MfacefbBindActivity extends Activity implements View.OnClickListener {
    private static final String TAG=MfacefbBindActivity.class.getSimpleName();
    /**
     * Created in onCreate, registered with LoginManager before login, and fed by onActivityResult.
     * Without all three steps the login callback never runs.
     */
    private CallbackManager callbackManager;
    private int backImgId;
    private int bindfbId;
    /**
     * facebookName, facebookEmail and facebookId are set together in onCompleted and cleared
     * together on bind failure. A null facebookId means no profile is held yet.
     */
    private String facebookName;
    private String facebookEmail;
    private String facebookId;
    private GpProgressDialog gpProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The SDK is initialised before the CallbackManager is created and before onClick touches
        // AccessToken or LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(ResUtils.getResId(this, "mface_facebookbind", "layout"));

        backImgId = ResUtils.getResId(this, "imageView2", "id");
        View back = findViewById(backImgId);
        back.setOnClickListener(this);

        bindfbId = ResUtils.getResId(this,"btn_bindfb","id");
        Button fbbind = (Button)findViewById(bindfbId);
        fbbind.setText(LangConfig.getInstance().findMessage("facebook.bind"));
        fbbind.setOnClickListener(this);
        GameviewHandlerUtils.setIconStatus(this);
        EditText userName = (EditText)findViewById(ResUtils.getResId(this,"et_id","id"));
        EditText pwd = (EditText)findViewById(ResUtils.getResId(this,"et_pw","id"));
        EditText pwd2 = (EditText)findViewById(ResUtils.getResId(this,"et_pw2","id"));

        userName.setHintTextColor(Color.GRAY);
        userName.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        pwd.setHintTextColor(Color.GRAY);
        pwd.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
        pwd2.setHintTextColor(Color.GRAY);
        pwd2.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));
        // Shared by the Graph callback and the bind callback, so one dialog spans both network
        // steps.
        gpProgressDialog = new GpProgressDialog(this);
        gpProgressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.hit.sbm"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backImgId) {
            finish();
        } else if(view.getId() == bindfbId) {
            EditText userName = (EditText)findViewById(ResUtils.getResId(this,"et_id","id"));
            EditText pwd = (EditText)findViewById(ResUtils.getResId(this,"et_pw","id"));
            EditText pwd2 = (EditText)findViewById(ResUtils.getResId(this,"et_pw2","id"));
            // The same ordered checks as the reset form, plus the user name must be ASCII letters
            // or digits only. For example, "player_1" is rejected for its underscore.
            if(userName.getEditableText().toString() == null || userName.getEditableText().toString().trim().length() == 0 ) {
                Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("gameview.username.not.empty"), Toast.LENGTH_LONG).show();
                return;
            } else if(!userName.getEditableText().toString().matches("[0-9A-Za-z]+")){
                Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("username.match"), Toast.LENGTH_LONG).show();
                return;
            } else if(pwd.getEditableText().toString() == null ||  pwd.getEditableText().toString().trim().length() == 0) {
                Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("gameview.password.not.empty"), Toast.LENGTH_LONG).show();
                return;
            } else if(!pwd.getEditableText().toString().matches("[0-9A-Za-z]+")){
                Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("password.match"), Toast.LENGTH_LONG).show();
                return;
            } else if(!pwd.getEditableText().toString().equals(pwd2.getEditableText().toString())) {
                Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("gameview.pwd.not.same"), Toast.LENGTH_LONG).show();
                return;
            }
            // Facebook is contacted only while no profile is held. After a failed bind the fields
            // are null again, so this path repeats.
            if(facebookId == null) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // A missing or expired token starts the Facebook login; the result comes back
                // through onActivityResult into facebookLoginCallback.
                if(accessToken == null || accessToken.isExpired()) {
                    LoginManager loginManager = LoginManager.getInstance();
                    loginManager.registerCallback(callbackManager, facebookLoginCallback);
                    // The user can decline email even when it is requested, which is why
                    // onCompleted treats it as optional.
                    String[] permissions = new String[3];
                    permissions[0] = "email";
                    permissions[1] = "public_profile";
                    permissions[2] = "user_friends";
                    loginManager.logInWithReadPermissions(this, Arrays.asList(permissions));
                } else {
                    // A valid token skips the login screen. The callback runs at once on this
                    // click with a LoginResult built from the token's granted and declined
                    // permissions.
                    facebookLoginCallback.onSuccess(new LoginResult(accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
                }
            } else {
                // A profile is already held from an earlier attempt, for example after cancelling
                // the confirmation, so only the confirmation is shown.
                doBind();
            }
        }
    }

    /**
     * Builds and shows the confirmation for the held Facebook profile and the typed account. Only
     * its positive button sends the bind.
     */
    private void doBind() {
        EditText userName = (EditText)findViewById(ResUtils.getResId(this,"et_id","id"));
        EditText pwd = (EditText)findViewById(ResUtils.getResId(this,"et_pw","id"));
        // Name and password are captured when the dialog is built, and the positive button sends
        // those values.
        final String name = userName.getEditableText().toString();
        final String password = pwd.getEditableText().toString();
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this)
                .setTitle(LangConfig.getInstance().findMessage("facebook.bind")).setMessage(
                        "facebook:"+facebookEmail+"\n"+
                                "mface:"+userName.getEditableText().toString()+"\n"+
                                "将进行绑定")
                .setPositiveButton(LangConfig.getInstance().findMessage("gameview.hit.sbm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When reached from onCompleted the dialog is already showing, so the
                        // guard prevents a second show.
                        if(!gpProgressDialog.isShowing()) {
                            gpProgressDialog.show();
                        }
                        GameviewHandlerUtils.getInstance(MfacefbBindActivity.this).facebookBind(
                                facebookId, null, facebookName, facebookEmail, name, password, new HandlerCallback<JSONObject>() {
                                    @Override
                                    public void run(JSONObject result) {
                                        Log.d(TAG,"fbbindResult:"+result);
                                        if(gpProgressDialog.isShowing()) {
                                            gpProgressDialog.cancel();
                                        }
                                        try {
                                            if(result == null) {
                                                // Clearing the profile makes the next click run the
                                                // Graph request again instead of resending the same
                                                // data.
                                                facebookName = null;
                                                facebookEmail = null;
                                                facebookId = null;
                                                Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                                            } else if(result.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                                                Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("facebook.bind.success"), Toast.LENGTH_LONG).show();
                                                // Finishes without setResult, so the caller receives
                                                // no result data on success.
                                                finish();
                                            } else {
                                                facebookName = null;
                                                facebookEmail = null;
                                                facebookId = null;
                                                Toast.makeText(MfacefbBindActivity.this,result.getString("message"), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            facebookName = null;
                                            facebookEmail = null;
                                            facebookId = null;
                                            Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                }).setNegativeButton(LangConfig.getInstance().findMessage("gameview.cannel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if(gpProgressDialog.isShowing()) {
                            gpProgressDialog.cancel();
                        }
                    }
                }).setCancelable(false);
        confirmDialog.create().show();
    }

    /**
     * Handles the login outcome. On success it records a flag in the default shared preferences,
     * shows progress and requests the profile asynchronously. onCompleted then stores the profile
     * and continues into doBind.
     */
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("facebook_login", true);
            // commit writes the flag synchronously before the network request starts.
            editor.commit();
            Log.d("SKY ADD","onSessionChange");
            if(!gpProgressDialog.isShowing()) {
                gpProgressDialog.show();
            }
            GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(final JSONObject object, GraphResponse graphResponse) {
                    try {
                        // A failed request that yields a null object, or a response without "id"
                        // or "name", throws and is caught below. The catch shows the data-error
                        // toast and closes the progress dialog.
                        String id = object.getString("id");
                        String name = object.getString("name");
                        // Defaults to the empty string when the user did not grant email.
                        String email = "";
                        if(object.has("email")) {
                            email = object.getString("email");
                        }
                        Log.d(TAG,"http:facebook result:"+object);
                        Log.d(TAG,"http:facebook result:"+id);
                        Log.d(TAG,"http:facebook result:"+name);
                        Log.d(TAG,"http:facebook result:"+"https://graph.facebook.com/" + id + "/picture");
                        facebookName = name;
                        facebookEmail = email;
                        facebookId = id;

                        // Continues to confirmation with the progress dialog still showing. Only
                        // the confirmation's buttons or the bind callback close it.
                        doBind();
                    } catch (Exception ex) {
                        Toast.makeText(MfacefbBindActivity.this,LangConfig.getInstance().findMessage("gameview.data.err"), Toast.LENGTH_LONG).show();
                        if(gpProgressDialog.isShowing()) {
                            gpProgressDialog.cancel();
                        }
                    }
                }
            });
            graphRequest.executeAsync();
        }

        @Override
        public void onCancel() {
            // No progress dialog is up yet at this point, and facebookId stays null, so the next
            // click starts the login again.
            Toast.makeText(MfacefbBindActivity.this,"cannel",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(MfacefbBindActivity.this,error.getLocalizedMessage(),Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG,"login Activiy:"+data);
        // The superclass is called before the SDK forwarding, and the null check means a result
        // arriving before onCreate set the manager is not forwarded.
        super.onActivityResult(requestCode, resultCode, data);
        if(callbackManager != null) {
            // Must be forwarded so the Facebook login result reaches facebookLoginCallback.
            callbackManager.onActivityResult(requestCode, resultCode, data);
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
