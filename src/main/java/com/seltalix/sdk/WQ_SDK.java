/*
 * Shows a full-screen, translucent popup offer wall with two rows, each backed by the Adxmi
 * library. The constructor builds the whole view tree and the popup once, and showAdsWall displays
 * it centered over a given view. initAdxmi sets up the Adxmi offer and video managers and tags
 * both with user_id. Tapping the first row opens the offer wall, and tapping the second plays a
 * video ad. Tapping the backdrop or a row's icon closes the popup and calls
 * callbackAdsWall.dismissAdsWall. Rows are built by initItem, which leaves its views in the shared
 * fields im, titleView and infoView for the adapter to fill.
 */
package com.seltalix.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavan.util.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.adxmi.android.AdManager;
import net.adxmi.android.os.OffersManager;
import net.adxmi.android.video.VideoAdListener;
import net.adxmi.android.video.VideoAdManager;

public class WQ_SDK {
    Context context;
    String user_id;
    RelativeLayout rootView;
    PopupWindow popupWindowDialog;
    WQ_Callback_AdsWall callbackAdsWall;
    /**
     * These fields always point at the most recently built row and are valid only until the next
     * row is built.
     */
    ImageView im;
    TextView titleView,infoView;

    public WQ_SDK(Context context,String user_id) {
        this.context=context;
        // user_id is kept for initAdxmi, which hands it to both Adxmi managers.
        this.user_id=user_id;

        rootView=new RelativeLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 90 px top and bottom padding leaves strips of backdrop around the panel that take
        // dismiss taps.
        rootView.setPadding(0, 90, 0, 90);
        rootView.setBackgroundColor(Color.parseColor("#ABABAB"));
        // An alpha of 100 out of 255 makes the grey backdrop translucent.
        rootView.getBackground().setAlpha(100);
        // initListView also fills data, which the adapter reads.
        rootView.addView(initListView(context));
        // Both steps run on every backdrop tap: the popup closes first, and then the callback is
        // notified.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowDialog.dismiss();
                callbackAdsWall.dismissAdsWall();
            }
        });
        // The popup fills the screen and is focusable, so it receives key events while shown.
        popupWindowDialog = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /**
     * Registers the app credentials, reports an app launch, requests a video ad, and sets user_id
     * as the custom user on both managers. It also switches both managers to server callbacks.
     */
    public void initAdxmi(String AppID,String AppSecret){
        //initialize Adxmi
        AdManager.getInstance(context).init(AppID, AppSecret);
        //initialize OfferWall And VideoOfferWall SDK
        OffersManager.getInstance(context).onAppLaunch();
        VideoAdManager.getInstance(context).requestVideoAd();
        //设置开发者用户为自己的应用的Uid
        OffersManager.getInstance(context).setCustomUserId(user_id);
        VideoAdManager.getInstance(context).setCustomUserId(user_id);

        //使用服务器回调通知积分
        OffersManager.setUsingServerCallBack(true);
        VideoAdManager.setUsingServerCallBack(true);
    }
    public void showAdsWall(View v){

        // v only supplies the window that the popup attaches to, and the popup is centered with no
        // offset.
        popupWindowDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    private RelativeLayout initListView(final Context context){
        RelativeLayout panel=new RelativeLayout(context);
        // The panel is a fixed 900 px wide, the same width as the list and its rows, and is
        // centered both ways in rootView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(900, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        panel.setPadding(0,30,0,30);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Drawables are found by name at runtime through ResUtils instead of through generated R
        // ids.
        panel.setBackgroundResource(ResUtils.getResId(context,"rounded_background", "drawable"));
        panel.setLayoutParams(params);

        ListView lv=new ListView(context);
        lv.setLayoutParams(new ViewGroup.LayoutParams(900, ViewGroup.LayoutParams.WRAP_CONTENT));

        // data must be set before the adapter is created, because getCount and getView read it.
        data=getData(context);
        MyAdapter adapter=new MyAdapter(context);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the offer entry and any other position is the video entry,
                // matching the order in getData.
                if(position==0){
                    OffersManager.getInstance(context).showOffersWall();
                }else{
                    // Every listener method is empty, so the result of the video play is ignored
                    // here.
                    VideoAdManager.getInstance(context).showVideo(context, new VideoAdListener() {
                        @Override
                        public void onVideoPlayComplete() {

                        }

                        @Override
                        public void onVideoPlayFail() {

                        }

                        @Override
                        public void onVideoCallback(boolean success) {

                        }

                        @Override
                        public void onVideoPlayInterrupt() {

                        }
                    });
                }
            }
        });
        panel.addView(lv);

        return panel;
    }

    /**
     * Builds one row and stores its icon and two labels in im, titleView and infoView, so getView
     * must fill them before the next row is built.
     */
    private LinearLayout initItem(Context context){
        LinearLayout linearLayout=new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(900, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout iconLayout=new LinearLayout(context);
        // A 180 px icon column with 25 px left padding holds the 160 by 160 image.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(180, ViewGroup.LayoutParams.MATCH_PARENT);
        iconLayout.setLayoutParams(iconParams);
        iconLayout.setPadding(25,0,0,0);
        linearLayout.addView(iconLayout);

        im=new ImageView(context);
        im.setLayoutParams(new ViewGroup.LayoutParams(160, 160));
        // This image, and the title and info text below, are placeholders that getView overwrites
        // for each position.
        im.setBackgroundResource(ResUtils.getResId(context,"ads_adxmi", "drawable"));
        iconLayout.addView(im);

        LinearLayout textLayout=new LinearLayout(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayout.setLayoutParams(textParams);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(15, 20, 0, 0);
        linearLayout.addView(textLayout);

        titleView=new TextView(context);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setMaxLines(1);
        titleView.setTextColor(Color.parseColor("#000000"));
        titleView.setText("Adxmi");
        titleView.setTextSize(17);
        textLayout.addView(titleView);

        infoView=new TextView(context);
        infoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoView.setMaxLines(1);
        infoView.setTextColor(Color.parseColor("#000000"));
        infoView.setText("GameView");
        infoView.setTextSize(17);
        textLayout.addView(infoView);

        return linearLayout;
    }

    private List<Map<String, Object>> data;
    /**
     * Builds two entries with the same image and title that differ only in info text. Their order
     * decides the click action in initListView.
     */
    private List<Map<String, Object>> getData(final Context context) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> offerEntry = new HashMap<String, Object>();
        // The resource id is stored boxed as an Integer, and getView casts it back.
        offerEntry.put("img", ResUtils.getResId(context, "ads_adxmi", "drawable"));
        offerEntry.put("title", "Adxmi");
        offerEntry.put("info", "Downlaod & Run");

        data.add(offerEntry);
        Map<String, Object> videoEntry = new HashMap<String, Object>();
        videoEntry.put("img", ResUtils.getResId(context,"ads_adxmi", "drawable"));
        videoEntry.put("title", "Adxmi");
        videoEntry.put("info", "Watch Videos");

        data.add(videoEntry);
        return data;
    }
    class MyAdapter extends BaseAdapter {
        Context context;
        private MyAdapter(Context context)
        {
            this.context = context;
        }
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            // The position itself is returned, not the entry map.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is ignored, so a fresh row is built on every call; im, titleView and infoView
         * point at that new row only until the next call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused, so scrolling builds new views each time.
            RelativeLayout item=new RelativeLayout(context);

            item.addView(initItem(context));
            // This must follow initItem, because im, titleView and infoView were just pointed at
            // the new row.
            im.setBackgroundResource((Integer) data.get(position).get("img"));
            titleView.setText((String) data.get(position).get("title"));
            infoView.setText((String) data.get(position).get("info"));
            // A tap on the icon closes the popup like a backdrop tap, and a tap elsewhere on the
            // row goes to the list's item listener.
            im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDialog.dismiss();
                    callbackAdsWall.dismissAdsWall();
                }
            });
            return item;
        }

    }

    public interface WQ_Callback_AdsWall{
        /**
         * Called after the popup is dismissed by a backdrop or icon tap.
         */
        void dismissAdsWall();
    }
}
