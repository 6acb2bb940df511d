/*
 * Looks up parts for a part code by posting a JSON request to the GetPartsA service path, and
 * returns the unparsed response text through a callback. The part code and callback are stored at
 * construction. doInBackground merges them with the member key, user code and base URL from
 * private preferences and makes the blocking call. onPostExecute hands the result to
 * FragmentCallback.onTaskDone on the main thread, with "" standing for any failure.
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

public class GetPartsA extends AsyncTask<String, Void, String> {
    ProgressDialog progressDialog;
    Context context;
    private LatLng lLatLong;
    private double lLat, lLong;
    private String sPartCode;
    private FragmentCallback mFragmentCallback;

    // Defining a Constructor
    public GetPartsA(Context mContext, String spartcode, FragmentCallback tFragmentCallback) {
        // The context stays referenced until doInBackground has read the preferences through it.
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        this.sPartCode = spartcode;
    }

    @Override
    protected String doInBackground(String... params) {   //GetPartsA

        // The callback gets this "" when an exception is swallowed below or the response has no
        // entity.
        String result = "";

        String member_key = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);
        String user_code = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userCode", null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        // Needs a trailing "/" so that appending "hwServices/CISService.svc/GetPartsA" yields a
        // valid path.
        String member_url_web_services_url = sharedPreferences.getString("member_url_web_services", null);

        // Three fields are sent: the member key, the part code and the user code.
        List<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("member_key", member_key));
        dataToSend.add(new BasicNameValuePair("part_code", sPartCode));
        dataToSend.add(new BasicNameValuePair("user_code", user_code));

        HttpClient defaultHttpClient1 = new DefaultHttpClient();
        // Bounds only the connection attempt at 15000 ms; no socket timeout is set, so the read
        // follows the client default.
        HttpConnectionParams.setConnectionTimeout(defaultHttpClient1.getParams(), 15000);
        JSONObject jsonObject = new JSONObject();
        try {

            String url_web_service = member_url_web_services_url + "hwServices/CISService.svc/GetPartsA";

            HttpPost httpPost = new HttpPost(url_web_service);

            // Null values are not written; org.json's put drops the key, so for example a null
            // part code leaves "part_code" out entirely.
            for (NameValuePair nameValuePair : dataToSend) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity jsonString = new StringEntity(jsonObject.toString());

            httpPost.setEntity(jsonString);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // No check of the status line is made, so an error page's body becomes the result too.
            HttpResponse response = defaultHttpClient1.execute(httpPost);

            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {
                result = RestClient.convertStreamToString(responseEntity.getContent());
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Frees this task's dedicated client on every exit, including after a caught JSON or
            // I/O exception.
            defaultHttpClient1.getConnectionManager().shutdown();
        }

        return result;
    }



    @Override
    protected void onPreExecute() {

    }

    /**
     * Runs on the main thread; the null check lets the task run without a listener.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * Receives the response body text, "" when the call failed.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
