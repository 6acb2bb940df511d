/*
 * Asks the member's web service to delete the open stops of one route, and hands the raw reply
 * text to a callback. No progress dialog is shown, because onPreExecute is empty. doInBackground
 * reads the member key, user code and service base address from preferences, posts them with the
 * route id as a JSON body to the DeleteOpenStops endpoint, and returns the reply. After a caught
 * JSON or IO error, it returns "".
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

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOpenRoute extends AsyncTask<String, Void, String> {

    Context context;
    private String route_id;
    private LatLng lLatLong;
    private double lLat;
    private double lLong;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;


    /**
     * The callback receives the reply text on the UI thread from onPostExecute.
     */
    public interface FragmentCallback {
        void onTaskDone(String responseData);
    }

    /**
     * The route id is fixed at construction. The context is used on the worker thread to read
     * preferences, so it must remain valid until the task finishes.
     */
    public DeleteOpenRoute(Context context, String _routeId , FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.route_id = _routeId;
    }

    /**
     * This is intentionally empty: nothing is prepared on the UI thread before the request.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {

        // Get the HTTP response
        String result = "";

        // An absent memberKey or userCode entry comes back as null. JSONObject.put then removes
        // that name, so the body omits it.
        SharedPreferences sp = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = sp.getString("memberKey",null);
        String user_code = sp.getString("userCode",null);

        SharedPreferences sp_membership = context.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
        // The endpoint path is joined to this base without a slash, so the stored base must end
        // with one.
        String member_url = sp_membership.getString("member_url_web_services",null);

        // The three names in this list are distinct, so each appears once in the JSON body.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("member_key", member_key));
        params.add(new BasicNameValuePair("user_code", user_code));
        params.add(new BasicNameValuePair("route_id", route_id));


        // A new client is built on each run with a 15 * 1000 = 15000 ms connection timeout, and it
        // is shut down in finally.
        HttpClient httpclient;
        httpclient = new DefaultHttpClient();

        // Set up the http post
        HttpPost httppost = null;

        //set time out
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
        JSONObject holder = new JSONObject();
        try {

            // The request goes to DeleteOpenStops; the route id in the body selects which route is
            // affected.
            httppost = new HttpPost(member_url + "hwServices/CISService.svc/DeleteOpenStops");
            // Create the JSON object to pass parameters
            for (NameValuePair p : params) {
                String value = p.getValue();
                String key = p.getName();
                // JSONObject.put can throw JSONException. The catch below then leaves result as
                // "".
                holder.put(key, value);
            }
            // StringEntity may throw UnsupportedEncodingException, an IOException subclass, which
            // the same catch handles.
            StringEntity se = new StringEntity(holder.toString());
            httppost.setEntity(se);
            // Set up the header types needed to properly transfer JSON
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // Execute the post request and get response from server
            HttpResponse response = httpclient.execute(httppost);

            // Get the response that comes from the server
            HttpEntity resEntity = response.getEntity();

            // A response with no entity leaves result as the empty string.
            if (resEntity != null) {
                result = RestClient.convertStreamToString((resEntity.getContent()));
            }

        } catch (JSONException | IOException e) {
        } finally {
            // This runs on both success and a caught error, releasing the client's connections.
            httpclient.getConnectionManager().shutdown();
        }
        // "" covers both a caught error and a reply without a body.
        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        // This runs on the UI thread. With no callback, the reply is dropped.
        if (mFragmentCallback != null) {/* Result sent to invoking fragment in interface method onTaskDone */
            mFragmentCallback.onTaskDone(results);
        }
    }
}
