/*
 * Static entry points and one shared instance that game code calls to log users in, start
 * payments, show exit and banner ads, and feed several tracking libraries. Every network call goes
 * through GameviewUtils on a shared pool of ten threads. Each request first stores its callback in
 * callbackMap under a fresh UUID key. The worker then posts the raw reply with that key in a
 * Message to CallbackHandler, which removes the callback and runs it with a parsed JSONObject, a
 * byte array or null. The login state is the static idn, which the login flows set and the pay,
 * score and prize requests read. initialSdk must run first: it saves the keys to the "data"
 * preferences, builds the instance through init and starts the banner and exit-ad fetches, and
 * getInstance can later rebuild the instance from those saved values.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.restfb.DefaultFacebookClient;
import com.restfb.types.User;
import com.restfb.util.StringUtils;
import com.norvavan.util.MD5;
import com.norvavan.util.ResUtils;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import it.partytrack.sdk.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.onlineteck.tool.sdk.OnlineToolSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes process-wide static state (member number, tracker flags, exit-ad data, callbacks) with one
 * instance, held in gameviewHandlerUtils, that owns the request plumbing: the callback map, the
 * pay cache and the Handler.
 */
public class GameviewHandlerUtils {
	protected static  String facebook_app_id;
	protected static  String[] support;
	protected static  String appsflyer_key;
	/**
	 * Member number of the logged-in user. It is 0 when logged out, since isLogin tests idn > 0
	 * and logout writes 0. It is shared by all methods and read by the score, prize and pay
	 * requests when their tasks run.
	 */
	private static int idn;
	/**
	 * Result codes count up from 1001, so PAY_ERR is 1002 and PAY_NOT_FOUND is 1003.
	 */
	public static final int CANNEL = 1001;
	public static final int PAY_ERR = CANNEL+1;
	public static final int PAY_NOT_FOUND = PAY_ERR+1;
   
	 
	private static String talkingGame_AppId;
	protected static String chartboost_appId ;
	protected static String chartboost_appSignature;
	public static final String KEY_Token="Token";
	public static final String KEY_MemberIDN="MemberIDN";
	public static final String KEY_GameID="GameID";
	public static final String KEY_LoginID="LoginID";
	public static final String KEY_BalancePoint="BalancePoint";
	/**
	 * Compared with the "code" field of server replies in the login flows. It has the same number
	 * as PAY_RESULT_CODE but a different use.
	 */
	public static final int SUCCESS=1000;
	/**
	 * Ten fixed threads with an unbounded queue. A request beyond the tenth running one waits in
	 * the queue instead of being refused. A task that blocks, such as doAsycRet's retries, holds
	 * its thread for the whole run.
	 */
	private static final ThreadPoolExecutor threadPoolExecutor =new ThreadPoolExecutor(10,10,60,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());

	
	/**
	 * Each tracker flag gates its library's calls. The init methods set them to true. makeUpEvent
	 * or startLogin sets one to false when its library throws, so later calls and logPayResult
	 * skip that library.
	 */
	private static boolean appsflyerFlag;
	private static boolean facebookFlag = true;
	 
	private static boolean talkingGameFlag;
	private static boolean chartboostFlag;
	
	/**
	 * Payment type names. The constructor sorts them into support, which isSupport searches.
	 */
	public static final String PAY_TYPE_GOOGLE ="google";
	public static final String PAY_TYPE_MOL_STORE ="molstore";
	public static final String PAY_TYPE_TRANSFER = "transfer";
	public static final String PAY_TYPE_MOL_PAY = "welrenex";
	public static final String PAY_TYPE_MYCARD_PAY="mycard";
	public static final String PAY_TYPE_UNIPIN_PAY="unipin";
	public static final String PAY_TYPE_INDOMOG_PAY = "indomog";
	
	public static final String PAY_TYPE_OTHER_PAY = "other";
	public static final String PAY_TYPE_EASY2PAY_PAY = "easy2pay";
	public static final String PAY_TYPE_ROJO_PAY = "rojo";

	/**
	 * Request code of the pay activity that startPay opens. The per-type codes 101 to 110 follow
	 * the order of the PAY_TYPE names above.
	 */
	public static final int PAY_RESULT_CODE=1000;
	public static final int GOOGLE_RESULT_CODE = 101;
	public static final int MOL_STORE_RESULT_CODE=102;
	public static final int TRANSFER_RESULT_CODE=103;
	public static final int MOL_PAY_RESULT_CODE=104;
	public static final int MYCARD_RESULT_CODE=105;
	public static final int UNIPIN_RESULT_CODE=106;
	public static final int INDOMOG_RESULT_CODE=107;
	
	public static final int OTHER_RESULT_CODE=108;
	public static final int EASY2PAY_RESULT_CODE=109;
	public static final int ROJO_RESULT_CODE=110;
	
	public final static String version = "1.0.150225";	
	/**
	 * Pay objects keyed by order id, per instance. init replaces the instance, so after each init
	 * this map starts empty.
	 */
	private Map<String,GamePayObj> cacheGamePayObj;
	private static ShareCallBack shareCallBack = null;
	/**
	 * Channel name sent with the product-list, order and guest-account requests. setMerchant or
	 * readMF sets it, and it becomes "" when neither the manifest nor the asset supplies one.
	 */
	private static String merchant = null;
	private static boolean gaFlag = false;
	
	public static final String GOOGLE_SKU_ACTION = "com.seltalix.sdk.googleSKU.SENDBROADCAST";
	
	private static final String TAG = GameviewHandlerUtils.class.getSimpleName();
	
	private static PayResultCallback payResultCallback;  //支付的结果
	private static LoginCallback loginCallback;
	private static ExitCallBack exit;
	/**
	 * Orientation sent with the banner request. init sets it from its orientation argument.
	 */
	private static int ORIENTATION = 1; 
	/**
	 * Activity that last called startLogin. The no-argument showAdView shows banners on it.
	 */
	private static Activity firstActivity;
	//广告
	private static int adType;
	/**
	 * adUri, adType and buttonName are set by ad() from the exit-ad reply and read by exitGame.
	 * adType tells startJmp how to open adUri.
	 */
	private static String adUri;
	private static String buttonName;
	/**
	 * Read only by setIconStatus. The logo stays as laid out unless this is false.
	 */
	private static boolean iconVisitable = true;
	/** 
	* @method: GameviewHandlerUtils.setIconVisitable 
	* @description: 设置显示隐藏游戏角标
	* @param：isVisitable　true表示显示游戏角标，否则不显示
	*/
	public static void setIconVisitable(boolean isVisitable){
		iconVisitable = isVisitable;
	}
	/** 
	* @method: GameviewHandlerUtils.setIconStatus 
	* @description: 设置游戏角标显示状态
	*/
	public static void setIconStatus(Activity activity){
		// Only the hidden case touches the view. A call after setIconVisitable(true) does not
		// restore an image that was already replaced.
		if(!iconVisitable){
			try{
				// If the layout has no img_logo view, findViewById returns null and the next line
				// throws. The catch only prints the stack trace.
				ImageView iv = (ImageView) activity.findViewById(ResUtils.getResId(activity, "img_logo", "id"));
				iv.setImageResource(ResUtils.getResId(activity, "transparent", "drawable"));   
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/** 
	* @method: GameviewHandlerUtils.initOnlineTools 
	* @description: 初始化OnlineTools，参数appkey为申请到的appkey。
	* @param： appkey: 后台统计工具的appkey
	*/  
    public static void initOnlineTools(Activity activity, String appkey) {
    	Log.d(TAG,"OnlineTools init");
    	// The application context is passed, not the activity, so the tool does not keep the
    	// activity alive.
    	OnlineToolSDK.getInstance().initialize(activity.getApplicationContext(), appkey);
    }
    /** 
	* @method: GameviewHandlerUtils.onlineToolsActionComplete 
	* @description:在游戏的关键操作的地方插入统计接口，参数action
	* @param： action：用于统计标识
	*/
    public static void onlineToolsActionComplete(String action){
    	// The listener only logs, so the caller learns nothing of success or failure.
    	OnlineToolSDK.getInstance().actionComplete(action, new OnlineToolSDK.ActionListener() {
			@Override
			public void onSuccess(String action) {
				Log.i(TAG, "action sucess: "+action);
			}
			@Override
			public void onFailure(String action) {
				Log.i(TAG, "action fail: "+action);
			}
		});
    }
	/**
	 * Current instance. init replaces it, and getInstance(Context) rebuilds it from saved settings
	 * when it is null.
	 */
	private static GameviewHandlerUtils gameviewHandlerUtils;
	/**
	 * Keeps the first application context it sees, builds a new instance around a GameviewUtils
	 * for these keys, rereads the merchant and records the orientation. The advertising-id task
	 * only logs the id. It runs on the pool because getAdvertisingIdInfo blocks and may not run on
	 * the main thread.
	 */
	protected static void init(final String appId,final String mface_SecretKey,Context context,int orentation){
		// Set once. Later calls with other contexts keep the first application context.
		if(appContext == null){
			appContext = context.getApplicationContext();
		}
		// Each call makes a new instance with an empty callbackMap and pay cache. Requests already
		// in flight still report through the old instance's handler and map.
		gameviewHandlerUtils = new GameviewHandlerUtils(new GameviewUtils(appId, mface_SecretKey));
		readMF(context);
		ORIENTATION = orentation;
		Log.d(TAG, "init() appId:"+appId);
		 
		threadPoolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				    String gadid = null;
					try {
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
						gadid = adInfo.getId();
					}catch (Exception e) {
						Log.w(TAG,"AdvertisingId get error");
						Log.w(TAG, e);
					}
					Log.d(TAG, "AdvertisingId:"+gadid);
			}
		});
	}

