/*
 * Builds the exit dialog. Builder stores the title, the two button texts and listeners, and an
 * optional image. create inflates dialog_normal_layout and wires those into a new CustomDialog.
 * Every button and image click first dismisses the dialog, then calls its own listener. The
 * dismiss listener calls CannelCallback.cannel unless the positive button set the exiting flag
 * beforehand.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavan.util.ResUtils;

/**
 * The exit dialog (layout dialog_normal_layout): a title, an optional ad image and two buttons. The
 * positive button is the exit; leaving the dialog any other way tells the CannelCallback.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Activity activity;
		private String title;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private Bitmap image;
		private View.OnClickListener imageListener;
		private int imageWidth;
		/**
		 * Only the positive button sets this flag. It lives on the builder, so every dialog
		 * created from the same builder shares it.
		 */
		private boolean exiting;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * width is the image's layout width in pixels. Its height follows from the bitmap's
		 * proportions through adjustViewBounds.
		 */
		public Builder setImageContent(Bitmap bitmap, View.OnClickListener listener, int width) {
			image = bitmap;
			imageListener = listener;
			imageWidth = width;
			return this;
		}

		private View find(View layout, String name) {
			return layout.findViewById(ResUtils.getResId(activity, name, "id"));
		}

		/**
		 * cannelCallback may be null, in which case a dismissal without exiting reports nothing.
		 */
		public CustomDialog create(final CannelCallback cannelCallback) {
			final CustomDialog dialog = new CustomDialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(activity).inflate(ResUtils.getResId(activity, "dialog_normal_layout", "layout"), null);
			((TextView) find(layout, "title")).setText(title);
			Button positive = (Button) find(layout, "positiveButton");
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag must be set before dismiss, because dismiss runs the dismiss
					// listener and that listener reads the flag.
					exiting = true;
					dialog.dismiss();
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negative = (Button) find(layout, "negativeButton");
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			ImageView content = (ImageView) find(layout, "content");
			// Without a bitmap the view is GONE, so the dialog holds only the title and the
			// buttons.
			if (image != null) {
				content.setImageBitmap(image);
				content.setAdjustViewBounds(true);
				content.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						imageListener.onClick(v);
					}
				});
			} else {
				content.setVisibility(View.GONE);
			}
			// The negative button, an image click, Back and any other dismissal all arrive here
			// with the flag false and report cannel.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					if (!exiting && cannelCallback != null) {
						cannelCallback.cannel();
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
