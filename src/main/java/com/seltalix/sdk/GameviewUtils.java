/*
 * Builds and sends the platform server's requests. Each public call names its parameters and
 * values, signed adds app_id, time and sign, and get sends the result to the server address plus
 * the path through HttpUtils. The address is static and shared by every instance. payOrder and
 * payOrderToUrl build the same signed order parameters through orderParams. payOrderToUrl returns
 * them as a URL instead of sending them. imgLoad fetches any full URL without signing it.
 */
package com.seltalix.sdk;

import android.util.Log;

import com.norvavan.util.HttpUtils;
import com.norvavan.util.MD5;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Client of the platform ("mface") server. Each call is one GET request to a path under the server
 * address (manifest meta-data mface.server, set by readMF), carrying the app id, a time stamp and a
 * sign: the MD5 of the sorted parameters joined as k=v&amp;... followed by the secret key. Each call
 * returns the server's reply text, or null when the request failed.
 */
public class GameviewUtils {
	private static final String TAG = GameviewUtils.class.getSimpleName();
	/**
	 * Stays empty until setServer is called, and every request path is appended to it.
	 */
	private static String server = "";
	private final String appId;
	private final String secretKey;

	public GameviewUtils(String appId, String secretKey) {
		this.appId = appId;
		this.secretKey = secretKey;
	}

