/*
 * Records the driver's current coordinates in the login preferences, then sends them with the
 * truck asset code to the member's web service as a JSON POST and hands the raw reply to a
 * callback. The constructor takes the coordinates from a LatLng. doInBackground saves them as text
 * under current_lat and current_lng before it builds the request. onPostExecute passes the reply
 * to FragmentCallback.onTaskDone on the UI thread. The saved position stays in place even when the
 * request fails afterwards.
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

/**
 * The reply is kept in the DirtyAuthResult field, which starts as an empty string and is returned
 * as the task's result.
 */
public class CheckDriverLocationToContainer extends AsyncTask<String, Void, String> {
    private LatLng lLatLong;
    private double lLat;
    private double lLong;
    private String sStatusComment;
    String DirtyAuthResult = "";
    String sLat = "", sLong = "";

    private String asset_id;

    ProgressDialog progressDialog;
    Context context;
    private CheckDriverLocationToContainer.FragmentCallback mFragmentCallback;

    /**
     * lLatLng must not be null, since its latitude and longitude are read here.
     */
    public CheckDriverLocationToContainer(Context context, LatLng lLatLng, String asset_id, CheckDriverLocationToContainer.FragmentCallback fragmentCallback)  {
        this.context = context;
        this.lLatLong = lLatLng;
        this.lLat = lLatLng.latitude;
        this.lLong = lLatLng.longitude;
        this.asset_id = asset_id;

        mFragmentCallback = fragmentCallback;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... args) {

        SharedPreferences prefsLogin = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefsLogin.getString("memberKey", null);
        String userCode = prefsLogin.getString("userCode", null);

        SharedPreferences prefsMembership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String urlCloudWebServices = prefsMembership.getString("member_url_web_services", null);
        int connectionTimeout = 15000;

        // Double.toString gives the full decimal text, so 19.4326 becomes "19.4326", while values
        // below 0.001 in magnitude use exponent form such as "1.0E-4".
        sLat = Double.toString(lLat);
        sLong = Double.toString(lLong);

        // remember the last known position of the driver
        SharedPreferences.Editor editor = prefsLogin.edit();
        editor.putString("current_lat", sLat);
        editor.putString("current_lng", sLong);
        // commit writes synchronously, which runs here on the background thread; the position is
        // saved before the request is tried.
        editor.commit();

        // The asset id is sent under the key asset_code, and the user code is not part of this
        // request.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key", memberKey));
        params.add(new BasicNameValuePair("latitude", sLat));
        params.add(new BasicNameValuePair("longitude", sLong));
        params.add(new BasicNameValuePair("asset_code", asset_id));

        HttpClient httpclient = new DefaultHttpClient();
        // Limits only the time to open the connection, to 15000 milliseconds.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), connectionTimeout);
        JSONObject holder = new JSONObject();


        try {

            HttpPost request = new HttpPost(urlCloudWebServices + "hwServices/CISService.svc/CheckDriverLocation");

            for (NameValuePair p : params) {
                if (p != null) {
                    holder.put(p.getName(), p.getValue());
                }
            }

            StringEntity entity = new StringEntity(holder.toString());
            request.setEntity(entity);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            // Blocks this worker thread until the server answers or the connect timeout fires.
            HttpResponse respEntity = httpclient.execute(request);
            HttpEntity resEntity = respEntity.getEntity();

            if (resEntity != null) {
                String objetoJSONresponse = RestClient.convertStreamToString(resEntity.getContent());
                // Set only when the reply has a body; otherwise the field keeps its empty starting
                // value.
                DirtyAuthResult = objetoJSONresponse;
            }

        } catch (JSONException | IOException e) {

        } finally {
            // Shuts down this run's own client on every path.
            httpclient.getConnectionManager().shutdown();
        }
        return DirtyAuthResult;
    }

    @Override
    protected void onPostExecute(String response) {

        // Runs on the UI thread; with a null callback the reply is dropped.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(response);
        }
    }
    /**
     * Receives the raw reply on the UI thread; an empty string means no body was read.
     */
    public interface FragmentCallback {
        void onTaskDone(String response);

    }
}
