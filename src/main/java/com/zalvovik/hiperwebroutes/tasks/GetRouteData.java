/*
 * Fetches data for one route with an HTTP GET to the GetRouteData service path and returns the raw
 * response text through a callback. The route id and callback are set in the constructor.
 * doInBackground reads the member key and base URL from private preferences and builds a query
 * string from the URL-encoded key, the route id and a fixed rec_status of "A". It then executes
 * the request and reads the body. onPostExecute passes the result, "" on failure, to
 * FragmentCallback.onTaskDone on the main thread.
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

public class GetRouteData extends AsyncTask<String, Void, String> {
    ProgressDialog progressDialog;
    Context context;
    private LatLng lLatLong;
    private double lLat, lLong;
    private String route_id;
    private FragmentCallback mFragmentCallback;

    // Defining a Constructor
    public GetRouteData(Context mContext, String s_route_id, FragmentCallback tFragmentCallback) {
        // The context is used in doInBackground to read the login and membership preference files.
        this.context = mContext;
        this.mFragmentCallback = tFragmentCallback;
        this.route_id = s_route_id;
    }


    @Override
    protected String doInBackground(String... params) {

        // Stays "" when encoding or the request throws, or when the response has no entity.
        String result = "";

        String member_key = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberKey", null);
        String user_code = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userCode", null);
        String crew_id = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("crew_id", null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        // The service path is appended with no separator, so this value must end in "/".
        String member_url_web_services_url = sharedPreferences.getString("member_url_web_services", null);

        List<NameValuePair> dataToSend = new ArrayList<>();
        dataToSend.add(new BasicNameValuePair("member_key", member_key));
        dataToSend.add(new BasicNameValuePair("user_code", user_code));

        HttpClient defaultHttpClient1 = new DefaultHttpClient();
        // Only the connection attempt is bounded, at 15000 ms; no socket timeout is set.
        HttpConnectionParams.setConnectionTimeout(defaultHttpClient1.getParams(), 15000);
        JSONObject jsonObject = new JSONObject();

        // Built outside the try because only the base URL and fixed path go into it; the query is
        // added below.
        String url_web_service = member_url_web_services_url + "hwServices/CISService.svc/GetRouteData";
        try {

            // Parameters travel in the query string; the JSON body below is built but not sent
            String encodedKey = URLEncoder.encode(member_key, "UTF-8");
            // URL-encoding turns, for example, a route id of "R 1" into "R+1"; a null route id
            // stays null and is spliced into the query as the text "null".
            String encodedRouteId = route_id != null ? URLEncoder.encode(route_id, "UTF-8") : null;
            // Member key "K" and route "R+1" give "?member_key=K&route_id=R+1&rec_status=A", so
            // every request asks for rec_status "A".
            String endPointUrlRec = "?member_key=" + encodedKey + "&route_id=" + encodedRouteId + "&rec_status=A";
            String endPointUrlInput = url_web_service + endPointUrlRec;

            HttpGet httpPost = new HttpGet(endPointUrlInput);
            for (NameValuePair nameValuePair : dataToSend) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }


            StringEntity jsonString = new StringEntity(jsonObject.toString());

            // The status code is not checked; whatever body the server returns becomes the result.
            HttpResponse response = defaultHttpClient1.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                result = RestClient.convertStreamToString(responseEntity.getContent());
            }

        } catch (JSONException | IOException e) {
        } finally {
            // Runs on every exit, including after a caught JSON or I/O exception, shutting down
            // the client this task owns.
            defaultHttpClient1.getConnectionManager().shutdown();
        }
        return result;
    }



    @Override
    protected void onPreExecute() {
    }

    /**
     * Runs on the main thread with doInBackground's result; with no callback set, the result is
     * dropped.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }
    }

    /**
     * Gets the response body as text, or "" when nothing was read.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
