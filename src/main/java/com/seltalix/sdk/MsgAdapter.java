/*
 * Lists message rows from a JSON array, showing each item's Subject and Content and loading the
 * image at its Image1 URL into two image views. Background threads download the images and cache
 * them by URL in a map the threads share. A Handler hands each result back to the UI thread, where
 * a tag check drops images for rows recycled in the meantime.
 */
package com.seltalix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavan.util.HttpUtils;
import com.norvavan.util.ResUtils;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgAdapter  extends BaseAdapter
{
	private Context context;
	private JSONArray  items;

	private LayoutInflater 			inflater;
	/**
	 * Keyed by image URL and written from download threads, hence the synchronized wrapper; a URL
	 * whose bytes did not decode maps to null, which reads as a miss and starts a new download.
	 */
	private Map<String, Bitmap>	    cache = Collections.synchronizedMap( new TreeMap<String, Bitmap>() );
	/**
	 * Bound to the Looper of the thread that builds the adapter, so construct it on the UI thread,
	 * where the posted image updates have to run.
	 */
	private Handler  handler = new Handler();

	public MsgAdapter( Context context, JSONArray  items )
	{
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public int getCount()
	{
		return items.length();
	}

	@Override
	public JSONObject getItem(int idx)
	{
		JSONObject  item = null;
		// Returns null when the index is out of range or the entry is not a JSON object.
		try  {  item = items.getJSONObject( idx );  }  catch (JSONException e)  {  }
		return( item );
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
    public View getView(int position, View view, ViewGroup parent) 
    {
		try
		{
			if ( view == null )
			{		
				// Inflated only when no recycled row is passed in; the layout and view ids are
				// looked up by name at run time.
				int resId = ResUtils.getResId( context, "msg_pview", "layout" );
				view = inflater.inflate( resId, null );
			}
			TextView  title = (TextView)view.findViewById( ResUtils.getResId( context, "title", "id" ) );
			TextView  info = (TextView)view.findViewById( ResUtils.getResId( context, "info", "id" ) );
			final ImageView  icon = (ImageView)view.findViewById( ResUtils.getResId( context, "img", "id" ) );
			final ImageView  arrow = (ImageView)view.findViewById( ResUtils.getResId( context, "imageView12", "id" ) );
			
			final JSONObject  item = this.getItem( position );
			final String      img = item.getString( "Image1" );
			
			// A recycled row is tagged with its new item's image, so a late download for its old item
			// is not shown on it.
			icon.setTag( img );
			arrow.setTag( img );
			title.setText( item.getString( "Subject" ) );
			info.setText( item.getString( "Content" ) );

			// A cache hit is shown at once; on a miss a new thread downloads the bytes and posts
			// the decoded bitmap back to the UI thread.
			Bitmap   bm = cache.get( img );
			if ( bm != null )
				icon.setImageBitmap( bm );
			else  new Thread()
			{
				@Override
	            public void run()
				{
					byte[]  bytes = HttpUtils.sendHttpRequestByGetBytes( img ) ;
					// A failed download leaves the row as it is.
					if ( bytes == null )
						return;
	                final Bitmap  bitmap = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
	                // Cached before posting, so rows bound later for the same URL hit the cache
	                // instead of downloading again.
	                cache.put( img, bitmap );
	                handler.post( new Runnable()
	                {
		                public void run()
		                {
		                	if ( img.equals( icon.getTag() ) )
		                		icon.setImageBitmap( bitmap );
		                }
	                } );
				}
			}.start( );
			// The arrow view is filled from the same URL in the same way, with its own download
			// and its own tag check.
			Bitmap   arrowBitmap = cache.get( img );
			if ( bm != null )
			{
				arrow.setImageBitmap( arrowBitmap );
			}
			else new Thread()
			{
				@Override
				public void run()
				{
					byte[]  bytes =  HttpUtils.sendHttpRequestByGetBytes(img) ;
					if ( bytes == null )
						return;
					final Bitmap bitmap = BitmapFactory.decodeByteArray( bytes, 0 , bytes.length );
					cache.put(img, bitmap) ;
					handler.post(new Runnable(){
						@Override
						public void run(){
							if ( img.equals( arrow.getTag() ) )
								arrow.setImageBitmap( bitmap );
						}
					});
				}
			}.start( );
		}
		catch (JSONException ex)
		{
			// A missing Subject, Content or Image1 key stops binding here, and the row is still
			// returned with whatever was already set.
			Log.w( MsgAdapter.class.getSimpleName(), ex );
		}

        return( view );
    }
}
