/*
 * Posts a member data request that also names a record id to the membership web service, and
 * passes the raw reply text back through a callback. The request, filter, record id and callback
 * are fixed at construction. On the worker thread, doInBackground combines them with the stored
 * member key, user code and base URL into a JSON body for the MemberDataA path, the same path
 * GetMemberData uses. On the main thread, onPostExecute hands the string, "" on any failure, to
 * FragmentCallback.onTaskDone.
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

public class GetMemberDataB extends AsyncTask<String, Void, String> {
    ProgressDialog progressDialog;
    Context context;
    private LatLng lLatLong;
    private double lLat, lLong;
    private String member_request, member_request_filter, rec_id;
    private FragmentCallback mFragmentCallback;

    // Defining a Constructor
    public GetMemberDataB(Context mContext, String s_member_request, String s_member_request_filter, String s_rec_id, FragmentCallback tFragmentCallback) {
        // Kept for preference lookups in doInBackground; the callback may be null, and then the
        // result goes nowhere.
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        this.member_request = s_member_request;
        this.member_request_filter = s_member_request_filter;
        // Sent as the "rec_id" field; it is the only field that GetMemberData does not send.
        this.rec_id = s_rec_id;
    }


    @Override
    protected String doInBackground(String... params) {

        // Initial "" is what the callback sees if the exchange throws or the response carries no
        // entity.
        String result = "";

        // Absent keys give null here rather than an error.
        String member_key = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);
        String user_code = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userCode", null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        // Appended to without a separator, so the stored value needs its trailing "/".
        String member_url_web_services_url = sharedPreferences.getString("member_url_web_services", null);

        // Five fields go into the body; their list order does not carry into the JSON object,
        // which is keyed by name.
        List<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("member_key", member_key));
        dataToSend.add(new BasicNameValuePair("member_request", member_request));
        dataToSend.add(new BasicNameValuePair("member_request_filter", member_request_filter));
        dataToSend.add(new BasicNameValuePair("rec_id", rec_id));
        dataToSend.add(new BasicNameValuePair("user_code", user_code));

        HttpClient defaultHttpClient1 = new DefaultHttpClient();
        // 15000 ms limits connecting and waiting for response data, each.
        HttpConnectionParams.setConnectionTimeout(defaultHttpClient1.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(defaultHttpClient1.getParams(), 15000);
        JSONObject jsonObject = new JSONObject();
        try {

            String url_web_service = member_url_web_services_url + "hwServices/CISService.svc/MemberDataA";

            HttpPost httpPost = new HttpPost(url_web_service);

            // org.json drops a key whose value is null, so a null rec_id or a missing preference
            // simply leaves that field out of the body.
            for (NameValuePair nameValuePair : dataToSend) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            // For example, rec_id "42" becomes "rec_id":"42" among the other four string fields of
            // the serialized object.
            StringEntity jsonString = new StringEntity(jsonObject.toString());

            httpPost.setEntity(jsonString);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // The status code is not inspected, so a server error body reaches the callback just
            // as a success body does.
            HttpResponse response = defaultHttpClient1.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                result = RestClient.convertStreamToString(responseEntity.getContent());
            }

        } catch (JSONException | IOException e) {
        } finally {
            // The client belongs to this task alone; shutting it down on every path, including
            // after a swallowed JSON or I/O exception, frees its connections.
            defaultHttpClient1.getConnectionManager().shutdown();
        }
        return result;
    }



    @Override
    protected void onPreExecute() {
    }

    /**
     * Runs on the main thread with doInBackground's return value; a null callback means nothing is
     * delivered.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * Receives the raw body text, or "" when the request failed or returned no entity.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
