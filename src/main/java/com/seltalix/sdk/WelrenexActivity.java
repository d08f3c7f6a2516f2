/*
 * Extends the library's WelreNexActivity. When a launched activity returns, it logs the amount,
 * transaction id, status code and error description from the result extras, then hands the
 * untouched result to the library's own handling.
 */
package com.seltalix.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welrenex.molpaylib.WelreNexActivity;
import com.welrenex.molpaylib.settings.MerchantInfo;

public class WelrenexActivity extends WelreNexActivity {

    private static final String TAG = WelrenexActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no intent or no extras, as when the player backs out, logs empty fields.
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        // The theme is applied before the superclass handles the result.
        setTheme(android.R.style.Theme_Black);
        Log.d(TAG,"Intent:"+extras);
        String amount = extras.getString(MerchantInfo.PAY_AMOUNT);
        String transaction_id = extras.getString(MerchantInfo.TXN_ID);
        String transaction_status = extras.getString(MerchantInfo.STATUS_CODE);
        String error_desc = extras.getString(MerchantInfo.ERR_DESC);
        Log.d(TAG,"amount:"+amount+" id:"+transaction_id+" status:"+transaction_status+" err:"+error_desc);

        // The original data, possibly null, is passed on, so the substitute Bundle used for
        // logging never reaches the library.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
