/*
 * Feeds a list of score entries to a list view, where each row shows a name, a score and an
 * avatar. Avatars are looked up in a shared in-memory cache, keyed by Facebook id for entries
 * flagged as Facebook and by image URL otherwise. On a cache miss the row first shows the default
 * icon. A background thread then downloads and decodes the image, stores it in the cache and posts
 * it back through the handler. Layout and view ids are resolved by name at run time through
 * ResUtils.
 */
package com.seltalix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavan.util.HttpUtils;
import com.norvavan.util.ResUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreAdaper extends BaseAdapter {
	
	private Context context;
	private LayoutInflater layoutInflater;
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it, so the
	 * adapter must be constructed on the UI thread for the posted image updates to run there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Synchronized because download threads write to it while the UI thread reads from it.
	 */
	private Map<String, Bitmap> bitMapCache = Collections.synchronizedMap(new TreeMap<String, Bitmap>());
	
	private List<FbScoreObj> list = new ArrayList<FbScoreObj>();
	
	public ScoreAdaper(Context context,List<FbScoreObj> list) {
		// The entries are copied into the adapter's own list, so later adds or removes on the
		// caller's list do not change what is shown.
		this.list.addAll(list);
		this.context = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public FbScoreObj getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list view has no recycled row to pass in.
		if(convertView == null){
			convertView = layoutInflater.inflate(ResUtils.getResId(context, "score_v", "layout"), null);
		}
		TextView name = (TextView)convertView.findViewById(ResUtils.getResId(context, "title", "id"));
		TextView score = (TextView)convertView.findViewById(ResUtils.getResId(context, "info", "id"));
		final ImageView icon = (ImageView)convertView.findViewById(ResUtils.getResId(context, "img", "id"));
		
		final FbScoreObj fbScoreObj = getItem(position);
		// A recycled row is tagged with its new entry, so a late download for its old entry is not
		// shown on it.
		icon.setTag(fbScoreObj);
		if(fbScoreObj.isFbFlag()){
			//通过fbid获取facebook头像
			Bitmap bitmap = bitMapCache.get(fbScoreObj.getFbId());
			if(bitmap != null){
				icon.setImageBitmap(bitmap);
			}else{
				icon.setImageResource(ResUtils.getResId(context, "com_facebook_profile_default_icon", "drawable"));
				// Each bind that misses the cache starts its own thread, so a row bound twice
				// before its download ends downloads the image twice.
				new Thread(){
					public void run() {
						final byte[] bytes = HttpUtils.sendHttpRequestByGetBytes("https://graph.facebook.com/"+fbScoreObj.getFbId()+"/picture");
						// A failed download keeps the default icon.
						if(bytes == null){
							return;
						}
						// If the bytes cannot be decoded, bitmap is null and null is cached, so
						// the next lookup misses and the image is downloaded again.
						final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			            bitMapCache.put(fbScoreObj.getFbId(), bitmap);
			            handler.post(new Runnable() {
							@Override
							public void run() {
								// This is an identity check, so only the entry object that started
								// the download passes it.
								if(icon.getTag() == fbScoreObj){
									icon.setImageBitmap(bitmap);
								}
							}
						});
					}
				}.start();
			}
		}else{
			// With no image URL, the icon is the default one.
			if(fbScoreObj.getImgUrl() != null && fbScoreObj.getImgUrl().length() > 0){
				Bitmap bitmap = bitMapCache.get(fbScoreObj.getImgUrl());
				if(bitmap != null){
					icon.setImageBitmap(bitmap);
				}else{
					icon.setImageResource(ResUtils.getResId(context, "com_facebook_profile_default_icon", "drawable"));
					new Thread(){
						public void run() {
							final byte[] bytes = HttpUtils.sendHttpRequestByGetBytes(fbScoreObj.getImgUrl());
							// A failed download keeps the default icon.
							if(bytes == null){
								return;
							}
							final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				            bitMapCache.put(fbScoreObj.getImgUrl(), bitmap);
				            handler.post(new Runnable() {
								@Override
								public void run() {
									if(icon.getTag() == fbScoreObj){
										icon.setImageBitmap(bitmap);
									}
								}
							});
						}
					}.start();
				}
			}else{
				icon.setImageResource(ResUtils.getResId(context, "com_facebook_profile_default_icon", "drawable"));
			}
		}
		name.setText(fbScoreObj.getName());
		score.setText(String.valueOf(fbScoreObj.getScore()));
		return convertView;
	}
}
