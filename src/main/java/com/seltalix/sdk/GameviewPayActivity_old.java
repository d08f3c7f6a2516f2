/*
 * Runs the in-game purchase screen. It builds its whole view in code, loads payment settings and
 * then the product's payment list from the server, shows one image button per supported pay type,
 * and hands the chosen product to a PayChannel that carries out the purchase. onCreate builds the
 * layout and starts initLoadPayinfo, whose first request configures SdkConfig and registers every
 * channel in two maps: one keyed by pay type for button clicks and one keyed by request code for
 * onActivityResult. Only after that is the product list requested. Each channel reports back
 * through the shared PayChannelCallback, and a final result goes through resultRet, which fills
 * the activity result, notifies the registered pay-result callback, disposes all channels and
 * finishes.
 */
package com.seltalix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welrenex.molpaylib.JSONnString;
import com.welrenex.molpaylib.WelrenexImageAdapter;
import com.raldalin.sdk.RojoResult;
import com.norvavan.util.ResUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款 Activity
 */
@SuppressLint("NewApi")
public class GameviewPayActivity_old extends Activity {
    private final static String TAG = GameviewPayActivity_old.class.getSimpleName();
    /**
     * Screen metrics are read once in onCreate, and every size in the channel area is derived from
     * widthPixels.
     */
    private DisplayMetrics displayMetrics;
    /**
     * imgButLayout sizes each channel icon and imgButAreaLayout sizes the square cell around it;
     * both objects are shared by every button built from the product list.
     */
    private LinearLayout.LayoutParams imgButLayout, imgButAreaLayout;
    /**
     * Holds the channels keyed by pay_type string; it is read on button clicks and walked by
     * dispose.
     */
    private Map<String, PayChannel> payChannelMap = new TreeMap<String, PayChannel>();
    /**
     * Holds the same channels keyed by the request code each one uses for its external screen;
     * onActivityResult reads it to route results.
     */
    private Map<Integer, PayChannel> payResultMap = new TreeMap<Integer, PayChannel>();
    private TextView userIdView, gameNameView, chargeProduct, userBalanceView;
    private LinearLayout centerLayout;
    private LinearLayout copyRight;
    private TextView version;
    /**
     * A single callback shared by all channels. It is assigned only when the settings response
     * succeeds, so it stays null if that request fails.
     */
    private PayChannelCallback callBack;
    /**
     * Order data taken from the launching intent. The server responses add user, game, product,
     * order and buyer details to it, and it is passed to every channel.
     */
    private GamePayObj gamePayObj;
    /**
     * One progress dialog for the whole screen. It is shown around each request and closed by the
     * result and failure paths.
     */
    private GpProgressDialog progressDialog;
    /**
     * Handler for the product list response. It is built in initLoadPayinfo before the settings
     * request whose callback passes it on.
     */
    private HandlerCallback<JSONObject> mainCallBackHandler;
    /**
     * back key press timing
     */
    private long timeExist = 0;
    /**
     * Time the last back-key toast was shown; it keeps that toast to at most one per second.
     */
    private long showTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is set, which is why it comes ahead
        // of initView's setContentView; Android throws if that order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(android.R.style.Theme_Black);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Channel icons are a quarter of the screen width square; for example, 270 px on a 1080 px
        // wide display.
        imgButLayout = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 4, displayMetrics.widthPixels / 4);
        // Each button cell is a third of the width left after the 18 px taken by centerLayout's 9
        // px left and right margins, minus one pixel. On 1080 px this gives 1062 / 3 - 1 = 353 px,
        // so three cells fit in one row.
        imgButAreaLayout = new LinearLayout.LayoutParams((displayMetrics.widthPixels - 18) / 3 - 1, (displayMetrics.widthPixels - 18) / 3 - 1);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry the GamePayObj under its class name. Without it, a
        // GamePayException is thrown from onCreate and no view or request is ever set up.
        boolean flag = bundle.containsKey(GamePayObj.class.getName());
        if (flag) {
            gamePayObj = (GamePayObj) bundle.get(GamePayObj.class.getName());
        } else {
            throw new GamePayException("not found currencyNum arg");
        }

        JSONnString.setContext(this.getApplicationContext());
        // initView must run before initLoadPayinfo because the server callbacks write into the
        // views it creates. The progress dialog is created between the two calls because
        // initLoadPayinfo shows it at once.
        initView();

        progressDialog = new GpProgressDialog(this);
        progressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.pay.loading"));
        // Not cancelable, so back and outside touches cannot close it while requests run; it is
        // closed only by the cancel and dismiss calls in this class.
        progressDialog.setCancelable(false);
        initLoadPayinfo();

        // google

        try {
            // Sends an opType 0 broadcast on the SKU action. If no GoogleSkuReceiver is registered
            // yet, one is registered on the application context, so it is not tied to this
            // activity, and the broadcast is sent a second time so the new receiver gets it.
            Intent sendBroadcastIntent = new Intent(
                    GameviewHandlerUtils.GOOGLE_SKU_ACTION);
            sendBroadcastIntent.putExtra("opType", 0);
            sendBroadcast(sendBroadcastIntent);

            if (!GoogleSkuReceiver.isReg()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(GameviewHandlerUtils.GOOGLE_SKU_ACTION);
                this.getApplicationContext().registerReceiver(
                        new GoogleSkuReceiver(), intentFilter);
                this.sendBroadcast(sendBroadcastIntent);
            }
        } catch (Exception e) {
            // Any failure in the SKU broadcast is only logged, so the payment screen still opens.
            Log.w(TAG, e);
        }// google end
    }

    /**
     * 初始化 view
     */
    private void initView() {
        // Builds the whole hierarchy in code: a dark title bar with the exit button, a bordered
        // table with user, game, product and balance lines, a channel heading, a scroll area for
        // channel buttons, and footer rows for contact text and the version label.
        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setBackgroundColor(Color.rgb(235, 238, 245));
        parentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        setContentView(parentLayout);

        RelativeLayout barLayout = new RelativeLayout(this);
        barLayout.setBackgroundColor(Color.rgb(44, 44, 46));
        barLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        parentLayout.addView(barLayout);
        /** 付款流程*/
        TextView title = new TextView(this);
        title.setText(LangConfig.getInstance().findMessage("gameview.charge.title"));
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        barLayout.addView(title, titleLayout);

        /** 退出按钮 **/
        Button back = new Button(this);
        back.setText(LangConfig.getInstance().findMessage("gameview.pay.exist"));
        back.setTextColor(Color.WHITE);
        back.setGravity(Gravity.CENTER);
        back.setTextSize(20);
        RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit button reports a cancel result through resultRet, which also finishes
                // the activity.
                resultRet(GameviewHandlerUtils.CANNEL, LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), 0);
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(10, 10, 10, 10);
        back.setLayoutParams(buttonParams);
        barLayout.addView(back, backLayout);

        TableLayout formLayOut = new TableLayout(this);
        LinearLayout.LayoutParams formLayOutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        formLayOutParams.setMargins(10, 10, 10, 10);
        formLayOut.setLayoutParams(formLayOutParams);
        // The dark gray background, visible through 1 px of padding, draws a thin border around
        // the white table row.
        formLayOut.setBackgroundColor(Color.DKGRAY);
        formLayOut.setPadding(1, 1, 1, 1);

        parentLayout.addView(formLayOut);

        LinearLayout.LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TableRow tableRow = new TableRow(this);
        tableRow.setBackgroundColor(Color.WHITE);
        tableRow.setLayoutParams(rowParams);
        formLayOut.addView(tableRow);

        LinearLayout userInfoLt = new LinearLayout(this);
        userInfoLt.setOrientation(LinearLayout.VERTICAL);
        tableRow.addView(userInfoLt);

        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setPadding(30, 20, 30, 10);
        TextView userTag = new TextView(this);
        userTag.setTextColor(Color.BLACK);
        userTag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        userTag.setText(LangConfig.getInstance().findMessage("gameview.pay.userid"));
        userIdView = new TextView(this);
        userIdView.setTextColor(Color.BLACK);
        userIdView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView copyUser = new TextView(this);
        copyUser.setTextColor(Color.BLUE);
        copyUser.setPadding(30, 0, 0, 0);
        copyUser.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        copyUser.setText(LangConfig.getInstance().findMessage("click.copy"));
        copyUser.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Copies whatever userIdView shows at that moment, which stays empty until the
                // product list response fills it.
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("userName", userIdView.getText()));
                Toast.makeText(GameviewPayActivity_old.this, LangConfig.getInstance().findMessage("click.done"), Toast.LENGTH_LONG).show();
            }
        });
        nameLayout.addView(userTag);
        nameLayout.addView(userIdView);
        nameLayout.addView(copyUser);
        gameNameView = new TextView(this);
        gameNameView.setTextColor(Color.BLACK);
        gameNameView.setPadding(30, 20, 30, 10);
        gameNameView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        userBalanceView = new TextView(this);
        userBalanceView.setTextColor(Color.BLACK);
        userBalanceView.setPadding(30, 20, 30, 10);
        userBalanceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        chargeProduct = new TextView(this);
        chargeProduct.setTextColor(Color.BLACK);
        chargeProduct.setPadding(30, 20, 30, 20);
        chargeProduct.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called with all nulls, so each label shows only its prefix. Null arguments leave
        // gamePayObj untouched, so nothing is overwritten here.
        initUserInfo(null, null, null, null);
        userInfoLt.addView(nameLayout);
        userInfoLt.addView(gameNameView);
        userInfoLt.addView(chargeProduct);
        userInfoLt.addView(userBalanceView);

        LinearLayout chargeTitleLayout = new LinearLayout(this); // 充值渠道
        chargeTitleLayout.setBackgroundColor(Color.rgb(44, 44, 46));
        chargeTitleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        parentLayout.addView(chargeTitleLayout);
        barLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        TextView chargeTitle = new TextView(this);

        chargeTitle.setPadding(10, 16, 10, 16);
        chargeTitle.setText(LangConfig.getInstance().findMessage("gameview.pay.channel"));
        chargeTitle.setTextColor(Color.WHITE);
        chargeTitle.setTextSize(20);
        chargeTitleLayout.addView(chargeTitle);

        ScrollView scrollView = new ScrollView(this);
        // The scroll area is two and a half cells tall, e.g. (int)(353 * 2.5) = 882 px on a 1080
        // px display, so two full rows and half of a third are visible before scrolling.
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (((displayMetrics.widthPixels - 18) / 3 - 1) * 2.5)));

        parentLayout.addView(scrollView);

        /** 充值渠道 */
        centerLayout = new LinearLayout(this);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(9, 10, 9, 10);
        centerLayout.setLayoutParams(layoutParams);
        // A minimum height of two cells (706 px on 1080 px) keeps the channel area from collapsing
        // while it is empty or has only one row.
        centerLayout.setMinimumHeight(((displayMetrics.widthPixels - 18) / 3 - 1) * 2);

        centerLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(centerLayout);

        copyRight = new LinearLayout(this);
        copyRight.setLayoutParams(layoutParams);
        copyRight.setGravity(Gravity.CENTER_HORIZONTAL);
        parentLayout.addView(copyRight);
        /** versin */
        version = new TextView(this);
        version.setLayoutParams(layoutParams);
        version.setGravity(Gravity.CENTER_HORIZONTAL);
        version.setText("v.1.0.150225");
        parentLayout.addView(version);
    }


    @Override
    protected void onPause() {
        // dismiss does not fire the dialog's cancel listener. It closes the progress dialog
        // whenever another screen, such as a channel's payment page, covers this one.
        progressDialog.dismiss();
        super.onPause();
    }

    /**
     * 使用者資訊
     */
    public void initUserInfo(String userId, String gameName, String productName, String userBalance) {
        // Null arguments show as empty text after each label. Only non-null userId and gameName
        // are copied into gamePayObj, so a later call with nulls keeps the earlier values there;
        // product name and balance are display only.
        userIdView.setText(userId == null ? "" : userId);
        userBalanceView.setText(LangConfig.getInstance().findMessage("gameview.pay.mcredits") + (userBalance == null ? "" : userBalance));
        gameNameView.setText(LangConfig.getInstance().findMessage("gameview.pay.gamename") + (gameName == null ? "" : gameName));
        chargeProduct.setText(LangConfig.getInstance().findMessage("gameview.pay.productname") + (productName == null ? "" : productName));
        if (userId != null) {
            gamePayObj.setUserId(userId);
        }
        if (gameName != null) {
            gamePayObj.setGameName(gameName);
        }
    }

    /**
     * 初始化讀取
     */
    public void initLoadPayinfo() {
        // Shows the shared progress dialog for the whole load. It is closed by the failure
        // branches, by mainCallBackHandler once the buttons are built, or by resultRet.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        Log.d(TAG, "initLoadPayinfo()");
        // Assigned before payProperties is called because that request's callback passes this
        // handler to handlerProductList, so it must exist when the settings response arrives.
        mainCallBackHandler = new HandlerCallback<JSONObject>() {
            @Override
            public void run(JSONObject t) {
                // Clears any buttons from an earlier response so a repeated load does not stack
                // rows.
                centerLayout.removeAllViewsInLayout();
                int code = -1;
                if (t != null) {
                    try {
                        // A missing code key throws and is treated as -1. The data keys read below
                        // are also required, and any missing one lands in the same catch.
                        code = t.getInt("code");
                        Log.d(TAG, String.valueOf(t));
                        if (code == GameviewHandlerUtils.SUCCESS) {
                            JSONObject jsonObject = t.getJSONObject("data");
                            String userId = jsonObject.getString("user_id");
                            String gameName = jsonObject.getString("app_name");
                            String user_balance = jsonObject.getString("user_balance");
                            String productName = jsonObject.getString("product_name");
                            gamePayObj.setProductDesc(jsonObject.getString("product_desc"));

                            initUserInfo(userId, gameName, productName, user_balance);

                            // Both a missing and an empty pay_list end the screen with
                            // PAY_NOT_FOUND. resultRet closes the progress dialog itself, which is
                            // why these returns can skip the cancel further down.
                            if (!jsonObject.has("pay_list")) { // 未定義
                                resultRet(GameviewHandlerUtils.PAY_NOT_FOUND, LangConfig.getInstance().findMessage("gameview.pay.not.support"), 0);
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("pay_list");
                            if (jsonArray.length() == 0) {// 未定
                                resultRet(GameviewHandlerUtils.PAY_NOT_FOUND, LangConfig.getInstance().findMessage("gameview.pay.not.support"), 0);
                                return;
                            }
                            LinearLayout chargeLayout = null;
                            // i walks every pay_list entry, while j counts only the supported ones
                            // and picks the row: a new row starts whenever j is a multiple of
                            // three. For the entries supported, unsupported, supported, supported,
                            // supported, j goes 1, 1, 2, 3, 4, so the first three supported ones
                            // share row one and the fourth opens row two.
                            for (int j = 0, i = 0; i < jsonArray.length(); i++) {
                                if (j % 3 == 0) {
                                    chargeLayout = new LinearLayout(GameviewPayActivity_old.this);
                                    chargeLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                                    centerLayout.addView(chargeLayout);
                                }
                                Log.w(TAG, jsonArray.toString());
                                JSONObject product = jsonArray.getJSONObject(i);
                                String pay_type = product.getString("pay_type");
                                final String product_id = product.getString("product_id");
                                // Only pay types that GameviewHandlerUtils reports as supported
                                // get a button. Other entries are skipped without advancing j.
                                if (GameviewHandlerUtils.getInstance(GameviewPayActivity_old.this).isSupport(pay_type)) {
                                    j++;
                                    LinearLayout buttonArea = new LinearLayout(GameviewPayActivity_old.this);
                                    buttonArea.setLayoutParams(imgButAreaLayout);
                                    buttonArea.setGravity(Gravity.CENTER);
                                    chargeLayout.addView(buttonArea);
                                    ImageButton charge_button = new ImageButton(GameviewPayActivity_old.this);
                                    Log.d(TAG, "paychannelImg:game_sdk_" + pay_type + " " + ResUtils.getResId(GameviewPayActivity_old.this, "game_sdk_" + pay_type, "drawable"));
                                    // The icon is looked up by name as the drawable game_sdk_ plus
                                    // the pay type, so each supported type needs a drawable with
                                    // that name.
                                    charge_button.setImageResource(ResUtils.getResId(GameviewPayActivity_old.this,
                                            "game_sdk_" + pay_type, "drawable"));
                                    charge_button.setLayoutParams(imgButLayout);
                                    charge_button.setScaleType(ImageView.ScaleType.FIT_XY);
                                    charge_button.setPadding(5, 5, 5, 5);
                                    buttonArea.addView(charge_button);
                                    charge_button.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // A click shows the progress dialog first. The
                                            // not-supported and failure paths below close it
                                            // again.
                                            if (!progressDialog.isShowing()) {
                                                progressDialog.show();
                                            }
                                            // The lookup happens at click time in payChannelMap,
                                            // which the settings callback filled. A type the
                                            // server lists but no channel registered, such as
                                            // google when isGoogleFlag was false or rojo after its
                                            // constructor failed, only gets a toast.
                                            PayChannel payChannel = payChannelMap.get(pay_type);

                                            if (payChannel == null) {
                                                Log.d(TAG, "not support");
                                                Toast.makeText(GameviewPayActivity_old.this, LangConfig.getInstance().findMessage("gameview.pay.not.support"), Toast.LENGTH_LONG).show();
                                                if (progressDialog.isShowing()) {
                                                    progressDialog.cancel();
                                                }
                                            } else {
                                                /** 準備提供下一頁用 */
                                                final HandlerCallback<JSONObject> orderHandeller = new HandlerCallback<JSONObject>() {


                                                    // Receives the server's order response. This handler
                                                    // is shared by the direct order path, the welrenex
                                                    // channel grid and the indomog pin dialog; on
                                                    // success it fills gamePayObj and starts the channel
                                                    // through buyProduct.
                                                    @Override
                                                    public void run(JSONObject t) {
                                                        String message;
                                                        int code = -1;
                                                        // Starts with the server-error text, which is
                                                        // replaced below by a more specific one. The text is
                                                        // shown only when code ends up other than SUCCESS,
                                                        // with the code appended, for example text(-1) when
                                                        // t is null.
                                                        message = LangConfig.getInstance().findMessage("gameview.pay.not.server.error");
                                                        if (t != null) {
                                                            if (SdkConfig.isMface_debugAble())
                                                                Log.d(TAG, String.valueOf(t));
                                                            try {
                                                                code = t.getInt("code");
                                                                if (code == GameviewHandlerUtils.SUCCESS) {
                                                                    JSONObject jsonObject = t.getJSONObject("data");
                                                                    if (jsonObject != null) {
                                                                        Log.d(TAG, "twmycard:" + jsonObject);
                                                                        // The order response supplies the order id and the
                                                                        // buyer's name, contact and email, which are stored
                                                                        // in gamePayObj before the channel starts.
                                                                        String orderId = jsonObject.getString("order_id");
                                                                        Log.d(TAG, String.format("gameview order_id:%s", orderId));
                                                                        JSONObject payData = jsonObject.getJSONObject("pay_data");
                                                                        String contact = payData.getString("user_contact");
                                                                        String email = payData.getString("user_email");
                                                                        String userName = payData.getString("user_name");
                                                                        gamePayObj.setUserInfo(userName, contact, email);

                                                                        // This product_id from pay_data hides the outer one
                                                                        // for the rest of this block, so buyProduct gets the
                                                                        // server's value, while productName still comes from
                                                                        // the product list response.
                                                                        String product_id = payData.getString("product_id");
                                                                        String currencyCode = payData.getString("currency_code");
                                                                        // twprice starts as price with its fraction dropped,
                                                                        // so 4.99 becomes 4. It is replaced by price_twd
                                                                        // when the response has that key.
                                                                        float price = (float) payData.getDouble("price");
                                                                        int twprice = (int) price;
                                                                        if (payData.has("price_twd")) {
                                                                            twprice = payData.getInt("price_twd");
                                                                        }
                                                                        gamePayObj.setTwprice(twprice);
                                                                        // extra carries channel-specific data: a
                                                                        // denomination array, a redirect or payment URL, a
                                                                        // local price string, or the whole pay_data object,
                                                                        // depending on pay type. Any other type passes null.
                                                                        Object extra = null;
                                                                        if ("mycard".equalsIgnoreCase(pay_type)) {
                                                                            extra = payData.getJSONArray("denomination");
                                                                        } else if ("unipin".equalsIgnoreCase(pay_type)) {
                                                                            extra = jsonObject.getString("UniPinRedirectURL");
                                                                        }else if ("indomog".equalsIgnoreCase(pay_type)) {
                                                                            Log.d(TAG, String.valueOf(t));
                                                                            extra = jsonObject.getString("IndoMogRedirectURL");
                                                                        } else if ("other".equalsIgnoreCase(pay_type)) {
                                                                            Log.d(TAG, String.valueOf(t));
                                                                            extra = jsonObject.getString("otherpayment_url");
                                                                        } else if ("easy2pay".equalsIgnoreCase(pay_type)) {
                                                                            extra = payData.getString("price_thb");
                                                                        } else if ("rojo".equalsIgnoreCase(pay_type)) {
                                                                            // For rojo, the price passed to buyProduct becomes
                                                                            // the integer price_raldalin, after twprice was
                                                                            // already taken from the original price.
                                                                            price = payData.getInt("price_raldalin");
                                                                            extra = payData;
                                                                        }
                                                                        // The order id is stored before buyProduct so
                                                                        // resultRet can pass it to doAsycRet when the
                                                                        // channel reports success.
                                                                        gamePayObj.setOrderId(orderId);
                                                                        payChannel.buyProduct(orderId, product_id, productName, currencyCode, price, extra);
                                                                    } else {
                                                                        message = LangConfig.getInstance().findMessage("gameview.not.found.data");
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                Log.w(TAG, e);
                                                                code = -1;
                                                                message = LangConfig.getInstance().findMessage("gameview.data.err");
                                                            }
                                                        }
                                                        // On success the progress dialog stays up while the
                                                        // channel works; it is closed later by the channel
                                                        // callback, onActivityResult or resultRet.
                                                        if (code != GameviewHandlerUtils.SUCCESS) {
                                                            if (progressDialog.isShowing()) {
                                                                progressDialog.cancel();
                                                            }
                                                            Toast.makeText(GameviewPayActivity_old.this, message + "(" + code + ")",
                                                                    Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                };
                                                // Three paths lead to an order. welrenex first asks
                                                // for a sub-channel in a grid dialog, indomog asks
                                                // the user to choose code or pin entry, and every
                                                // other type orders at once with no sub-channel.
                                                if ("welrenex".equalsIgnoreCase(pay_type)) {
                                                    // The grid lists the channels SdkConfig received
                                                    // from mol_payChannel in the settings response.
                                                    final WelrenexImageAdapter welrenexAdapter = new WelrenexImageAdapter(SdkConfig.getInstance().loadAllWelrenex(),
                                                            GameviewPayActivity_old.this.getApplicationContext());

                                                    GridView lv = new GridView(GameviewPayActivity_old.this);
                                                    lv.setAdapter(welrenexAdapter);

                                                    lv.setNumColumns(GridView.AUTO_FIT);
                                                    lv.setColumnWidth(0);
                                                    lv.setVerticalSpacing(0);
                                                    lv.setHorizontalSpacing(2);
                                                    lv.setPadding(10, 10, 10, 10);
                                                    // Cancelling this dialog also closes the progress
                                                    // dialog through cannelProgressDialog.
                                                    final AlertDialog molDialog = new AlertDialog.Builder(GameviewPayActivity_old.this)
                                                            .setTitle("Payment Options")
                                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                                @Override
                                                                public void onCancel(DialogInterface arg0) {
                                                                    cannelProgressDialog();
                                                                }
                                                            }).setView(lv).create();

                                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                        @Override
                                                        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                                                            // Grid items are JSONObjects. The chosen channel is
                                                            // saved in gamePayObj and sent with the order
                                                            // request, and a missing channel key is only logged.
                                                            JSONObject item = (JSONObject) welrenexAdapter.getItem(position);
                                                            try {
                                                                String channel = item.getString("channel");
                                                                gamePayObj.setWelreNexChannel(channel);

                                                                GameviewHandlerUtils.getInstance(GameviewPayActivity_old.this).payOrder(gamePayObj.getIdn(),
                                                                        gamePayObj.getZoneId(), gamePayObj.getRoleId(), pay_type,
                                                                        product_id, gamePayObj.getExtraparam1(), channel,
                                                                        orderHandeller);
                                                                // cancel rather than dismiss, so the cancel listener
                                                                // above also runs and closes the progress dialog
                                                                // while the order request is still pending.
                                                                molDialog.cancel();
                                                            } catch (JSONException e) {
                                                                Log.w(TAG, e);
                                                            }
                                                        }
                                                    });

                                                    molDialog.show();

                                                } else if ("indomog".equalsIgnoreCase(pay_type)) {
                                                    // The negative button opens the code entry dialog
                                                    // and the positive button opens the pin entry
                                                    // dialog. Only the pin path uses orderHandeller; the
                                                    // code path opens a payment page instead.
                                                    new AlertDialog.Builder(GameviewPayActivity_old.this)
                                                            .setTitle("mface Indomog")
                                                            .setNegativeButton("Indomog code", new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    showIndomogCode(pay_type, product_id);
                                                                }
                                                            })

                                                            .setPositiveButton("pin", new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    showIndomogPin(pay_type, product_id, orderHandeller);
                                                                }
                                                            }).show();
                                                } else {
                                                    // Orders straight away with a null sub-channel; the
                                                    // response goes to orderHandeller.
                                                    GameviewHandlerUtils.getInstance(GameviewPayActivity_old.this).payOrder(gamePayObj.getIdn(),
                                                            gamePayObj.getZoneId(), gamePayObj.getRoleId(), pay_type,
                                                            product_id, gamePayObj.getExtraparam1(), null,
                                                            orderHandeller);
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        }

                    } catch (JSONException e) {
                        Log.w(TAG, e);
                        code = -1;
                    }
                }
                // Reached after the rows are built, after a JSON error, or when t is null.
                // cancel(2) tags the log with this call site.
                if (progressDialog.isShowing()) {
                    progressDialog.cancel(2);
                }
                // The failure text appends 2 to the code to mark the product list stage: code 500
                // shows (5002) and -1 shows (-12). If t is null or has no message, the exception
                // is caught and the generic data error text is kept.
                if (code != GameviewHandlerUtils.SUCCESS) {
                    String str = LangConfig.getInstance().findMessage("gameview.data.err");
                    try {
                        str = LangConfig.getInstance().findMessage("gameview.data.load.error") + "[" + t.getString("message")
                                + "(" + code + "2)]";
                    } catch (Exception ee) {
                        Log.w(TAG, ee);
                    }
                    // resultRet ends the screen, so a failed product list never leaves an empty
                    // channel area open.
                    resultRet(code, str, 0);
                }
            }

        };
        // Settings request. On success it configures SdkConfig, registers the channels and only
        // then asks for the product list, so no button can exist before the channels it looks up.
        GameviewHandlerUtils.getInstance(this).payProperties(new HandlerCallback<JSONObject>() {
            @Override
            public void run(JSONObject t) {
                int code = -1;
                if (t != null) {
                    try {
                        if (t.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                            // code is set to SUCCESS before the data is parsed. A missing key
                            // throws, and the catch puts code back to -1, so the screen ends with
                            // an error before any channel is registered.
                            code = GameviewHandlerUtils.SUCCESS;
                            JSONObject data = t.getJSONObject("data");
                            JSONArray array = data.getJSONArray("mol_payChannel");
                            Log.d(TAG, "sky welrenex channel:" + array);
                            SdkConfig.initial(data.getString("welrenex_MerchantId"), data.getString("welrenex_AppName"),
                                    data.getString("welrenex_VerifyKey"), data.getString("mol_pay_username"),
                                    data.getString("mol_pay_password"), array,
                                    data.getString("molstore_AppCode"), data.getString("molstore_SecretKey"),
                                    data.getBoolean("molstore_debug"), data.getString("mycard_GameId"),
                                    data.getString("mycard_GameId_hw"), data.getString("mycard_CompanySecurityKey"),
                                    data.getBoolean("mycard_ShowDebugger"), data.getBoolean("mycard_IsTestServer"),
                                    data.getString("easy2pay_partnerID"), data.getString("easy2pay_key"));
                            Log.d(TAG,
                                    "skyabc u:" + data.getString("mol_pay_username"));

                            // Shared by every channel. onResult closes the dialog and ends the
                            // screen through resultRet, while failCall only shows the message and
                            // closes the dialog so the user can pick again.
                            callBack = new PayChannelCallback() {

                                @Override
                                public void onResult(int code, String message, int currencyNum) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel(8);
                                    }
                                    resultRet(code, message, currencyNum);
                                }

                                @Override
                                public void failCall(String message) {
                                    try {
                                        Toast.makeText(GameviewPayActivity_old.this, message, Toast.LENGTH_LONG).show();
                                        if (progressDialog.isShowing()) {
                                            progressDialog.cancel();
                                        }
                                    } catch (Exception e) {
                                        Log.w(TAG, e);
                                    }
                                }
                            };
                            // Each channel is stored twice: by pay type for button clicks and by
                            // its request code for onActivityResult. The pay type keys must match
                            // the pay_type strings in pay_list for a button to find its channel.
                            GooglePay googlePay = new GooglePay(GameviewPayActivity_old.this, gamePayObj, callBack);
                            // The google channel is registered only when isGoogleFlag is true.
                            // Without it, a google entry in pay_list still gets a button but only
                            // shows the not-supported toast.
                            if (googlePay.isGoogleFlag()) {
                                payChannelMap.put("google", googlePay);
                                payResultMap.put(GameviewHandlerUtils.GOOGLE_RESULT_CODE, googlePay);
                            }
                            MolstorePay molstorePay = new MolstorePay(GameviewPayActivity_old.this, gamePayObj, callBack);
                            payChannelMap.put("molstore", molstorePay);
                            payResultMap.put(GameviewHandlerUtils.MOL_STORE_RESULT_CODE, molstorePay);
                            MCreditsPay mCreditsPay = new MCreditsPay(GameviewPayActivity_old.this, gamePayObj, callBack);
                            payChannelMap.put("transfer", mCreditsPay);
                            payResultMap.put(GameviewHandlerUtils.TRANSFER_RESULT_CODE, mCreditsPay);
                            WelrenexPay welrenexPay = new WelrenexPay(GameviewPayActivity_old.this, gamePayObj, callBack);
                            payChannelMap.put("welrenex", welrenexPay);
                            payResultMap.put(GameviewHandlerUtils.MOL_PAY_RESULT_CODE, welrenexPay);
                            MycardPay mycardPay = new MycardPay(GameviewPayActivity_old.this, gamePayObj, callBack);
                            payChannelMap.put("mycard", mycardPay);
                            payResultMap.put(GameviewHandlerUtils.MYCARD_RESULT_CODE, mycardPay);
                            UnipinPay unipinPay = new UnipinPay(GameviewPayActivity_old.this, gamePayObj, callBack);
                            payChannelMap.put("unipin", unipinPay);
                            payResultMap.put(GameviewHandlerUtils.UNIPIN_RESULT_CODE, unipinPay);
                            IndomogPay indomogPay = new IndomogPay(GameviewPayActivity_old.this, gamePayObj, callBack);
                            payChannelMap.put("indomog", indomogPay);
                            payResultMap.put(GameviewHandlerUtils.INDOMOG_RESULT_CODE, indomogPay);
                            // The rojo channel is built in its own try, so a failure leaves it out
                            // of both maps while the remaining channels are still registered. It
                            // is the only channel that is given the progress dialog directly.
                            try {
                                RojoSeaPay rojoSeaPay = new RojoSeaPay(GameviewPayActivity_old.this, gamePayObj,
                                        progressDialog, callBack);
                                payChannelMap.put("rojo", rojoSeaPay);
                                payResultMap.put(GameviewHandlerUtils.ROJO_RESULT_CODE, rojoSeaPay);
                            } catch (Exception ee) {
                                Log.e(TAG, "rojo fail");
                            }
                            OtherPay otherPay = new OtherPay(GameviewPayActivity_old.this, gamePayObj, callBack);
                            payChannelMap.put("other", otherPay);
                            payResultMap.put(GameviewHandlerUtils.OTHER_RESULT_CODE, otherPay);
                            // new Handler() binds to the looper of the thread running this
                            // callback.
                            Easy2PayChannel easy2PayChannel = new Easy2PayChannel(GameviewPayActivity_old.this, gamePayObj, callBack, new Handler());
                            payChannelMap.put("easy2pay", easy2PayChannel);
                            payResultMap.put(GameviewHandlerUtils.EASY2PAY_RESULT_CODE, easy2PayChannel);

                            Log.i(TAG, "pay support:" + Arrays.toString(GameviewHandlerUtils.support));
                            /** 初始化產品庫存表 **/
                            GameviewHandlerUtils.getInstance(GameviewPayActivity_old.this).handlerProductList(gamePayObj.getIdn(),
                                    gamePayObj.getCurrencyNum(), mainCallBackHandler);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, e);
                        code = -1;
                    }
                }
                // The failure text uses suffix 1 to mark the settings stage; for example, code -1
                // shows (-11). No channels or product list request exist on this path.
                if (code != GameviewHandlerUtils.SUCCESS) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel(2);
                    }
                    String str = LangConfig.getInstance().findMessage("gameview.data.err");
                    try {
                        str = LangConfig.getInstance().findMessage("gameview.data.load.error") + "[" + t.getString("message")
                                + "(" + code + "1)]";
                    } catch (Exception e) {
                        Log.w(TAG, e);
                    }
                    resultRet(code, str, 0);
                }
            }
        });
        // The contact footer request runs alongside the settings request. On any failure the
        // footer simply stays empty and the error is only logged.
        GameviewHandlerUtils.getInstance(this).copyRight(new HandlerCallback<JSONObject>() {

            @Override
            public void run(JSONObject t) {
                try {
                    if (t != null && t.getInt("code") == GameviewHandlerUtils.SUCCESS) {
                        JSONObject jsonObject = t.getJSONObject("data");

                        TextView textView = new TextView(GameviewPayActivity_old.this);
                        textView.setText(LangConfig.getInstance().findMessage("gameview.kefu") + jsonObject.getString("hotline") + "\n"
                                + LangConfig.getInstance().findMessage("gameview.kefu.email") + jsonObject.getString("email"));
                        textView.setTextColor(Color.DKGRAY);
                        // Linkify.ALL together with LinkMovementMethod makes the hotline and email
                        // in the footer tappable.
                        textView.setAutoLinkMask(Linkify.ALL);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        copyRight.addView(textView);
                    }
                } catch (Exception e) {
                    Log.w("Exception", e);
                }

            }
        });
    }

    /**
     * Ends the screen with a final result. The code, message and currencyNum go into the extras
     * given to setResult, the registered pay-result callback is told if there is one, and on
     * SUCCESS doAsycRet is called with the stored order id. The dialog is shown and then
     * cancelled, channels are disposed, and the activity finishes.
     */
    private void resultRet(int code, String message, int currencyNum) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        Log.d(TAG, String.format("code=%s message=%s currency=%s", code, message, currencyNum));
        // Reuses the launching intent, so its GamePayObj extra travels back next to the code,
        // message and currencyNum keys.
        Intent intent = this.getIntent();
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("code", code);
        resultBundle.putString("message", message);
        resultBundle.putInt("currencyNum", currencyNum);
        intent.putExtras(resultBundle);
        setResult(RESULT_OK, intent);
        if (GameviewHandlerUtils.getInstance(this).getPayResultCallback() != null) {
            GameviewHandlerUtils.getInstance(this).getPayResultCallback().payResultCallback(code, message, currencyNum);
            // doAsycRet runs only when a pay-result callback is registered and the code is
            // SUCCESS.
            if (code == GameviewHandlerUtils.SUCCESS) {
                GameviewHandlerUtils.getInstance(this).doAsycRet(gamePayObj.getOrderId());
            }
        }
        if (progressDialog.isShowing()) {
            progressDialog.cancel(3);
        }
        // dispose runs here and again in onDestroy after finish, so on this path each channel's
        // dispose is called twice.
        dispose();
        finish();
    }

    /**
     * Completion entry for the rojo channel; only a Success status is handled and any other status
     * is ignored. The result is serialized with Gson and sent to the server from a new thread, and
     * the response code picks onResult, with gamePayObj's currencyNum, or failCall on the shared
     * callBack. callBack exists only after the settings response succeeded.
     */
    public void onPaymentCompleted(RojoResult result) {
        Log.d(TAG, "onPaymentCompleted()");
        if (result.Status == result.Status.Success) {
            new Thread() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    GameviewHandlerUtils.getInstance().getRojoResult(gson.toJson(result), new HandlerCallback<JSONObject>() {

                        @Override
                        public void run(JSONObject t) {
                            int code = -1;
                            if (t != null) {
                                try {
                                    code = t.getInt("code");
                                } catch (JSONException e) {
                                    Log.w(TAG, e);
                                }
                            }
                            // A null response or one without code leaves code at -1, so it goes to
                            // failCall with that code appended.
                            if (code == GameviewHandlerUtils.SUCCESS) {
                                callBack.onResult(GameviewHandlerUtils.SUCCESS, "Success", gamePayObj.getCurrencyNum());
                            } else {
                                callBack.failCall(LangConfig.getInstance().findMessage("gameview.data.err") + "(" + code + ")");
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Each channel started its external screen with its own request code, so the code picks
        // the channel that handles the result. Unknown codes only close the dialog and go to the
        // default handling.
        PayChannel payChannel = payResultMap.get(requestCode);
        if (payChannel != null) {
            payChannel.handleActivityResult(requestCode, resultCode, data);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every channel when the activity goes away, including after resultRet or
        // onBackPressed have already called dispose.
        dispose();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity. The cancel is reported only to the pay-result callback;
        // setResult is not called here, so unless an earlier result was set the caller gets the
        // platform's default canceled result.
        super.onBackPressed();
        dispose();
        if (GameviewHandlerUtils.getInstance(this).getPayResultCallback() != null) {
            GameviewHandlerUtils.getInstance(this).getPayResultCallback().payResultCallback(GameviewHandlerUtils.CANNEL,
                    LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), 0);
        }
    }

    @Override
    protected void onResume() {
        // Portrait is requested on each resume, so any other requested orientation is reset when
        // the user comes back to this screen.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Walks the channels in the TreeMap's key order. Channels missing from the map, such as a rojo
     * channel whose constructor failed, are never disposed here.
     */
    public void dispose() {
        for (PayChannel tmp : payChannelMap.values()) {
            tmp.dispose();
        }
    }

    /**
     * 取消對話
     */
    protected void cannelProgressDialog() {
        // Used as the cancel listener of the channel and indomog dialogs, so backing out of them
        // does not leave the non-cancelable progress dialog on screen.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * 啟動對話
     */
    protected void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean canback = false;
        // Key code 4 is KEYCODE_BACK. It is never passed to super, so this method returns false
        // for it and handles it only by the timing logic below.
        if (event.getKeyCode() == 4) {

            long start = System.currentTimeMillis();
            // A second press within 1000 ms shows the toast, at most once per 1000 ms. Trace: a
            // press at 5000 sets timeExist; a press at 5400 shows the toast, clears timeExist and
            // sets showTime to 5400; a press at 5600 sets timeExist again; a press at 5900 is
            // within 1000 ms but only 500 ms after the last toast, so nothing is shown.
            if (start - timeExist < 1000) {
                if (start - showTime >= 1000) {
                    Toast.makeText(this, LangConfig.getInstance().findMessage("gameview.back.keyon"), Toast.LENGTH_LONG)
                            .show();
                    timeExist = 0;
                    showTime = start;
                }
            } else {
                timeExist = start;
            }

        } else {
            Log.d(TAG, "sky key event:" + event.getKeyCode());
            // Any other key keeps the default Activity handling and its return value.
            canback = super.onKeyDown(keyCode, event);
        }
        return canback;

    }

    /**
     * Adds logging to cancel. The int overload tags the call site: 2 for the load callbacks, 3 for
     * resultRet and 8 for a channel result.
     */
    private static final class GpProgressDialog extends ProgressDialog {
        public GpProgressDialog(Context context) {
            super(context);
        }

        public void cancel(int value) {
            Log.d(TAG, String.format("GpProgressDialog.cancel() %s", value));
            cancel();
        }

        @Override
        public void cancel() {
            Log.d(TAG, "ProgressDialog.cancel()");
            super.cancel();
        }
    }

    /**
     * 介接 Indomog 網站
     */
    private void showIndomogCode(String pay_type, String product_id) {
        // Inflates the indomog_code layout and wraps it in an anonymous AlertDialog.Builder. The
        // builder's instance initializer finds the codeText field and adds the NEXT button before
        // setTitle, setView and show run.
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        int resId = ResUtils.getResId(this, "indomog_code", "layout");
        final View codeView = layoutInflater.inflate(resId, null);
        new AlertDialog.Builder(this) {

            EditText codeEdit = null;

            {
                int resId = ResUtils.getResId(GameviewPayActivity_old.this, "codeText", "id");
                codeEdit = (EditText) codeView.findViewById(resId);
                this.setNegativeButton("NEXT", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        Log.d(TAG, "sky add:" + codeEdit.getEditableText().toString());
                        String url = null;

                        // An empty code shows a toast and opens a fresh code dialog by calling
                        // this method again, since the clicked dialog closes after any button
                        // press.
                        if ("".equals(codeEdit.getText().toString())) {
                            Toast.makeText(getApplicationContext(),
                                    LangConfig.getInstance().findMessage("gameview.welrenex.Email.null"), Toast.LENGTH_LONG).show();
                            showIndomogCode(pay_type, product_id);
                        } else {
                            // The code is turned into a payment URL instead of an order request.
                            // OtherPayActivity opens that URL and is started with
                            // INDOMOG_RESULT_CODE, so its result reaches the indomog channel
                            // through payResultMap in onActivityResult.
                            url = GameviewHandlerUtils.getInstance(GameviewPayActivity_old.this).indomogPayOrderUrl(gamePayObj.getIdn(),
                                    gamePayObj.getZoneId(), gamePayObj.getRoleId(), pay_type,
                                    product_id, gamePayObj.getExtraparam1(), null,
                                    "indomog_code", codeEdit.getText().toString());
                            Log.d(TAG, "do next.....");

                            Intent intent = new Intent(GameviewPayActivity_old.this, OtherPayActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("resultCode", GameviewHandlerUtils.INDOMOG_RESULT_CODE);
                            startActivityForResult(intent, GameviewHandlerUtils.INDOMOG_RESULT_CODE);
                        }
                    }
                });
            }

        }.setTitle("mface Indomog").setView(codeView).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cannelProgressDialog();
            }
        }).show();

    }

    /**
     * Uses the same anonymous builder pattern as showIndomogCode, with the emlText field from the
     * indomog_pin layout. Valid input places the order through indomogPayOrder with
     * orderHandeller, so the response follows the same path as a normal order.
     */
    private void showIndomogPin(String pay_type, String product_id, HandlerCallback<JSONObject> orderHandeller) {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        int resId = ResUtils.getResId(this, "indomog_pin", "layout");
        final View pinView = layoutInflater.inflate(resId, null);
        new AlertDialog.Builder(this) {

            EditText mbEdit = null;

            {
                int resId = ResUtils.getResId(GameviewPayActivity_old.this, "emlText", "id");
                mbEdit = (EditText) pinView.findViewById(resId);

                this.setNegativeButton("NEXT", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        Log.d(TAG, "sky add:" + mbEdit.getEditableText().toString());

                        // Empty or badly formed input shows a toast and reopens a fresh pin dialog
                        // with the same arguments.
                        if ("".equals(mbEdit.getText().toString())) {
                            Toast.makeText(getApplicationContext(),
                                    LangConfig.getInstance().findMessage("gameview.welrenex.Email.null"), Toast.LENGTH_LONG)
                                    .show();
                            showIndomogPin(pay_type, product_id, orderHandeller);
                        } else if (!mbEdit.getText().toString().matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {

                            Toast.makeText(getApplicationContext(),
                                    "Email 格式不正确", Toast.LENGTH_LONG)
                                    .show();
                            showIndomogPin(pay_type, product_id, orderHandeller);
                        } else {
                            Log.d(TAG, "do next.....");
                            // The entered email is sent under the indomog_id key with a null
                            // sub-channel. The progress dialog is still showing from the button
                            // click and is closed by orderHandeller's failure path or by the
                            // channel.
                            GameviewHandlerUtils.getInstance(GameviewPayActivity_old.this).indomogPayOrder(gamePayObj.getIdn(),
                                    gamePayObj.getZoneId(), gamePayObj.getRoleId(), pay_type,
                                    product_id, gamePayObj.getExtraparam1(), null,
                                    orderHandeller, "indomog_id", mbEdit.getText().toString());
                        }

                    }
                });
            }

        }.setTitle("mface Indomog").setView(pinView).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cannelProgressDialog();
            }
        }).show();

    }
}
