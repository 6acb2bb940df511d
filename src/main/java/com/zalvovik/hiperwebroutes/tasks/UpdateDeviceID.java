/*
 * Runs one request off the UI thread, from constructor to callback. The constructor stores only
 * the device id and callback. doInBackground reads the member key and employee id (not the user
 * code) and the base URL from shared preferences. It posts those three values as a flat JSON
 * object, and onPostExecute delivers the reply on the UI thread. The request always goes to the
 * web-services base URL, with no override.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.Activity;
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the given device id for the logged-in employee to UpdateZalvoVikUserDeviceID. The reply
 * text, or "" on failure, goes to the callback.
 */
public class UpdateDeviceID extends AsyncTask<String, Void, String> {
    ProgressDialog progressDialog;
    Context context;
    private FragmentCallback mFragmentCallback;
    private LatLng lLatLong;
    private double lLat;
    private double lLong;
    private String member_request;
    private String _device_id;

    /**
     * Nothing is sent until execute is called, and arguments passed to execute are not read.
     */
    public UpdateDeviceID(Context mContext, String device_id, FragmentCallback pCallback) {

        this.context = mContext;
        this.mFragmentCallback = pCallback;
        this._device_id = device_id;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String authResult = "";

        SharedPreferences loginData = context.getSharedPreferences("login_data", Activity.MODE_PRIVATE);
        String memberKey = loginData.getString("memberKey", null);
        // Read from login_data; if it is absent the null value drops employee_id from the JSON
        // body under Android's JSONObject.put.
        String employeeID = loginData.getString("employeeID", null);

        SharedPreferences memberSettings = context.getSharedPreferences("membership_data", Activity.MODE_PRIVATE);
        // The stored base URL is used as is, and the service path is appended with no separator.
        String url = memberSettings.getString("member_url_web_services", null);


        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("employee_id", employeeID));
        // The device id is sent exactly as the caller passed it.
        postParameters.add(new BasicNameValuePair("device_id", _device_id));

        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        JSONObject jsonObject = new JSONObject();

        try {
            HttpPost httppost = new HttpPost(url + "hwServices/CISService.svc/UpdateZalvoVikUserDeviceID");

            for (NameValuePair nameValuePair : postParameters) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity se = new StringEntity(jsonObject.toString());
            httppost.setEntity(se);

            // set some headers to inform server about the type of the content
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            // The 15000 ms limit set above applies only to opening the connection.
            HttpResponse response = httpclient.execute(httppost);

            //Checking response
            HttpEntity entity = response.getEntity();

            // The body is read whether the HTTP status is success or error; with no entity the
            // result stays "".
            if (entity != null) {
                //for reading the data from the Web Services
                InputStream instream = entity.getContent();
                authResult = RestClient.convertStreamToString(instream);
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Runs after success or any caught exception, releasing the connections of the client
            // created for this run.
            httpclient.getConnectionManager().shutdown();
        }

        return authResult;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; a null callback makes the task fire and forget.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * Receives the raw reply text from the device id update.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