	/**
	 * With no instance and no stored appContext (no init yet in this process), this returns null.
	 */
	public static GameviewHandlerUtils getInstance(){
		if(gameviewHandlerUtils == null &&  appContext != null){
			return getInstance(appContext);
		}
		return gameviewHandlerUtils;
	}
	/**
	 * Rebuilds the instance from the values initialSdk saved in the "data" preferences. initialSdk
	 * calls init, which sets gameviewHandlerUtils before initialSdk calls getInstance again. That
	 * nested call therefore skips this block instead of recursing.
	 */
	public static GameviewHandlerUtils getInstance(Context context){
		if(gameviewHandlerUtils == null){
			SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			
			String appid = sharedata.getString("mface_app_appid","");
			String secretkey = sharedata.getString("mface_app_secretkey","");
			String orientation = sharedata.getString("mface_app_orientation", "");
			String lang = sharedata.getString("mface_app_lang", "");
			// With no saved app id nothing is rebuilt, and the null check below returns null.
			if(!"".equals(appid)){
				initialSdk(appid, secretkey, false, Integer.valueOf(lang), Integer.valueOf(orientation) ,context);
			}
		}
		if(gameviewHandlerUtils == null){
		   Log.w(TAG, "sdk init fail for GameviewHandlerUtils null");
		   return null;
		}
		// Every call replaces the handler. A no-argument Handler binds to the calling thread's
		// Looper, so replies to later requests run on the thread that last called getInstance,
		// which must have a Looper.
		gameviewHandlerUtils.reinitCallbackHander(context);
		return gameviewHandlerUtils;
	}
	/**
	 * A second put with the same order id replaces the first object.
	 */
	public void putCacheGamePayObj(String orderId,GamePayObj gamePayObj){
		cacheGamePayObj.put(orderId, gamePayObj);
	}

	public GamePayObj getGamePayObj(String orderId){
		return cacheGamePayObj.get(orderId);
	}
	public GameviewUtils getGameviewUtils() {
		return gameviewUtils;
	}
	private final String CALLBACK_KEY="CALLBACK_KEY";
	/**
	 * Default login callback that only records the member number. On a failed login t is null, so
	 * getJSONObject throws inside the try. The failure is only logged and idn keeps its old value.
	 */
	public static void asyncLogin(Activity activity){
		asyncLogin(activity,new HandlerCallback<JSONObject>(){
			@Override
			public void run(JSONObject t) {
				try {
					// Reads data.MemberIDN. For example, {"data":{"MemberIDN":123}} sets idn to
					// 123.
					final JsonElement je = new JsonParser().parse(t.getJSONObject("data").toString());
					final int idn = je.getAsJsonObject().get(GameviewHandlerUtils.KEY_MemberIDN).getAsInt();
					updateIdn(idn);
				}catch(Exception e){
					Log.w(TAG, e);
				}
			}
		});
		
	}

