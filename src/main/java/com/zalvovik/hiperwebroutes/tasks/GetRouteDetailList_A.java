/*
 * Requests crew route detail data for one route and trip from the same service path as the plain
 * route list task, with route_id and trip_id added to the query. The constructor stores the action
 * and both ids. doInBackground runs off the UI thread: it reads the member key, user code and crew
 * id from the login preferences and the base URL from the membership preferences, then sends a
 * GET. The reply text goes to FragmentCallback on the UI thread. Any JSON or I/O failure yields an
 * empty string.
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
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRouteDetailList_A extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private String action;

    private double lLat;
    private double lLong;
    private LatLng lLatLong;

    private FragmentCallback mFragmentCallback;
    private String trip_id;
    private String route_id;

    /**
     * The ids are kept as strings and sent as given. A null id reaches the query as the text
     * "null" through String.valueOf. A null callback means the result is discarded.
     */
    public GetRouteDetailList_A(Context context, String action,String route_id, String trip_id,final FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.action = action;
        this.route_id = route_id;
        this.trip_id = trip_id;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        String authResult = "";
        // Session values are read at run time from the login preferences; keys that were never
        // saved come back as null.
        SharedPreferences slogin = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = slogin.getString("memberKey", null);
        String user_code = slogin.getString("userCode", null);
        String crew_id = slogin.getString("crew_id", null);

        SharedPreferences smembership = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String sURL = smembership.getString("member_url_web_services", null);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));


        HttpClient httpclient = new DefaultHttpClient();
        // Connection timeout in milliseconds; once connected, reading the reply is not limited by
        // this value.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
        JSONObject holder = new JSONObject();
        // Concatenated directly onto the stored base URL, which must already end with a slash.
        String url = sURL + "hwServices/CISService.svc/GetCrewRouteDetailData";
        try {

            // The parameters are appended in a fixed order, each UTF-8 URL-encoded, so a route_id
            // of "7 B" is sent as route_id=7+B. An encoding failure is an IOException and ends in
            // the catch below.
            String parameters = "?member_key=" + URLEncoder.encode(member_key, "UTF-8")
                    + "&user_code=" + URLEncoder.encode(String.valueOf(user_code), "UTF-8")
                    + "&action=" + URLEncoder.encode(String.valueOf(this.action), "UTF-8")
                    + "&crew_id=" + URLEncoder.encode(String.valueOf(crew_id), "UTF-8")
                    + "&route_id=" + URLEncoder.encode(String.valueOf(this.route_id), "UTF-8")
                    + "&trip_id=" + URLEncoder.encode(String.valueOf(this.trip_id), "UTF-8");
            HttpGet request = new HttpGet(url + parameters);

            for (NameValuePair e : nameValuePairs) {
                holder.put(e.getName(), e.getValue());
            }
            StringEntity entity = new StringEntity(holder.toString());

            HttpResponse responseGet = httpclient.execute(request);

            HttpEntity resEntity = responseGet.getEntity();

            // The status code is not inspected; any body is read whole into a string. No body
            // keeps the empty default.
            if (resEntity != null) {
                authResult = RestClient.convertStreamToString(resEntity.getContent());
            }

        } catch (JSONException ex) {

            // Both failure kinds give "", the same value as an empty reply, and the callback still
            // fires.
            authResult = "";
        } catch (IOException ec) {
            authResult = "";
        } finally {
            // Always executed, so the one-off client's connection manager is released whether the
            // request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }


        return authResult;
    }

    /**
     * Runs on the UI thread after doInBackground and forwards its result unchanged.
     */
    @Override
    protected void onPostExecute(String authResult) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(authResult);
        }
    }

    /**
     * Callers implement this to receive the raw reply text; it is separate from the same-named
     * interfaces in the other task classes.
     */
    public interface FragmentCallback {
        void onTaskDone(String response);
    }
}
