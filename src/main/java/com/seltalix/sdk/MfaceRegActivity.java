/*
 * Chooses a screen controller from the intent's "Action" extra and passes it the creation bundle.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class MfaceRegActivity extends Activity {
    private RegExtand regExtand;
    private BindExtand bindExtand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Calling equalsIgnoreCase on the literal means a missing extra gives false rather than
        // throwing. So "binding" in any case selects BindExtand, and anything else selects
        // RegExtand.
        if("Binding".equalsIgnoreCase(getIntent().getStringExtra("Action"))) {
            if(bindExtand == null) {
                bindExtand = new BindExtand(this);
            }
            bindExtand.onCreate(savedInstanceState);
        } else {
            if (regExtand == null) {
                regExtand = new RegExtand(this);
            }
            regExtand.onCreate(savedInstanceState);
        }
    }
}
