/*
 * Builds a popup ad wall for a host activity: a grid of ad providers under Offers and Video tabs,
 * filled from a JSON list fetched over HTTP, which opens the chosen provider's offer wall or
 * video. initAdxmi starts a background thread (runnable) that downloads and filters the list and
 * passes it to handler under the Bundle keys list and lists; handler fills the grid and wires the
 * tabs. Tapping an entry calls openAdsWall, which records the entry's type and name and starts
 * runnable2. runnable2 builds a per-tap ID, registers it with the ad libraries, posts it to the
 * server, and replies through handler2, which shows the matching wall when the reply is Success.
 * initFyber supplies the AppID and AppToken that runnable2 passes to SponsorPay.start. The fields
 * data, tv, im, button1 and button2 are shared between the handlers, the adapter and the layout
 * builders.
 */
package com.seltalix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavan.util.ResUtils;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.adxmi.android.AdManager;
import net.adxmi.android.os.OffersManager;
import net.adxmi.android.video.VideoAdListener;
import net.adxmi.android.video.VideoAdManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ADV_SDK {
	GridView gv;
	/**
	 * Entries currently shown in the grid, each a map with info (ad type), isShow and name; it
	 * stays null until handler receives the first list, and the tab buttons swap it.
	 */
	private List<Map<String, Object>> data;
	Handler handler = null;
	Button button1;
	Button button2;
	Button button3;
	TextView tv;
	/**
	 * Shared with tv: initItem points these at the newest grid cell, and MyAdapter.getView sets
	 * them right after building that cell.
	 */
	ImageView im;
	RelativeLayout rootView;
	/**
	 * Set by openAdsWall from the tapped entry and read by runnable2 when it builds the ad ID and
	 * the POST parameters.
	 */
	String AdsType;
	String AdsName;
	MyAdapter adapter;
	WQ_Callback_AdsWall callbackAdsWall;
	PopupWindow popupWindowDialog;
	String adsID;
	ProgressDialog progressDialog;
	Activity activity;
	String AppID;
	String AppToken;
	String user_id;
	String roleID;
	String zoneID;
	String appID;
	String extraParams;
	/**
	 * Created in openAdsWall on the calling thread just before runnable2 starts, so the background
	 * thread always has a handler to reply to.
	 */
	Handler handler2 = null;
	private String mesg;



	public ADV_SDK(final Activity activity, String user_id, String roleID,
			String zoneID, String appID, String extraParams) {

		this.activity = activity;

		this.user_id = user_id;
		this.roleID = roleID;
		this.zoneID = zoneID;
		this.appID = appID;
		this.extraParams = extraParams;

		// Full-screen root holding the panel; the vertical padding of 90 keeps the panel off the
		// top and bottom edges.
		rootView = new RelativeLayout(activity);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		rootView.setGravity(Gravity.CENTER);
		rootView.setPadding(0, 90, 0, 90);
		rootView.addView(initGridView(activity));
		// Taps that reach the root layout itself, and are not handled by a child, close the popup
		// and notify the callback.
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowDialog.dismiss();
				callbackAdsWall.dismissAdsWall();

			}
		});

		// Constructed on the thread running the constructor, so messages that runnable sends from
		// its worker thread are handled there, where touching views is allowed.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				final Bundle datas = msg.getData();

				// The Bundle holds both lists; datas is final so the tab listeners below can
				// re-read either list later without fetching again.
				data = (List<Map<String, Object>>) datas.getSerializable("list");

				// The adapter is created only after data is assigned, because getCount reads
				// data.size().
				adapter = new MyAdapter(activity);
				gv.setAdapter(adapter);

				gv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						openAdsWall(position);
					
					}

				});

				// The Offers tab restores the Download list (key list) and highlights itself;
				// Video does the same with key lists, so exactly one tab is highlighted at a time.
				button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						data = (List<Map<String, Object>>) datas
								.getSerializable("list");

						adapter = new MyAdapter(activity);
						gv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						button1.setTextColor(Color.parseColor("#429FFF"));
						button2.setTextColor(Color.parseColor("#0A0A0A"));

					}
				});

				button2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						data = (List<Map<String, Object>>) datas
								.getSerializable("lists");
						adapter = new MyAdapter(activity);
						gv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						button1.setTextColor(Color.parseColor("#0A0A0A"));
						button2.setTextColor(Color.parseColor("#429FFF"));

					}
				});

				Log.i("mylog", "请求结果-->" + data);

			}

		};

		// This must follow initGridView at the addView call above, because that call is what
		// creates button1 and button2; orientations other than landscape and portrait keep the
		// default text size.
		Configuration mConfiguration = activity.getResources()
				.getConfiguration();
		int ori = mConfiguration.orientation;

		if (ori == Configuration.ORIENTATION_LANDSCAPE) {

			button1.setTextSize(20);
			button2.setTextSize(20);

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

			button1.setTextSize(18);
			button2.setTextSize(18);
		}

		// Focusable and filling the parent in both directions, so the popup takes key events and
		// covers the host window.
		popupWindowDialog = new PopupWindow(rootView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

	}

	/**
	 * Starts the ad-list download on a new thread, then initialises the offer and video libraries
	 * with the given credentials and turns on their server-side reward callbacks.
	 */
	public void initAdxmi(String AppID, String AppSecret) {
		
		new Thread(runnable).start();

		AdManager.getInstance(activity).init(AppID, AppSecret);

		// 调用Offer Wall 推送服务接口

		OffersManager.getInstance(activity).onAppLaunch();

		VideoAdManager.getInstance(activity).requestVideoAd();

		// 打开服务端回调接口开关
		OffersManager.setUsingServerCallBack(true);

		VideoAdManager.setUsingServerCallBack(true);

	}


	/**
	 * Only stores the credentials; they are used later when runnable2 calls SponsorPay.start.
	 */
	public void initFyber(String AppID, String AppToken) {

		this.AppID = AppID;
		this.AppToken = AppToken;

	}

	/**
	 * Implemented by the host to learn that the wall was closed by a tap on the root layout.
	 */
	public interface WQ_Callback_AdsWall {
		public void dismissAdsWall();

	}

	/**
	 * v only supplies the window to attach to; the popup is centred with no offset.
	 */
	public void showAdsWall(View v) {

		popupWindowDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	/**
	 * Builds the panel: a tab bar (Offers, divider, Video, divider, close icon) above the grid
	 * area; button1, button2 and gv are assigned here for use by the handlers and listeners.
	 */
	private LinearLayout initGridView(Context context) {

		LinearLayout closeLayout = null, panel;

		Configuration mConfiguration = context.getResources()
				.getConfiguration();
		int ori = mConfiguration.orientation;

		panel = new LinearLayout(context);
		LinearLayout lybutton = new LinearLayout(context);

		if (ori == Configuration.ORIENTATION_LANDSCAPE) {

			// Sizes come from ScreenUtils.getScreenW() with integer division done first: if it
			// returns 1920, the panel is 1920/3*2 = 1280 wide and 1920/5*3 = 1152 high.
			panel.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenUtils.getScreenW() / 3 * 2,
					ScreenUtils.getScreenW() / 5 * 3, 9.0f));
			panel.setBackgroundResource(ResUtils.getResId(context,
					"rounded_background", "drawable"));
			panel.setPadding(18, 18, 18, 18);
			panel.setOrientation(LinearLayout.VERTICAL);

			lybutton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils
							.getScreenW() / 10 * 1, 1.0f));
			lybutton.setOrientation(LinearLayout.HORIZONTAL);
			lybutton.setBackgroundColor(Color.parseColor("#FFFFFF"));
			lybutton.setGravity(Gravity.CENTER);

			panel.addView(lybutton);

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

			// For portrait, a value of 1080 gives a width of 1080/11*10 = 980 and a height of
			// 1080/10*9 = 972.
			panel.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils
					.getScreenW() / 11 * 10, ScreenUtils.getScreenW() / 10 * 9,
					9.0f));
			panel.setBackgroundResource(ResUtils.getResId(context,
					"rounded_background", "drawable"));
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.setPadding(14, 14, 14, 14);

			lybutton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils
							.getScreenW() / 9 * 1, 1.0f));
			lybutton.setBackgroundColor(Color.parseColor("#FAFFFF"));
			lybutton.setGravity(Gravity.CENTER);
			lybutton.setOrientation(LinearLayout.HORIZONTAL);

			panel.addView(lybutton);

		}

		button1 = new Button(context);
		button1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		button1.setText("Offers");
		// Offers starts highlighted, matching handler's initial use of the Download list.
		button1.setTextColor(Color.parseColor("#429FFF"));
		button1.setBackgroundColor(Color.parseColor("#FFFFFF"));
		lybutton.addView(button1);

		ImageView divider1 = new ImageView(context);
		divider1.setLayoutParams(new LinearLayout.LayoutParams(2,
				LinearLayout.LayoutParams.MATCH_PARENT));
		divider1.setBackgroundColor(Color.parseColor("#C7C7C7"));
		lybutton.addView(divider1);

		button2 = new Button(context);
		button2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		button2.setText("Video");
		button2.setBackgroundColor(Color.parseColor("#FFFFFF"));
		lybutton.addView(button2);

		ImageView divider2 = new ImageView(context);
		divider2.setLayoutParams(new LinearLayout.LayoutParams(2,
				LinearLayout.LayoutParams.MATCH_PARENT));
		divider2.setBackgroundColor(Color.parseColor("#C7C7C7"));
		lybutton.addView(divider2);

		// A fixed 160 by 120 box holding the close icon; it has no click listener of its own.
		closeLayout = new LinearLayout(context);
		closeLayout.setLayoutParams(new LayoutParams(160, 120));
		closeLayout.setGravity(Gravity.CENTER);
		lybutton.addView(closeLayout);

		ImageView closeIcon = new ImageView(context);
		closeIcon.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
		closeIcon.setPadding(30, 0, 0, 0);
		closeIcon.setScaleType(ScaleType.CENTER);
		closeIcon.setBackgroundResource(ResUtils.getResId(context, "close",
				"drawable"));
		closeLayout.addView(closeIcon);

		LinearLayout lin = new LinearLayout(context);
		// Grid area height is getScreenW()/45*24, for example 1080/45*24 = 576, with weight 8
		// against the tab bar's weight 1.
		LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils
						.getScreenW() / 45 * 24, 8.0f);
		lin.setLayoutParams(pLayoutParams);
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.setGravity(Gravity.CENTER);
		panel.addView(lin);

		gv = new GridView(context);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		gv.setBackgroundColor(Color.parseColor("#D5D5D5"));
		gv.setGravity(Gravity.CENTER_HORIZONTAL);
		gv.setPadding(10, 8, 10, 0);
		// Three columns with 2-pixel gaps; the transparent selector removes the coloured block
		// shown on press.
		gv.setNumColumns(3);
		gv.setVerticalSpacing(2);
		gv.setHorizontalSpacing(2);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除点击时硬色块
		lin.addView(gv);

		return panel;

	}

	/**
	 * Builds one grid cell (icon over a single-line label) and assigns its icon and label to the
	 * shared fields im and tv, replacing the previous cell's.
	 */
	private LinearLayout initItem(Context context) {
		LinearLayout itemLayout = new LinearLayout(context);
		LayoutParams params = new LayoutParams(ScreenUtils.getScreenW() / 6,
				220);
		itemLayout.setLayoutParams(params);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setGravity(Gravity.CENTER);

		im = new ImageView(context);
		im.setLayoutParams(new LayoutParams(140, 140));
		im.setScaleType(ScaleType.CENTER);
		im.setBackgroundResource(ResUtils.getResId(context, "ads_adxmi",
				"drawable"));
		itemLayout.addView(im);

		Configuration mConfiguration = context.getResources()
				.getConfiguration();
		int orientation = mConfiguration.orientation;
		tv = new TextView(context);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		tv.setMaxLines(1);
		tv.setTextColor(Color.parseColor("#000000"));
		tv.setText("Adxmi");
		tv.setTextSize(13);
		tv.setGravity(Gravity.CENTER);
		itemLayout.addView(tv);

		return itemLayout;
	}

	/**
	 * 发送 POST 请求
	 * 
	 * @param param
	 *            请求参数
	 * 
	 * 
	 * */
	private String sendPostRequest(String param) {

		// Sends param as the request body and returns the whole response joined without line
		// breaks, for example Success followed by a newline becomes Success.
		String url = "http://ads.example/ads_sy_games.php";

		PrintWriter out = null;

		BufferedReader in = null;

		// Stays empty when the request fails, so callers always get a non-null string and an error
		// simply fails their Success comparison.
		String result = "";

		try {

			URL realUrl = new URL(url);

			// 打开URL

			URLConnection conn = realUrl.openConnection();

			// 设置通用的请求属性

			conn.setRequestProperty("accept", "*/*");

			conn.setRequestProperty("connection", "Keep-Alive");

			// 发送POST请求必须设置如下两行

			conn.setDoOutput(true);

			conn.setDoInput(true);

			// 获取URL的响应输出流

			out = new PrintWriter(conn.getOutputStream());

			out.print(param);

			out.flush();

			in = new BufferedReader(

			new InputStreamReader(conn.getInputStream(), "UTF-8"));

			String line;

			while ((line = in .readLine()) != null) {

				result += line;

			}

		} catch (Exception e) {

			System.out.println("发送 POST 请求出现异常！" + e);

			e.printStackTrace();

		}

		// Finally块用于关闭输出流和输入流
		finally {

			try {

				// Each stream is closed only if it was opened, since the exception may occur
				// before either exists.
				if (out != null) {

					out.close();

				}

				if (in != null) {

					in.close();

				}

			} catch (IOException ex) {

				ex.printStackTrace();

			}

		}

		return result;

	}

	/**
	 * Adapter over the shared data list; item ids and items are just the position.
	 */
	class MyAdapter extends BaseAdapter {

		Context context;

		private MyAdapter(Context context) {

			this.context = context;

		}

		@Override
		public int getCount() {

			return data.size();

		}

		@Override
		public Object getItem(int position) {

			return position;

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new cell is built on every call and convertView is not reused, so tv and im always
			// refer to this cell when they are set below.
			LinearLayout item = new LinearLayout(context);
			item.setGravity(Gravity.CENTER);
			item.setBackgroundColor(Color.parseColor("#F7F7F7"));
			item.addView(initItem(context));

			tv.setText((String) data.get(position).get("name"));

			// Chooses the icon by provider name; any other name keeps the default icon that
			// initItem set.
			if (data.get(position).get("name").equals("Adxmi")) {

				im.setBackgroundResource(ResUtils.getResId(context,
						"ads_adxmi", "drawable"));

			} else if (data.get(position).get("name").equals("Fyber")) {

				im.setBackgroundResource(ResUtils.getResId(context, "fyber",
						"drawable"));
			}

			return item;

		}

	}
	
	/**
	 * Runs on its own thread for each tap. It builds the ad ID, sets it as the custom user id in
	 * both libraries, starts SponsorPay, posts the ID and the user's fields to the server, and
	 * sends the reply to handler2 under the key yongqi.
	 */
	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {

			Message msg = new Message();
			Bundle datas = new Bundle();

			// The ID is a 4-digit random number, then the 32-character MD5 of the user fields, the
			// ad name, the ad type, the device ID and a second random number, then the current
			// Unix time in seconds.
			final String AdsID = randInt() + toMD5(user_id + roleID + zoneID + appID + AdsName + AdsType + getIMEI() + randInt()) + getUnixTime();

			OffersManager.getInstance(activity).setCustomUserId(AdsID); // 设置自定义用户

			VideoAdManager.getInstance(activity).setCustomUserId(AdsID); // 设置自定义用户

			Log.v("", "------------------youmif---------------------" + AdsID);

			try {
				// A RuntimeException from SponsorPay is caught so that the POST and the reply to
				// handler2 still happen.
				SponsorPay.start(AppID, AdsID, AppToken, activity);

				Log.v("", "-------------------af---------------------" + AdsID);

			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			Log.v("", "----------------ads-----" + AdsID);

			// Every value except the already URL-safe AdsID is escaped with Uri.encode so that &
			// or = inside a field cannot split the form body.
			String params = "adsID=" + AdsID + "&userID=" + Uri.encode(user_id) + "&roleID="+ Uri.encode(roleID) + "&zoneID=" + Uri.encode(zoneID) + "&appID=" + Uri.encode(appID) + "&extraParams="+ Uri.encode(extraParams) + "&adsName=" + Uri.encode(AdsName) + "&adsType=" + Uri.encode(AdsType);

			Log.v("", "---------------sss------" + params);

			String result = sendPostRequest(params);

			Log.v("", "----------------------------------------" + params);

			datas.putString("yongqi", result);

			msg.setData(datas);

			handler2.sendMessage(msg);

		}

	};
	
	/**
	 * Fetches the ad list and splits it into Download and Video entries. Each parse call issues
	 * its own GET through getJsonData, so one run makes several requests.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			Message msg = new Message();
			Bundle data = new Bundle();

			ArrayList<HashMap<String, Object>> downloadAds = parseDownloadAds(getJsonData());
			ArrayList<HashMap<String, Object>> videoAds = parseVideoAds(getJsonData());

			data.putSerializable("list", downloadAds);
			data.putSerializable("lists", videoAds);
			msg.setData(data);

			handler.sendMessage(msg);

		}

	};
	
	/**
	 * Returns the response body as a string, or null if the request or the read throws.
	 */
	private String getJsonData() {

		String path = "http://ads.example/syGameAdsData.php";
		String s = null;

		HttpGet httpGet = new HttpGet(path);

		try {

			HttpResponse httpResponse = getHttpclient().execute(httpGet);

			s = EntityUtils.toString(httpResponse.getEntity());

			Log.e("---------------------------------------",
					"-------------------------------------------------------"
							+ s);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return s;

	}

	/**
	 * Allows 11 seconds to connect and 10 seconds between reads before the request fails.
	 */
	private DefaultHttpClient getHttpclient() {

		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, 11000);

		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		return new DefaultHttpClient(httpParams);

	}

	/**
	 * Reads the list through its own getJsonData call and keeps entries whose AdsType is Download
	 * and Show is 1. For example AdsName Fyber, AdsType Download, Show 1 becomes info=Download,
	 * isShow=1, name=Fyber. If parsing throws partway, the entries collected before the error are
	 * returned.
	 */
	private ArrayList<HashMap<String, Object>> parseDownloadAds(String json) {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		String jsonData = getJsonData();

		try {

			JSONArray array = new JSONArray(jsonData);

			int i;
			for (i = 0; i < array.length(); i++) {
				JSONObject ad = array.getJSONObject(i);

				Log.v("name", "-------------------------"
						+ ad.getString("AdsName"));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("info", ad.getString("AdsType"));

				if (ad.getString("AdsType").equals("Download")&& ad.getString("Show").equals("1")) {

					map.put("isShow", ad.getInt("Show"));
					map.put("name", ad.getString("AdsName"));

					list.add(map);
				}

			}

			return list;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Same as parseDownloadAds but keeps only entries whose AdsType is Video.
	 */
	private ArrayList<HashMap<String, Object>> parseVideoAds(String json) {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		String jsonData = getJsonData();

		try {

			JSONArray array = new JSONArray(jsonData);

			int i;
			for (i = 0; i < array.length(); i++) {
				JSONObject ad = array.getJSONObject(i);

				Log.v("name", "-------------------------"
						+ ad.getString("AdsName"));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("info", ad.getString("AdsType"));

				if (ad.getString("AdsType").equals("Video")&& ad.getString("Show").equals("1")) {

					map.put("isShow", ad.getInt("Show"));
					map.put("name", ad.getString("AdsName"));

					list.add(map);
				}

			}

			return list;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * nextInt(9000) returns 0 to 8999, so adding 1000 gives a value from 1000 to 9999, always four
	 * digits.
	 */
	private int randInt() {
		Random random = new SecureRandom();
		// 获取一个随机数范围在1000到9999之间;
		return random.nextInt(9000) + 1000;
	}

	/**
	 * Hashes the platform-default bytes of s and returns lowercase hex. BigInteger drops leading
	 * zeros, so a digest starting with a zero byte gives 30 digits and the loop adds two zeros to
	 * reach 32.
	 */
	public String toMD5(String s) {
		try {

			MessageDigest digest = MessageDigest.getInstance("MD5");

			digest.update(s.getBytes());

			String md5 = new BigInteger(1, digest.digest()).toString(16);

			while (md5.length() < 32) {

				md5 = "0" + md5;

			}

			return md5;

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

		}

		return "";

	}

	/**
	 * Whole seconds since the epoch, with the milliseconds truncated by integer division.
	 */
	public String getUnixTime() {

		return Long.toString(System.currentTimeMillis() / 1000L);

	}

	public String getIMEI() {

		final TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		final int deviceType = telephonyManager.getPhoneType();
		// Only a default branch exists, so every phone type returns getDeviceId().
		switch (deviceType) {
		// The code here gives the possibility to customize the device ID
		// method for certain devices,
		// like Tablets without IMEI.
		default:
			return telephonyManager.getDeviceId();
		}
	}
	
	/**
	 * Keeps the dialog in a field; dismissProgressDialog closes whichever dialog was shown most
	 * recently.
	 */
	public void showProgressDialog(String dialog_Title, String dialog_Message) {

		progressDialog = ProgressDialog.show(activity, dialog_Title,
				dialog_Message);

	}
	
	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}
	
	private void clickedFyber() {

		Intent offerWallIntent = SponsorPayPublisher
				.getIntentForOfferWallActivity(activity, true);

		// The result comes back to the host activity's onActivityResult with request code 5689.
		activity.startActivityForResult(offerWallIntent, 5689);

	}
	
	/**
	 * Runs on the grid's click thread: shows a loading dialog, records the tapped entry's type and
	 * name for runnable2, creates handler2, and only then starts the thread, so the handler exists
	 * before any reply.
	 */
	private void openAdsWall(final int position){
		
		showProgressDialog("Info", "Loading");

		AdsType = (String) data.get(position).get("info");
		Log.v("", "-----------------AdsType------------------" + AdsType);
		AdsName = (String) data.get(position).get("name");
		Log.v("", "-------------AdsName------------------" + AdsName);

		handler2 = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);

				Bundle reply = message.getData();
				mesg = reply.getString("yongqi");

				// On Success, a Download entry named Adxmi opens the offer wall and one named
				// Fyber opens the Fyber offer wall, each closing the dialog first.
				if (data.get(position).get("info").equals("Download") && data.get(position).get("name").equals("Adxmi") && reply.getString("yongqi").equals("Success")) {

					dismissProgressDialog();
					OffersManager.getInstance(activity).showOffersWall();
					Log.v("", "--------------------------------"+ data.get(position).get("info"));
					Log.v("", "--------------------------------"+ reply.getString("yongqi"));

				} else if (data.get(position).get("info").equals("Download") && data.get(position).get("name").equals("Fyber") && reply.getString("yongqi").equals("Success")) {

					dismissProgressDialog();
					clickedFyber();

				}

				// Video entries play a video on Success whatever their name; the listener
				// callbacks are empty.
				if (data.get(position).get("info").equals("Video") && mesg.equals("Success")) {
				

					dismissProgressDialog();
					
					VideoAdManager.getInstance(activity).showVideo(activity, new VideoAdListener() {

						@Override
						public void onVideoPlayInterrupt() {
							// 播放未完成
							
						}

						@Override
						public void onVideoPlayFail() {
							// 播放失败

						}

						@Override
						public void onVideoPlayComplete() {
							// 播放完成的回调
							

						}

						@Override
						public void onVideoCallback(boolean arg0) {
						
							
							// 服务端回调 最优处理该接口
							// 参数含义：arg0 true 为应该向用户发送奖励 false 为不应该向用户发送奖励

						}
					});
				}
				// Any reply other than Success, including the empty string from a failed POST,
				// closes the loading dialog with no wall shown.
				if (!"Success".equals(mesg)) {
					dismissProgressDialog();
				}
			}
		};
		new Thread(runnable2).start();
		
	}
	
	
}
