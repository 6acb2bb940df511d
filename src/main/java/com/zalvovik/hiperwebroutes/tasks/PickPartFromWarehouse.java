/*
 * Sends one part-pick request to the member's web service and passes the raw reply text back to a
 * caller on the UI thread. The constructor captures the request values. doInBackground reads the
 * saved member key, user code and service base URL from shared preferences, combines them with
 * those values into a JSON body and posts it. onPostExecute then hands the returned string to
 * FragmentCallback. The task must be started with AsyncTask.execute so that these steps run in
 * that order and the network call stays off the main thread.
 */
package com.zalvovik.hiperwebroutes.tasks;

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

/**
 * The String result of doInBackground is the value onPostExecute receives, and no progress values
 * are published.
 */
public class PickPartFromWarehouse extends AsyncTask<String, Void, String> {

    Context context;
    private FragmentCallback mFragmentCallback;
    /**
     * Request values kept exactly as the constructor got them and read only in doInBackground;
     * none are checked, so a null one just drops its key from the JSON body.
     */
    private String sBinLocation, sPartCode,sQty,sWarehouseID,sShippingCode,sReceivingCode;

    /**
     * Receives the reply body, or an empty string when no body could be read.
     */
    public interface FragmentCallback {
        public void onTaskDone(String sResults);
    }

    public PickPartFromWarehouse(Context mContext, String shipping_code, String binlocation,
                                            String part_code, String qty, String warehouse_id,
                                            final FragmentCallback tFragmentCallback) {
        context = mContext;
        // Keeping the callback lets onPostExecute reach the caller later; passing null is allowed
        // and skips notification.
        mFragmentCallback = tFragmentCallback;//store initialized variable to our local variable
        sReceivingCode = sReceivingCode;
        sBinLocation = binlocation;
        sQty = qty;
        sWarehouseID = warehouse_id;
        sShippingCode = shipping_code;
        sPartCode = part_code;
    }

    // This method contains the code which is executed before the background processing starts
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty unless a response body is read, so every failure path reaches the callback
        // as "".
        String sResult = "";
        // Mode 0 is MODE_PRIVATE; getString returns null for a key that was never saved.
        SharedPreferences prefs = context.getSharedPreferences("login_data", 0);
        String sMemberKey = prefs.getString("memberKey", null);
        String sUserCode = prefs.getString("userCode", null);

        prefs = context.getSharedPreferences("membership_data", 0);
        String sURLWebService = prefs.getString("member_url_web_services", null);

        // URL for server
        String sURL = sURLWebService + "hwServices/CISService.svc/PickPartFromWarehouse";

        // Add parameters
        ArrayList<NameValuePair> paramsToSend = new ArrayList<NameValuePair>();
        // These names are the JSON keys sent to the service; note that sQty goes out as
        // put_away_qty and sShippingCode as shipping_no.
        paramsToSend.add(new BasicNameValuePair("member_key", sMemberKey));
        paramsToSend.add(new BasicNameValuePair("user_code", sUserCode));
        paramsToSend.add(new BasicNameValuePair("shipping_no", sShippingCode));
        paramsToSend.add(new BasicNameValuePair("bin_location", sBinLocation));
        paramsToSend.add(new BasicNameValuePair("part_code", sPartCode));
        paramsToSend.add(new BasicNameValuePair("put_away_qty", sQty));
        paramsToSend.add(new BasicNameValuePair("warehouse_id", sWarehouseID));

        JSONObject oJSON = new JSONObject();
        Map<String, String> vHeaders = new HashMap<>();
        // DefaultHttpClient
        HttpClient oHttpClient = new DefaultHttpClient();
        // Caps only the time spent opening the connection, at 15 seconds; reading the reply is
        // governed by the client's other settings.
        HttpConnectionParams.setConnectionTimeout(oHttpClient.getParams(), 15000);
        try {
            // Setup the request
            HttpPost oHttpPost = new HttpPost(sURL);
            // Copies each pair into the JSON body; JSONObject.put with a null value removes the
            // key, so a missing saved userCode means no user_code field is sent at all.
            for (NameValuePair oNameValuePair : paramsToSend) {
                oJSON.put(oNameValuePair.getName(), oNameValuePair.getValue());
            }

            oHttpPost.setEntity(new StringEntity(oJSON.toString()));

            // Marks both the request body and the expected reply as JSON.
            oHttpPost.setHeader("Accept", "application/json");
            oHttpPost.setHeader("Content-type", "application/json");
            // Execute the request
            HttpResponse oResponse;
            oResponse = oHttpClient.execute(oHttpPost);
            // Get the response
            HttpEntity oHttpEntity = oResponse.getEntity();
            // A response without an entity leaves sResult as "".
            if (oHttpEntity != null) {
                sResult = RestClient.convertStreamToString(oHttpEntity.getContent());
            }
        } catch (JSONException e1) {
        } catch (IOException k) {
        } finally {
            // Runs after success and after a caught failure alike, releasing this client's
            // connections; each run creates its own client, so nothing carries over between runs.
            oHttpClient.getConnectionManager().shutdown();
        }

        return sResult;
    }

    // This method is executed in the UIThread
    // with access to the result of the long running task
    @Override
    protected void onPostExecute(String sResults) {
        // onPostExecute runs on the UI thread, so the callback may update views directly.
        super.onPostExecute(sResults);
        // Tell the Fragment that the task is done
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(sResults);
        }
    }
}
