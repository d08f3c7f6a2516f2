package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One flow of a screen that several flows share: it is built with the screen's Activity, sets up
 * its views in onCreate and handles their clicks.
 */
public abstract class ActitivyExtand implements View.OnClickListener {
	/**
	 * The screen this flow runs in; finish or setResult here ends the whole screen, not just the
	 * flow.
	 */
	private final Activity activity;

	public ActitivyExtand(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Subclasses set the screen's content view here, before they look up any view in it.
	 */
	protected abstract void onCreate(Bundle savedInstanceState);

	/**
	 * Flows show this while a server call runs and cancel it in the call's callback.
	 */
	protected static class GpProgressDialog extends ProgressDialog {
		public GpProgressDialog(Context context) {
			super(context);
		}
	}
}
