/*
 * Holds SDK and payment settings in two places. Static fields keep the mface app id, secret, debug
 * flag and language, and are set by initialMface and updateLang. A singleton keeps the per-channel
 * settings and is built by initial; getInstance throws until initial has been called, and each
 * later call replaces the singleton. The welrenex channel array is indexed into a map by
 * upper-cased channel name, and isAllowChannel, getWelrenex_Channel and loadAllWelrenex all read
 * from that map.
 */
package com.seltalix.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {	
	
	private static String mface_AppId;
	private static String mface_SecretKey;
	private static boolean mface_debugAble;
	
	/**
	 * Starts at 2 until initialMface or updateLang sets it. It is static, so it can be read before
	 * the singleton exists.
	 */
	private static int lang = 2;
	private static final String TAG = SdkConfig.class.getSimpleName();

	private static SdkConfig instance;
	
	private String welrenex_MerchantId;
	private String welrenex_AppName;
	private String welrenex_VerifyKey;
	private String molstore_AppCode;
	private String molstore_SecretKey;
	private boolean molstore_debug;
	private String mycard_GameId;
	private String mycard_GameId_hw;
	private String mycard_CompanySecurityKey;
	private boolean mycard_ShowDebugger;
	private boolean mycard_IsTestServer;
	private String welrenex_UserName;
	private String welrenex_Password;
	private String easy2pay_partnerID;
	private String easy2pay_key;
	
	/**
	 * Keyed by each entry's upper-cased "channel" value. Entries with the same key overwrite each
	 * other, so the last one wins.
	 */
	private Map<String, JSONObject> welrenex_Channel;
	
	public static void updateLang(int currentLang){
		SdkConfig.lang = currentLang;
	}
	
	protected static void initialMface(String mface_AppId, String mface_SecretKey, boolean mface_debugAble, int lang){
		SdkConfig.mface_AppId = mface_AppId;
		SdkConfig.mface_SecretKey = mface_SecretKey;
		SdkConfig.mface_debugAble = mface_debugAble;
		SdkConfig.lang = lang;
	}
	
	private SdkConfig(String welrenex_MerchantId, String welrenex_AppName, String welrenex_VerifyKey, String welrenex_UserName, String welrenex_Password, JSONArray welrenex_Channel,
			String molstore_AppCode, String molstore_SecretKey, boolean molstore_debug, 
			String mycard_GameId, String mycard_GameId_hw, String mycard_CompanySecurityKey, boolean mycard_ShowDebugger, boolean mycard_IsTestServer, String easy2pay_partnerID, String easy2pay_key) {
		super();
		this.welrenex_MerchantId = welrenex_MerchantId;
		this.welrenex_AppName = welrenex_AppName;
		this.welrenex_VerifyKey = welrenex_VerifyKey;
		this.molstore_AppCode = molstore_AppCode;
		this.molstore_SecretKey = molstore_SecretKey;
		this.molstore_debug = molstore_debug;
		this.mycard_GameId = mycard_GameId;
		this.mycard_GameId_hw = mycard_GameId_hw;
		this.mycard_CompanySecurityKey = mycard_CompanySecurityKey;
		this.mycard_ShowDebugger = mycard_ShowDebugger;
		this.mycard_IsTestServer = mycard_IsTestServer;
		this.welrenex_UserName = welrenex_UserName;
		this.welrenex_Password = welrenex_Password;
		this.easy2pay_partnerID =easy2pay_partnerID;
		this.easy2pay_key = easy2pay_key;
		
		this.welrenex_Channel = new HashMap<String, JSONObject>();
		
		// Each element is handled on its own: an element that isn't an object, or has no
		// "channel", is logged and skipped while the rest are kept. For example,
		// [{"channel":"atm"},{"channel":"ATM"}] gives a single key "ATM" mapped to the second
		// object.
		for (int i = 0; i < welrenex_Channel.length(); i++) {
			
			try {
				this.welrenex_Channel.put(welrenex_Channel.getJSONObject(i).getString("channel").toUpperCase(), welrenex_Channel.getJSONObject(i));
			} catch (JSONException e) {
				Log.w(TAG, e);
			}
		}
		
		Log.d(TAG, "sky u:"+welrenex_UserName);
	}
	
	public static void initial(String welrenex_MerchantId, String welrenex_AppName, String welrenex_VerifyKey, String welrenex_UserName, String welrenex_Password, JSONArray welrenex_channel, 
			String molstore_AppCode, String molstore_SecretKey, boolean molstore_debug, 
			String mycard_GameId, String mycard_GameId_hw, String mycard_CompanySecurityKey, boolean mycard_ShowDebugger, boolean mycard_IsTestServer, String easy2pay_partnerID, String easy2pay_key) {
		// Replaces any earlier instance. Callers still holding the old reference keep seeing the
		// old values.
		instance = new SdkConfig(welrenex_MerchantId, welrenex_AppName, welrenex_VerifyKey, welrenex_UserName, welrenex_Password, welrenex_channel,
				molstore_AppCode, molstore_SecretKey, molstore_debug, 
				mycard_GameId, mycard_GameId_hw, mycard_CompanySecurityKey, mycard_ShowDebugger, mycard_IsTestServer, easy2pay_partnerID, easy2pay_key); 
	}

	public static SdkConfig getInstance() {
		if (instance == null) {
			// Fails fast, so initial must run before any call that reads the instance settings.
			throw new RuntimeException("config is not initial()");
		}
		return instance;
	}

	public String getWelrenex_MerchantId() {
		return welrenex_MerchantId;
	}

	public String getWelrenex_AppName() {
		return welrenex_AppName;
	}

	public String getWelrenex_VerifyKey() {
		return welrenex_VerifyKey;
	}

	public String getMolstore_AppCode() {
		return molstore_AppCode;
	}

	public String getMolstore_SecretKey() {
		return molstore_SecretKey;
	}

	public boolean isMolstore_debug() {
		return molstore_debug;
	}

	public String getMycard_GameId() {
		return mycard_GameId;
	}
	
	public String getMycard_GameId_hw() {
		return mycard_GameId_hw;
	}
	
	public String getMycard_CompanySecurityKey() {
		return mycard_CompanySecurityKey;
	}

	public boolean isMycard_ShowDebugger() {
		return mycard_ShowDebugger;
	}

	public boolean isMycard_IsTestServer() {
		return mycard_IsTestServer;
	}
	
	public static int getLang() {
		return lang;
	}

	public static String getMface_AppId() {
		return mface_AppId;
	}
	
	public static String getMface_SecretKey() {
		return mface_SecretKey;
	}

	public static boolean isMface_debugAble() {
		return mface_debugAble;
	}
	
	public String getWelrenex_UserName() {
		return welrenex_UserName;
	}

	public String getWelrenex_Password() {
		return welrenex_Password;
	}

	public boolean isAllowChannel(String value) {
		// Matching ignores case because the keys were stored upper-cased: "atm" and "Atm" both
		// match "ATM". A null value throws NullPointerException.
		return welrenex_Channel.containsKey(value.toUpperCase());
	}
	
	public List<String> getWelrenex_Channel() {
		// A new list is built on each call, so callers can change it without touching the map. Its
		// order follows HashMap iteration and is unspecified.
		return new ArrayList<String>(welrenex_Channel.keySet());
	}

	public List<JSONObject> loadAllWelrenex() {
		// The list is new, but its JSONObjects are the same objects held in the map, so changing
		// one changes the stored channel settings.
		return new ArrayList<JSONObject>(welrenex_Channel.values());
	}

	public String getEasy2pay_partnerID() {
		return easy2pay_partnerID;
	}

	public String getEasy2pay_key() {
		return easy2pay_key;
	}
}
