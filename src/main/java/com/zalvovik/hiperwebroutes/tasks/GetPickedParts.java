/*
 * Fetches the parts picked under a batch number by posting a JSON request to the GetPickedParts
 * service path, then delivers the raw response text to a callback. The batch number and callback
 * are set in the constructor. The stored member key, user code and base URL are read in
 * doInBackground on the worker thread, where the blocking call happens. onPostExecute passes the
 * string, "" if anything failed, to FragmentCallback.onTaskDone on the main thread.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPickedParts extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;
    Context context;
    private LatLng lLatLong;
    private double lLat, lLong;
    private String sBatchNo;
    private FragmentCallback mFragmentCallback;

    // Defining a Constructor
    public GetPickedParts(Context mContext, String s_batch_no, FragmentCallback tFragmentCallback) {
        // The context is needed later, when doInBackground opens the preference files.
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        // Sent as "batch_no"; if it is null, the key is omitted from the body.
        this.sBatchNo = s_batch_no;
    }

    @Override
    protected String doInBackground(String... params) {   //GetPickedParts using batch_no

        // Returned unchanged as "" when the request throws or there is no response entity.
        String result = "";

        String member_key = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);
        String user_code = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userCode", null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        // Joined to the service path without a separator, so it must already end in "/".
        String member_url_web_services_url = sharedPreferences.getString("member_url_web_services", null);

        List<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("member_key", member_key));
        dataToSend.add(new BasicNameValuePair("batch_no", sBatchNo));
        dataToSend.add(new BasicNameValuePair("user_code", user_code));

        HttpClient defaultHttpClient1 = new DefaultHttpClient();
        // The connect step and each read time out after 15000 ms (15 s).
        HttpConnectionParams.setConnectionTimeout(defaultHttpClient1.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(defaultHttpClient1.getParams(), 15000);
        JSONObject jsonObject = new JSONObject();
        try {

            String url_web_service = member_url_web_services_url + "hwServices/CISService.svc/GetPickedParts";
            HttpPost httpPost = new HttpPost(url_web_service);

            for (NameValuePair nameValuePair : dataToSend) {
                // A null value makes put remove that key, so fields whose preferences are missing
                // are not sent.
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            // For a batch number "B7", the body has "batch_no":"B7" beside the member key and user
            // code.
            StringEntity jsonString = new StringEntity(jsonObject.toString());

            httpPost.setEntity(jsonString);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // The status code is ignored; any returned body is taken as the result.
            HttpResponse response = defaultHttpClient1.execute(httpPost);

            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {
                result = RestClient.convertStreamToString(responseEntity.getContent());
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Executes after success or a swallowed JSON or I/O exception, shutting down the
            // client this task alone uses.
            defaultHttpClient1.getConnectionManager().shutdown();
        }

        return result;
    }



    @Override
    protected void onPreExecute() {

    }

    /**
     * Invoked on the main thread; a null callback leaves the result undelivered.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * Receives the raw body, or "" after a failure.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
