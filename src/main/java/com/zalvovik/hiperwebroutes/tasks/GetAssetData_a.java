/*
 * Fetches asset data for one asset code from the member's GetAssets endpoint and passes the raw
 * reply text to a callback. doInBackground reads the member key, employee id and service base
 * address from preferences, posts them with the asset code as a JSON body, and returns the reply.
 * After a caught JSON or IO error, it returns "". onPreExecute, declared last, is empty, so no
 * dialog is shown.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GetAssetData_a extends AsyncTask<String, Void, String> {

    Context context;
    private FragmentCallback mFragmentCallback;
    private String sAssetCode, sFacilityID, sClassCode, sStatusComment,  sKeyWordSavedValue, sShowNotInspected, sLocationCode;

    ProgressDialog progressDialog;
    String DirtyAuthResult="";

    /**
     * The callback receives the reply text on the UI thread from onPostExecute.
     */
    public interface FragmentCallback {
        void onTaskDone(String responseData);
    }

    /**
     * The asset code is fixed at construction and sent as asset_code. The context is used on the
     * worker thread to read preferences.
     */
    public GetAssetData_a(Context context, String _sAssetCode , FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.sAssetCode = _sAssetCode;
    }


    @Override
    protected String doInBackground(String... strings) {
        // Get the HTTP response
        String result = "";
        // MODE_PRIVATE is a static constant, so reaching it through the context instance gives the
        // same value as Context.MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences("login_data", context.MODE_PRIVATE);
        String member_key = sp.getString("memberKey",null);
        String user_code = sp.getString("userCode",null);
        // The employee id is sent as employee_id. A missing entry is null, which removes that key
        // from the JSON body.
        String employee_id = sp.getString("employeeID",null);


        SharedPreferences sp_membership = context.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
        String member_url = sp_membership.getString("member_url_web_services",null);

        // userCode is read above but is not part of this body; only member_key, asset_code and
        // employee_id are sent.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key", member_key));
        params.add(new BasicNameValuePair("asset_code", sAssetCode));
        params.add(new BasicNameValuePair("employee_id", employee_id));

        // A new client is built on each run, with a 15 * 1000 = 15000 ms connection timeout set
        // below, and it is shut down in finally.
        HttpClient httpclient;
        httpclient = new DefaultHttpClient();

        // Set up the http post
        HttpPost httppost = null;

        //set time out
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
        JSONObject holder = new JSONObject();
        try {

            // The path is joined to the stored base without a slash, so the base must end with
            // one.
            httppost = new HttpPost(member_url + "hwServices/CISService.svc/GetAssets");
            // Create the JSON object to pass parameters
            for (NameValuePair p : params) {
                String value = p.getValue();
                String key = p.getName();
                holder.put(key, value);
            }
            // StringEntity may throw UnsupportedEncodingException, an IOException subclass. The
            // catch below handles it, as it does a JSONException from put.
            StringEntity se = new StringEntity(holder.toString());
            httppost.setEntity(se);
            // Set up the header types needed to properly transfer JSON
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // Execute the post request and get response from server
            HttpResponse response = httpclient.execute(httppost);

            // Get the response that comes from the server
            HttpEntity resEntity = response.getEntity();

            // A response with no entity leaves result as "".
            if (resEntity != null) {
                result = RestClient.convertStreamToString((resEntity.getContent()));
            }

        } catch (JSONException | IOException e) {
        } finally {
            // This runs on success and on a caught error alike, releasing the client's
            // connections.
            httpclient.getConnectionManager().shutdown();
        }
        // "" stands both for a caught error and for a reply without a body.
        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        // This runs on the UI thread. With no callback, the reply is discarded.
        if (mFragmentCallback != null) {/* Result sent to invoking fragment in interface method onTaskDone */
            mFragmentCallback.onTaskDone(results);
        }
    }

    /**
     * This is empty, so nothing runs on the UI thread before the request starts.
     */
    @Override
    protected void onPreExecute() {

    }
}
