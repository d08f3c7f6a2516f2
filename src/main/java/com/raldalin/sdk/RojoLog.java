/*
 * Writes debug messages to Android logcat under the AppName tag, filtered by a numeric level. When
 * IsLive is false, it also sends each logged message, URL-encoded, to a background AsyncTask that
 * makes an HTTP GET request. ShowArray and ShowDirectory pass list entries or a folder tree line
 * by line through WriteLog. The background task gets the power service from the context stored by
 * setContext, so setContext has to run before any message is sent with IsLive false.
 */
package com.raldalin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * @category SDK LOGGER, writing debugging & error logs
 */
public class RojoLog {    
    public String AppName = "RaldaLin";
    public boolean IsLive = true;//when false, logs are also sent to the log server
    public int LogLVL = 0;//messages with a level up to this are logged
    public boolean mShowToast = false;//show toasts wordings
    
    private Context mContext;
    private SharedPreferences sharedPref;

    /**
     * Up to four positional settings are read, each falling back to its field default when absent:
     * name, live flag, level, toast flag. For example ("App", "false", "2") gives IsLive false and
     * LogLVL 2. parseBoolean treats any text but a case-insensitive "true" as false, and a
     * non-numeric third value throws NumberFormatException.
     */
    public RojoLog(String... config) {
        this.AppName = (config.length>0)?config[0]:"RaldaLin";
        this.IsLive = (config.length>1)?Boolean.parseBoolean(config[1]):true;
        this.LogLVL = (config.length>2)?Integer.parseInt(config[2]):0;
        this.mShowToast = (config.length>3)?Boolean.valueOf(config[3]):false;
    }

    /**
     * All entries share one level with the two marker lines, so the level check logs or drops the
     * whole block together.
     */
    public void ShowArray(ArrayList<String> mList,int LVL){
        WriteLog("+=============================",LVL);
        for(int i=0;i<mList.size();i++){
            WriteLog("PrintArr "+mList.get(i).toString(),LVL);
        }
        WriteLog("-=============================",LVL);
    }

    /**
     * Walks the tree depth-first, so each subdirectory name is logged just before its contents.
     * listFiles returns null for a path that is not a readable directory, so the argument has to
     * be one.
     */
    public void ShowDirectory(File myFolderPath,int LVL) {
        WriteLog("ShowDirectory, FolderPath=" + myFolderPath.toString(),LVL);
        File[] files = myFolderPath.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                WriteLog("File " + files[i].getName(),LVL);
            } else if (files[i].isDirectory()) {
                WriteLog("Directory " + files[i].getName(),LVL);
                this.ShowDirectory(files[i],LVL);
            }
        }
    }

    /**
     * Logs only when LVL is at most LogLVL: with the default LogLVL 0, level 0 is logged and level
     * 1 is dropped. Exceptions are caught and reported through java.util.logging at SEVERE instead
     * of reaching the caller.
     */
    public void WriteLog(String logkey,int LVL) {
        try {
            if(this.LogLVL >= LVL){
                Log.d(AppName, logkey);
                if(!IsLive){
                    //through web
                    String logline = URLEncoder.encode(logkey, "UTF-8");
                    // The task runs asynchronously, so WriteLog returns before the request
                    // completes.
                    new URLRequest().execute("http://203.0.113.10/mobileuser_logs/logging360.php?loginfo=" + logline);                   
                 }  
            }
        } catch (Exception ex) {
            Logger.getLogger(RaldaLin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private class URLRequest extends AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String... sUrl) {
            PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // The partial wake lock keeps the CPU awake during the request, and the finally block
            // releases it on every return path, including early returns and exceptions.
            mWakeLock.acquire();
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
                String mPostData = "";
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()+ " " + connection.getResponseMessage()+"&url="+sUrl[0];
                    }
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();                    
                    int count;
                    byte data[] = new byte[4096];
                    long total = 0;
                    
                    // input and output are never opened
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) {// only if total length is known
                            // Whole percentage of the reported length, e.g. 2048 of 4096 bytes
                            // gives 50; total is a long so the multiplication by 100 cannot
                            // overflow int.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.write(data, 0, count);
                    }
                    output.close();
                    return null;

                } catch (Exception e) {
                    mPostData = e.toString();
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        } if (input != null) {
                            input.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    mWakeLock.release();
                }
            return mPostData;
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }// need to call new URLRequest().execute("HTTP URL");

    /**
     * Also opens the private preferences file named here; URLRequest reads the power service
     * through this context.
     */
    public void setContext(Context context) {
        mContext = context;
        this.sharedPref = mContext.getSharedPreferences("ROJOPAYPREFS", Context.MODE_PRIVATE);
    }

}
