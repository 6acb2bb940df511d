/*
 * Loads the detail of one route stop by calling the crew route detail service with a
 * route_detail_id instead of an action and crew id. The id is stored by the constructor.
 * doInBackground reads the member key and user code from the login preferences and the base URL
 * from the membership preferences. It then sends a GET with those values in the query string and
 * returns the reply body. onPostExecute passes that text, or an empty string on failure, to
 * FragmentCallback on the UI thread.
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

public class GetRouteStopDetail extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private String route_detail_id;

    private double lLat;
    private double lLong;
    private LatLng lLatLong;

    private FragmentCallback mFragmentCallback;

    /**
     * The stop id is kept as given; a null id is sent as the text "null". A null callback means
     * nothing is notified.
     */
    public GetRouteStopDetail(Context context, String route_detail_id, final FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.route_detail_id = route_detail_id;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        String authResult = "";
        // Read when the task runs; if the user has not logged in these keys return null.
        SharedPreferences slogin = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = slogin.getString("memberKey", null);
        String user_code = slogin.getString("userCode", null);

        SharedPreferences smembership = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String sURL = smembership.getString("member_url_web_services", null);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
        nameValuePairs.add(new BasicNameValuePair("route_detail_id", route_detail_id));


        HttpClient httpclient = new DefaultHttpClient();
        // Milliseconds allowed for opening the connection; no read timeout is configured here.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
        JSONObject holder = new JSONObject();
        // The path is appended directly, so the stored base must end with a slash. Only the query
        // parameters distinguish this call from the route list tasks.
        String url = sURL + "hwServices/CISService.svc/GetCrewRouteDetailData";
        try {

            // Values are UTF-8 URL-encoded so reserved characters stay inside their value, e.g. a
            // route_detail_id of "12&3" becomes 12%263. An encoding failure is an IOException and
            // is caught below.
            String parameters = "?member_key=" + URLEncoder.encode(member_key, "UTF-8")
                    + "&user_code=" + URLEncoder.encode(String.valueOf(user_code), "UTF-8")
                    + "&route_detail_id=" + URLEncoder.encode(String.valueOf(this.route_detail_id), "UTF-8");
            HttpGet request = new HttpGet(url + parameters);

            for (NameValuePair e : nameValuePairs) {
                holder.put(e.getName(), e.getValue());
            }
            StringEntity entity = new StringEntity(holder.toString());

            HttpResponse responseGet = httpclient.execute(request);

            HttpEntity resEntity = responseGet.getEntity();

            // Any status code is accepted and the whole body is returned as text; a missing body
            // leaves "".
            if (resEntity != null) {
                authResult = RestClient.convertStreamToString(resEntity.getContent());
            }

        } catch (JSONException ex) {

            // JSON and I/O failures both become "", which callers see the same way as an empty
            // reply.
            authResult = "";
        } catch (IOException ec) {
            authResult = "";
        } finally {
            // Runs on every exit path and closes the connections of this per-task client.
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
     * Receives the raw reply text; each task class has its own interface of this name.
     */
    public interface FragmentCallback {
        void onTaskDone(String response);
    }
}
