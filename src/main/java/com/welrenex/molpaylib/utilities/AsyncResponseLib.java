/*
 * Single-method callback that receives an output string, an amount string and a Context.
 */
package com.welrenex.molpaylib.utilities;

import android.content.Context;

public interface AsyncResponseLib {
    void processFinish(String output, String amount, Context ctx);
}
