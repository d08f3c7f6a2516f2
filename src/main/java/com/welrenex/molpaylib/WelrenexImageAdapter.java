/*
 * Adapts a list of JSON objects into rows that each show one channel image. The constructor copies
 * the given collection. Each row is inflated from the "payment_list" layout, and its "imgChannel"
 * image is set from a drawable whose name is built from the object's "imagename" field.
 */
package com.welrenex.molpaylib;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvavan.util.ResUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelrenexImageAdapter extends BaseAdapter {
	private static final String TAG = WelrenexImageAdapter.class.getSimpleName();
	
	private List<JSONObject> imageList;
	private Context context;
	private LayoutInflater inflater;
	
	public WelrenexImageAdapter(Collection<JSONObject> images, Context context) {
		// ArrayList copies the elements, so later changes to the caller's collection do not reach
		// the adapter.
		this.imageList = new ArrayList<JSONObject>(images);
		this.context = context;
		
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int idx) {
		return imageList.get(idx);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		// A fresh row is inflated on every call, and the recycled view is ignored.
		View row = inflater.inflate(ResUtils.getResId(context,"payment_list", "layout"), null);
		ImageView img = (ImageView) row.findViewById(ResUtils.getResId(context,"imgChannel", "id"));
	
		try {
			// "bank.jpg" becomes the drawable name "welrenex_bank"; a missing "imagename" leaves the
			// row without an image.
			String imgName = "welrenex_"+imageList.get(pos).getString("imagename").replace(".jpg", "");
					
			Log.d(TAG, "sky add:"+imgName);
			
			// The drawable is looked up by the built name through ResUtils.
			img.setImageResource(ResUtils.getResId(context,imgName, "drawable"));
		} catch (JSONException ex) {
			Log.w(TAG, ex);
		}
		
		return row;
	}

}
