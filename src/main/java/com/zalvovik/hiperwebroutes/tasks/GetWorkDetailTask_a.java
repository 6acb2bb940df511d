/*
 * Fetches one work order's detail from the member web service and delivers the raw response body
 * to a callback. The constructor stores the work order id, module code and callback.
 * doInBackground builds a JSON body from the stored login key and those values, then posts it.
 * onPostExecute forwards the body, or an empty string on failure, on the UI thread.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.Activity;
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

public class GetWorkDetailTask_a extends AsyncTask<String, Void, String> {

    private String woid;
    private String module_code;
    private GetWorkOrdersFragmentDetailsCallback mFragmentCallback;

    private ProgressDialog progressDialog;

    Context mContext;

    /**
     * Gets the unparsed detail body; an empty string means the request threw or returned no
     * entity.
     */
    public interface GetWorkOrdersFragmentDetailsCallback {
        void onGetWorkTaskDone(String results);
    }

    /**
     * An Activity is required here, though only its preferences are used; the callback may be
     * null.
     */
    public GetWorkDetailTask_a(Activity context, String woid2, String module_code2, GetWorkOrdersFragmentDetailsCallback fragment) {
        this.mContext = context;
        this.woid = woid2;
        this.module_code = module_code2;
        mFragmentCallback = fragment;
    }

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected String doInBackground(String... params) {

        // Activity.MODE_PRIVATE is the same inherited constant as Context.MODE_PRIVATE, so these
        // read the same files the other tasks use.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_data", Activity.MODE_PRIVATE);

        String memberKey = sharedPreferences.getString("memberKey", null);
        String userCode = sharedPreferences.getString("userCode", null);

        SharedPreferences sharedPreferencesB = mContext.getSharedPreferences("membership_data", Activity.MODE_PRIVATE);
        String memberURLAPI = sharedPreferencesB.getString("member_url_web_services", null);

        String responseString = "";

        // The body sent is {"member_key":..., "wo_id":..., "module_code":...}; a null value
        // removes its key.
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("wo_id", woid));
        postParameters.add(new BasicNameValuePair("module_code", module_code));

        HttpClient httpClient = new DefaultHttpClient();
        // 15 000 ms applies to opening the connection, not to reading the reply.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        //HTTP Post
        JSONObject json = new JSONObject();
        try {
            // The stored base address must end with a slash so that the service path joins onto
            // it.
            HttpPost request = new HttpPost(memberURLAPI + "hwServices/CISService.svc/GetWorkOrderDetail");
            for (NameValuePair aPostParameters : postParameters)
            {
                json.put(aPostParameters.getName(), aPostParameters.getValue());
            }
            StringEntity stringEntity =new StringEntity(json.toString());
            request.setEntity(stringEntity);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String contents;
                // Read here, inside the try block, because the connection manager is shut down in
                // finally.
                contents  = RestClient.convertStreamToString(entity.getContent());
                responseString = contents;
            }
        } catch (JSONException | IOException ignored) {
        } finally {
            // Releases the connections on both success and exception.
            httpClient.getConnectionManager().shutdown();
        }
        // On failure or a missing entity this is still "", which the callback receives as is.
        return responseString;
    }

    @Override
    protected void onPostExecute(String results){

        // Runs on the UI thread; a null callback silently discards the result.
        if (mFragmentCallback != null) {
            mFragmentCallback.onGetWorkTaskDone(results);
        }
    }

}
