/*
 * Reports one GPS position to the server's GPSTracker service for a routing trip and crew, running
 * off the UI thread. The constructor stores the coordinates, trip id, crew id and callback.
 * doInBackground adds the member key, user code and base URL from shared preferences, builds a
 * flat JSON body and posts it. onPostExecute passes the reply text, or "" when the request failed,
 * to the callback on the UI thread. Each execution sends exactly one location, so periodic
 * tracking means creating and executing a new task each time.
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackLocation extends AsyncTask<String, Void, String> {
    private MemberDataFragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;
    Context context;

    private double latitude;
    private double longitude;
    private String global_trip_id;
    private String global_crew_id;

    /**
     * The trip id is later sent as rec_source_ref_no, and the crew id as crew_id.
     */
    public TrackLocation(Context mContext, double _latitude, double _longitude, String _global_trip_id, String _global_crew_id, MemberDataFragmentCallback pCallback) {

        this.context = mContext;
        this.latitude = _latitude;
        this.longitude = _longitude;
        this.global_trip_id = _global_trip_id;
        this.global_crew_id = _global_crew_id;
        this.mFragmentCallback = pCallback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String authResult = "";

        SharedPreferences loginData = context.getSharedPreferences("login_data", Activity.MODE_PRIVATE);
        // Null values here are dropped from the JSON body by Android's JSONObject.put rather than
        // sent as null.
        String memberKey = loginData.getString("memberKey", null);
        String userCode = loginData.getString("userCode", null);

        SharedPreferences settings = context.getSharedPreferences("membership_data", Activity.MODE_PRIVATE);
        String url = settings.getString("member_url_web_services", null);


        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("user_code", userCode));
        // Double.toString gives forms such as "14.5", but very small magnitudes switch to
        // scientific notation, for example 0.0001 becomes "1.0E-4".
        postParameters.add(new BasicNameValuePair("Latitude", Double.toString(latitude)));
        postParameters.add(new BasicNameValuePair("Longitude", Double.toString(longitude)));

        // Task
        postParameters.add(new BasicNameValuePair("TaskID", ""));
        // TaskID and SvcType are always sent as empty strings, and the source is fixed as
        // "ROUTING", so these points are not tied to a task.
        postParameters.add(new BasicNameValuePair("SvcType", ""));
        postParameters.add(new BasicNameValuePair("rec_source", "ROUTING"));
        postParameters.add(new BasicNameValuePair("rec_source_ref_no", global_trip_id));
        postParameters.add(new BasicNameValuePair("crew_id", global_crew_id));

        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        JSONObject jsonObject = new JSONObject();

        try {
            // The base URL is joined to the path directly, so it must already end with a slash.
            HttpPost httppost = new HttpPost(url + "hwServices/CISService.svc/GPSTracker");

            for (NameValuePair nameValuePair : postParameters) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity se = new StringEntity(jsonObject.toString());
            httppost.setEntity(se);

            // set some headers to inform server about the type of the content
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            // Only connection setup is bounded by the 15000 ms limit above; the response body is
            // read whatever the HTTP status.
            HttpResponse response = httpclient.execute(httppost);

            //Checking response
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                //for reading the data from the Web Services
                InputStream instream = entity.getContent();
                // Replaces the initial "" only when the reply has an entity; JSON or I/O failures
                // skip this line and leave "".
                authResult = RestClient.convertStreamToString(instream);
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Runs on success and failure alike, releasing the connections of this run's own
            // client.
            httpclient.getConnectionManager().shutdown();
        }

        return authResult;
    }

    @Override
    protected void onPostExecute(String result) {
        // Called on the UI thread after doInBackground; a null callback means the reply is
        // discarded.
        if (mFragmentCallback != null) {
            mFragmentCallback.onSaveDone(result);
        }

    }

    /**
     * Receives the raw server reply text from the GPSTracker post.
     */
    public interface MemberDataFragmentCallback {
        void onSaveDone(String result);
    }
}
