/*
 * Fetches from the server's GetImages service the images for one service or work order id within a
 * module, running the request off the UI thread. The constructor only stores its inputs.
 * doInBackground reads the base URL and member key from shared preferences, posts everything as
 * one JSON object and returns the reply body. onPostExecute then passes that text to the callback
 * on the UI thread. If the request fails, the result is an empty string rather than a thrown
 * exception.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.Activity;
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetImages_a extends AsyncTask<String, Void, String> {
    Context context;
    private String authResult;
    private String member_key, module_code , asset_id;
    private GetTaskGetImagesDetailsCallback mFragmentCallback;
    private String sModule;

    /**
     * Nothing is sent until execute is called; _wo_so_id later goes out under the key so_wo_id and
     * _module under module.
     */
    public TaskGetImages_a(Context mContext, String _wo_so_id, String _module , GetTaskGetImagesDetailsCallback pCallback) {

        // Hold this context in both AsyncTask
        // And FragmentCallback, so we can communicate
        this.context = mContext;
        this.mFragmentCallback = pCallback;

        this.asset_id = _wo_so_id;
        this.sModule = _module;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Reset on each run so a failed or bodiless request yields "" instead of a value left over
        // from an earlier run of this instance.
        authResult = "";
        String url = "";

        SharedPreferences memberSettings = context.getSharedPreferences("membership_data", Activity.MODE_PRIVATE);

        url = memberSettings.getString("member_url_web_services", null);
        String photo_url = memberSettings.getString("member_url_photo", "");
        // A stored photo URL replaces the web-services base only when it is neither empty nor the
        // literal text "null". The "" default means an absent key keeps the web-services base.
        if (!"".equals(photo_url) && !"null".equals(photo_url)){
            url = photo_url;
        }

        SharedPreferences memberData = context.getSharedPreferences("login_data", Activity.MODE_PRIVATE);

        // Null when no member key is stored. Android's JSONObject.put drops a key whose value is
        // null, so member_key would then be left out of the body.
        String member_key = memberData.getString("memberKey", null);

        String sMethod = "hwServices/CISService.svc/GetImages";

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("member_key", member_key));
        postParameters.add(new BasicNameValuePair("module", sModule));
        postParameters.add(new BasicNameValuePair("so_wo_id", asset_id));

        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        // The 15000 ms limit (15 s) covers only opening the connection.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);

        JSONObject jsonObject = new JSONObject();

        try {
            HttpPost httppost = new HttpPost(url+""+ sMethod);
            // Builds a flat JSON body from the name/value pairs; a repeated name would overwrite
            // the earlier value.
            for (NameValuePair nameValuePair : postParameters) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity(jsonObject.toString());
            httppost.setEntity(se);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                //for reading the data from the Web Services
                InputStream instream = entity.getContent();
                // The body is read as text whatever the HTTP status, so an error page reaches the
                // callback like any other reply.
                authResult = RestClient.convertStreamToString(instream);
            }

        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Each run builds its own client, and this releases its connections whether the
            // request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }

        return authResult;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; a null callback lets the caller start the task without waiting
        // for the reply.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskGetImagesDone(result);
        }

    }

    /**
     * Implemented by the caller to receive the raw reply text, or "" on failure.
     */
    public interface GetTaskGetImagesDetailsCallback {
        void onTaskGetImagesDone(String result);
    }
}
