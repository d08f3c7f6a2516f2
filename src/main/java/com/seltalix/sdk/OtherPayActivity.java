/*
 * Shows a payment web page in a full-screen WebView and turns what the page does into an activity
 * result carrying a CHARGE_FLAG extra. The flow ends when the page calls the JavaScript bridge or
 * closes its window, or when the user presses the back key. Pop-up windows the page opens get
 * their own WebView stacked in the same layout. A progress dialog follows page loads: it is shown
 * when a load starts and hidden when the load finishes or fails.
 */
package com.seltalix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class OtherPayActivity extends Activity {

	private static final String TAG = OtherPayActivity.class.getSimpleName();
	private LinearLayout container;
	private WebView wvUnipin; 
	/**
	 * Holds only the newest pop-up; the back-key listener reads this field when a key arrives, so
	 * it always acts on the latest pop-up.
	 */
	private WebView childView;
	private String url;
	
	/**
	 * Taken from the launching intent and passed to setResult on each exit that sets a result.
	 */
	private int resultCode;
	
	private GpProgressDialog gpProgressDialog;
	
	/**
	 * Receives the main view and each view that opened a pop-up.
	 */
	private  ArrayList<WebView> webs = new ArrayList<WebView>( );
	
    @SuppressLint("NewApi") 
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        
        setTheme( android.R.style.Theme_Black );
        
        gpProgressDialog = new GpProgressDialog( OtherPayActivity.this );
        gpProgressDialog.setMessage( LangConfig.getInstance().findMessage("gameview.pay.loading" ) );
        
        // Both url and resultCode come from the starting intent, which OtherPay fills in.
        url = getIntent().getStringExtra("url");
        resultCode = getIntent().getIntExtra( "resultCode", GameviewHandlerUtils.OTHER_RESULT_CODE );
        
        // Must come before setContentView, since Android only accepts window features requested
        // before content is set.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        
     // 布局
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);// 布局向垂直方向伸展
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER);

        // webView
        wvUnipin = new WebView(this);
        wvUnipin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        // 添加布局呈现到界面上
        container.addView(wvUnipin);
        setContentView(container);

        // StrictMode exists from API level 9; permitAll lifts all thread policy checks for this
        // thread.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        wvUnipin.getSettings().setJavaScriptEnabled(true);// 开启js调用支持
        
        wvUnipin.getSettings().setBuiltInZoomControls(false);
        wvUnipin.getSettings().setSupportZoom(true);
        wvUnipin.getSettings().setGeolocationEnabled(true);
        wvUnipin.getSettings().setLightTouchEnabled( true );
        wvUnipin.getSettings().setRenderPriority( WebSettings.RenderPriority.HIGH );
        wvUnipin.getSettings().setDomStorageEnabled(true);
        // Later calls override earlier ones, so the built-in zoom controls end up on.
        wvUnipin.getSettings().setBuiltInZoomControls( true );
        
        wvUnipin.getSettings().setUseWideViewPort(true);
        wvUnipin.getSettings().setLoadWithOverviewMode(true);
        wvUnipin.getSettings().setSavePassword(false);
        wvUnipin.getSettings().setSaveFormData(true);
        wvUnipin.getSettings().setDatabaseEnabled(true);

        
        wvUnipin.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        wvUnipin.getSettings().setAllowFileAccess( true );
        // Page scripts reach JSInterface as window.Android to report the payment outcome.
        wvUnipin.addJavascriptInterface( new JSInterface(), "Android" );
        
        // setLayerType exists from API level 11; from that level on the view is drawn in software.
        if ( Build.VERSION.SDK_INT > 10 ) {
        	wvUnipin.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        }
        
        wvUnipin.setWebViewClient(new WebViewClient(){
			@Override
            public void onPageFinished( WebView view, String url ) {
				// The dialog is shown when a page starts and dismissed on finish, load error or
				// SSL error, so one dialog tracks each navigation.
				if ( gpProgressDialog.isShowing() )
					gpProgressDialog.cancel();
	            super.onPageFinished( view, url );
	        }
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if ( !gpProgressDialog.isShowing() )
					gpProgressDialog.show();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
	        public boolean shouldOverrideUrlLoading( WebView view, String url )  {  
	            // Each link loads inside this view; returning true keeps the system from handing
	            // the URL to another app.
	            view.loadUrl( url );  
	          return true;  
	        }  
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if ( gpProgressDialog.isShowing() )
					gpProgressDialog.cancel();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				if ( gpProgressDialog.isShowing() )
					gpProgressDialog.cancel();
				// The default handling cancels the load, so a page with a certificate error does
				// not open.
				super.onReceivedSslError(view, handler, error);
			}
        });
        wvUnipin.setWebChromeClient( new WebChromeClient(){
         
         @Override
         public boolean onJsAlert(WebView view, String url, String message,
           final JsResult result) {   
          // Replaces the WebView's alert with a native dialog; because it cannot be cancelled,
          // only the ok button confirms the JsResult, and returning true marks the alert as
          // handled.
          AlertDialog.Builder builder = new AlertDialog.Builder( OtherPayActivity.this )
            .setTitle("Alert Dialog")
            .setMessage(message)
            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
           
             public void onClick(DialogInterface dialog, int which) {
              result.confirm();
             }
           });
           
          builder.setCancelable( false );
          builder.create();
          builder.show();
          
          return  true;
         }
         
         @Override
         public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        	 
        	 // A pop-up requested by the page gets a new WebView added below the opener. It shares
        	 // this chrome client, so its own pop-ups and alerts take the same path, and it is
        	 // handed back through the transport message; the opener is then hidden.
        	 childView = new WebView( view.getContext() );
        	 WebSettings childSettings =  childView.getSettings(); 
        	 
        	 childSettings.setJavaScriptEnabled(true);
        	 childView.setWebChromeClient( this );
        	 
        	 childView.getSettings().setSupportMultipleWindows( true );
        	 childView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        	 childView.getSettings().setAllowFileAccess( true );
        	 
        	 childView.getSettings().setSupportMultipleWindows( true );
        	 childView.getSettings().setBuiltInZoomControls(false);
        	 childView.getSettings().setSupportZoom(true);
        	 childView.getSettings().setGeolocationEnabled(true);
        	 childView.getSettings().setLightTouchEnabled( true );
        	 childView.getSettings().setRenderPriority( WebSettings.RenderPriority.HIGH );
        	 childView.getSettings().setDomStorageEnabled(true);
        	 childView.getSettings().setBuiltInZoomControls( true );
        	 
        	 childView.setOnKeyListener( new View.OnKeyListener() 
        	    { 
        	        @SuppressLint("NewApi")
					@Override 
        	        public boolean onKey( View v, int keyCode, android.view.KeyEvent event) 
        	        { 
        	        	boolean  flag = true;
        	        	
        	            // Back steps through the pop-up's history and finishes the activity at its
        	            // start; finishing here sets no result, so OtherPay gets null data and
        	            // reports a cancel.
        	            if( ( keyCode == KeyEvent.KEYCODE_BACK ) )//按返回键  
        	            { 
        	                if( childView.canGoBack() )  { 
        	                	childView.goBack();//执行方法，返回是web历史页面  
        	                }else{  
        	                   finish();
        	                }  
        	            }
        	            else
        	            	flag = false;
        	            return( flag );
        	        } 
        	    }); 
        	 
        	 childView.getSettings().setUseWideViewPort( true );
        	 childView.getSettings().setLoadWithOverviewMode( true );
        	 childView.getSettings().setSavePassword( false );
        	 childView.getSettings().setSaveFormData( false );
        	 childView.getSettings().setDatabaseEnabled( true );
        	  
        	 container.addView( childView );
        
        	 // Attaching the view to the transport and sending the message lets the page's
        	 // window.open receive the new view.
        	 WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        	 transport.setWebView(childView);
        	 resultMsg.sendToTarget();
        	 
        	 childView.requestFocus();
        	 
        	 webs.add( view );
        	 Log.d( TAG, "onCloseWindow() addsize:"+webs.size() );
        	 
        	 // The pop-up exposes the bridge under both names, app and Android.
        	 childView.addJavascriptInterface( new JSInterface(), "app" );
        	 childView.addJavascriptInterface( new JSInterface(), "Android" );
        	 view.setVisibility( View.GONE );
          return true;
         }
         
         @Override
			public void onCloseWindow(WebView window) {
				Log.d( TAG, "onCloseWindow()" );
				super.onCloseWindow(window);
				Intent  intent = getIntent( );
				intent.putExtra( "CHARGE_FLAG",  false );
				OtherPayActivity.this.setResult( resultCode, intent );
				finish();
			}
        	 
        });
        // The main view is listed and loaded last, after both clients are set, so the first page
        // load already reaches them.
        webs.add( wvUnipin );
        wvUnipin.loadUrl( url );
        Log.d( TAG, "url:"+url );
    }
    
    /**
     * Bridge methods called from page JavaScript; each exit method stores CHARGE_FLAG in the
     * launching intent and returns that intent as the result before finishing.
     */
    class JSInterface{
    	
    	@JavascriptInterface
    	public void unipinsuccess(  ){
    		Intent  intent = getIntent( );
    		intent.putExtra( "CHARGE_FLAG",  true );
    		OtherPayActivity.this.setResult(resultCode, intent );
    		finish();
    	}
    	
    	@JavascriptInterface
    	public void unipinfailed(  ){
    		Intent  intent = getIntent( );
    		intent.putExtra( "CHARGE_FLAG",  false );
    		OtherPayActivity.this.setResult( resultCode, intent );
    		finish();
    	}
    	
    	@JavascriptInterface
		public void toast( String str ) {
			Toast.makeText( getApplicationContext(), str, Toast.LENGTH_LONG ).show( );
		}
    	
    	@JavascriptInterface
		public void Finish( ) {
    		Intent  intent = getIntent( );
    		intent.putExtra( "CHARGE_FLAG",  false );
    		OtherPayActivity.this.setResult(resultCode, intent );
			finish();
		}
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	boolean  flag = true;
        // On the main page, back walks its history; at the start of that history a dialog asks
        // whether to quit, where Quit finishes unpaid and Continue just closes the dialog. Other
        // keys get the default handling.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
        	
        	if ( wvUnipin.canGoBack() ){
        		wvUnipin.goBack();
        	}
        	else{
        		AlertDialog.Builder builder = new AlertDialog.Builder( this ).setTitle("mface Pay")
                        .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                            	
                            @Override
                            public void onClick( DialogInterface arg0, int arg1 ) {
                            		Intent  intent = getIntent( );
                            		intent.putExtra( "CHARGE_FLAG",  false );
                            		OtherPayActivity.this.setResult( resultCode, intent );
                                    finish();
                            }
                        }).setPositiveButton("Continue", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
                        });
                builder.show();
        	}
        }
        else {
        	Log.d( TAG, "sky key event:"+event.getKeyCode() );
            flag =  super.onKeyDown(keyCode, event);
        }
        
        return  flag;
       
    }
    
    /**
     * Logs each cancel; cancel(int) logs the given number and then cancels.
     */
    private final static class GpProgressDialog extends ProgressDialog{
    	
    	public GpProgressDialog( Context context ){
    		super( context );
    	}
    	
    	public void cancel( int i ) {
    		Log.d( TAG, String.format( "GpProgressDialog.cancel() %s", i+"" ) );
    		cancel();
    	}
    	
    	@Override
    	public void cancel() {
    		Log.d( TAG, "ProgressDialog.cancel()" );
    		super.cancel();
    	}
    }
 
}
