/*
 * Runs a MyCard purchase through a chain of dialogs. A region choice sets up the shared MyCard
 * Connection, a list of price options picks the amount, and a blocking dialog lets the user ask
 * the server for the order's status once paying is done. The chosen amount goes to MyCardActivity,
 * and the PayChannelCallback hears the outcome only from that status query.
 */
package com.seltalix.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.libraries.Connection;
import tw.com.beltetia.mycardsdk.MyCardActivity;

public class MycardPay implements PayChannel{

	private static final String TAG = MycardPay.class.getSimpleName();
	private GamePayObj  gamePayObj;
	private PayChannelCallback payChannelCallback;
	private MyCardActivity mycardActivity;
	private AlertDialog listDialog;
	private GameviewPayActivity_old gameviewPayActivity;
	public MycardPay( GameviewPayActivity_old activity, GamePayObj gamePayObj,  PayChannelCallback payChannelCallback  ){
		mycardActivity = new MyCardActivity( activity );
		this.gamePayObj = gamePayObj;
		this.payChannelCallback = payChannelCallback;
		this.gameviewPayActivity = activity;
	}


	@Override
	public void buyProduct( final String orderId, final String product,  final String productName, 
			final String currencyCode, final float price, Object extra  ) {
		// extra must be a JSONArray of objects with price and currency_code; each becomes one list
		// entry, and one more entry for the order's own price is appended. For two TWD entries
		// priced 150 and 300 and a price of 4.99, the labels are "TWD 150", "TWD 300" and the
		// other-pay text, with prices 150, 300 and 4.
		JSONArray prodArr = (JSONArray)extra;
		Log.d( TAG, "Mycard JSONArray:"+prodArr );

		String[] item = new String[prodArr.length()+1];
		final int[] 	 prices = new int[prodArr.length()+1];
		
		try {
			for ( int i = 0; i < prodArr.length(); i++ )
			{
				JSONObject  prodObj = prodArr.getJSONObject( i );

				prices[i] = prodObj.getInt( "price" );
				item[i] = prodObj.getString( "currency_code" )+" "+ prices[i];
			}
		}catch( JSONException ex ){
			Log.w(TAG, ex);
			// Any malformed entry ends the purchase before any dialog appears.
			payChannelCallback.failCall( LangConfig.getInstance().findMessage("gameview.data.err" ) );
			return;
		}
		item[ prodArr.length() ] = LangConfig.getInstance().findMessage("gameview.mycard.other.pay" );
		prices[ prodArr.length() ] = (int)price;

		gameviewPayActivity.cannelProgressDialog();
		
		// Built now but shown only after a region is picked, because the Connection it uses is
		// created in the region handlers.
		listDialog = new AlertDialog.Builder( gameviewPayActivity )
			.setTitle( LangConfig.getInstance().findMessage("gameview.mycard.start" ) )
			.setItems( item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					listDialog.cancel();
					// Looked up by list position, so labels and prices stay index-aligned, the
					// appended last slot included.
					final int price = prices[which];

					AlertDialog alertDialog = new  AlertDialog.Builder( gameviewPayActivity )
						.setTitle( LangConfig.getInstance().findMessage("gameview.mycard.start" ) )
						.setNegativeButton( LangConfig.getInstance().findMessage("gameview.pay.return") , new DialogInterface.OnClickListener() {
							 @Override
							 public void onClick( DialogInterface dialog, int which ) {

								 // The dialog cannot be cancelled and has only this button, so
								 // pressing it is the one way on; it shows progress and asks the
								 // server about orderId.
								 gameviewPayActivity.showProgressDialog();
								 GameviewHandlerUtils.getInstance( gameviewPayActivity )
								 					 .queryTxStatus( orderId, "mycard", new HandlerCallback<JSONObject>() {
									 @Override
									 public void run( JSONObject data ){
										 try{

	                                        // Counts as paid only when the query succeeds and
	                                        // payment_status is 1; the amount reported comes from
	                                        // the server's price field, not from the chosen
	                                        // option.
	                                        if( data != null && data.getInt( "code" )==GameviewHandlerUtils.SUCCESS && data.getJSONObject( "data" ).getInt( "payment_status" )==1 ){
	                                        	GameviewHandlerUtils.getInstance().logPayResult( gameviewPayActivity, orderId, currencyCode,  String.valueOf( price ),
	                                        			gamePayObj.getUserId(), gamePayObj.getCurrencyName() );
	                                        	
	    										int   currencyNum = data.getJSONObject( "data" ).getInt( "price" );
	    										payChannelCallback.onResult( GameviewHandlerUtils.SUCCESS, LangConfig.getInstance().findMessage("支付成功" ), currencyNum );
	    										return;
	                                        }

										 }catch (JSONException e) {
											 Log.w(TAG, e );
										 }
										 // Reached for a null response, any other status, or
										 // unreadable JSON.
										 payChannelCallback.onResult( GameviewHandlerUtils.PAY_ERR, LangConfig.getInstance().findMessage("gameview.pay.exist" ), 0 );
									 }

								});
							 }
					
					 	}).setCancelable(false).create();
					alertDialog.show();
					gameviewPayActivity.cannelProgressDialog();
					
					// Connection.getInstance() relies on Connection.newInstance() having already
					// run in one of the region handlers below.
					mycardActivity.setConnection( Connection.getInstance() );
					mycardActivity.changeCharacter_Name( gamePayObj.getUserId());
					mycardActivity.changeRealm_Name( gamePayObj.getGameName() );
					mycardActivity.changeCP_TxID( orderId );
					Log.d(TAG, "mycard price:"+price);
					mycardActivity.callUniqueTransaction( price, productName );
				}
			})
			.create( );
		
		new  AlertDialog.Builder( gameviewPayActivity )
			.setTitle( LangConfig.getInstance().findMessage("gameview.mycard.start" ) )
			.setNegativeButton( LangConfig.getInstance().findMessage("gameview.mycard.tw"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick( DialogInterface arg0,int arg1 ){
					SdkConfig sdkConfig = SdkConfig.getInstance();
					Connection.newInstance( sdkConfig.getMycard_GameId(), sdkConfig.getMycard_CompanySecurityKey(),
							sdkConfig.isMycard_ShowDebugger(), sdkConfig.isMycard_IsTestServer() );
					// This region replaces the appended last option's amount with the game's TW
					// price; the other region keeps the truncated order price.
					prices[ prodArr.length() ] = gamePayObj.getTwprice();
					listDialog.show();
				}

			 })
			.setPositiveButton( LangConfig.getInstance().findMessage("gameview.mycard.other" ), new DialogInterface.OnClickListener(){
				@Override
				public void onClick( DialogInterface arg0,int arg1 ){
					SdkConfig sdkConfig = SdkConfig.getInstance();
					Connection.newInstance( sdkConfig.getMycard_GameId_hw(), sdkConfig.getMycard_CompanySecurityKey(), 
							sdkConfig.isMycard_ShowDebugger(), sdkConfig.isMycard_IsTestServer() );
					listDialog.show();
				}

			 }).show();
		
	}

	@Override
	public void dispose() {
		mycardActivity = null;
		listDialog = null;
	}


	/**
	 * Left empty, because this channel learns the outcome from the status query rather than from
	 * an activity result.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		
	}



}
