/*
 * Fetches a game ID for this device from a SOAP web service on a worker thread and shows or hides
 * progress through the hosting activity. The constructor picks the base address from
 * connection.isTestServer and builds the service descriptor. doInBackground then sends the device
 * ID and a SHA-1 verification code, parses the JSON reply and stores the ID in MyGameID.
 * onPostExecute reports the ID through Finish, or calls Retry when it stayed empty. The activity
 * must implement the callback interface, or the cast in the constructor throws ClassCastException.
 */
package tw.com.beltetia.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.interfaces.MyCardSDK_Interface;
import tw.com.beltetia.libraries.Connection;
import tw.com.beltetia.libraries.DeviceInformation;
import tw.com.beltetia.soap.Caller;
import tw.com.beltetia.soap.MySoapObject;
import tw.com.beltetia.soap.MySoapService;

public class ConnectionTask_MyGameID extends AsyncTask<String, String, Void> {
    // 宣告AsyncTask
    // AsyncTask<doInBackground的參數, 更新進度, onPostExecute的參數>
    Context context;
    DeviceInformation device;
    JSONObject array;
    JSONObject row;
    MySoapService getMyGameID;

    MyCardSDK_Interface my_interface;
    Boolean isTestServer = false;

    String domain;
    String domainnos;
    String servicedomain;
    String servicedomainnos;

    /**
     * An empty string means no ID was found, and both download_MyCardID and onPostExecute test
     * against "" rather than null.
     */
    String MyGameID;


    public ConnectionTask_MyGameID(Activity activity, DeviceInformation device,
                                   Connection connection) {

        this.context = activity;
        this.device = device;
        this.MyGameID = "";
        this.isTestServer = connection.isTestServer;

        if (isTestServer) {
            domain = "http://test.api.mycard520.com.tw/";
            domainnos = "http://test.api.mycard520.com.tw/";
            servicedomain = "http://test.api.mycard520.com.tw/";
            servicedomainnos = "http://test.api.mycard520.com.tw/";
        } else if (!isTestServer) {
            domain = "https://api.mycard520.com.tw/";
            domainnos = "http://api.mycard520.com.tw/";
            servicedomain = "https://api.mycard520.com.tw/";
            servicedomainnos = "http://api.mycard520.com.tw/";
        }

        my_interface = (MyCardSDK_Interface) activity;

        setupServices();
    }

    public void setupServices() {

        String method_name = "Get_MyGameId";
        String namespace_string = "http://tempuri.org/";
        // The SOAP action is the namespace joined with the method name, and the endpoint is domain
        // plus the fixed .asmx path, so this must run after the domain fields are set.
        String url_string = domain + "PlatformWebService/PlatformWebService.asmx";
        getMyGameID = new MySoapService("http://tempuri.org/" + method_name,
                method_name, namespace_string, url_string);
    }

    public void download_MyCardID() {
        ArrayList<MySoapObject> MySoapObjects = new ArrayList<MySoapObject>();
        MySoapObjects.add(new MySoapObject("DEVICE_ID", device.getDeviceID()));
        MySoapObjects.add(new MySoapObject("VerifyCode", device.getSHA1Hash("YOUR_VERIFY_KEY_PART1", "YOUR_VERIFY_KEY_PART2")));
        // Call returns the reply directly, and this method is reached from doInBackground on the
        // worker thread.
        String response = new Caller(this.getMyGameID, MySoapObjects).Call();

        try {
            array = new JSONObject(response);
            // Only the first ServData row is read, and a missing key or an empty array throws
            // JSONException, which leaves MyGameID empty.
            row = array.getJSONArray("ServData").getJSONObject(0);

            // ReturnMsg must equal "Success" exactly, and any other message also leaves MyGameID
            // empty.
            if (row.getString("ReturnMsg").equals("Success")) {
                this.MyGameID = "" + row.getString("MyGameId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(MyGameID.equals("")){
        }
        else{
        }
    }

    @Override
    protected void onPreExecute() {
        my_interface.ShowProgressBar();
    }

    @Override
    protected Void doInBackground(String... params) {
        download_MyCardID();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // An empty ID leaves the progress bar showing and asks the activity to retry, so
        // HideProgressBar runs only on success.
        if (MyGameID.equals("")) {
            my_interface.Retry();
        } else {
            my_interface.HideProgressBar();
            my_interface.Finish(MyGameID);
        }
    }

}
