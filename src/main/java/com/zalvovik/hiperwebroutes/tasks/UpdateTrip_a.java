/*
 * Sends a trip status update that also names a route record, and returns the server's reply
 * through a callback. The constructor stores the route record ID, the trip values and the
 * callback. onPreExecute shows a progress dialog. doInBackground adds the member key and user code
 * from the login preferences, posts nine fields as JSON to the UpdateTripA endpoint, and reads the
 * response body. onPostExecute dismisses the dialog and forwards the text. If the request fails,
 * or the response has no body, the callback receives an empty string.
 */
package com.zalvovik.hiperwebroutes.tasks;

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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTrip_a extends AsyncTask<String, Void, String> {

    Context context;
    private ProgressDialog progressDialog;
    private String route_rec_id;
    private String trip_id;
    private String status_code;
    private String ticket_number;
    private String landfill_id;
    private String total_weight;
    private String total_stops;

    private FragmentCallback mFragmentCallback;
    /**
     * Called on the UI thread with the response text, or with an empty string when the request
     * produced none.
     */
    public interface FragmentCallback{
        void onTaskDone(String result);
    }

    /**
     * Stores its arguments only; the context must still be usable when doInBackground reads
     * preferences through it.
     */
    public UpdateTrip_a(Context mContext, String route_rec_id, String trip_id, String status_code, String ticket_number, String landfill_id, String total_weight, String total_stops, FragmentCallback tFragmentCallback) {
        this.context = mContext;
        this.trip_id = trip_id;
        this.status_code = status_code;
        this.ticket_number = ticket_number;
        this.landfill_id = landfill_id;
        this.total_weight = total_weight;
        this.total_stops = total_stops;
        this.route_rec_id = route_rec_id;

        this.mFragmentCallback = tFragmentCallback;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created only when a context exists; onPostExecute checks for null before
        // dismissing it.
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
        }
    }


    protected String doInBackground(String... args) {

        // Mode 0 opens the preferences privately; absent keys come back as null.
        SharedPreferences loginSettings = context.getSharedPreferences("login_data", 0);
        String member_key = loginSettings.getString("memberKey", null);
        String userId = loginSettings.getString("userCode", null);

        SharedPreferences urlSettings = context.getSharedPreferences("membership_data", 0);
        String baseUri = urlSettings.getString("member_url_web_services", null);

        InputStream inputStream = null;
        String result = "";

        // HTTP
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("member_key", member_key));
        pairs.add(new BasicNameValuePair("user_code", userId));
        // The route record ID goes ahead of the trip fields; the order of pairs only sets the
        // order in which they are copied.
        pairs.add(new BasicNameValuePair("route_rec_id", route_rec_id));
        pairs.add(new BasicNameValuePair("trip_id", trip_id));
        pairs.add(new BasicNameValuePair("status_code", status_code));
        pairs.add(new BasicNameValuePair("ticket_number", ticket_number));
        pairs.add(new BasicNameValuePair("landfill_id", landfill_id));
        pairs.add(new BasicNameValuePair("total_weight", total_weight));
        pairs.add(new BasicNameValuePair("total_stops", total_stops));

        HttpClient httpClient = new DefaultHttpClient();
        // The 15-second limit covers establishing the connection only.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);

        // JSON
        JSONObject jsonObjSend = new JSONObject();
        try{

            // Plain concatenation, so the saved base URL needs a trailing slash for the path to
            // join correctly.
            String postURL = baseUri + "hwServices/CISService.svc/UpdateTripA";
            HttpPost httpPost = new HttpPost(postURL);
            // A pair whose value is null is removed rather than stored, because JSONObject.put
            // drops the mapping for null; a missing memberKey preference therefore means no
            // member_key field.
            for (NameValuePair pair : pairs){
                jsonObjSend.put(pair.getName(), pair.getValue());
            }
            StringEntity entity = new StringEntity(jsonObjSend.toString());
            httpPost.setEntity(entity);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity he = response.getEntity();

            // A response without an entity leaves result as the empty string.
            if (he != null){
                inputStream = he.getContent();
                result = RestClient.convertStreamToString(inputStream);
            }

        }catch (JSONException | IOException e) {
        } finally {
            // Shuts the connection manager down whether the request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }


    @Override
    protected void onPostExecute(String results) {
        // Dismisses only a dialog that is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }

}
