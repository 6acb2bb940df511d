/*
 * Requests warehouse details for one part code from the membership web service and returns the raw
 * reply through a callback. The part code and callback come from the constructor. doInBackground
 * adds the stored member key and user code and a fixed action of "PART_WAREHOUSE", posts them as
 * JSON to the GetPartDetail path and reads the body. onPostExecute passes the result, "" on
 * failure, to FragmentCallback.onTaskDone on the main thread.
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

public class GetPartDetail extends AsyncTask<String, Void, String> {
    ProgressDialog progressDialog;
    Context context;
    private LatLng lLatLong;
    private double lLat, lLong;
    private String sPartCode;
    private FragmentCallback mFragmentCallback;

    // Defining a Constructor
    public GetPartDetail(Context mContext, String spartcode, FragmentCallback tFragmentCallback) {
        // The context is held so doInBackground can open the preference files on the worker
        // thread.
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        this.sPartCode = spartcode;
    }

    @Override
    protected String doInBackground(String... params) {   //GetPartDetail

        // Remains "" when the exchange throws or returns no entity, and that is what the callback
        // receives then.
        String result = "";

        String member_key = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);
        String user_code = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userCode", null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        // A base without a trailing "/" would run straight into "hwServices", since no separator
        // is added.
        String member_url_web_services_url = sharedPreferences.getString("member_url_web_services", null);

        List<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("member_key", member_key));
        dataToSend.add(new BasicNameValuePair("part_code", sPartCode));
        // The action is constant, so every request from this task asks for the same
        // "PART_WAREHOUSE" action, whatever the part code.
        dataToSend.add(new BasicNameValuePair("action", "PART_WAREHOUSE"));
        dataToSend.add(new BasicNameValuePair("user_code", user_code));

        HttpClient defaultHttpClient1 = new DefaultHttpClient();
        // Only connecting is limited to 15000 ms; with no socket timeout set, the read relies on
        // the client default.
        HttpConnectionParams.setConnectionTimeout(defaultHttpClient1.getParams(), 15000);
        JSONObject jsonObject = new JSONObject();
        try {

            String url_web_service = member_url_web_services_url + "hwServices/CISService.svc/GetPartDetail";

            HttpPost httpPost = new HttpPost(url_web_service);

            // A null part code or missing preference makes put remove that key, so the body omits
            // it.
            for (NameValuePair nameValuePair : dataToSend) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity jsonString = new StringEntity(jsonObject.toString());

            httpPost.setEntity(jsonString);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // The response status is not examined; any body is returned as is.
            HttpResponse response = defaultHttpClient1.execute(httpPost);

            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {
                result = RestClient.convertStreamToString(responseEntity.getContent());
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Runs after success or a swallowed JSON or I/O exception, releasing the connections
            // of this task's private client.
            defaultHttpClient1.getConnectionManager().shutdown();
        }

        return result;
    }



    @Override
    protected void onPreExecute() {

    }

    /**
     * Called on the main thread; when no callback was given, the result is not delivered anywhere.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * Gets the raw response body, or "" after a failure.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