	// 异步查询支付完成结果，失败时每3秒重试，最多10次
	public void doAsycRet(final String txId){
		// Does nothing until asyncStartPay has set asynflag.
		if(asynflag){
			final Runnable asyncRunner = new Runnable() {
				// count is a field of the runnable, so it keeps its value across the recursive
				// run() calls below.
				int count = 0;
				@Override
				public void run() {
					String result = null;
					// flag becomes true only when the reply is non-empty and parses as JSON. The
					// parsed object itself is discarded.
					boolean flag = false;
					count ++;
					try{
						result = gameviewHandlerUtils.gameviewUtils.asynFinish(txId);
						if(result!= null && result.length()>0){
				        	 new JSONObject(result);
				        	 flag =true;
				         }   
					}catch(Exception e){
						Log.d(TAG, "result:"+result);
					}
					// At most 10 attempts. On counts 1 to 9 the task sleeps 3 s and recurses; at
					// count 10 it stops. A server that never answers holds one pool thread for 27
					// s of sleep plus ten calls.
					if(count < 10 && !flag){
						try {
							// An interrupt during the sleep ends the retries at once.
							Thread.sleep(3000);
							run();
						} catch (InterruptedException e) {
							Log.w(TAG, e);
						}
					}
				}
			};
			threadPoolExecutor.execute(asyncRunner);
		}
	}
	/** 
	* @method: GameviewHandlerUtils.getRojoResult 
	* @description: 给APP提供rojo支付后查询付款结果
	*/
	public void getRojoResult(final String result_json,HandlerCallback<JSONObject> main){
		// Uses the same request pattern as handlerProductList. main gets the parsed rojo result,
		// or null.
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.getRojoResult(result_json);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	protected static int getIdn(){
		return idn;
	}
	public static boolean isLogin(){
		return idn>0;
	}
	/**
	 * Only clears idn. The guest id and password saved in preferences remain, so the next
	 * asyncLogin logs in with them again.
	 */
	public static void logout(){
		idn = 0;
	}
	/** 
	* @method: GameviewHandlerUtils.asyncStartPay 
	* @description: 未登录时先异步登录，再启动支付
	*/

	public static void asyncStartPay(final Activity activity,final int pdid,final PayResultCallback pay_callback){
		// Set before either branch, so that doAsycRet queries the result for this and every later
		// payment.
		asynflag = true;
		if(idn>0){
			// Already logged in: pays at once with zone "0", the member number as role id, and
			// "async" as extraparam1.
			startPay(activity, "0", String.valueOf(idn), pdid,"async",pay_callback);
		}else{
			// The dialog cannot be cancelled by the user, so the callback must close it on every
			// path. asyncLogin calls its callback on each outcome, with null on failure.
			final ProgressDialog pd = new  ProgressDialog(activity);
			pd.setCancelable(false); 	
			pd.setMessage(LangConfig.getInstance().findMessage("gameview.login"));
			pd.show();
			asyncLogin(activity, new HandlerCallback<JSONObject>() {
				public void run(JSONObject t) {
					pd.cancel();
					pd.dismiss();
					// A null t from a failed login throws here and lands in the catch. The user
					// sees a toast and no payment starts.
					try {
						final JsonElement je = new JsonParser().parse(t.getJSONObject("data").toString());
						final int idn = je.getAsJsonObject().get(GameviewHandlerUtils.KEY_MemberIDN).getAsInt();
						updateIdn(idn);
						startPay(activity, "0", String.valueOf(idn), pdid,"async",pay_callback);
					}catch(Exception e){
						Toast.makeText(activity, "start pay fail", Toast.LENGTH_LONG).show();
						Log.w(TAG, e);
					}
				}
			});
		}
	}
	/**
	 * Once true, it stays true. Nothing in this class sets it back to false.
	 */
	private static boolean asynflag = false;
	/**
	 * Application context from the first init. getInstance() uses it when no context is given.
	 */
	private static Context appContext;
	/** 
	* @method: GameviewHandlerUtils.asyncLogin 
	* @description: 异步登录
	*/

	public static void asyncLogin(final Activity activity,final HandlerCallback<JSONObject> mainbk){
		final Context context = activity.getApplicationContext();
		final SharedPreferences sharedata = context.getSharedPreferences("data",Context.MODE_PRIVATE);
		String id = sharedata.getString("guestId", "");
		String pw = sharedata.getString("guestPwd", "");
		Log.d(TAG, "login with guestId:"+id);
		// Both getDeviceId calls below need the phone-state permission granted to the app.
		TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both saved values must be non-empty to take the credential path.
		if(id != null && id.length()>0&& pw!= null && pw.length()>0){
			if(gameviewHandlerUtils == null){
				mainbk.run(null);
			}else{
				// The device's IMEI goes to login in the imei argument.
				final String imei=tm.getDeviceId();
				gameviewHandlerUtils.login(id, pw, imei, new HandlerCallback<JSONObject>(){
					@Override
					public void run(JSONObject t) {
						try {
							if(t == null){
								Log.d(TAG,LangConfig.getInstance().findMessage("gameview.data.err"));
								mainbk.run(null);
							}else if(t.getInt("code") == SUCCESS){
								final JsonElement je = new JsonParser().parse(t.getJSONObject("data").toString());
						        final int idn = je.getAsJsonObject().get(GameviewHandlerUtils.KEY_MemberIDN).getAsInt();
								mainbk.run(t);
							}else{
								mainbk.run(null);
							}
						} catch (Exception e) {
							Log.w(TAG, e);
							mainbk.run(null);
						}
					}});
			}
		}else{
			// The deviceId saved in preferences is used if present. Otherwise a value is built
			// from whichever of IMEI, Wi-Fi MAC and Android ID are non-null, joined in that order.
			String deviceId = sharedata.getString("deviceId", "");
			if("".equals(deviceId)){
				String imei=tm.getDeviceId();
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				final String mac_addr = wm.getConnectionInfo().getMacAddress();
		        final String androidID = Settings.Secure.getString(context.getContentResolver(),    
		                android.provider.Settings.Secure.ANDROID_ID);   
		        StringBuffer sb = new StringBuffer();
		        if(imei != null){
			        	Log.d(TAG, "device imei:"+imei);
			        	sb.append(imei);
		        }
		        if(mac_addr != null){
		        	Log.d(TAG, "device mac_addr:"+mac_addr);
		        	sb.append(mac_addr);
		        }
		        if(androidID != null){
		        	Log.d(TAG, "device androidID:"+androidID);
		        	sb.append(androidID);
		        }
		        deviceId = sb.toString();
			}
			// Colons from the MAC address are dropped; for example, "aa:bb:cc" becomes "aabbcc".
			// An empty result is still sent.
			deviceId = deviceId.replace(":","");
			Log.d(TAG, "device deviceId:"+deviceId);
			// Before initialSdk has ever run there is nothing to rebuild, and the caller gets null.
			GameviewHandlerUtils instance = GameviewHandlerUtils.getInstance(context);
			if(instance == null){
				mainbk.run(null);
				return;
			}
			instance.guestLogin(deviceId,new HandlerCallback<JSONObject>(){

				@Override
				public void run(JSONObject t) {
					try {
						if(t == null){
							Log.d(TAG,LangConfig.getInstance().findMessage("gameview.data.err"));
							mainbk.run(null);
						}else if(t.getInt("code") == SUCCESS){
							// getJSONObject returns the nested object itself. The two remove calls
							// below therefore also strip the credentials from t before mainbk sees
							// it.
							JSONObject gsLoginReturnInfo = t.getJSONObject("data");
							String id = gsLoginReturnInfo.getString("GameLoginID");
							String pw= gsLoginReturnInfo.getString("Password");
							gsLoginReturnInfo.remove("GameLoginID");
							gsLoginReturnInfo.remove("Password");
							//store guest account
							final SharedPreferences.Editor sharedata = context.getSharedPreferences("data",Context.MODE_PRIVATE).edit();
							sharedata.putString("guestId", id);
							sharedata.putString("guestPwd",pw);
							sharedata.commit();
							final int idn = gsLoginReturnInfo.getInt("MemberIDN");
							mainbk.run(t);	
						}else{
							mainbk.run(null);
							Log.d(TAG,t.getString("message"));
						}
					} catch (Exception e) {
						mainbk.run(null);
						Log.w(TAG, e);
					} 
				}});
		}
		
	}
	/**
	 * Worker tasks read this field when they finish. A reply therefore goes to whichever handler
	 * is current at that moment, not the one current when the request was made.
	 */
	private Handler handler;
	
 	/**
 	 * Default target of the exit dialog's button until ad() loads one. With buttonType 1, startJmp
 	 * opens it as a web address.
 	 */
 	private static String buttonURL ="http://goo.gl/oszsVk";
	private static int buttonType = 1;
	/**
	 * Set by ad() once the image decodes. When it is null, exitGame shows no image.
	 */
	private static Bitmap adBitmap;
	public void reinitCallbackHander(Context context){ 
		handler = new CallbackHandler();
		
	}

	private GameviewUtils gameviewUtils;
	/**
	 * Synchronized because puts happen on the calling thread while CallbackHandler removes entries
	 * on its own thread. An entry leaves the map only when its message arrives, so a request whose
	 * worker sends nothing leaves its entry behind.
	 */
	private Map<String,HandlerCallback<?>> callbackMap = Collections.synchronizedMap(new TreeMap<String,HandlerCallback<?>>());
	/**
	 * Private; only init creates instances. The handler made here binds to the thread that runs
	 * init.
	 */
	private  GameviewHandlerUtils(GameviewUtils gameviewUtils_){
		cacheGamePayObj = new TreeMap<String,GamePayObj>();
		gameviewUtils = gameviewUtils_;
		String[] support_way = new String[]{PAY_TYPE_GOOGLE,PAY_TYPE_MOL_STORE,
				PAY_TYPE_TRANSFER,PAY_TYPE_MOL_PAY,PAY_TYPE_MYCARD_PAY,
				PAY_TYPE_UNIPIN_PAY,PAY_TYPE_INDOMOG_PAY,PAY_TYPE_OTHER_PAY,
				PAY_TYPE_EASY2PAY_PAY,PAY_TYPE_ROJO_PAY};
		// sorted for Arrays.binarySearch in isSupport
		Arrays.sort(support_way);
		support = support_way;
		handler = new CallbackHandler();
	}


	/**
	 * Random UUIDs keep concurrent requests apart in callbackMap. A shared key would hand one
	 * request's reply to another request's callback.
	 */
	private static String callbackKey(){
		return UUID.randomUUID().toString();
	}
	/**
	 * This is the pattern each request method here follows. It registers main under a new key,
	 * runs the blocking GameviewUtils call on the pool, and posts the raw string with the key.
	 * CallbackHandler then parses it and calls main on the handler's thread. main gets null when
	 * the string is null or is not JSON.
	 */
	protected void handlerProductList(final int idn,final int currencyNum,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// merchant is read when the task runs, so a setMerchant made before then is still
				// picked up.
				String result = gameviewUtils.loadPayList(idn, currencyNum,merchant);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/**
	 * Same pattern as handlerProductList. main gets the parsed pay properties, or null.
	 */
	protected void payProperties(final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.payProperties();
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/** 
	* @method: GameviewHandlerUtils.startBoard 
	* @description: Mface内部游戏新闻
	* @param：　Activity activity, String platform, String language
	*/
	public void startBoard(Activity activity, String platform, String language){
		// Screen sizes are set up before BoardSDK builds its views.
		ScreenUtils.initScreen(activity);
		new BoardSDK(activity, gameviewUtils.getAppId(), platform, language);

	}
	/** 
	* @method: GameviewHandlerUtils.startWqAd 
	* @description: 启动第三方广告
	*/
	public void startWqAd(final Activity activity, String adxmi_appid, String adxmi_appkey, String fyber_id, String fyber_key, String roleID, String zoneID, String extraParams){
		// The member number is passed as a string, "0" before login.
		ADV_SDK wq = new ADV_SDK(activity, String.valueOf(getIdn()), roleID, zoneID, gameviewUtils.getAppId(), extraParams);
		wq.initFyber(fyber_id, fyber_key);
		wq.initAdxmi(adxmi_appid, adxmi_appkey);
		// Closing the ads wall only shows a toast. No result goes back to the game.
		wq.callbackAdsWall = new ADV_SDK.WQ_Callback_AdsWall() {
			@Override
			public void dismissAdsWall() {
				Toast.makeText(activity.getApplicationContext(),"Dismiss Ads Wall",Toast.LENGTH_SHORT).show();
			}
		};
		ScreenUtils.initScreen(activity);
		wq.showAdsWall(activity.getWindow().getDecorView().findViewById(android.R.id.content));		
	}
	/**
	 * Sends a null channel type and id number. indomogPayOrder is the same call with both filled
	 * in.
	 */
	protected void payOrder(final int idn,final String zoneId,final String roleId,
			final String payType,final String productId,final String extraparam1,final String molchannel,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.payOrder(idn, zoneId, roleId, payType, productId,merchant,extraparam1,molchannel,null,null);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	protected void indomogPayOrder(final int idn,final String zoneId,final String roleId,
			final String payType,final String productId,final String extraparam1,final String molchannel,final HandlerCallback<JSONObject> main, final String channelType,final String idNumber){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.payOrder(idn, zoneId, roleId, payType, productId,merchant,extraparam1,molchannel,channelType,idNumber);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/**
	 * Runs on the caller's thread and returns the value directly, without the pool or callbackMap.
	 */
	protected String indomogPayOrderUrl(final int idn,final String zoneId,final String roleId,
			final String payType,final String productId,final String extraparam1,final String molchannel,final String channelType,final String idNumber){
		return gameviewUtils.payOrderToUrl(idn, zoneId, roleId, payType, productId,merchant,extraparam1,molchannel,channelType,idNumber);
	}
	/**
	 * Sends the purchase data and signature as given. The reply arrives like any other request.
	 */
	protected void googleResultCallBack(final String orderId,final int idn,final String zoneId,final String roleId,
			final String payType,final  String original,final String signature,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.googleResultCallBack(orderId, idn, zoneId, roleId, payType, original, signature);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/**
	 * Same pattern as handlerProductList, with the transfer details for an existing order.
	 */
	protected void transferSubmit(final String orderId,final String productId,final int idn,final String zoneId,
			final String roleId,final String payType,final String extraparam1,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.transferSubmit(orderId, productId, idn, zoneId, roleId, payType,extraparam1);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	
	/**
	 * Passes the welrenex return fields through unchanged. main gets the parsed reply, or null.
	 */
	public  void welrenexRec(final String orderId,final String amount,final String desc,final String id,final String status_code,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.welrenexRec(orderId, amount, desc, id, status_code);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	
	/**
	 * main gets the parsed status of the order for the given pay type, or null.
	 */
	public  void queryTxStatus(final String orderId,final String payType,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.queryTxStatus(orderId, payType);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	
	/**
	 * Sends the member's contact, email and name. main gets the parsed reply, or null.
	 */
	public  void saveUserInfo(final int idn,final String contact,final String email,final String name, final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.saveUserInfo(idn, contact, email, name);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	
 	/**
 	 * Two chained requests. The first callback reads BannerURL from the ad reply and starts the
 	 * image download under a second key. The exit-ad fields change only when image bytes arrive. A
 	 * failed download sends no message, so the fields keep their old values.
 	 */
 	public void ad(final Context context){
 		final String key = callbackKey();
 		callbackMap.put(key, new HandlerCallback<JSONObject>(){
			@Override
			public void run(final JSONObject json) {
				Log.d(TAG,"http:"+json);
				//start to load image
				if(json != null)try {
					final JSONObject jsonObj = json.getJSONObject("data");
					// This new key shadows the outer one, which CallbackHandler has already
					// removed.
					final  String key = callbackKey();
					final String ADImageUrl = jsonObj.getString("BannerURL");
					Log.d(TAG,"http: next:"+ADImageUrl);
					//onLoadImg
					callbackMap.put(key, new HandlerCallback<byte[]>(){
						@Override
						public void run(byte[] t) {
							if(t != null){
								Log.d(TAG,"http bytes data:"+t.length);
								try{
									Bitmap tmpbitmap = BitmapFactory.decodeByteArray(t,0,t.length);
									String tmpadUri = jsonObj.getString("RedirectURL");
									Log.d(TAG,"http: bitMap:"+tmpbitmap);
									adUri = tmpadUri;
									// The fields are set one at a time. A key missing partway
									// through leaves the earlier fields updated and the later ones
									// unchanged.
									adBitmap = tmpbitmap;
									adType = jsonObj.getInt("BannerType");
									buttonType = jsonObj.getInt("ButtonType");
									buttonURL = jsonObj.getString("ButtonURL");
									buttonName = jsonObj.getString("ButtonText");
								}catch (Exception e) {
									Log.w(TAG, e);
								}
							}
						}
					});
					threadPoolExecutor.execute(new Runnable() {
						@Override
						public void run() {
							byte[] result = gameviewUtils.imgLoad(ADImageUrl);
							if(result != null){
								Log.d(TAG,"http req: size:"+result.length);
								Bundle b = new Bundle();
				 				b.putByteArray("bytes", result);
				 				b.putString(CALLBACK_KEY, key);
				 				Message m = new Message();
				 				m.setData(b);
				 				handler.sendMessage(m);
							}
						}
					});
				} catch (JSONException e) {
					Log.w(TAG, e);
				}
			}
 		});
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.ad();
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}

	
	protected void copyRight(final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.copyRight();
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	
	
	/**
	 * Overload with no result callback, so payResultCallback becomes null for this payment.
	 */
	public static synchronized void startPay(Activity activity,String zoneId,String roleId,int pdid,String extraparam1) {
		startPay(activity,zoneId,roleId,pdid,extraparam1,null);
	}
	/**
	 * startPay calls readMF each time, and readMF overwrites this value whenever the manifest has
	 * a non-blank mface.merchant.
	 */
	public static void setMerchant(String mt){
		Log.d(TAG, "sky add mt:"+mt);
		merchant = mt;
	}
	/**
	 * Does nothing. It is kept so existing callers still compile.
	 */
	@Deprecated
	public static void request(Activity activity){
		
	}
	
	/**
	 * idn is read when the task runs, not when this method is called.
	 */
	public void loadScoreData(final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.listScore(idn);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	
	}
	/**
	 * main gets the parsed prize list for the current member, or null.
	 */
	public void getPrizeList(final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.getPrizeList(idn);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/**
	 * Claims the given prize for the member number current when the task runs.
	 */
	public void colPrize(final String prize,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.colPrize(idn, prize);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/**
	 * Reports a tracking event, such as a login and its type, the way logPayResult reports a
	 * purchase.
	 */
	public static void doevent(final Activity activity,final String eventName,final String eventValue){
		// Only AppsFlyer receives the event, and only while its flag is set.
		if(appsflyerFlag){
			try{
				AppsFlyerLib.sendTrackingWithEvent(activity.getApplicationContext(), eventName, eventValue);
			}catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}
	/**
	 * Loaded once per process. Later readMF calls reread only the manifest.
	 */
	private static Properties conf = null;
	/**
	 * Merchant precedence: a non-blank mface.merchant in the manifest wins. Failing that, and on
	 * the first call only, the asset's merchant property is used. Otherwise merchant becomes "".
	 * setServer receives mface.server even when it is absent, as null.
	 */
	public static synchronized void readMF(Context context){
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, which reads as no merchant and no
			// server address.
			Bundle metaData = appInfo.metaData != null ? appInfo.metaData : new Bundle();
			String data = metaData.getString("mface.merchant");
			GameviewUtils.setServer(metaData.getString("mface.server"));
			Log.d(TAG, "Conf meta:"+data);
			if(!StringUtils.isBlank(data)){
				merchant = data;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}
		// conf is null only on the first call. An IOException still leaves conf set, so the asset
		// is not read again.
		if(conf== null){
			conf = new Properties();
			InputStream in = null;
			try {
				Log.d(TAG,"Conf:game_sdk_channel.png");
				in = context.getResources().getAssets().open("game_sdk_channel.png");
				conf.load(in);
				Log.d(TAG, "Conf:"+conf);
				// A merchant already set from the manifest or setMerchant is not replaced by the
				// asset.
				if(merchant == null || "".equals(merchant)){
					String tmMerchant = conf.getProperty("merchant");
					if(tmMerchant == null || "".equals(tmMerchant)){
						merchant= "";
					}else{
						merchant = tmMerchant;
					}
				}
			} catch (IOException e) {
				Log.w(TAG, e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}
	}
	
	protected static LoginCallback getLoginCallback() {
		Log.d(TAG, "sky=="+loginCallback);
		return loginCallback;
	}
	/**
	 * Starts the three trackers whose flags are set. A tracker that throws has its flag cleared
	 * and is skipped from then on. The same steps open startLogin.
	 */
	public static void makeUpEvent(Activity activity){
		//  facbook eventLis
		if(facebookFlag){
				try{
					AppEventsLogger.activateApp(activity.getApplicationContext(),facebook_app_id);
				}catch (Exception e) {
					facebookFlag = false;
					Log.w(TAG, e);
				}
		}
		if(appsflyerFlag){
			try{
				//here initial af tools
				AppsFlyerLib.setAppsFlyerKey(appsflyer_key);
				AppsFlyerLib.sendTracking(activity.getApplicationContext());
			}catch (Exception e) {
				Log.w(TAG, e);
				appsflyerFlag = false;
			}
		}
		if(talkingGameFlag){
			try{
				TalkingDataAppCpa.init(activity.getApplicationContext(), talkingGame_AppId, "GooglePlay");
			}catch (Exception e) {
				Log.w(TAG, e);
				talkingGameFlag = false;
			}
		}
		Log.i(TAG, "makeUpEvent() success!");
	}
	
	/**
	 * Runs the same tracker start-up as makeUpEvent. It then keeps loginCallback_ for
	 * getLoginCallback and opens MfaceLoginActivity with request code 0.
	 */
	public static synchronized void startLogin(Activity activity,LoginCallback loginCallback_) {
		if(facebookFlag){
			try{
				AppEventsLogger.activateApp(activity.getApplicationContext(),facebook_app_id);
			}catch (Exception e) {
				facebookFlag = false;
				Log.w(TAG, e);
			}
	}
	if(appsflyerFlag){
		try{
			//here initial af tools
			AppsFlyerLib.setAppsFlyerKey(appsflyer_key);
			AppsFlyerLib.sendTracking(activity.getApplicationContext());
		}catch (Exception e) {
			Log.w(TAG, e);
			appsflyerFlag = false;
		}
	}
	if(talkingGameFlag){
		try{
			TalkingDataAppCpa.init(activity.getApplicationContext(), talkingGame_AppId, "GooglePlay");
		}catch (Exception e) {
			Log.w(TAG, e);
			talkingGameFlag = false;
		}
	}
		loginCallback = loginCallback_;
		   Intent myIntent = new Intent(activity, MfaceLoginActivity.class);  
		    activity.startActivityForResult(myIntent, 0);
		    // Saved for the no-argument showAdView.
		    firstActivity = activity;
	}
	/**
	 * Sets the member number only. updateUserId below also passes it to AppsFlyer and TalkingData.
	 */
	protected static void updateIdn(final int idn_value){
		idn =idn_value;
	}
	public static void updateUserId(final int userId) {
		idn = userId;
		if(isAppsflyerFlag()){
			try{
				AppsFlyerLib.setAppUserId(String.valueOf(idn));
			}catch (Exception e) {
				Log.w(TAG,e);
			}
		}
		if(GameviewHandlerUtils.isTalkingGameFlag()){
			try{
				TalkingDataAppCpa.onLogin(String.valueOf(GameviewHandlerUtils.getIdn()));
			}catch (Exception e) {
				Log.w(TAG,e);
			}
		}
		Log.d(TAG, "updateUserId() idn is:"+idn);
	}
	/**
	 * Sends the platform "android". In asyncLogin's credential path, imei is the IMEI.
	 */
	public void login(final  String id,final String pw,final String imei,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.login(id, pw,"android",imei);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/**
	 * The parameter named imei carries the device id that asyncLogin builds. The merchant is sent
	 * with it.
	 */
	public void guestLogin(final String imei, final HandlerCallback<JSONObject> main){
		final String key= callbackKey();
 		callbackMap.put(key,main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.getGuestAccount(imei,merchant);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/**
	 * Logs in with a third-party identity. thumb and token are sent as given, with the platform
	 * "android".
	 */
	public void platformlogin(final  String id,final String email,final String plat,final String imei,final String thumb, final String token,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.platLogin(id, email,plat,"android",imei,thumb,token);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/** 
	* @method: GameviewHandlerUtils.reqFaceBookUserId 
	* @description:获取facebook的用户ID 
	*/

	public void reqFaceBookUserId(final String token,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final DefaultFacebookClient facebookClient = new DefaultFacebookClient(token);
				
				final User user;
				try {
					user = facebookClient.fetchObject("me", User.class);
				} catch (Exception e) {
					// A refused token or a network failure reaches the caller as a null result.
					Log.w(TAG, e);
					Bundle b = new Bundle();
					b.putString(CALLBACK_KEY, key);
					Message m = new Message();
					m.setData(b);
					handler.sendMessage(m);
					return;
				}
				//use id as userid
				if(user.getUsername() == null || user.getUsername().trim().length() <= 0 ){
					Log.d(TAG, "SKY ADD no userName:"+user);
					String result = null;
					Bundle b = new Bundle();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("id", user.getId());
						final String json = new Gson().toJson(user);
						jsonObject.put("json", json);
						result = jsonObject.toString();
						b.putString("result", result);
		 				b.putString(CALLBACK_KEY, key);
		 				Message m = new Message();
		 				m.setData(b);
		 				handler.sendMessage(m);
					} catch (JSONException e) {
						Log.w(TAG,e);
					}
				}else{
					// This lookup runs on a second pool task, while the outer task ends.
					threadPoolExecutor.execute(new Runnable() {
						public void run() {
							String result = gameviewUtils.findFacebookId(user.getUsername());
							Bundle b = new Bundle();
			 				b.putString("result", result);
			 				b.putString(CALLBACK_KEY, key);
			 				Message m = new Message();
			 				m.setData(b);
			 				handler.sendMessage(m);
						}
					});
				}
			}
		});
	}
	/**
	 * Registers an account with the platform "android". main gets the parsed reply, or null.
	 */
	public void reg(final  String g_id,final  String password,final String email,final String imei, final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
		callbackMap.put(key,main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.reg(g_id, password, email,"android", imei);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	
	}
	/**
	 * Binds the given guest id to the account g_id with the nicknames given.
	 */
	public void binding(final  String g_id,final  String password,final String guestid,final String nicknames, final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
		callbackMap.put(key,main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.bind(g_id, password, guestid,nicknames);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	
	}
	/**
	 * Sends g_id and email for password recovery. main gets the parsed reply, or null.
	 */
	public void forget(final  String g_id,final String email, final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
		callbackMap.put(key,main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.forget(g_id, email);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	
	}
	/**
	 * Links a third-party id, thumbnail, name and mail to the account g_id.
	 */
	public void facebookBind(final String fbid, final String thumb, final String name,  final String fbmail,final  String g_id,final  String password, final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
		callbackMap.put(key,main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.facebookBind(fbid, thumb, name, fbmail, g_id, password);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	
	}
	/**
	 * Sends the old and new passwords for g_id. main gets the parsed reply, or null.
	 */
	public void restPwd(final String g_id,final String opw,final String npw,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
		callbackMap.put(key,main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.restPwd(g_id, opw, npw);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	
	}
	//startExit
		public static void exitGame(final Activity activity, final ExitCallBack exitCallBack,final CannelCallback cannelCallback) {
			
			// exitCallBack must not be null, because getClass here would throw.
			Log.d("exitGame", "====>" + exitCallBack.getClass());
			// exit is static and the click handler reads it, so an earlier dialog still on screen
			// calls the callback of the latest exitGame.
			exit = exitCallBack;
			Log.d("CustomDialog", "cannelCallback ===========" +" status:"+ cannelCallback);

			PackageManager pm = activity.getApplicationContext().getPackageManager();
			String title = (String) pm.getApplicationLabel(activity.getApplicationInfo());
			Log.d(TAG, "http: title:"+title);
			Log.d(TAG, "http: img:"+adBitmap);
			String name ;
			// Uses the button text from the last ad() reply, or the localized default when none
			// has loaded.
			if(buttonName != null){
				name = buttonName;
			}else
			{
				name = LangConfig.getInstance().findMessage("gameview.pay.market");
			}
			Log.i(TAG, "market name:"+name);
						CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(activity)
						 
						.setTitle(title)
						.setNegativeButton(name, new DialogInterface.OnClickListener() {    						
							public void onClick(DialogInterface arg0, int arg1) {
								
								startJmp(activity, buttonURL, buttonType);
							}    					
						})
						.setPositiveButton(LangConfig.getInstance().findMessage("gameview.exit"), new DialogInterface.OnClickListener() {    						
							public void onClick(DialogInterface arg0, int arg1) {
								Log.d("exitGame", "====>" + exitCallBack.getClass()+"to exit");
								exit.exit();
							}    					
						});
						DisplayMetrics displayMetrics = new DisplayMetrics(); 
				            activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
				        
				        // 对话框宽度取屏幕较短的一边
				        int dialog_width = 0; 
				        if(displayMetrics.widthPixels<displayMetrics.heightPixels){
				        	dialog_width = displayMetrics.widthPixels;
				        }else{
				        	dialog_width = displayMetrics.heightPixels;
				        }
				        //设置图片点击事件
						if(adBitmap != null){
							dialogBuilder.setImageContent(adBitmap, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startJmp(activity, adUri, adType);
								
								}
							},dialog_width);
						}
					CustomDialog myDialog = dialogBuilder.create(cannelCallback);
					
					 WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
					
					// Width in pixels. For example, on a 1080 by 1920 screen the dialog is 1080
					// wide in either orientation.
					lp.width = dialog_width; //设置宽度
			        myDialog.getWindow().setAttributes(lp);
					
						
					// Back and outside touches are both ignored, so only the buttons or the image
					// close the dialog.
					myDialog.setCanceledOnTouchOutside(false);
					myDialog.setCancelable(false);
					myDialog.show();
					Log.d(TAG, "dialogWinow w:"+displayMetrics.widthPixels+" h:"+displayMetrics.heightPixels);
			
		}
		
		public static void exitGame(final Activity activity, final ExitCallBack exitCallBack) {
			
			exitGame(activity, exitCallBack, null);
		}
		
		private static void startJmp(Activity activity,final String uri,final int adType){
			if(adType == 1){
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);
			}else if(adType == 0 || adType == 2){
				  PackageManager packageManager = activity.getApplicationContext().getPackageManager();
				  Intent intent = packageManager.getLaunchIntentForPackage(uri);
					if(intent!=null){
						activity.startActivity(intent);
					}else{
						Intent intent2 = new Intent(Intent.ACTION_VIEW);
						intent2.setData(Uri.parse("market://details?id="+uri)); 
						activity.startActivity(intent2); 
					}             
	            
			}
		}
	 
	//start PAY
	public static synchronized void startPay(final Activity activity,final String zoneId,final String roleId,final int currencyNum,final String extraparam1,PayResultCallback callback) {
			// In debug mode the log includes the secret-free call details and the callback.
			if(SdkConfig.isMface_debugAble()){
				Log.d(TAG,String.format("Activity:%s appId:%s idn:%s zoneId:%s roleId:%s currencyNum:%s extraparam1:%s callback:%s" , activity,SdkConfig.getMface_AppId(),idn,zoneId,roleId,currencyNum,extraparam1,callback));
			}else{
				Log.d(TAG, "startActivity");	
			}
			payResultCallback = callback;
			readMF(activity.getApplicationContext());
			//initial to cache
			init(SdkConfig.getMface_AppId(),
					SdkConfig.getMface_SecretKey(),
					activity.getApplicationContext(),
					ORIENTATION);
			// idn is an int, so its current value goes into this payment. A login that finishes
			// after this call does not change it.
			GamePayObj gpo =new GamePayObj(
					SdkConfig.getMface_AppId(),
					SdkConfig.getMface_SecretKey(),idn,zoneId,roleId,currencyNum,extraparam1);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable(GamePayObj.class.getName(), gpo);
			Log.i(TAG, "star to open pay :"+GameviewHandlerUtils.version);
			//start google if fail start others
			try{
				Intent i = new Intent(activity, GooglePayActivity.class);
				i.putExtras(bundle);
				// The result comes back to the calling activity's onActivityResult with request
				// code 1000.
				activity.startActivityForResult(i, PAY_RESULT_CODE);  
			}catch (Exception e) {
				Log.w(TAG, "start google pay error!");
				Log.w(TAG, e);
				try{
				
					Intent i = new Intent(activity, GameviewPayActivity.class);
					i.putExtras(bundle);
					activity.startActivityForResult(i, PAY_RESULT_CODE);
					
				}catch (Exception e2) {
				Log.w(TAG, e2);
				Toast.makeText(activity, "start pay error", Toast.LENGTH_LONG).show();
				}
			}
		
		}
	
	/**
	 * Chartboost has to be created here before onStart. onStart skips it while chartboost is null.
	 */
	public static void onCreate(final Activity activity) {
		if(chartboostFlag){
			// Configure Chartboost
			chartboost = Chartboost.sharedChartboost();
			chartboost.onCreate(activity, chartboost_appId, chartboost_appSignature, null);
		}
	}
	
	public static void onStart(final Activity activity) {
		try{
			if(chartboostFlag){ 
				if(chartboost!=null){
					chartboost.onStart(activity);
					chartboost.startSession();
				}
			}
			// Starts PartyTrack with the id and key from partyInit. Any exception is logged and
			// does not stop the caller.
			if(PARTY_FLAG){
				Track.start(activity, party_track_APP_Id, party_track_Key);
			}
		
		}catch (Exception e) {
			Log.w(TAG, e);
		}
	}
	
	/**
	 * Only records, through gaFlag, that a ga_trackingId string resource exists. Once gaFlag is
	 * true, later calls do nothing.
	 */
	public static void ga_onStart(final Activity activity){
		if(!gaFlag){
			try{				
				int ga_trackingId = ResUtils.getResId(activity.getApplicationContext(), "ga_trackingId", "values");				
				String ga_string= activity.getApplicationContext().getResources().getString(ga_trackingId);				
				if(ga_string!= null){
					gaFlag = true;
				}				
			} catch (Exception e){
				Log.w(TAG, e);
			}			
		}		
	}
	
	/**
	 * Has the same body as ga_onStart, so either call sets gaFlag the first time the resource is
	 * found.
	 */
	public static void ga_onStop(final Activity activity){
		if(!gaFlag){
			try{				
				int ga_trackingId = ResUtils.getResId(activity.getApplicationContext(), "ga_trackingId", "values");				
				String ga_string= activity.getApplicationContext().getResources().getString(ga_trackingId);				
				if(ga_string!= null){
					gaFlag = true;
				}				
			} catch (Exception e){
				Log.w(TAG, e);
			}			
		}		
	}
	
	
	/** 
	* @method: GameviewHandlerUtils.startActivity 
	* @description: 写给前台的调用接口
	*/
	public static void startActivity(final Activity activity,final String appId,final String secretKey,final int idn,final String zoneId,final String roleId,final int currencyNum,final String extraparam1,final PayResultCallback callback) {
		Log.d(TAG,"========appId:"+appId);
		
		initialSdk(appId, secretKey, false, 2, 1, activity.getApplicationContext());
		GameviewHandlerUtils.idn = idn;
		//for facebook flag
		facebookFlag = true;
		//for chartboost
		chartboostFlag = true;
		appsflyerFlag = true;
		startPay(activity,zoneId,roleId, currencyNum, extraparam1,callback);
	}
	/**
	 * Language 3 picks the second package name. The installed app is launched, or its store page
	 * opened, as startJmp does for types 0 and 2.
	 */
	public static void openMarket(Activity activity) {
		PackageManager packageManager = activity.getApplicationContext().getPackageManager();
		Intent intent;
	     String pName ="com.gv.mface360";
	     if(SdkConfig.getLang() == 3){
	    	 pName ="com.gv.mface360e";
	     }
		 intent = packageManager.getLaunchIntentForPackage(pName);
		if(intent!=null){
			activity.startActivity(intent);
		}else{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id="+pName)); 
			activity.startActivity(i); 
		}                            
	}
	
	protected PayResultCallback getPayResultCallback(){
		return payResultCallback;
	}
	/**
	 * support must stay sorted, as the constructor leaves it, because binarySearch on unsorted
	 * data gives undefined results. A type outside the ten names, such as "card", returns false.
	 */
	protected boolean isSupport(final String pay_type){
		return Arrays.binarySearch(support, pay_type)>=0;
	}
	/**
	 * Call this before makeUpEvent or startLogin, which pass the key to AppsFlyer.
	 */
	public static void appsflyInit(String af_key){
		appsflyer_key = af_key;
		appsflyerFlag = true;
	}
	public static void facebookInit(final String fb_appId){
		facebook_app_id = fb_appId;
		facebookFlag = true;
	}
	public static void talkingGameAppId(final String talkingGameAppId){
		talkingGame_AppId = talkingGameAppId;
		talkingGameFlag = true;
	}
	
	/**
	 * Call this before onCreate, which is the only place Chartboost is created.
	 */
	public static void chartboostInit(final String cb_appId,final String cb_appSignature){
		chartboost_appId = cb_appId;
		chartboost_appSignature = cb_appSignature;
		chartboostFlag = true;
	}
	
	public static boolean isAppsflyerFlag() {
		return appsflyerFlag;
	}

	public static boolean isFacebookFlag() {
		return facebookFlag;
	}
	
	/**
	 * Set by initShowFacebookLogin; true until that is called.
	 */
	public static boolean isShowFacebook() {
		return showfbflag;
	}

	public static boolean isChartboostFlag() {
		return chartboostFlag;
	}

	private static boolean PARTY_FLAG = false;
	private static int party_track_APP_Id;
	private static String party_track_Key;
	/**
	 * Call this before onStart, which starts PartyTrack only when PARTY_FLAG is set.
	 */
	public static void partyInit(final int appId,final String key){
		party_track_APP_Id = appId;
		party_track_Key = key;
		PARTY_FLAG = true;
		
	}
	
	private static Chartboost chartboost;
	private static boolean showfbflag = true;
	/**
	 * Reports one purchase to each tracker whose flag is set, each in its own try so one failing
	 * library does not stop the others. price is a decimal string. Facebook receives it as a
	 * float, AppsFlyer as the string, TalkingData as the integer part ("9.99" becomes 9), and
	 * PartyTrack as a float with quantity 1.
	 */
	protected void logPayResult(final Context context,final String orderId,final String currency_code,final String price,String userId, String itemName){
	 try{
		 Context cx = context.getApplicationContext();
		 // Runs whatever the AppsFlyer flag says, outside the per-tracker tries. If it throws, no
		 // tracker is called and the toast below is shown.
		 AppsFlyerLib.setCurrencyCode(currency_code);
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", currency_code);
		parameters.putString("fb_content_type", "currency");
		parameters.putString("fb_content_id", orderId);
		if(facebookFlag){
			try{
				AppEventsLogger.newLogger(cx).logEvent("fb_mobile_add_to_cart", Float.parseFloat(price),
						parameters);
			}catch (Exception e) {
				Log.w(TAG, e);
			}
		}
		if(appsflyerFlag){
			try{
				AppsFlyerLib.sendTrackingWithEvent(cx, "purchase", price);
				Log.d(TAG, "appsflyerLis purchase :"+price+" "+currency_code);
			}catch (Exception e) {
				Log.w(TAG, e);
			}
		}
		if(talkingGameFlag){
			try{
				int tdprice = Float.valueOf(price).intValue();
				TalkingDataAppCpa.onPay(userId, orderId, tdprice, currency_code);
			}catch (Exception e) {
				Log.w(TAG, e);
			}
		}
		if(PARTY_FLAG){
			try{
				Track.payment ("coins", Float.valueOf(price), currency_code, 1);
			}catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	 }catch(Exception e){
		 Log.w(TAG, e);
		 try{
			 Toast.makeText(context, "log for pay error", Toast.LENGTH_SHORT).show(); 
		 }catch(Exception e2){
			 Log.w(TAG, e);
		 }
	 }
	}
	
	/**
	 * Only passes the language on. Messages already shown keep their old text.
	 */
	public static void updateLang(final int lang){
		SdkConfig.updateLang(lang);
	}

	/**
	 * Saves the settings as strings in the "data" preferences so getInstance can rebuild after a
	 * process restart. It then configures SdkConfig, builds the instance and starts the
	 * banner-list and exit-ad fetches. It must run on a thread with a Looper, because init and
	 * getInstance create the callback Handler on the calling thread.
	 */
	public static void initialSdk(final String mface_AppId,final String mface_SecretKey,final boolean mface_debugAble,final int lang,int orentation,Context context){
	    		SharedPreferences.Editor sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
	    		sharedata.putString("mface_app_appid",mface_AppId);
	    		sharedata.putString("mface_app_secretkey",mface_SecretKey);
	    		sharedata.putString("mface_app_orientation", String.valueOf(orentation));
	    		sharedata.putString("mface_app_lang", String.valueOf(lang));
	    		
	    		// commit writes synchronously, so getInstance in the same process sees the values
	    		// at once.
	    		sharedata.commit();
	    		Log.d(TAG,"initialSdk() appId:"+mface_AppId);
	    		SdkConfig.initialMface(mface_AppId, mface_SecretKey, mface_debugAble,lang);
	    		init(mface_AppId,mface_SecretKey,  context, orentation);
	    		
	    		//banner
	    		getInstance(context).bannerInfo2(context);
	    		//to pic
	    		GameviewHandlerUtils.getInstance(context).ad(context.getApplicationContext());
	}
	public String getMerchant() {
		return merchant;
	}

	public static boolean isTalkingGameFlag() {
		return talkingGameFlag;
	}


	/**
	 * Fetches the exit ad again through the current or rebuilt instance.
	 */
	public static void getPic(Context context)
	{
		getInstance(context).ad(context.getApplicationContext());
	}
	
	public static void initShowFacebookLogin(boolean isShowLoginInfo) {
		showfbflag = isShowLoginInfo;
	}
	/**
	 * Banner list that popView shows. It is published only after all its images are saved, or at
	 * once when ShowBanner is false.
	 */
	private static BannerInfo bannerInfo2;
	/**
	 * True while a banner popup is up. The close timer acts only while this is true, so a banner
	 * already closed by a click is not closed and advanced a second time.
	 */
	private static boolean isShow = false;
	
	
	
	
	/**
	 * Uses the activity kept by startLogin and an empty follow-up, so nothing runs after the last
	 * banner.
	 */
	private  void showAdView() {
		Log.d(TAG, "showAdView() start");
		popView(firstActivity,new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	
	public  void showAdView(final Activity activity,final  Runnable nextTo) {
		Log.d(TAG, "showAdView() start");
		popView(activity,nextTo);
	}
	
	/**
	 * Shows the banners one at a time, then runs nextTo. Nothing is shown and nextTo runs at once
	 * when no list is loaded, ShowBanner is false, the list is empty, or the "not today" date
	 * saved in preferences equals today.
	 */
	public void popView(final Activity activity ,final Runnable nextTo){
		// Dates are compared as yyyyMMdd strings, so banners return on the next calendar day.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String saveDate = prefs.getString("no_show_banner_last_click","");
		// Index of the banner being shown. It starts at 0 and is shared by all the click and timer
		// handlers of this run.
		final AtomicInteger count =new AtomicInteger();
		if(bannerInfo2 != null && bannerInfo2.ShowBanner && !today.equals(saveDate) && bannerInfo2.Banner.size()>0){
			Log.d(TAG, "show ad:"+count +" size:"+bannerInfo2.Banner.size());
			showAd(activity,count,nextTo);
		}else{
			nextTo.run();
		}
	}
	
	/**
	 * Shows the banner at index count from the image file that bannerBytes saved under the same
	 * MD5.getMD5 name. Close, "not today" and the CloseTime timer each dismiss the popup and move
	 * to index count+1, or run nextTo after the last banner. A missing image file ends the run at
	 * once without trying later banners.
	 */
	private  void showAd(final Activity activity,final AtomicInteger count,final  Runnable nextTo){
		final Banner banner = bannerInfo2.Banner.get(count.get());
		String fileName = MD5.getMD5(banner.BannerURL.getBytes());
		final File ad = new File(activity.getFilesDir(), fileName);
		if(ad.exists()){
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(ResUtils.getResId(activity, "image_pop", "layout"), null);   
					
			Log.d(TAG, "pop add:status 1");
			final View currentView = activity.findViewById(android.R.id.content);
			Log.d(TAG, "Connection currentView");
			final ImageView imageview = (ImageView)popupView.findViewById(ResUtils.getResId(activity, "imageView1", "id"));
			imageview.setBackgroundColor(Color.WHITE);
			ORIENTATION = 1;
		      final ImageView closeView;
		    final  ImageView notTodayView;
		        if(GameviewHandlerUtils.ORIENTATION ==2){
		        	Log.d(TAG, "sky config ax");
		        	closeView = (ImageView)popupView.findViewById(ResUtils.getResId(activity, "imageView3", "id"));
		        	notTodayView = (ImageView)popupView.findViewById(ResUtils.getResId(activity, "click2", "id"));
				}else{
					Log.d(TAG, "sky config bx");
					closeView= (ImageView)popupView.findViewById(ResUtils.getResId(activity, "imageView2", "id"));
					notTodayView = (ImageView)popupView.findViewById(ResUtils.getResId(activity, "click1", "id"));
					
				}
		        closeView.setVisibility(View.VISIBLE);
		        notTodayView.setVisibility(View.VISIBLE);
		        imageview.setClickable(true);
				final PopupWindow popupWindow ;
				DisplayMetrics displayMetrics = new DisplayMetrics();  
				
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				// Reads the cached image saved by bannerBytes, not the network.
				Bitmap bitmap = BitmapFactory.decodeFile(ad.getPath());         
			  if(GameviewHandlerUtils.ORIENTATION ==2 ){
				  Matrix m = new Matrix();
		            // Turns the image by 270 degrees for the landscape layout.
		            m.postRotate(270);
		            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true); 
			  }
				int w = 0;
				int h = 0;
				
				 Rect frame = new Rect();  
				 activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
				 Log.i(TAG,"showAdView() rect:" + frame.top); 
				 // frame.top 为状态栏高度
				if( GameviewHandlerUtils.ORIENTATION ==2){
					if(displayMetrics.widthPixels>displayMetrics.heightPixels){
						Log.d(TAG, "sky config a");
						// For example, a 1920 by 1080 display with a 72-pixel top gives a popup
						// 1920 wide and 1008 high.
						h = displayMetrics.heightPixels - frame.top;
						w = displayMetrics.widthPixels;
					}else{
						Log.d(TAG, "sky config ay");
						w = displayMetrics.heightPixels;
						h = displayMetrics.widthPixels - frame.top;
					}
				}else{
					Log.d(TAG, "sky config b");
					// For example, a 1080 by 1920 display with a 72-pixel top gives a popup 1080
					// wide and 1848 high.
					h =  displayMetrics.heightPixels - frame.top ;
					w = displayMetrics.widthPixels;
				}
				  popupWindow = new PopupWindow(popupView, w,h);  
			
				  imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				  
				  Log.d(TAG, "showAdView() w:"+w+" h:"+h);
			if(GameviewHandlerUtils.ORIENTATION ==2){
				// The image is made smaller than the popup by the values DensityUtil.dip2px
				// returns for 65 and 8, leaving room for the close and "not today" views.
				imageview.setLayoutParams(new RelativeLayout.LayoutParams(w - DensityUtil.dip2px(activity, 65), h- DensityUtil.dip2px(activity, 8)));
				}else{
					imageview.setLayoutParams(new RelativeLayout.LayoutParams(w - DensityUtil.dip2px(activity, 8), h - DensityUtil.dip2px(activity, 65)));
				} 
			 //use cache
			  Log.d(TAG, "pop add:use Cache img");
			  imageview.setImageBitmap(bitmap);
			   notTodayView.setVisibility(View.VISIBLE);
			   popupView.setVisibility(View.VISIBLE);
			   // Only types 0 and 1 make the image open something. For type 0, startJmp treats
			   // RedirectURL as a package name; for type 1, as a web address.
			   if(banner.BannerType == 0 || banner.BannerType == 1){
			   		popupView.findViewById(ResUtils.getResId(activity, "imageView1", "id")).setOnClickListener(new View.OnClickListener() {  
		   				@Override  
		   				public void onClick(View v) { 
		   					startJmp(activity, banner.RedirectURL, banner.BannerType);
		   				}  
           
					});
			   }
			   // 今日不再显示
			   notTodayView.setOnClickListener(new View.OnClickListener()  
				{   
					@Override    
					public void onClick(View v)    
					{   
						String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
						SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						SharedPreferences.Editor e = prefs.edit();
						e.putBoolean("no_show_banner_today",true);
						// popView compares only this saved date with today.
						e.putString("no_show_banner_last_click", today);
						
						e.commit();
						popupWindow.dismiss();
						isShow =false;
						//next
						if(bannerInfo2.Banner.size()>count.get()+1){
							count.incrementAndGet();
							Log.d(TAG, "show ad a:"+count+" size:"+bannerInfo2.Banner.size());
		  					showAd(activity, count, nextTo);
		  				}else{
							nextTo.run();
						}
					}   
				}); 
			closeView.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					popupWindow.dismiss();
					isShow =false;
					//next
					if(bannerInfo2.Banner.size()>count.get()+1){
						count.incrementAndGet();
						Log.d(TAG, "show ad b:"+count+" size:"+bannerInfo2.Banner.size());
	  					showAd(activity, count, nextTo);
	  				}else{
						nextTo.run();
					}
				}  
			});  
			   Log.d(TAG, "showAdView() initial finish");
			   // Posting waits until the content view has been laid out, so showAtLocation has a
			   // window to attach to. A failure is only logged.
			   currentView.post(new Runnable(){   
			 
			@Override
			public void run() {
				try{
					Log.d(TAG, "showAdView() initial show");
					isShow = true;
					popupWindow.showAtLocation(currentView, Gravity.BOTTOM, 0, 0);
				}catch(Exception e){
					Log.w(TAG, e);
				}
			}

		   
		       });
			   Log.d(TAG, "show ad colse:"+banner.CloseTime);
			// CloseTime is in seconds; for example, 5 closes the popup after 5000 ms. The delay
			// runs on the instance's current handler.
			handler.postDelayed(new Runnable() {    
  	           
  	           public void run() {    
  	               // CloseTime 秒后自动关闭，并显示下一张
  	        	   if(isShow){
  	        		   try{
  	        			   // Skips banners that a click already dismissed while isShow was still
  	        			   // being reset.
  	        			   if(popupWindow.isShowing()){
  	        				 popupWindow.dismiss();
  	        				isShow =false;
  	        			    if(bannerInfo2.Banner.size()>count.get()+1){
  	        			    	count.incrementAndGet();
  	        			    	Log.d(TAG, "show ad c:"+count+" size:"+bannerInfo2.Banner.size());
  	        			    	showAd(activity, count, nextTo);
  	        			    }else{
  	        			    	nextTo.run();
  	        			    }
  	        	   }
  	        	   }catch(Exception e){
  	        		   Log.w(TAG, e);
  	        	   }
  	        	   }
  	           }    
  	       }, banner.CloseTime*1000);  
		}else{
			//no pic
			nextTo.run();
		}
	}
	
	/**
	 * Field names match the JSON keys that Gson maps from both the server reply and the cached
	 * "bannerInfo2" preference. Renaming a field breaks both.
	 */
	private static class BannerInfo{
		private boolean ShowBanner;
		private List<Banner> Banner;

	}
	/**
	 * BannerType picks the startJmp behaviour, and CloseTime is the auto-close delay in seconds.
	 */
	private static class Banner{
		
		private String BannerURL;
		private String RedirectURL;
		private int BannerType;
		private int CloseTime;

	}
	/**
	 * First loads the list saved in an earlier run so popView can show it at once, then fetches a
	 * fresh one. A null reply or unparsable data clears bannerInfo2, so nothing shows. A good
	 * reply replaces it only once bannerBytes has saved every image.
	 */
	public void bannerInfo2(final Context context){
		final Context aContext = context.getApplicationContext();
		String text = PreferenceManager.getDefaultSharedPreferences(aContext).getString("bannerInfo2", null);
		if(text != null){
			bannerInfo2 = new Gson().fromJson(text, BannerInfo.class);
		}
		this.bannerInfo2(ORIENTATION, new HandlerCallback<JSONObject>(){
			@Override
			public void run(JSONObject obj) {
				if(obj == null){
					bannerInfo2 =null;
				}else{
					Log.d(TAG, "pop add:Connection jsonRespond:"+obj);
					try
					{
						JSONObject data = obj.getJSONObject("data");
						final BannerInfo bannerInfoData = new Gson().fromJson(data.toString(), BannerInfo.class);
						bannerBytes(bannerInfoData, aContext);
					}catch(Exception e){
						Log.w(TAG, e);
						bannerInfo2 = null;
						return;
					}
				}
			}
		});
		
	}
	private void bannerBytes(final BannerInfo bannerInfoData,final Context context){

		// count starts at the number of banners; each saved image lowers it, and the list is
		// published and stored only when it reaches 0. A failed download sends no message, so that
		// banner list is never published. Banners turned off are published and stored at once.
		if(bannerInfoData.ShowBanner){
			final  AtomicInteger count = new AtomicInteger();
			// With ShowBanner true and an empty list, the loop sends nothing, so bannerInfo2 keeps
			// its earlier value.
			for(final Banner banner:bannerInfoData.Banner ){
				count.incrementAndGet();
				final String key = callbackKey();
				callbackMap.put(key,new HandlerCallback<byte[]>() {
					@Override
					public void run(byte[] data) {
						//start to write
						if(data != null){
							Log.d(TAG,"http bytes data:"+data.length);
							FileOutputStream fos = null;
							try{
								// This is the file name showAd looks up. A file already saved for
								// the same URL is overwritten.
								fos = new FileOutputStream(new File(context.getFilesDir(),MD5.getMD5(banner.BannerURL.getBytes())));
								fos.write(data);
							}catch (Exception e) {
								Log.w(TAG, e);
		  					}finally{
		  						if(fos != null){
		  							try {
										fos.close();
									} catch (IOException e) {
										Log.w(TAG, e);
									}
		  						}
		  					}
							// 全部图片下载完成后保存广告信息
							if(count.decrementAndGet() == 0){
								SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor e = prefs.edit();
								e.putString("bannerInfo2",new Gson().toJson(bannerInfoData));
								e.commit();
								bannerInfo2 = bannerInfoData;
							}
						}
					}
				});
				threadPoolExecutor.execute(new Runnable() {
					@Override
					public void run() {
						byte[] result = gameviewUtils.imgLoad(banner.BannerURL);
						if(result != null){
							Log.d(TAG,"http req: size:"+result.length);
							Bundle b = new Bundle();
			 				b.putByteArray("bytes", result);
			 				b.putString(CALLBACK_KEY, key);
			 				Message m = new Message();
			 				m.setData(b);
			 				handler.sendMessage(m);
						}
					}
				});
			}			
		}else{
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bannerInfo2",new Gson().toJson(bannerInfoData)).commit();
			bannerInfo2 = bannerInfoData;
		}
	}
	/**
	 * Same pattern as handlerProductList, using getBannerInfo for the given orientation.
	 */
	private void bannerInfo(final int orientation,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.getBannerInfo(orientation);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}

	
	/**
	 * Fetches the list that bannerInfo2(Context) parses. main runs on the handler's thread.
	 */
	private void bannerInfo2(final int orientation,final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.getBannerInfo2(orientation);
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}

	/**
	 * Returns the callback stored by the last publishStory, or null before any call.
	 */
	protected static ShareCallBack getShareCallBack(){
		return shareCallBack;
	}
	/**
	 * main gets the parsed share settings, or null.
	 */
	public void serverShare(final HandlerCallback<JSONObject> main){
		final String key = callbackKey();
 		callbackMap.put(key, main);
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String result = gameviewUtils.loadShare();
				Bundle b = new Bundle();
 				b.putString("result", result);
 				b.putString(CALLBACK_KEY, key);
 				Message m = new Message();
 				m.setData(b);
 				handler.sendMessage(m);
			}
		});
	}
	/**
	 * Only the non-null fields of faceBookShare become extras. shareCallBack is held statically
	 * for getShareCallBack and replaces any earlier one.
	 */
	public static void publishStory(final Activity activity,final FaceBookShare faceBookShare, final ShareCallBack shareCallBack){
		   GameviewHandlerUtils.shareCallBack = shareCallBack;
		   Intent myIntent = new Intent(activity, ShareActivity.class);   
		   if(faceBookShare.name != null){
			   myIntent.putExtra("name", faceBookShare.name);
		   }
		   if(faceBookShare.caption != null){
			   myIntent.putExtra("caption", faceBookShare.caption);
		   }
		   if(faceBookShare.description != null){
			   myIntent.putExtra("description", faceBookShare.description);
		   }
		   if(faceBookShare.link != null){
			   myIntent.putExtra("link", faceBookShare.link);
		   }
		   if(faceBookShare.picture != null){
			   myIntent.putExtra("picture", faceBookShare.picture);
		   }
		   
		    activity.startActivityForResult(myIntent, 0);
	}
	/**
	 * Returns the fixed version constant and logs it.
	 */
	public static final String getVersion(){
		Log.d(TAG, "version:"+version);
		return version;
	}
	
	/**
	 * Runs on the Looper of the thread that created it. The key is removed before the callback
	 * runs, so each callback fires at most once, and a message whose key is already gone is
	 * dropped.
	 */
	private class CallbackHandler extends Handler {
		
 
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				
				Bundle b = msg.getData();
				if(b!= null){
					String key = b.getString(CALLBACK_KEY);
					
					if(key != null){
						@SuppressWarnings("unchecked")
						HandlerCallback<Object> callback = (HandlerCallback<Object>) callbackMap.remove(key);
						if(callback != null){
							// bytes is checked before result. Image downloads send only bytes, so
							// their callbacks get the raw array.
							if(b.containsKey("bytes")){
								callback.run(b.getByteArray("bytes"));
							}else if(b.containsKey("result")){
								String result = b.getString("result");
								JSONObject jsonObject = null;
								if( result != null){
									try {
										// A reply that is not JSON is logged, and the callback
										// gets null.
										jsonObject = new JSONObject(result);
									} catch (JSONException e) {
										Log.w(TAG, e);
									}
								}
								callback.run(jsonObject);
							}else{
								// A message with a key but neither value, as reqFaceBookUserId
								// sends on a fetch error, gives the callback null.
								callback.run(null);
								
							}
						}
					}
				}
			}
		}
	}
}
