/*
 * Posts the member key, request, filter and user code as JSON to the MemberData service path and
 * returns the raw response text through a callback. Constructor arguments and two private
 * preference files supply the request fields. doInBackground does the blocking call off the main
 * thread, and onPostExecute delivers the result to FragmentCallback.onTaskDone. Any JSON or I/O
 * failure shows up to the callback as an empty string.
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

public class GetMemberData_orig extends AsyncTask<String, Void, String> {
    ProgressDialog progressDialog;
    Context context;
    private LatLng lLatLong;
    private double lLat, lLong;
    private String member_request, member_request_filter;
    private FragmentCallback mFragmentCallback;

    // Defining a Constructor
    public GetMemberData_orig(Context mContext, String s_member_request, String s_member_request_filter, FragmentCallback tFragmentCallback) {
        // The context must stay usable until doInBackground has read the preferences.
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        this.member_request = s_member_request;
        this.member_request_filter = s_member_request_filter;
    }

    @Override
    protected String doInBackground(String... params) {

        // An empty result is what gets delivered when the call throws or the response has no
        // entity.
        String result = "";

        // Each of these lookups returns null when the key is absent.
        String member_key = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);
        String user_code = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userCode", null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        // The stored base must end in "/", because "hwServices/..." is joined to it as is.
        String member_url_web_services_url = sharedPreferences.getString("member_url_web_services", null);

        List<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("member_key", member_key));
        dataToSend.add(new BasicNameValuePair("member_request", member_request));
        dataToSend.add(new BasicNameValuePair("member_request_filter", member_request_filter));
        dataToSend.add(new BasicNameValuePair("user_code", user_code));

        HttpClient defaultHttpClient1 = new DefaultHttpClient();
        // Only the connect phase is bounded, at 15000 ms; no socket timeout is set, so reading the
        // reply waits as long as the client default allows.
        HttpConnectionParams.setConnectionTimeout(defaultHttpClient1.getParams(), 15000);
        JSONObject jsonObject = new JSONObject();

        try {

            // Targets the MemberData path, not MemberDataA.
            String url_web_service = member_url_web_services_url + "hwServices/CISService.svc/MemberData";

            HttpPost httpPost = new HttpPost(url_web_service);

            // Each pair becomes a string field; a null value removes its key instead of adding it.
            for (NameValuePair nameValuePair : dataToSend) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity jsonString = new StringEntity(jsonObject.toString());

            httpPost.setEntity(jsonString);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Any status code is accepted; whatever body the server sends becomes the result.
            HttpResponse response = defaultHttpClient1.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                result = RestClient.convertStreamToString(responseEntity.getContent());
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Also reached after a swallowed JSON or I/O exception, so the task's own client is
            // always released.
            defaultHttpClient1.getConnectionManager().shutdown();
        }
        return result;
    }



    @Override
    protected void onPreExecute() {
    }

    /**
     * Delivered on the main thread; without a callback the result is discarded.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * Receives the response body as text, "" when nothing was read.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
