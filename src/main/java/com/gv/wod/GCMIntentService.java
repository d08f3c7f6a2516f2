/*
 * Handles Google Cloud Messaging callbacks for the sender in CommonUtilities.SENDER_ID and passes
 * the results to the Unity game and the status bar. A new registration ID is sent to the Unity
 * object named by CommonUtilities.GCMGameobject. An incoming push has its "msg" and "title" extras
 * read and turned into a system notification that opens UnityOpsdkActivity. The static
 * notificationId counter is shared by every message, so each notification is posted under its own
 * id.
 */
package com.gv.wod;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "GCMIntentService";
	
	public GCMIntentService() {
		// The base class is given the sender ID that registrations are made for.
		super(CommonUtilities.SENDER_ID);
		Log.e(TAG, TAG);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// The Unity method "RegisterGCMFinished" gets the registration ID as its single string
		// argument.
		UnityPlayer.UnitySendMessage( CommonUtilities.GCMGameobject ,"RegisterGCMFinished", registrationId);
	}
	// Notification id counter, so each message gets its own notification
	public static int notificationId = 0;
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
        // The stored registered-on-server flag is cleared only when it was set; otherwise the
        // callback is just logged.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
        
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		String message = "";
		String title = "";
		try{
			// Only the RECEIVE action fills message and title, and any other action leaves both
			// empty. A null action throws here, is caught, and still ends in a notification with
			// empty text.
			if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
				message = intent.getStringExtra("msg");
				title = intent.getStringExtra("title");
				// A push without a text posts a notification with empty text.
				if(message == null) message = "";
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// This runs even when the try block failed, so every delivered message posts a
		// notification.
		generateNotification(context, title, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Whether to retry is left to the base class.
		return super.onRecoverableError(context, errorId);
		
	}
	
	/**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String title, String message) {
        int icon = R.drawable.app_icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is also used as the ticker text.
        Notification notification = new Notification(icon, message, when);
        
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        
        // The default heading is the app name in a font tag, which Html.fromHtml shows in color. A
        // non-null, non-empty title replaces it, so a push without a title shows the app name.
        String msg = "<font color=#C4B73B>" + context.getString(R.string.app_name) + "</font>";
        if(title != null && !title.isEmpty())msg = title;
        
        Intent notificationIntent = new Intent(context, UnityOpsdkActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing activity forward instead of stacking a new
        // one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
        		Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // Both heading and text go through Html.fromHtml, so a push may carry simple markup.
        notification.setLatestEventInfo(context, Html.fromHtml(msg),
                Html.fromHtml(message), intent);
        
        // The notification is removed once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A new id each time keeps earlier notifications visible instead of replacing them.
        notificationManager.notify(notificationId, notification);
        // Ids run 0, 1, 2 and so on, and the count starts again at 0 in a new process.
        ++notificationId;
    }
}
