/*
 * Holds the game, realm, character and transaction settings used to start a payment, kept as one
 * shared instance. newInstance must run first to store the game id, security key and debug and
 * test-server flags. The argument constructor then copies those four values over its own arguments
 * and replaces the shared instance, so getInstance returns the newest one. Realm, character,
 * transaction id and billing mode stay per object and are changed through the setters or the
 * public fields.
 */
package tw.com.beltetia.libraries;

import android.util.Log;

import java.util.Arrays;

public class Connection {

    private static final String TAG = Connection.class.getSimpleName();
    private static Connection instance;
    public Connection(){}
    /**
     * Passes a null billing mode, so the field keeps its default "1".
     */
    public Connection(String Game_ID,String Realm_ID,String Realm_Name,String Character_ID,String Character_Name,String CompanySecurityKey,Boolean showDebugger,Boolean isTestServer){
        this(Game_ID,Realm_ID,Realm_Name,Character_ID,Character_Name,CompanySecurityKey,showDebugger,isTestServer , null);
    }
    /**
     * Throws RuntimeException when newInstance has not been called, after the arguments are
     * already assigned; the field defaults are set before this body runs because field
     * initializers run first.
     */
    public Connection(String Game_ID,String Realm_ID,String Realm_Name,String Character_ID,String Character_Name,String CompanySecurityKey,Boolean showDebugger,Boolean isTestServer , String BillingMode){
        this.Game_ID=Game_ID;
        this.Realm_ID=Realm_ID;
        this.Realm_Name=Realm_Name;
        this.Character_ID=Character_ID;
        this.Character_Name=Character_Name;
        this.CompanySecurityKey=CompanySecurityKey;
        this.showDebugger = showDebugger;
        this.isTestServer = isTestServer;
        if(BillingMode!=null){this.BillingMode = BillingMode;}
        if(instance==null){
            throw new RuntimeException("MyCard Custom Setting Error for not initial newInstance()");
        }
        // Settings from newInstance() take precedence over the constructor arguments
        this.Game_ID = instance.Game_ID;
        this.CompanySecurityKey = instance.CompanySecurityKey;
        this.showDebugger = instance.showDebugger;
        this.isTestServer = instance.isTestServer;
        instance = this;
        Log.d(TAG, "MYCARD RES:" + Arrays.toString(new Object[]{this.Game_ID, this.showDebugger, this.isTestServer}));
    }
    /**
     * Returns null until newInstance has run.
     */
    public static Connection getInstance(){
        return instance;
    }
    /**
     * Replaces any earlier shared instance with a bare one, so realm, character, transaction id
     * and billing mode keep their defaults.
     */
    public static void newInstance(String gameId, String CompanySecurityKey,boolean showDebugger,boolean isTestServer){
        instance = new Connection();
        instance.Game_ID = gameId;
        instance.CompanySecurityKey = CompanySecurityKey;
        instance.showDebugger = showDebugger;
        instance.isTestServer = isTestServer;
    }
    public void Set_CP_TxID(String CP_TxID){
        this.CP_TxID=CP_TxID;
    }

    public void Set_BillingMode(String BillingMode){
        this.BillingMode=BillingMode;
    }

    public void changeCharacter(String Character_ID,String Character_Name){
        this.Character_ID=Character_ID;
        this.Character_Name=Character_Name;
    }
    public void changeRealm(String Realm_ID,String Realm_Name){
        this.Realm_ID=Realm_ID;
        this.Realm_Name=Realm_Name;
    }

    public String CP_TxID="";
    public String Game_ID="GAME_ID_PLACEHOLDER";
    public String Realm_ID="";
    public String Realm_Name = "";
    public String Character_ID="";
    public String Character_Name="";
    public String CompanySecurityKey="COMPANY_SECURITY_KEY_PLACEHOLDER";
    public Boolean showDebugger = true;
    public Boolean isTestServer = true;
    public String BillingMode = "1";

}
