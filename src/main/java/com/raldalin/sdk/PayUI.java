/*
 * Builds and shows two fixed-size payment-status dialogs entirely in code, one for a completed
 * transaction and one for a transaction still processing, out of nested TableLayouts and
 * TableRows. Initialize must run first, because every view, file path and dp conversion reads
 * mContext. Each image is an optional PNG under a RojoSEA folder in the app's private files
 * directory; when a file is absent its view is still added, only without the image or the sizing.
 * Each layout method overwrites alertBox, and the dismiss handlers read that field at click time,
 * so they close whichever dialog was created last. DrawView paints the dashed rule between body
 * and footer.
 */
package com.raldalin.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

public class PayUI {

    /**
     * Null until Initialize runs, and both layout methods and ToDIP need it set.
     */
    private Context mContext;
    private SharedPreferences sharedPref;
    /**
     * Holds the dialog most recently created by either layout method; it is assigned just before
     * show(), so any click that reaches a dismiss handler finds it set.
     */
    private AlertDialog alertBox = null;

    /**
     * Scales dp by display density and truncates toward zero: at density 2.0, 30 dp gives 60 px;
     * at 1.5, 21 dp gives 31.5, cut to 31.
     */
    private int ToDIP(float value) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Call once before either layout method; a later call with another context changes where later
     * dialogs look for images.
     */
    public void Initialize(Context ctx) {
        mContext = ctx;
        sharedPref = mContext.getSharedPreferences("ROJOPAYPREFS", Context.MODE_PRIVATE);
    }

    /**
     * Shows the completed-transaction dialog. The images are read from files/RojoSEA in app
     * storage. If a backFile is absent, its view is still added but keeps its default params, so the
     * layout still builds with an empty slot.
     */
    public void getLoadingLayout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        TableLayout table_layout = new TableLayout(mContext);
        TableLayout inline_table = new TableLayout(mContext);
        TableRow headerRow = new TableRow(this.mContext);
        TableRow headerBar = new TableRow(this.mContext);
        headerBar.setBackgroundColor(Color.parseColor("#90af0e"));
        // These padding values are raw pixels, not dp, so the bar's thickness relative to its
        // content changes with screen density.
        headerBar.setPadding(0,5,0,5);

