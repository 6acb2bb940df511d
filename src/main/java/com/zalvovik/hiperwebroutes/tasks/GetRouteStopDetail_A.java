/*
 * Fetches one route stop's detail for a given route and trip from the crew route detail service.
 * The constructor stores the stop, route and trip ids. doInBackground reads the member key and
 * user code from the login preferences and the base URL from the membership preferences. It adds
 * the three ids to a UTF-8 encoded query string and sends a GET. The body is returned as text and
 * onPostExecute hands it to FragmentCallback on the UI thread, with an empty string standing for
 * any JSON or I/O failure.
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

public class GetRouteStopDetail_A extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private String route_detail_id;

    private double lLat;
    private double lLong;
    private LatLng lLatLong;

    private FragmentCallback mFragmentCallback;
    private String route_id;
    private String trip_id;

    /**
     * All three ids are stored as given and sent as strings; a null id becomes the text "null" in
     * the query. A null callback discards the result.
     */
    public GetRouteStopDetail_A(Context context, String route_detail_id, String route_id, String trip_id,  final FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.route_detail_id = route_detail_id;
        this.route_id = route_id;
        this.trip_id = trip_id;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        String authResult = "";
        // Values are taken from the login preferences at run time; an unsaved key yields null.
        SharedPreferences slogin = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = slogin.getString("memberKey", null);
        String user_code = slogin.getString("userCode", null);

        SharedPreferences smembership = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String sURL = smembership.getString("member_url_web_services", null);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
        nameValuePairs.add(new BasicNameValuePair("route_id", route_id));
        nameValuePairs.add(new BasicNameValuePair("route_detail_id", route_detail_id));
        nameValuePairs.add(new BasicNameValuePair("trip_id", trip_id));


        HttpClient httpclient = new DefaultHttpClient();
        // Limits only connection setup, in milliseconds; reading the reply has no limit set here.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
        JSONObject holder = new JSONObject();
        // Joined to the stored base with no separator, so the base must end with a slash. The same
        // path serves the route list tasks; the query selects the stop.
        String url = sURL + "hwServices/CISService.svc/GetCrewRouteDetailData";
        try {

            // Parameters are appended in a fixed order and each is UTF-8 URL-encoded, so a trip_id
            // of "A 1" is sent as trip_id=A+1. An encoding failure is an IOException and is caught
            // below.
            String parameters = "?member_key=" + URLEncoder.encode(member_key, "UTF-8")
                    + "&user_code=" + URLEncoder.encode(String.valueOf(user_code), "UTF-8")
                    + "&route_detail_id=" + URLEncoder.encode(String.valueOf(this.route_detail_id), "UTF-8")
                    + "&route_id=" + URLEncoder.encode(String.valueOf(this.route_id), "UTF-8")
                    + "&trip_id=" + URLEncoder.encode(String.valueOf(this.trip_id), "UTF-8");
            HttpGet request = new HttpGet(url + parameters);

            for (NameValuePair e : nameValuePairs) {
                holder.put(e.getName(), e.getValue());
            }
            StringEntity entity = new StringEntity(holder.toString());

            HttpResponse responseGet = httpclient.execute(request);

            HttpEntity resEntity = responseGet.getEntity();

            // The status code is not examined; whatever body arrives is read fully into a string,
            // and no body leaves the empty default.
            if (resEntity != null) {
                authResult = RestClient.convertStreamToString(resEntity.getContent());
            }

        } catch (JSONException ex) {

            // Both failure kinds produce "", so callers get the same value as for an empty reply.
            authResult = "";
        } catch (IOException ec) {
            authResult = "";
        } finally {
            // Executed on success and on failure; releases the connections of this single-use
            // client.
            httpclient.getConnectionManager().shutdown();
        }


        return authResult;
    }

    /**
     * Runs on the UI thread with doInBackground's result.
     */
    @Override
    protected void onPostExecute(String authResult) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(authResult);
        }
    }

    /**
     * Callers implement this to receive the raw reply text. It is a distinct type from the
     * same-named interfaces in the other task classes.
     */
    public interface FragmentCallback {
        void onTaskDone(String response);
    }
}
