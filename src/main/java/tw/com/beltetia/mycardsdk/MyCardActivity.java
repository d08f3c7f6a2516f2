/*
 * Gathers payment details and starts MyCardActivity_Intent from the stored context, passing them
 * as Intent extras. A Connection supplies the game, realm, character, key and flags. The change
 * and set methods use it without a null check, so setConnection should come first, while each
 * callUniqueTransaction overload falls back to a default Connection when none is set. The shorter
 * overloads fill in the transaction id and billing mode, and all of them end in the four-argument
 * version.
 */
package tw.com.beltetia.mycardsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tw.com.beltetia.libraries.Connection;

public class MyCardActivity {

	Context mContext = null;
	Connection connection = null;
	
	public MyCardActivity(Activity context){
		mContext = context;
	}
	public void changeRealm(String Realm_ID,String Realm_Name){
		connection.changeRealm(Realm_ID, Realm_Name);
	}
	public void changeCharacter(String Character_ID,String Character_Name){
		connection.changeCharacter(Character_ID, Character_Name);
	}
	public void changeCP_TxID(String CP_TxID){
		connection.CP_TxID = CP_TxID;
	}
	public void changeRealm_ID(String Realm_ID){
		connection.Realm_ID = Realm_ID;
	}
	public void changeRealm_Name(String Realm_Name){
		connection.Realm_Name = Realm_Name;
	}
	public void changeCharacter_ID(String Character_ID){
		connection.Character_ID = Character_ID;
	}
	public void changeCharacter_Name(String Character_Name){
		connection.Character_Name = Character_Name;
	}
	/**
	 * Takes the name before the id, the reverse of changeRealm, and swaps them when forwarding;
	 * setCharacter does the same.
	 */
	public void setRealm(String aRealmName,String aRealmId){
		changeRealm(aRealmId,aRealmName);
	}
	public void setCharacter(String RoleName,String RoleId){
		changeCharacter(RoleId,RoleName);
	}
	/**
	 * Reads the transaction id and billing mode from the connection at call time.
	 */
	public void callUniqueTransaction(int NTD,String ProductDescription){
		if(!(connection != null)){
			Log.e("MyCardActivity", "Connection is not set.");
			connection = new Connection();
		}
		callUniqueTransaction(NTD,ProductDescription,connection.CP_TxID,connection.BillingMode);
	}
	
	/**
	 * Sends aGameOrderId as the CP_TxID extra and aCoinName as the product description.
	 */
	public void callUniqueTransaction(int aCoins,String aCoinName,String aGameOrderId){
		if(!(connection != null)){
			Log.e("MyCardActivity", "Connection is not set.");
			connection = new Connection();
		}
		callUniqueTransaction(aCoins,aCoinName,aGameOrderId,connection.BillingMode);
	}
	
	/**
	 * NTD is parsed with Integer.parseInt, so non-numeric text throws NumberFormatException before
	 * anything is sent.
	 */
	public void makeTransaction(String ProductDescription, String NTD, String CP_TxID){
		callUniqueTransaction(Integer.parseInt(NTD),ProductDescription,connection.CP_TxID,connection.BillingMode);
	}
	public void setConnection(Connection aConnection){
		Log.e("MyCardActivity", "Connection is reset.");
		connection = aConnection;
	}
	
	public void callUniqueTransaction(int NTD,String ProductDescription,String this_CP_TxID,String this_BillingMode){
		Log.e("callUniqueTransaction", "this_CP_TxID:"+this_CP_TxID);
		if(!(connection != null)){
			Log.e("MyCardActivity", "Connection is not set.");
			connection = new Connection();
		}
		Intent it = new Intent(mContext,MyCardActivity_Intent.class);
		it.putExtra("CP_TxID", this_CP_TxID);
		it.putExtra("Product_Desc", ProductDescription);
		// The amount travels as text, so 150 becomes "150"; both flags go as Boolean extras.
		it.putExtra("NTD", ""+NTD);
		it.putExtra("BillingMode", this_BillingMode);
		it.putExtra("GameID", connection.Game_ID);
		it.putExtra("Realm_ID", connection.Realm_ID);
		it.putExtra("Realm_Name", connection.Realm_Name);
		it.putExtra("Character_ID", connection.Character_ID);
		it.putExtra("Character_Name", connection.Character_Name);
		it.putExtra("CompanySecurityKey", connection.CompanySecurityKey);
		it.putExtra("showDebugger", connection.showDebugger);
		it.putExtra("isTestServer", connection.isTestServer);
		mContext.startActivity(it);
	}
	
}
