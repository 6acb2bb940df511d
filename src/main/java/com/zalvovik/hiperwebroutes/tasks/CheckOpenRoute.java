/*
 * Asks the member's web service whether a route is open, using a GET request on a background
 * thread, and hands the raw reply text to a callback. doInBackground reads the member key, user
 * code and base URL from preferences, appends them and the route id to the query string, executes
 * the request and returns the reply body. onPostExecute passes that body to
 * FragmentCallback.onTaskDone on the UI thread. No progress dialog is shown for this request.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Takes no arguments through execute; the route id comes from the constructor.
  */
 public class CheckOpenRoute extends AsyncTask<String, Void, String> {
    private LatLng lLatLong;
    private double lLat;
    private double lLong;
    private String route_id;

    ProgressDialog progressDialog;
    Context context;
    private CheckOpenRoute.FragmentCallback mFragmentCallback;

    public CheckOpenRoute(Context context, String route_id, CheckOpenRoute.FragmentCallback fragmentCallback)  {

        this.context = context;

        mFragmentCallback = fragmentCallback;
        this.route_id = route_id;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... args) {

        // Session values from login_data; keys that were never saved come back null.
        SharedPreferences prefsLogin = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefsLogin.getString("memberKey", null);
        String userCode = prefsLogin.getString("userCode", null);

        SharedPreferences prefsMembership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String urlCloudWebServices = prefsMembership.getString("member_url_web_services", null);
        // Remains empty unless a reply body is read, so the callback gets an empty string when the
        // request fails.
        String response = "";


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key", memberKey));
        params.add(new BasicNameValuePair("user_code", userCode));
        params.add(new BasicNameValuePair("route_id", route_id));

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        JSONObject holder = new JSONObject();

        try {
            // Values travel in the query string, each URL-encoded.
            String getUrl = urlCloudWebServices + "hwServices/CISService.svc/CheckOpenRoute" + "?";
            getUrl += "member_key=" + URLEncoder.encode(memberKey, "UTF-8");
            // String.valueOf turns a null user code into the text null before encoding.
            getUrl += "&user_code=" + URLEncoder.encode(String.valueOf(userCode), "UTF-8");
            // For route id 7 the URL ends with &route_id=7; a null route id is sent as the text
            // null.
            getUrl += "&route_id=" + URLEncoder.encode(String.valueOf(route_id), "UTF-8");

            HttpGet request = new HttpGet(getUrl);

            for (NameValuePair p : params) {
                if (p != null) {
                    holder.put(p.getName(), p.getValue());
                }
            }

            StringEntity entity = new StringEntity(holder.toString());

            // The request carries no body; the service reads only the query string built above.
            HttpResponse respEntity = httpclient.execute(request);
            HttpEntity resEntity = respEntity.getEntity();

            if (resEntity != null) {

                // The whole reply body becomes one string, passed on without parsing.
                String objetoJSONresponse = RestClient.convertStreamToString(resEntity.getContent());

                response = objetoJSONresponse;
            }

        } catch (JSONException | IOException e) {

        } finally {
            // Shuts down this run's own client on every path, including after an exception.
            httpclient.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {

        if (mFragmentCallback != null) {
            // Runs on the UI thread; with a null callback the reply is dropped.
            mFragmentCallback.onTaskDone(response);
        }
    }
    /**
     * Receives the reply text on the UI thread; an empty string means nothing was read.
     */
    public interface FragmentCallback {
        void onTaskDone(String response);

    }
}