	/**
	 * A null address keeps the previous value. A missing trailing slash is added, so "base"
	 * followed by the path "login" becomes "base/login".
	 */
	static void setServer(String address) {
		if (address != null) {
			server = address.endsWith("/") ? address : address + "/";
		}
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * Names and values are paired by index, so values must be at least as long as names. app_id
	 * and time are put last and replace any parameter with the same key. TreeMap orders keys by
	 * character code. With names IMEI and merchant, the signed text is
	 * "IMEI=x&app_id=A&merchant=m&time=T" followed by the key, because upper-case letters sort
	 * first. sign is added after the hash, so it is not part of its own input. time is in seconds.
	 */
	private Map<String, Object> signed(String[] names, Object... values) {
		Map<String, Object> m = new TreeMap<String, Object>();
		for (int i = 0; i < names.length; i++) {
			m.put(names[i], values[i]);
		}
		m.put("app_id", appId);
		m.put("time", System.currentTimeMillis() / 1000);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (e.getValue() != null) {
				// Null values are left out of the signed text but stay in the map. "&" is written
				// only between included pairs.
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		// The secret key is appended with no separator, and the whole text is hashed as UTF-8
		// bytes.
		m.put("sign", MD5.getMD5((sb + secretKey).getBytes(StandardCharsets.UTF_8)));
		return m;
	}

	private String get(String path, String[] names, Object... values) {
		return HttpUtils.sendHttpRequestByGet(server + path, signed(names, values));
	}

	/**
	 * Lets each call site pass its names as one array ahead of the values varargs. n() gives an
	 * empty array, so calls such as ad send only app_id, time and sign.
	 */
	private static String[] n(String... names) {
		return names;
	}

	public String login(String id, String pw, String platform, String imei) {
		return get("login", n("LoginID", "Password", "Platform", "IMEI"), id, pw, platform, imei);
	}

	public String getGuestAccount(String imei, String merchant) {
		return get("guest", n("IMEI", "merchant"), imei, merchant);
	}

	public String platLogin(String id, String email, String plat, String platform, String imei, String thumb, String token) {
		return get("platlogin", n("PlatID", "Email", "Plat", "Platform", "IMEI", "Thumb", "Token"),
				id, email, plat, platform, imei, thumb, token);
	}

	public String findFacebookId(String username) {
		return get("fbid", n("username"), username);
	}

	public String reg(String id, String pw, String email, String platform, String imei) {
		return get("reg", n("LoginID", "Password", "Email", "Platform", "IMEI"), id, pw, email, platform, imei);
	}

	public String bind(String id, String pw, String guestId, String nickname) {
		return get("bind", n("LoginID", "Password", "GuestID", "NickName"), id, pw, guestId, nickname);
	}

	public String forget(String id, String email) {
		return get("forget", n("LoginID", "Email"), id, email);
	}

	public String facebookBind(String fbid, String thumb, String name, String fbmail, String id, String pw) {
		return get("fbbind", n("FBID", "Thumb", "Name", "FBEmail", "LoginID", "Password"), fbid, thumb, name, fbmail, id, pw);
	}

	public String restPwd(String id, String oldPw, String newPw) {
		return get("resetpwd", n("LoginID", "OldPassword", "NewPassword"), id, oldPw, newPw);
	}

	/**
	 * The int becomes an Integer in the map, and in the signed text it is written as its decimal
	 * digits.
	 */
	public String getBannerInfo(int orientation) {
		return get("banner", n("orientation"), orientation);
	}

	public String getBannerInfo2(int orientation) {
		return get("banner2", n("orientation"), orientation);
	}

	public String ad() {
		return get("ad", n());
	}

	/**
	 * Takes a complete URL rather than a path under the server address, and adds no signature.
	 */
	public byte[] imgLoad(String url) {
		return HttpUtils.sendHttpRequestByGetBytes(url);
	}

	public String loadPayList(int idn, int currencyNum, String merchant) {
		return get("paylist", n("idn", "currency_num", "merchant"), idn, currencyNum, merchant);
	}

	public String payProperties() {
		return get("payprops", n());
	}

	/**
	 * payOrder and payOrderToUrl both use this, so they carry identical keys. The molchannel value
	 * is sent under the key "channel".
	 */
	private Map<String, Object> orderParams(int idn, String zoneId, String roleId, String payType, String productId,
			String merchant, String extraparam1, String molchannel, String channelType, String idNumber) {
		return signed(n("idn", "zone_id", "role_id", "pay_type", "product_id", "merchant", "extraparam1", "channel",
				"channel_type", "id_number"), idn, zoneId, roleId, payType, productId, merchant, extraparam1, molchannel,
				channelType, idNumber);
	}

	public String payOrder(int idn, String zoneId, String roleId, String payType, String productId, String merchant,
			String extraparam1, String molchannel, String channelType, String idNumber) {
		return HttpUtils.sendHttpRequestByGet(server + "order", orderParams(idn, zoneId, roleId, payType, productId,
				merchant, extraparam1, molchannel, channelType, idNumber));
	}

	/**
	 * The sign includes the time at which the URL is built, not the time it is later opened. An
	 * encoding failure returns null instead of a URL.
	 */
	public String payOrderToUrl(int idn, String zoneId, String roleId, String payType, String productId, String merchant,
			String extraparam1, String molchannel, String channelType, String idNumber) {
		try {
			return server + "order?" + HttpUtils.mapToParamStr(orderParams(idn, zoneId, roleId, payType, productId,
					merchant, extraparam1, molchannel, channelType, idNumber));
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e);
			return null;
		}
	}

	public String googleResultCallBack(String orderId, int idn, String zoneId, String roleId, String payType,
			String original, String signature) {
		return get("google", n("order_id", "idn", "zone_id", "role_id", "pay_type", "original", "signature"),
				orderId, idn, zoneId, roleId, payType, original, signature);
	}

	public String transferSubmit(String orderId, String productId, int idn, String zoneId, String roleId,
			String payType, String extraparam1) {
		return get("transfer", n("order_id", "product_id", "idn", "zone_id", "role_id", "pay_type", "extraparam1"),
				orderId, productId, idn, zoneId, roleId, payType, extraparam1);
	}

	public String welrenexRec(String orderId, String amount, String desc, String txnId, String statusCode) {
		return get("welrenex", n("order_id", "amount", "desc", "txn_id", "status_code"), orderId, amount, desc, txnId, statusCode);
	}

	public String queryTxStatus(String orderId, String payType) {
		return get("txstatus", n("order_id", "pay_type"), orderId, payType);
	}

	public String saveUserInfo(int idn, String contact, String email, String name) {
		return get("userinfo", n("idn", "contact", "email", "name"), idn, contact, email, name);
	}

	public String copyRight() {
		return get("copyright", n());
	}

	public String listScore(int idn) {
		return get("score", n("idn"), idn);
	}

	public String loadShare() {
		return get("share", n());
	}

	public String getRojoResult(String resultJson) {
		return get("rojo", n("result"), resultJson);
	}

	public String asynFinish(String orderId) {
		return get("asynfinish", n("order_id"), orderId);
	}

	public String getPrizeList(int idn) {
		return get("prize", n("idn"), idn);
	}

	public String colPrize(int idn, String prize) {
		return get("colprize", n("idn", "prize"), idn, prize);
	}

	public String news(String platform, String language) {
		return get("news", n("platform", "language"), platform, language);
	}
}
