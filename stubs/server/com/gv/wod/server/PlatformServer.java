package com.gv.wod.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.norvavan.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the platform ("mface") server, which is not rebuilt here: plain Java on 127.0.0.1 at
 * the port of the manifest's mface.server setting. It keeps accounts, guest accounts, balances and
 * orders in memory, reads its catalogue from platform.json beside it, checks each request's sign and
 * answers {"code":1000,"data":...} or another code with a message. It serves the images it names
 * as solid PNGs.
 */
public final class PlatformServer {
	private static PlatformServer running;

	private final JsonObject data;
	private final String base;
	private final HttpServer http;
	private final AtomicInteger nextIdn = new AtomicInteger(5000);
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> guestsByDevice = new HashMap<>();
	private final Map<String, Account> byPlatformId = new HashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final Map<Integer, Map<String, Integer>> prizes = new HashMap<>();

	/** A player's account. */
	public static final class Account {
		public final int idn;
		public String loginId;
		String password;
		String email;
		boolean guest;
		int balance;
		String facebookId;
		String contact;
		String name;

		Account(int idn, String loginId, String password, String email, boolean guest, int balance) {
			this.idn = idn;
			this.loginId = loginId;
			this.password = password;
			this.email = email;
			this.guest = guest;
			this.balance = balance;
		}
	}

	/** An order placed for a product with one pay type. */
	public static final class Order {
		public final String id;
		public final int idn;
		public final String payType;
		final String currencyNum;
		final JsonObject product;
		public volatile boolean paid;
		/** The merchant (sales channel) the order came through. */
		public String merchant;
		/** Whether the SDK confirmed the finished order (asynFinish). */
		public volatile boolean confirmed;

		Order(String id, int idn, String payType, String currencyNum, JsonObject product) {
			this.id = id;
			this.idn = idn;
			this.payType = payType;
			this.currencyNum = currencyNum;
			this.product = product;
		}
	}

