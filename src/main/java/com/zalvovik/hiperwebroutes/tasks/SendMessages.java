/*
 * Sends a message action for an item in a given module to the member's web service and returns the
 * raw reply through a callback. The constructor stores the id, module code, message text and
 * action. doInBackground adds the saved member key and user code, posts everything as JSON to
 * SendMessages and returns the reply text. onPostExecute forwards that text to FragmentCallback on
 * the UI thread.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zalvovik.hiperwebroutes.utils.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessages extends AsyncTask<String, Void, String> {

    Context context;
    String memberID;
    private FragmentCallback mFragmentCallback;
    private String id;
    private String message;
    private String action;
    private String module_code;
    ProgressDialog progressDialog;

    /**
     * The argument order is id, module code, message, action; passing them in a different order
     * would put the wrong value under each JSON key.
     */
    public SendMessages(Context mContext, String id, String modulecode,String message, String action, final FragmentCallback tFragmentCallback) {
        context = mContext;
        mFragmentCallback = tFragmentCallback;//store initialized variable to our local variable
        this.module_code = modulecode;
        this.id = id;
        this.message = message;
        this.action = action;


    }

    /**
     * Receives the reply text, which is "" when no body was read.
     */
    public interface FragmentCallback {
        public void onTaskDone(String results);
    }

    // This method contains the code which is executed before the background processing starts
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Left empty when the request fails or the reply has no body.
        String results = "";
        // Mode 0 is MODE_PRIVATE; a missing memberKey or userCode is read as null and its JSON key
        // is then left out.
        SharedPreferences prefs = context.getSharedPreferences("login_data", 0);
        String sMemberKey = prefs.getString("memberKey", null);
        String sUserCode = prefs.getString("userCode", null);

        prefs = context.getSharedPreferences("membership_data", 0);
        String sURLWebService = prefs.getString("member_url_web_services", null);

        // URL for server
        String sURL = "";

        // The path is appended straight after the stored base URL with no separator added.
        sURL = sURLWebService + "hwServices/CISService.svc/SendMessages";

        // Add parameters
        ArrayList<NameValuePair> paramsToSend = new ArrayList<NameValuePair>();
        paramsToSend.add(new BasicNameValuePair("member_key", sMemberKey));
        paramsToSend.add(new BasicNameValuePair("user_code", sUserCode));
        // id and module_code together tell the service which item the message belongs to, and
        // action tells it what to do with message.
        paramsToSend.add(new BasicNameValuePair("id", id));
        paramsToSend.add(new BasicNameValuePair("module_code", module_code));
        paramsToSend.add(new BasicNameValuePair("message", message));
        paramsToSend.add(new BasicNameValuePair("action", action));

        JSONObject oJSON = new JSONObject();
        Map<String, String> vHeaders = new HashMap<>();
        // DefaultHttpClient
        HttpClient oHttpClient = new DefaultHttpClient();
        // Caps connection setup at 15 seconds.
        HttpConnectionParams.setConnectionTimeout(oHttpClient.getParams(), 15000);
        try {
            // Setup the request
            HttpPost oHttpPost = new HttpPost(sURL);
            for (NameValuePair oNameValuePair : paramsToSend) {
                // JSONObject.put drops any pair whose value is null instead of sending a JSON
                // null.
                oJSON.put(oNameValuePair.getName(), oNameValuePair.getValue());
            }

            oHttpPost.setEntity(new StringEntity(oJSON.toString()));

            // The body and the expected reply are both JSON.
            oHttpPost.setHeader("Accept", "application/json");
            oHttpPost.setHeader("Content-type", "application/json");
            // Execute the request
            HttpResponse oResponse;
            oResponse = oHttpClient.execute(oHttpPost);
            // Get the response
            HttpEntity oHttpEntity = oResponse.getEntity();
            // No entity means the method returns "".
            if (oHttpEntity != null) {
                results = RestClient.convertStreamToString(oHttpEntity.getContent());
            }
        } catch (JSONException e1) {
        } catch (IOException k) {
        } finally {
            // Runs on every exit from the try block and closes the client created for this run.
            oHttpClient.getConnectionManager().shutdown();
        }

        return results;
    }

    // This method is executed in the UIThread
    // with access to the result of the long running task
    @Override
    protected void onPostExecute(String authResult) {
        // Runs on the UI thread with the value doInBackground returned.
        super.onPostExecute(authResult);

        // Tell the Fragment that the task is done
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(authResult);
        }
    }
}
