/*
 * Posts a member_request value with the stored member key and user code to the MapData service and
 * passes the raw reply text to a callback. The caller constructs the task with the request string
 * and callback, then executes it. doInBackground builds the JSON body and performs the call on a
 * worker thread. onPostExecute delivers the result on the UI thread. No dialog is shown.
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
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMapData extends AsyncTask<String, Void, String> {
    Context context;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;
    private String member_request;
    private LatLng lLatLong;
    private double lLat, lLong;

    /**
     * Receives the reply body as text, or "" if the call threw or returned no entity.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }

    /**
     * The request string is sent unchanged under the key member_request.
     */
    public GetMapData(Context mContext2, String member_request, FragmentCallback tFragmentCallback) {
        this.context = mContext2;
        this.mFragmentCallback = tFragmentCallback;
        this.member_request = member_request;
    }

    @Override
    protected String doInBackground(String... args) {

        // Member key and user code come from "login_data", and the base URL comes from
        // "membership_data"; missing entries are null.
        SharedPreferences prefFormFetcher = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefFormFetcher.getString("memberKey", null);
        String sUserCode = prefFormFetcher.getString("userCode", null);

        SharedPreferences prefMembership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = prefMembership.getString("member_url_web_services", null);

        String str = "";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("member_request", member_request));
        nameValuePairs.add(new BasicNameValuePair("user_code", sUserCode));

        // Connect timeout of 15 seconds; no read timeout is set.
        int timeoutConnection = 15000;

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
        JSONObject jsonObject = new JSONObject();

        try {
            String serviceURL = "hwServices/CISService.svc/MapData";
            HttpPost request = new HttpPost(member_url_web_services + serviceURL);

            // Null values are dropped by put, so an absent credential leaves its key out of the
            // body.
            for(NameValuePair pair : nameValuePairs)
            {
                jsonObject.put(pair.getName(), pair.getValue());
            }

            StringEntity params = new StringEntity(jsonObject.toString());
            request.setEntity(params);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response1 = httpclient.execute(request);
            HttpEntity entity = response1.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                // The text is returned without parsing; the callback decides how to read it.
                str = RestClient.convertStreamToString(instream);
            }
        } catch (JSONException | IOException e) {
        } finally {
            // Shuts down this task's client after success or failure.
            httpclient.getConnectionManager().shutdown();
        }

        return str;
    }

    @Override
    protected void onPostExecute(String strJson) {
        // The callback is optional; with none, the result is discarded.
        if(mFragmentCallback!=null) {
            mFragmentCallback.onTaskDone(strJson);
        }
    }

    @Override
    protected void onPreExecute() {

    }
}