	private PlatformServer(int port) throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(
				PlatformServer.class.getResourceAsStream("/platform.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		base = "http://127.0.0.1:" + port + "/";
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		ads.createContext("/", this::handleAds);
		ads.start();
	}

	/** Starts the server once per JVM at the manifest's mface.server port and returns it. */
	public static synchronized PlatformServer start() throws IOException {
		if (running == null) {
			String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("mface\\.server\"\\s+android:value=\"http://127\\.0\\.0\\.1:(\\d+)/").matcher(manifest);
			if (!m.find()) {
				throw new IllegalStateException("no mface.server in the manifest");
			}
			running = new PlatformServer(Integer.parseInt(m.group(1)));
		}
		return running;
	}

	public String base() {
		return base;
	}

	/** The order with this id, or null. */
	public synchronized Order order(String id) {
		return orders.get(id);
	}

	/** The newest order of a member, or null. */
	public synchronized Order lastOrder(int idn) {
		Order last = null;
		for (Order o : orders.values()) {
			if (o.idn == idn && (last == null || o.id.compareTo(last.id) > 0)) {
				last = o;
			}
		}
		return last;
	}

	/** Stands in for a payment provider's own server telling the platform that an order was paid. */
	public synchronized void markPaid(String orderId) {
		orders.get(orderId).paid = true;
	}

	/** The balance of the account with this member id. */
	public synchronized int balance(int idn) {
		return byIdn(idn).balance;
	}

	/** Makes an account, as the platform's web site would. */
	public synchronized Account createAccount(String loginId, String password, String email) {
		Account a = new Account(nextIdn.incrementAndGet(), loginId, password, email, false, data.get("start_balance").getAsInt());
		accounts.put(loginId.toLowerCase(), a);
		return a;
	}

	private Account byIdn(int idn) {
		for (Account a : accounts.values()) {
			if (a.idn == idn) {
				return a;
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("img/")) {
			body = png(path);
			type = "image/png";
		} else {
			String secret = data.getAsJsonObject("apps").has(q.getOrDefault("app_id", ""))
					? data.getAsJsonObject("apps").get(q.get("app_id")).getAsString() : null;
			JsonObject reply;
			if (secret == null || !sign(q, secret).equals(q.get("sign"))) {
				reply = error(1003, "bad sign");
			} else {
				synchronized (this) {
					reply = answer(path, q);
				}
			}
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new TreeMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String sign(Map<String, String> q, String secret) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!"sign".equals(e.getKey())) {
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return MD5.getMD5((sb + secret).getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	private static JsonObject ok(JsonElement d) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 1000);
		o.addProperty("message", "success");
		o.add("data", d == null ? new JsonObject() : d);
		return o;
	}

	private static JsonObject member(Account a) {
		JsonObject d = new JsonObject();
		d.addProperty("MemberIDN", a.idn);
		d.addProperty("LoginID", a.loginId);
		d.addProperty("IsGuest", a.guest ? 1 : 0);
		d.addProperty("Token", UUID.randomUUID().toString());
		d.addProperty("BalancePoint", a.balance);
		return d;
	}

	private JsonElement withBase(JsonElement e) {
		String text = e.toString().replace("\"img/", "\"" + base + "img/");
		return JsonParser.parseString(text);
	}

	private JsonObject answer(String path, Map<String, String> q) {
		switch (path) {
		case "login": {
			Account a = accounts.get(q.getOrDefault("LoginID", "").toLowerCase());
			if (a == null) {
				return error(1102, "no such account");
			}
			return a.password.equals(q.get("Password")) ? ok(member(a)) : error(1101, "wrong password");
		}
		case "guest": {
			String device = q.getOrDefault("IMEI", "");
			Account a = guestsByDevice.get(device);
			if (a == null || !a.guest) {
				int idn = nextIdn.incrementAndGet();
				a = new Account(idn, "G" + idn, UUID.randomUUID().toString().substring(0, 8), "", true,
						data.get("start_balance").getAsInt());
				accounts.put(a.loginId.toLowerCase(), a);
				guestsByDevice.put(device, a);
			}
			JsonObject d = member(a);
			d.addProperty("GameLoginID", a.loginId);
			d.addProperty("Password", a.password);
			return ok(d);
		}
		case "platlogin": {
			String platId = q.get("PlatID");
			if (platId == null || platId.isEmpty() || q.get("Token") == null) {
				return error(1106, "no platform user");
			}
			Account a = byPlatformId.get(platId);
			if (a == null) {
				a = createAccount("fb" + platId, UUID.randomUUID().toString(), q.get("Email"));
				a.facebookId = platId;
				byPlatformId.put(platId, a);
			}
			return ok(member(a));
		}
		case "fbid": {
			Account a = accounts.get(q.getOrDefault("username", "").toLowerCase());
			if (a == null || a.facebookId == null) {
				return error(1102, "no such account");
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", a.facebookId);
			return ok(d);
		}
		case "reg": {
			String id = q.getOrDefault("LoginID", "");
			if (accounts.containsKey(id.toLowerCase())) {
				return error(1104, "name taken");
			}
			return ok(member(createAccount(id, q.get("Password"), q.get("Email"))));
		}
		case "bind": {
			Account g = accounts.get(q.getOrDefault("GuestID", "").toLowerCase());
			String id = q.getOrDefault("LoginID", "");
			if (g == null || !g.guest) {
				return error(1102, "no such guest account");
			}
			if (accounts.containsKey(id.toLowerCase())) {
				return error(1104, "name taken");
			}
			accounts.remove(g.loginId.toLowerCase());
			g.loginId = id;
			g.password = q.get("Password");
			g.name = q.get("NickName");
			g.guest = false;
			accounts.put(id.toLowerCase(), g);
			return ok(member(g));
		}
		case "forget": {
			Account a = accounts.get(q.getOrDefault("LoginID", "").toLowerCase());
			if (a == null || a.email == null || !a.email.equalsIgnoreCase(q.get("Email"))) {
				return error(1105, "name and email do not match");
			}
			JsonObject o = ok(null);
			o.addProperty("message", "a new password was sent to " + a.email);
			return o;
		}
		case "fbbind": {
			Account a = accounts.get(q.getOrDefault("LoginID", "").toLowerCase());
			if (a == null || !a.password.equals(q.get("Password"))) {
				return error(1101, "wrong password");
			}
			if (byPlatformId.containsKey(q.get("FBID"))) {
				return error(1107, "facebook account already bound");
			}
			a.facebookId = q.get("FBID");
			byPlatformId.put(a.facebookId, a);
			return ok(member(a));
		}
		case "resetpwd": {
			Account a = accounts.get(q.getOrDefault("LoginID", "").toLowerCase());
			if (a == null || !a.password.equals(q.get("OldPassword"))) {
				return error(1101, "wrong password");
			}
			a.password = q.get("NewPassword");
			return ok(member(a));
		}
		case "banner":
		case "banner2":
			return ok(withBase(data.get("banners")));
		case "ad":
			return ok(withBase(data.get("ad")));
		case "payprops":
			return ok(data.get("pay_properties"));
		case "copyright": {
			JsonObject d = data.getAsJsonObject("copyright").deepCopy();
			d.addProperty("app_name", data.get("app_name").getAsString());
			return ok(d);
		}
		case "share":
			return ok(data.get("share"));
		case "news": {
			JsonElement list = data.getAsJsonObject("news").get(q.get("platform") + "|" + q.get("language"));
			return ok(list == null ? new JsonArray() : withBase(list));
		}
		case "score": {
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("scores")) {
				JsonObject s = e.getAsJsonObject().deepCopy();
				s.addProperty("picture", base + "img/fb" + s.get("fbid").getAsString() + ".png");
				list.add(s);
			}
			return ok(list);
		}
		case "paylist":
			return payList(q);
		case "order":
			return order(q);
		case "google":
			return google(q);
		case "transfer":
			return transfer(q);
		case "welrenex": {
			Order o = orders.get(q.get("order_id"));
			if (o == null) {
				return error(1201, "unknown order");
			}
			o.paid |= "00".equals(q.get("status_code"));
			return o.paid ? ok(status(o)) : error(1203, "payment failed: " + q.get("desc"));
		}
		case "txstatus":
		case "asynfinish": {
			Order o = orders.get(q.get("order_id"));
			if (o != null && "asynfinish".equals(path)) {
				o.confirmed = o.paid;
			}
			return o == null ? error(1201, "unknown order") : ok(status(o));
		}
		case "rojo": {
			JsonObject r = JsonParser.parseString(q.getOrDefault("result", "{}")).getAsJsonObject();
			Order o = r.has("refID") ? orders.get(r.get("refID").getAsString()) : null;
			if (o == null) {
				return error(1201, "unknown order");
			}
			if (!"Success".equals(r.has("Status") ? r.get("Status").getAsString() : "")) {
				return error(1203, "payment failed");
			}
			o.paid = true;
			return ok(status(o));
		}
		case "userinfo": {
			Account a = byIdn(parseInt(q.get("idn")));
			if (a == null) {
				return error(1102, "no such account");
			}
			a.contact = q.get("contact");
			a.email = q.get("email");
			a.name = q.get("name");
			return ok(null);
		}
		case "prize":
			return prizeList(parseInt(q.get("idn")));
		case "colprize": {
			int idn = parseInt(q.get("idn"));
			JsonObject list = prizeList(idn);
			String key = "Prize" + q.get("prize") + "Status";
			if (list.get("code").getAsInt() != 1000 || !list.getAsJsonObject("data").has(key)) {
				return list.get("code").getAsInt() != 1000 ? list : error(1301, "no such prize");
			}
			if (list.getAsJsonObject("data").get(key).getAsInt() != 1) {
				return error(1302, "prize not collectable");
			}
			prizes.get(idn).put(q.get("prize"), 2);
			return ok(null);
		}
		default:
			return error(1404, "unknown request " + path);
		}
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return -1;
		}
	}

	private JsonObject payList(Map<String, String> q) {
		Account a = byIdn(parseInt(q.get("idn")));
		JsonObject p = data.getAsJsonObject("products").getAsJsonObject(q.getOrDefault("currency_num", ""));
		if (a == null) {
			return error(1102, "no such account");
		}
		if (p == null) {
			return error(1202, "unknown product");
		}
		JsonObject d = new JsonObject();
		d.addProperty("user_id", a.loginId);
		d.addProperty("app_name", data.get("app_name").getAsString());
		d.addProperty("user_balance", String.valueOf(a.balance));
		d.addProperty("product_name", p.get("product_name").getAsString());
		d.addProperty("product_desc", p.get("product_desc").getAsString());
		JsonArray list = new JsonArray();
		for (JsonElement t : p.getAsJsonArray("pay_types")) {
			JsonObject e = new JsonObject();
			e.addProperty("pay_type", t.getAsString());
			e.addProperty("product_id", "wod." + q.get("currency_num") + "." + t.getAsString());
			list.add(e);
		}
		d.add("pay_list", list);
		return ok(d);
	}

	/** The catalogue entry of a product id "wod.&lt;currency number&gt;.&lt;pay type&gt;", or null. */
	private JsonObject product(String[] parts) {
		return parts.length == 3 ? data.getAsJsonObject("products").getAsJsonObject(parts[1]) : null;
	}

	private JsonObject order(Map<String, String> q) {
		Account a = byIdn(parseInt(q.get("idn")));
		String productId = q.getOrDefault("product_id", "");
		String[] parts = productId.split("\\.");
		JsonObject p = product(parts);
		if (a == null) {
			return error(1102, "no such account");
		}
		if (p == null || !parts[2].equals(q.get("pay_type"))) {
			return error(1202, "unknown product");
		}
		if (q.getOrDefault("zone_id", "").isEmpty() || q.getOrDefault("role_id", "").isEmpty()) {
			return error(1207, "zone and role required");
		}
		Order o = new Order("WOD" + System.nanoTime(), a.idn, parts[2], parts[1], p);
		o.merchant = q.get("merchant");
		orders.put(o.id, o);
		JsonObject pay = new JsonObject();
		pay.addProperty("product_id", productId);
		pay.addProperty("currency_code", p.get("currency_code").getAsString());
		// A transfer is paid in M Credits, which the stand-in prices as price_twd, the sum transfer() charges.
		pay.addProperty("price", p.get("transfer".equals(parts[2]) ? "price_twd" : "price").getAsDouble());
		pay.addProperty("price_twd", p.get("price_twd").getAsInt());
		pay.addProperty("price_thb", p.get("price_thb").getAsString());
		pay.addProperty("price_raldalin", p.get("price_raldalin").getAsInt());
		pay.addProperty("user_name", a.name == null ? a.loginId : a.name);
		pay.addProperty("user_contact", a.contact == null ? "" : a.contact);
		pay.addProperty("user_email", a.email == null ? "" : a.email);
		pay.add("denomination", data.get("mycard_denomination"));
		pay.addProperty("rojo_username", a.loginId);
		pay.addProperty("rojo_password", sign(Map.of("order", o.id), "rojo"));
		JsonObject d = new JsonObject();
		d.addProperty("order_id", o.id);
		d.add("pay_data", pay);
		d.addProperty("UniPinRedirectURL", base + "pay/unipin?order_id=" + o.id);
		d.addProperty("IndoMogRedirectURL", base + "pay/indomog?order_id=" + o.id);
		d.addProperty("otherpayment_url", base + "pay/other?order_id=" + o.id);
		return ok(d);
	}

	private JsonObject status(Order o) {
		JsonObject d = new JsonObject();
		d.addProperty("order_id", o.id);
		d.addProperty("payment_status", o.paid ? 1 : 0);
		d.addProperty("price", Integer.parseInt(o.currencyNum));
		d.addProperty("currency_code", o.product.get("currency_code").getAsString());
		return d;
	}

	private JsonObject google(Map<String, String> q) {
		Order o = orders.get(q.get("order_id"));
		String original = q.getOrDefault("original", "");
		if (o == null) {
			return error(1201, "unknown order");
		}
		String expected = Base64.getEncoder().encodeToString(original.getBytes(StandardCharsets.UTF_8));
		JsonObject purchase;
		try {
			purchase = JsonParser.parseString(original).getAsJsonObject();
		} catch (Exception e) {
			return error(1204, "bad purchase");
		}
		if (!expected.equals(q.get("signature")) || !o.id.equals(purchase.get("developerPayload").getAsString())) {
			return error(1204, "purchase does not match the order");
		}
		if (o.paid) {
			return error(1205, "order already paid");
		}
		o.paid = true;
		JsonObject d = status(o);
		d.addProperty("price", String.valueOf(o.product.get("price").getAsDouble()));
		return ok(d);
	}

	private JsonObject transfer(Map<String, String> q) {
		Account a = byIdn(parseInt(q.get("idn")));
		JsonObject p = product(q.getOrDefault("product_id", "").split("\\."));
		if (a == null || p == null) {
			return error(1202, "unknown product");
		}
		int cost = p.get("price_twd").getAsInt();
		if (a.balance < cost) {
			return error(1206, "low balance");
		}
		a.balance -= cost;
		Order o = orders.get(q.get("order_id"));
		if (o != null) {
			o.paid = true;
		}
		JsonObject d = new JsonObject();
		d.addProperty("user_balance", a.balance);
		return ok(d);
	}

	private JsonObject prizeList(int idn) {
		if (byIdn(idn) == null) {
			return error(1102, "no such account");
		}
		Map<String, Integer> taken = prizes.computeIfAbsent(idn, k -> new HashMap<>());
		int friends = 12;
		JsonObject d = new JsonObject();
		int next = 0;
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("prizes").entrySet()) {
			int need = e.getValue().getAsInt();
			int status = taken.containsKey(e.getKey()) ? 2 : friends >= need ? 1 : 0;
			if (status == 0 && (next == 0 || need < next)) {
				next = need;
			}
			d.addProperty("Prize" + e.getKey() + "Status", status);
		}
		d.addProperty("NextPrizeNeedFriend", next);
		return ok(d);
	}

	/**
	 * The ad wall's server (host ads.example): the ad list, and each tap on an ad, which it accepts
	 * ("Success") for a member it knows and an ad it shows, and refuses ("Fail") otherwise.
	 */
	private void handleAds(HttpExchange ex) throws IOException {
		String reply;
		if (ex.getRequestURI().getPath().startsWith("/syGameAdsData")) {
			reply = data.get("ads").toString();
		} else {
			Map<String, String> q = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean shown = false;
			for (JsonElement e : data.getAsJsonArray("ads")) {
				JsonObject ad = e.getAsJsonObject();
				shown |= ad.get("AdsName").getAsString().equals(q.get("adsName"))
						&& ad.get("AdsType").getAsString().equals(q.get("adsType")) && ad.get("Show").getAsInt() == 1;
			}
			synchronized (this) {
				reply = shown && byIdn(parseInt(q.get("userID"))) != null ? "Success" : "Fail";
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] png(String path) throws IOException {
		int rgb = path.hashCode() & 0xffffff;
		int w = 64, h = 32;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(int32(body.length));
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}