        // Base directory for every image path below, resolved in the app's private internal
        // storage.
        String filepath = mContext.getFilesDir().toString();
        File backFile = new File(filepath + "/RojoSEA/back.png");
        ImageButton backBtn = new ImageButton(mContext);
        // The int argument is a column index. The params object must exist before the if-block,
        // which edits its width and height in place, and addView at index 0 later keeps these same
        // params.
        backBtn.setLayoutParams(new TableRow.LayoutParams(1));
        if (backFile.exists()) {
            // decodeFile returns null for a file it cannot decode, and the button then shows no
            // image.
            Bitmap bitmap = BitmapFactory.decodeFile(backFile.getAbsolutePath());
            backBtn.setImageBitmap(bitmap);
            backBtn.setAdjustViewBounds(true);
            backBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            backBtn.getLayoutParams().width = ToDIP(30);
            backBtn.getLayoutParams().height = ToDIP(21);
            backBtn.setBackgroundColor(Color.TRANSPARENT);
            backBtn.setPadding(5,2,5,0);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        TextView title = new TextView(this.mContext);
        title.setText("Complete");
        title.setLayoutParams(new TableRow.LayoutParams(1));
        // Points are 1/72 inch, so this size tracks physical screen size rather than
        // density-independent pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        title.setTextColor(Color.parseColor("#e7ebd1"));
        // 250 dp of title plus the 30 dp back button leaves 40 dp of the 320 dp dialog width set
        // at the end.
        title.getLayoutParams().width = ToDIP(250);

        // Nesting order is headerRow inside inline_table inside headerBar, which becomes child 0
        // of the outer table.
        headerRow.addView(backBtn, 0);
        headerRow.addView(title, 1);
        inline_table.addView(headerRow, 0);
        headerBar.addView(inline_table, 0);
        // Later inserts at indexes 1, 2 and 4 depend on the outer table already holding this many
        // children, because addView with an index past the child count throws.
        table_layout.addView(headerBar, 0);

        TableRow bodyRow = new TableRow(this.mContext);
        // Eight hex digits are read as alpha first, so this light gray is drawn partly
        // transparent.
        bodyRow.setBackgroundColor(Color.parseColor("#98f4f4f4"));
        File logoFile = new File(filepath + "/RojoSEA/applogo.png");
        ImageView roundIcon = new ImageView(mContext);
        // Column 1 is set even though the icon is inserted as the row's first child.
        roundIcon.setLayoutParams(new TableRow.LayoutParams(1));
        if (logoFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
            roundIcon.setImageBitmap(bitmap);
            roundIcon.setAdjustViewBounds(true);
            roundIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            roundIcon.getLayoutParams().width = ToDIP(80);
            roundIcon.setBackgroundColor(Color.TRANSPARENT);
            roundIcon.setPadding(15,15,15,0);
            roundIcon.getLayoutParams().height = ToDIP(73);
        }
        bodyRow.addView(roundIcon, 0);
        TableLayout radius_table = new TableLayout(mContext);
        TableLayout body_layout = new TableLayout(mContext);
        File closeFile = new File(filepath + "/RojoSEA/closewindow.png");
        ImageButton closeBtn = new ImageButton(mContext);
        // With the image present, these column params are replaced below by wrap-content params
        // with horizontal centering.
        closeBtn.setLayoutParams(new TableRow.LayoutParams(0));
        if (closeFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(closeFile.getAbsolutePath());
            closeBtn.setImageBitmap(bitmap);
            closeBtn.setAdjustViewBounds(true);
            closeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            closeBtn.setBackgroundColor(Color.TRANSPARENT);
            TableRow.LayoutParams btnParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
            btnParam.gravity = Gravity.CENTER_HORIZONTAL;
            closeBtn.setLayoutParams(btnParam);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //click action to close window
                    alertBox.dismiss();
                }
            });
        }

        TableRow descriptionRow = new TableRow(this.mContext);
        descriptionRow.setBackgroundColor(Color.parseColor("#f4f4f4"));
        TextView description = new TextView(this.mContext);
        // Message and amount are fixed strings; nothing from the caller or from preferences feeds
        // them.
        description.setText("Transaction has been completed successfully.\nThank you for your purchase.\n\n"+  "Purchased Amount:\nMYR 10\n\nCustomer Service: support@pay-service.example");
        description.setLayoutParams(new TableRow.LayoutParams(2));
        description.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
        description.setTextColor(Color.parseColor("#434a54"));
        description.getLayoutParams().width = ToDIP(175);
        // Same value ToDIP(1) would return.
        int oneDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
        description.setWidth(oneDip);

        descriptionRow.addView(description, 0);
        body_layout.addView(descriptionRow, new TableRow.LayoutParams(ToDIP(175),ToDIP(45)));

        // The text table becomes the second cell of the body row, to the right of the logo.
        bodyRow.addView(body_layout, 1);
        radius_table.addView(bodyRow, 0);
        // addView with explicit params installs them on the button in place of any set earlier;
        // the int third argument widens to a float weight of 1, not a column.
        radius_table.addView(closeBtn, new TableRow.LayoutParams(ToDIP(288), ToDIP(50),1));

        // Outer table now holds header and body as children 0 and 1.
        table_layout.addView(radius_table, 1);

        TableRow spacerRow = new TableRow(this.mContext);
        spacerRow.setBackgroundColor(Color.parseColor("#f4f4f4"));
        spacerRow.setPadding(-20, -10, 0, 0);

        table_layout.addView(spacerRow, 2);

        // DrawView is an inner class, so it is created through this PayUI instance.
        DrawView drawView = new DrawView(mContext);
        drawView.setBackgroundColor(Color.parseColor("#f4f4f4"));
        drawView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        drawView.setPadding(0,0,0,0);

        // These params replace the LinearLayout params set just above once addView applies them;
        // the int 3 is a float weight. Appended as child 3, which the footer insert at index 4
        // relies on.
        TableRow.LayoutParams trParam = new TableRow.LayoutParams(ToDIP(272),ToDIP(1), 3);
        table_layout.addView(drawView, trParam);


        // Typed as LinearLayout but built as a TableLayout, which stacks its single row
        // vertically.
        LinearLayout foot_layout = new TableLayout(mContext);
        TableRow footRow = new TableRow(this.mContext);
        TableRow footBar = new TableRow(this.mContext);
        footBar.setBackgroundColor(Color.parseColor("#f4f4f4"));

        File paperFile = new File(filepath + "/RojoSEA/paper.png");
        ImageButton moreBtn = new ImageButton(mContext);
        moreBtn.setLayoutParams(new TableRow.LayoutParams(0));
        if (paperFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(paperFile.getAbsolutePath());
            moreBtn.setImageBitmap(bitmap);
            moreBtn.setAdjustViewBounds(true);
            moreBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            moreBtn.getLayoutParams().width = ToDIP(44);
            moreBtn.getLayoutParams().height = ToDIP(52);
            moreBtn.setPadding(5,15,-20,15);
            moreBtn.setBackgroundColor(Color.TRANSPARENT);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //click action to close window
                    alertBox.dismiss();
                }
            });
        }
        TextView footer_text = new TextView(this.mContext);
        footer_text.setText("Info");
        footer_text.setLayoutParams(new TableRow.LayoutParams(1));
        // Sized in dp unlike the point sizes above, so it scales with density but ignores the
        // user's font-scale setting.
        footer_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        footer_text.setTextColor(Color.parseColor("#434a54"));
        footer_text.setTypeface(null, Typeface.BOLD);
        footer_text.setPadding(0,15,0,0);
        footer_text.setWidth(oneDip);

        File rojoFile = new File(filepath + "/RojoSEA/rojo.png");
        ImageView footRojo = new ImageView(mContext);
        footRojo.setLayoutParams(new TableRow.LayoutParams(2));
        if (rojoFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(rojoFile.getAbsolutePath());
            footRojo.setImageBitmap(bitmap);
            footRojo.setAdjustViewBounds(true);
            footRojo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            footRojo.getLayoutParams().width = ToDIP(106);
            footRojo.getLayoutParams().height = ToDIP(59);
            footRojo.setPadding(45,2,5,5);
            footRojo.setBackgroundColor(Color.TRANSPARENT);
        }

        // 70 by 65 are raw pixels while the other two cells go through ToDIP; the three weights
        // sum to 1.0.
        TableRow.LayoutParams moreParams = new TableRow.LayoutParams(70,65, 0.2f);
        footRow.addView(moreBtn, moreParams);
        TableRow.LayoutParams textParams = new TableRow.LayoutParams(ToDIP(34),ToDIP(34), 0.1f);
        footRow.addView(footer_text, textParams);
        TableRow.LayoutParams rojoParams = new TableRow.LayoutParams(ToDIP(280),65, 0.7f);
        footRow.addView(footRojo, rojoParams);
        foot_layout.addView(footRow,0);
        footBar.addView(foot_layout, 0);
        // Index 4 makes the footer the last child, after header, body, spacer and dashed rule.
        table_layout.addView(footBar, 4);

        // The back key can dismiss the dialog without going through any button handler.
        builder.setCancelable(true);
        builder.setView(table_layout);
        // Overwrites any earlier dialog reference, so handlers of an older dialog now act on this
        // one.
        alertBox = builder.create();
        alertBox.show();
        Window window =  alertBox.getWindow();
        // Set after show(), once the window exists; at density 2.0 this is 640 by 750 px.
        window.setLayout(ToDIP(320), ToDIP(375));
    }

    /**
     * Same structure as getLoadingLayout, but the header gets a third cell with a cross that
     * dismisses, the body stacks a bold status line over the detail text, and no button sits under
     * the body; the footer button's handler is empty here.
     */
    public void getLoadingLayout2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        TableLayout table_layout = new TableLayout(mContext);
        TableLayout inline_table = new TableLayout(mContext);
        TableRow headerRow = new TableRow(this.mContext);
        TableRow headerBar = new TableRow(this.mContext);
        headerBar.setBackgroundColor(Color.parseColor("#90af0e"));
        headerBar.setPadding(0,5,0,5);

        String filepath = mContext.getFilesDir().toString();
        File backFile = new File(filepath + "/RojoSEA/back.png");
        ImageButton backBtn = new ImageButton(mContext);
        backBtn.setLayoutParams(new TableRow.LayoutParams(1));
        if (backFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(backFile.getAbsolutePath());
            backBtn.setImageBitmap(bitmap);
            backBtn.setAdjustViewBounds(true);
            backBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            backBtn.getLayoutParams().width = ToDIP(30);
            backBtn.getLayoutParams().height = ToDIP(21);
            backBtn.setBackgroundColor(Color.TRANSPARENT);
            backBtn.setPadding(5,2,5,0);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        File crossFile = new File(filepath + "/RojoSEA/cross.png");
        ImageButton closeBtn = new ImageButton(mContext);
        // Column 2 matches its insertion as the third header cell, after the title.
        closeBtn.setLayoutParams(new TableRow.LayoutParams(2));
        if (crossFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(crossFile.getAbsolutePath());
            closeBtn.setImageBitmap(bitmap);
            closeBtn.setAdjustViewBounds(true);
            closeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            closeBtn.getLayoutParams().width = ToDIP(25);
            closeBtn.getLayoutParams().height = ToDIP(25);
            closeBtn.setPadding(5,2,5,0);
            closeBtn.setBackgroundColor(Color.TRANSPARENT);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //click action to close window
                    alertBox.dismiss();
                }
            });
        }

        TextView title = new TextView(this.mContext);
        title.setText("Mobile Payment");
        title.setLayoutParams(new TableRow.LayoutParams(3));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        title.setTextColor(Color.parseColor("#e7ebd1"));
        // 228 dp title plus 30 dp back and 25 dp cross buttons totals 283 dp inside the 320 dp
        // window.
        title.getLayoutParams().width = ToDIP(228);

        headerRow.addView(backBtn, 0);
        headerRow.addView(title, 1);
        headerRow.addView(closeBtn, 2);
        inline_table.addView(headerRow, 0);
        headerBar.addView(inline_table, 0);
        table_layout.addView(headerBar, 0);

        TableRow bodyRow = new TableRow(this.mContext);
        bodyRow.setBackgroundColor(Color.parseColor("#98f4f4f4"));
        File logoFile = new File(filepath + "/RojoSEA/applogo.png");
        ImageView roundIcon = new ImageView(mContext);
        roundIcon.setLayoutParams(new TableRow.LayoutParams(1));
        if (logoFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
            roundIcon.setImageBitmap(bitmap);
            roundIcon.setAdjustViewBounds(true);
            roundIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            roundIcon.getLayoutParams().width = ToDIP(80);
            roundIcon.setBackgroundColor(Color.TRANSPARENT);
            roundIcon.setPadding(15,15,15,0);
            roundIcon.getLayoutParams().height = ToDIP(73);
        }
        bodyRow.addView(roundIcon, 0);

        TableLayout radius_table = new TableLayout(mContext);
        TableLayout body_layout = new TableLayout(mContext);

        TableRow statusRow = new TableRow(this.mContext);
        statusRow.setBackgroundColor(Color.parseColor("#f4f4f4"));
        TextView status = new TextView(this.mContext);
        status.setText("Processing...");
        status.setLayoutParams(new TableRow.LayoutParams(2));
        // 10 pt makes the status line larger than the 7 pt detail text beneath it.
        status.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
        status.setTextColor(Color.parseColor("#231f20"));
        status.setTypeface(null, Typeface.BOLD);
        status.setPadding(0,8,0,0);
        statusRow.addView(status, 0);

        TableRow descriptionRow = new TableRow(this.mContext);
        descriptionRow.setBackgroundColor(Color.parseColor("#f4f4f4"));
        TextView description = new TextView(this.mContext);
        description.setText("The transaction is being processed.");
        description.setLayoutParams(new TableRow.LayoutParams(2));
        description.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
        description.setTextColor(Color.parseColor("#434a54"));
        description.getLayoutParams().width = ToDIP(175);
        int oneDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
        description.setWidth(oneDip);
        descriptionRow.addView(description, 0);

        body_layout.addView(statusRow, 0);
        // The status rows go in order: the bold status first, then the detail line with a
        // fixed 175 by 45 dp size.
        body_layout.addView(descriptionRow, new TableRow.LayoutParams(ToDIP(175),ToDIP(45)));

        bodyRow.addView(body_layout, 1);
        // Here the body table holds only the body row, with no close button beneath it.
        radius_table.addView(bodyRow, 0);

        table_layout.addView(radius_table, 1);

        TableRow spacerRow = new TableRow(this.mContext);
        spacerRow.setBackgroundColor(Color.parseColor("#f4f4f4"));
        spacerRow.setPadding(-20, -10, 0, 0);

        table_layout.addView(spacerRow, 2);

        DrawView drawView = new DrawView(mContext);
        drawView.setBackgroundColor(Color.parseColor("#f4f4f4"));
        drawView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        drawView.setPadding(0,0,0,0);

        TableRow.LayoutParams trParam = new TableRow.LayoutParams(ToDIP(272),ToDIP(1), 3);
        // As in the first dialog, appended as child 3 so the footer can be inserted at index 4.
        table_layout.addView(drawView, trParam);

        LinearLayout foot_layout = new TableLayout(mContext);
        TableRow footRow = new TableRow(this.mContext);
        TableRow footBar = new TableRow(this.mContext);
        footBar.setBackgroundColor(Color.parseColor("#f4f4f4"));

        File paperFile = new File(filepath + "/RojoSEA/paper.png");
        ImageButton moreBtn = new ImageButton(mContext);
        moreBtn.setLayoutParams(new TableRow.LayoutParams(0));
        if (paperFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(paperFile.getAbsolutePath());
            moreBtn.setImageBitmap(bitmap);
            moreBtn.setAdjustViewBounds(true);
            moreBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            moreBtn.getLayoutParams().width = ToDIP(44);
            moreBtn.getLayoutParams().height = ToDIP(52);
            moreBtn.setPadding(5,15,-20,15);
            moreBtn.setBackgroundColor(Color.TRANSPARENT);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        TextView footer_text = new TextView(this.mContext);
        footer_text.setText("Info");
        footer_text.setLayoutParams(new TableRow.LayoutParams(1));
        footer_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        footer_text.setTextColor(Color.parseColor("#434a54"));
        footer_text.setTypeface(null, Typeface.BOLD);
        footer_text.setPadding(0,15,0,0);
        footer_text.setWidth(oneDip);

        File rojoFile = new File(filepath + "/RojoSEA/rojo.png");
        ImageView footRojo = new ImageView(mContext);
        footRojo.setLayoutParams(new TableRow.LayoutParams(2));
        if (rojoFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(rojoFile.getAbsolutePath());
            footRojo.setImageBitmap(bitmap);
            footRojo.setAdjustViewBounds(true);
            footRojo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            footRojo.getLayoutParams().width = ToDIP(106);
            footRojo.getLayoutParams().height = ToDIP(59);
            footRojo.setPadding(45,2,5,5);
            footRojo.setBackgroundColor(Color.TRANSPARENT);
        }

        TableRow.LayoutParams moreParams = new TableRow.LayoutParams(70,65, 0.2f);
        footRow.addView(moreBtn, moreParams);
        TableRow.LayoutParams textParams = new TableRow.LayoutParams(ToDIP(34),ToDIP(34), 0.1f);
        footRow.addView(footer_text, textParams);
        TableRow.LayoutParams rojoParams = new TableRow.LayoutParams(ToDIP(280),65, 0.7f);
        footRow.addView(footRojo, rojoParams);
        foot_layout.addView(footRow,0);
        footBar.addView(foot_layout, 0);
        // Relies on the four children already added: header, body, spacer and rule.
        table_layout.addView(footBar, 4);

        builder.setCancelable(true);
        builder.setView(table_layout);
        alertBox = builder.create();
        alertBox.show();
        Window window =  alertBox.getWindow();
        // Same fixed 320 by 375 dp size as the completed dialog, so switching between them keeps
        // the frame.
        window.setLayout(ToDIP(320), ToDIP(375));
    }

    // Dashed separator line between body and footer
    public class DrawView extends View {
        /**
         * One Paint per view, configured once in the constructor and reused on every draw.
         */
        Paint paint = new Paint();
        public DrawView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            // Replaces the black set above with alpha 45 of 255, about 18 percent opaque black.
            paint.setARGB(45, 0, 0, 0);
            paint.setStyle(Paint.Style.STROKE);
            // Dash pattern in pixels: 10 on, 10 off, starting at phase 0.
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        }
        @Override
        public void onDraw(Canvas canvas) {
            // Coordinates are pixels, not dp: at density 1.0 the 272 dp view is 272 px wide and
            // the line runs past its right edge; at 2.0 it is 544 px and the line ends well short.
            canvas.drawLine(25, 0, 410, 1, paint);
        }
    }

}
