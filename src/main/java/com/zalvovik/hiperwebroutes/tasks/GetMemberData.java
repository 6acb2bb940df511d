/*
 * Sends a member data request to the membership web service on a background thread and hands the
 * raw response text to a callback on the main thread. The constructor stores the request, filter
 * and callback. doInBackground reads the member key and user code from the "login_data"
 * preferences and the base URL from "membership_data", builds a JSON body and posts it to the
 * MemberDataA path. onPostExecute then gives the returned string to FragmentCallback.onTaskDone;
 * the string is empty when nothing could be read.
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

public class GetMemberData extends AsyncTask<String, Void, String> {
    ProgressDialog progressDialog;
    Context context;
    private LatLng lLatLong;
    private double lLat, lLong;
    private String member_request, member_request_filter;
    private FragmentCallback mFragmentCallback;

    // Defining a Constructor
    public GetMemberData(Context mContext, String s_member_request, String s_member_request_filter, FragmentCallback tFragmentCallback) {
        // The context is kept for the task's whole run because doInBackground reads both
        // preference files through it.
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        this.member_request = s_member_request;
        this.member_request_filter = s_member_request_filter;
    }


    @Override
    protected String doInBackground(String... params) {

        // Starts empty, so a failed request or a response without an entity reaches the callback
        // as "" and never as null.
        String result = "";

        // Each login value falls back to null when its key has never been stored.
        String member_key = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);
        String user_code = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userCode", null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        // The service path is appended directly, so the stored base URL must end with "/"; a base
        // ending in "/" gives ".../hwServices/CISService.svc/MemberDataA".
        String member_url_web_services_url = sharedPreferences.getString("member_url_web_services", null);

        // The list only fixes which names go into the body; the JSON object below keys them by
        // name, so a repeated name would keep its last value.
        List<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("member_key", member_key));
        dataToSend.add(new BasicNameValuePair("member_request", member_request));
        dataToSend.add(new BasicNameValuePair("member_request_filter", member_request_filter));
        dataToSend.add(new BasicNameValuePair("user_code", user_code));

        HttpClient defaultHttpClient1 = new DefaultHttpClient();
        // Connecting and waiting for response data are each bounded, at 15000 ms (15 s).
        HttpConnectionParams.setConnectionTimeout(defaultHttpClient1.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(defaultHttpClient1.getParams(), 15000);
        JSONObject jsonObject = new JSONObject();
        try {

            String url_web_service = member_url_web_services_url + "hwServices/CISService.svc/MemberDataA";

            HttpPost httpPost = new HttpPost(url_web_service);

            // A null value, such as a missing preference, makes org.json's put remove that key, so
            // the field is left out of the body instead of being sent as null.
            for (NameValuePair nameValuePair : dataToSend) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            // With all four values set the body is like
            // {"member_key":"K","member_request":"R","member_request_filter":"F","user_code":"U"},
            // though the key order may differ.
            StringEntity jsonString = new StringEntity(jsonObject.toString());

            httpPost.setEntity(jsonString);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Blocks this worker thread within the timeouts; the status code is not read, so an
            // error response's body is passed on like any other.
            HttpResponse response = defaultHttpClient1.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                result = RestClient.convertStreamToString(responseEntity.getContent());
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Runs after success and after a caught JSON or I/O exception, which leaves result
            // unchanged; each task owns its client, so shutting it down here frees that task's
            // connections.
            defaultHttpClient1.getConnectionManager().shutdown();
        }
        return result;
    }



    @Override
    protected void onPreExecute() {
    }

    /**
     * AsyncTask calls this on the main thread with doInBackground's return value; when no callback
     * was given, the result is dropped.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * Implemented by the caller to receive the raw response body, or "" when nothing was read.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
