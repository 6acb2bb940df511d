/*
 * Posts a list of name/value pairs built by the caller, together with the member key, employee ID
 * and user code from the saved login preferences, as one JSON object to the GPSTracker endpoint.
 * No progress dialog is shown. The response text goes to the callback on the UI thread. The
 * callback receives an empty string when no web-service URL is saved, when the response has no
 * body, or when the request fails.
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

public class UpdateUserLocation extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private ArrayList<NameValuePair> params;
    private String member_request;
    private LatLng lLatLong;
    private double lLat;
    private double lLong;
    private String _device_id;

    private FragmentCallback mFragmentCallback;
    public interface FragmentCallback{
        void onTaskDone(String result);
    }

    /**
     * The list is kept by reference, and doInBackground appends three entries to it, so the
     * caller's list grows by three each time a task built on it runs.
     */
    public UpdateUserLocation(Context mContext, final ArrayList<NameValuePair> params, FragmentCallback tFragmentCallback) {
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        this.params = params;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... args) {

        // Reads the employee ID and the user code as two separate keys of the same login
        // preferences; either is null if it was never saved.
        SharedPreferences loginSettings = context.getSharedPreferences("login_data", 0);
        String member_key = loginSettings.getString("memberKey", null);
        String user_id = loginSettings.getString("employeeID", null);
        String userId = loginSettings.getString("userCode", null);

        SharedPreferences urlSettings = context.getSharedPreferences("membership_data", 0);
        String baseUri = urlSettings.getString("member_url_web_services", null);

        InputStream inputStream = null;
        String result = "";


        // Without a saved base URL there is nowhere to post, so the task ends at once with the
        // same empty result a failure gives.
        if (baseUri == null) {
            return "";
        }

        // HTTP
        params.add(new BasicNameValuePair("member_key", member_key));
        params.add(new BasicNameValuePair("employee_id", user_id));
        params.add(new BasicNameValuePair("user_code", userId));
        HttpClient httpClient = new DefaultHttpClient();
        // Only the connection attempt is limited, to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);

        // JSON
        JSONObject jsonObjSend = new JSONObject();
        try {

            // The base URL is expected to end with a slash, since the path is joined without one.
            String postURL = baseUri + "hwServices/CISService.svc/GPSTracker";
            HttpPost httpPost = new HttpPost(postURL);
            // Later pairs overwrite earlier ones with the same name, so the member_key,
            // employee_id and user_code added above replace any same-named entries from the
            // caller. A pair with a null value removes its key.
            for (NameValuePair pair : params) {
                jsonObjSend.put(pair.getName(), pair.getValue());
            }
            httpPost.setEntity(new StringEntity(jsonObjSend.toString()));

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity he = response.getEntity();

            // Result stays empty when the response carries no entity.
            if (he != null) {
                inputStream = he.getContent();
                result = RestClient.convertStreamToString(inputStream);
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Releases the client's connections after the one request, whether it succeeded or
            // not.
            httpClient.getConnectionManager().shutdown();
        }


        return result;
    }


    @Override
    protected void onPostExecute(String results) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }
}
