package com.gv.wod;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and a helper for the GCM push service.
 */
public final class CommonUtilities {
	
    /**
     * Google API project id registered to use GCM. Sender ID
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "DarkAgesGcm";
    
    /**
     * Name of the Unity game object that receives RegisterGCMFinished with the registration id.
     */
    static final String GCMGameobject = "DH_Google_GCM";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.istorm.darkages.gcm.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Any receiver registered for DISPLAY_MESSAGE_ACTION gets the text in EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
