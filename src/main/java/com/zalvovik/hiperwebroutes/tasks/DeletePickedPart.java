/*
 * Asks the member's web service to delete one picked-part record, identified by a record id, and
 * passes the raw reply text to a callback. onPreExecute is empty, so no dialog is shown.
 * doInBackground reads the member key, user code and service base address from preferences, posts
 * them with the record id as a JSON body to DeletePickedPart, and returns the reply. After a
 * caught JSON or IO error, it returns "".
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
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

public class DeletePickedPart extends AsyncTask<String, Void, String> {

    Context context;
    private String sRecID;
    private LatLng lLatLong;
    private double lLat;
    private double lLong;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;


    /**
     * The caller implements this to get the reply text on the UI thread.
     */
    public interface FragmentCallback {
        void onTaskDone(String responseData);
    }

    /**
     * The record id is fixed at construction and sent as rec_id. The context must stay valid while
     * doInBackground reads preferences through it.
     */
    public DeletePickedPart(Context context, String _sRecID, FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.sRecID = _sRecID;
    }

    /**
     * This is left empty: no UI preparation happens before the request.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {

        // Get the HTTP response
        String result = "";

        // Missing credential entries are null. A null value put into the JSONObject removes that
        // name, so the body lacks it.
        SharedPreferences sp = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = sp.getString("memberKey",null);
        String user_code = sp.getString("userCode",null);

        SharedPreferences sp_membership = context.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
        String member_url = sp_membership.getString("member_url_web_services",null);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("member_key", member_key));
        // If the record id is null, the rec_id key is dropped from the body for the same reason.
        params.add(new BasicNameValuePair("rec_id", sRecID));
        params.add(new BasicNameValuePair("user_code", user_code));


        // A new client is built on each run. Below, its connection timeout is set to 15 * 1000 =
        // 15000 ms, which bounds connecting only, and it is shut down in finally.
        HttpClient httpclient;
        httpclient = new DefaultHttpClient();

        // Set up the http post
        HttpPost httppost = null;

        //set time out
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
        JSONObject holder = new JSONObject();
        try {

            // The path is appended to the stored base without a slash, so that base must end with
            // one.
            httppost = new HttpPost(member_url + "hwServices/CISService.svc/DeletePickedPart");
            // Create the JSON object to pass parameters
            for (NameValuePair p : params) {
                String value = p.getValue();
                String key = p.getName();
                holder.put(key, value);
            }
            // StringEntity may throw UnsupportedEncodingException, an IOException. It is caught
            // below together with JSONException from put.
            StringEntity se = new StringEntity(holder.toString());
            httppost.setEntity(se);
            // Set up the header types needed to properly transfer JSON
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // Execute the post request and get response from server
            HttpResponse response = httpclient.execute(httppost);

            // Get the response that comes from the server
            HttpEntity resEntity = response.getEntity();

            // Without a response entity, result stays "".
            if (resEntity != null) {
                result = RestClient.convertStreamToString((resEntity.getContent()));
            }

        } catch (JSONException | IOException e) {
        } finally {
            // This runs on every outcome, releasing the connections of this run's client.
            httpclient.getConnectionManager().shutdown();
        }
        // An empty string means either a caught error or a reply with no body.
        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        // This runs on the UI thread. A null callback discards the reply.
        if (mFragmentCallback != null) {/* Result sent to invoking fragment in interface method onTaskDone */
            mFragmentCallback.onTaskDone(results);
        }
    }
}
