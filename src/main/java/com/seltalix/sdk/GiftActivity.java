/*
 * Shows four prizes, A to D, on a full-screen landscape screen whose layout and views are looked
 * up by name through ResUtils. On creation it fetches the prize list and labels each prize by its
 * status: 1 is "unlock", 2 is "received", and any other value is "lock". The status fields are
 * written by the server callbacks and read by the shared click handler. Tapping a prize whose
 * status is 1 collects it through colPrize and marks it 2; other statuses only show a toast. Until
 * the list arrives every status is 0, so taps report that more friends are needed.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.norvavan.util.ResUtils;

import org.json.JSONObject;

public class GiftActivity extends Activity {
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * Prize statuses stay 0 until getPrizeList succeeds. 1 means collectable, and 2 means already
     * collected, whether loaded from the server or set after a successful colPrize.
     */
    private int prizeAStatus = 0;
    private int prizeBStatus = 0;
    private int prizeCStatus = 0;
    private int prizeDStatus = 0;
    /**
     * Friend count shown in the locked-prize toast; it stays 0 until the prize list loads.
     */
    private int nextPrizeNeedFriend = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape is forced here and again in onResume, so the screen returns to landscape even
        // if the orientation request changed in between.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Created on the main thread in onCreate. It is used to post finish from the prize-list
        // callback.
        handler = new Handler();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading...");
        // Shown before the layout is set. The prize-list callback cancels it once it has handled
        // the response, whether that succeeded or failed.
        progressDialog.show();
        setContentView(ResUtils.getResId(getApplicationContext(), "msgvalue", "layout"));
        final View imageView1 = findViewById(ResUtils.getResId(getApplicationContext(), "imageView1", "id"));
        final View imageView2 = findViewById(ResUtils.getResId(getApplicationContext(), "imageView2", "id"));
        final View imageView3 = findViewById(ResUtils.getResId(getApplicationContext(), "imageView3", "id"));
        final View imageView4 = findViewById(ResUtils.getResId(getApplicationContext(), "imageView4", "id"));
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each image maps to one prize letter and its status label: imageView1 to
                // textView5 up to imageView4 to textView8.
                if (v.getId() == imageView1.getId()) {
                    dostatus(prizeAStatus, "A", (TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView5",
                            "id")));
                } else if (v.getId() == imageView2.getId()) {
                    dostatus(prizeBStatus, "B", (TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView6",
                            "id")));
                } else if (v.getId() == imageView3.getId()) {
                    dostatus(prizeCStatus, "C", (TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView7",
                            "id")));
                } else if (v.getId() == imageView4.getId()) {
                    dostatus(prizeDStatus, "D", (TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView8",
                            "id")));
                }
            }

            public void dostatus(int status, final String value, final TextView textView) {
                // Status 1 triggers a collect request, 2 tells the player the gift was already
                // received, and anything else reports the friends still needed.
                switch (status) {
                    case 1:
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        GameviewHandlerUtils.getInstance(getApplicationContext()).colPrize(value,
                                new HandlerCallback<JSONObject>() {
                                    @Override
                                    public void run(JSONObject response) {
                                        try {
                                            // On success the label and the stored status both move
                                            // to 2, so a second tap shows the already-received
                                            // toast instead of sending another request. Any letter
                                            // other than A, B or C updates prizeDStatus.
                                            if (response != null && response.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                                                textView.setText("received");
                                                textView.setTextColor(Color.DKGRAY);
                                                if ("A".equals(value)) {
                                                    prizeAStatus = 2;
                                                } else if ("B".equals(value)) {
                                                    prizeBStatus = 2;
                                                } else if ("C".equals(value)) {
                                                    prizeCStatus = 2;
                                                } else {
                                                    prizeDStatus = 2;
                                                }
                                                Toast.makeText(GiftActivity.this, "can get gift", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(GiftActivity.this, "network error", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            Log.w("GiftActivity", e);
                                        } finally {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.cancel();
                                            }
                                        }
                                    }
                                });
                        break;
                    case 2:
                        Toast.makeText(GiftActivity.this, "You had got gift", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        // For example, with nextPrizeNeedFriend at 5 the toast reads "...need more
                        // than 5 friends". Before the list loads it shows 0.
                        Toast.makeText(GiftActivity.this, "You had not finish,need more than " + nextPrizeNeedFriend + " friends",
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
        imageView1.setOnClickListener(onClickListener);
        imageView2.setOnClickListener(onClickListener);
        imageView3.setOnClickListener(onClickListener);
        imageView4.setOnClickListener(onClickListener);
        GameviewHandlerUtils.getInstance(this).getPrizeList(new HandlerCallback<JSONObject>() {
            public void setStatus(TextView textValue, int value) {
                // Maps a status to label text: 1 keeps the default color, while 2 and any other
                // value also turn the text dark gray.
                switch (value) {
                    case 1:
                        textValue.setText("unlock");
                        break;
                    case 2:
                        textValue.setText("received");
                        textValue.setTextColor(Color.DKGRAY);
                        break;
                    default:
                        textValue.setText("lock");
                        textValue.setTextColor(Color.DKGRAY);
                        break;
                }
            }

            @Override
            public void run(JSONObject response) {
                try {
                    // For example, data {PrizeAStatus:2, PrizeBStatus:1, PrizeCStatus:0,
                    // PrizeDStatus:0} labels A "received", B "unlock", and C and D "lock". A
                    // missing key throws into the catch, which finishes the screen.
                    if (response != null && response.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        prizeAStatus = jsonObject.getInt("PrizeAStatus");
                        prizeBStatus = jsonObject.getInt("PrizeBStatus");
                        prizeCStatus = jsonObject.getInt("PrizeCStatus");
                        prizeDStatus = jsonObject.getInt("PrizeDStatus");
                        setStatus((TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView5", "id")), prizeAStatus);
                        setStatus((TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView6", "id")), prizeBStatus);
                        setStatus((TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView7", "id")), prizeCStatus);
                        setStatus((TextView) findViewById(ResUtils.getResId(GiftActivity.this, "textView8", "id")), prizeDStatus);
                        // Read after the labels are updated, so if this key is missing the labels
                        // are already filled when the catch finishes the screen.
                        nextPrizeNeedFriend = jsonObject.getInt("NextPrizeNeedFriend");
                    } else {
                        // A failed response closes the screen through the handler. The exception
                        // path below calls finish directly instead.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("Exception", e);
                    finish();
                }
                // This runs after both branches, including after finish has been requested, so the
                // indicator never outlives the callback.
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        });
        findViewById(ResUtils.getResId(getApplicationContext(), "imageView", "id")).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // Requires a current Facebook access token that has not expired before
                        // calling GameviewHandlerUtils.request. Otherwise it only shows a toast.
                        if (accessToken != null && !accessToken.isExpired()) {
                            GameviewHandlerUtils.request(GiftActivity.this);
                        } else {
                            Toast.makeText(GiftActivity.this, "player not facebook login", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        findViewById(ResUtils.getResId(this, "back_button", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The dialog is cancelled if showing and then dismissed, but the reference is kept so that
        // callbacks arriving later can still call isShowing on it.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog.dismiss();
        }
        super.onStop();
    }
}
