/*
 * Sends one trip stop's details to the member's web service as a JSON POST on a background thread
 * and hands the raw reply text to a caller's callback. The constructor stores the trip values.
 * onPreExecute shows a progress dialog on the UI thread. doInBackground reads the login and
 * membership preferences, builds a flat JSON object from them and the stored values, and posts it.
 * onPostExecute dismisses the dialog and calls FragmentCallback.onTaskDone. The task must be
 * started with execute, because onPostExecute dismisses a dialog that only onPreExecute creates.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Takes no arguments through execute; every value comes from the constructor or from preferences,
  * and the result is the reply body or an empty string.
  */
 public class AddUpdateTripDetail extends AsyncTask<String, Void, String> {
    private String user_code;
    private String member_key;
    private String module_code;
    private String inspection_id;
    private String route_id;
    private String route_detail_id;
    private String employee_id;
    private String action;
    private String trip_id;
    private String weight;
    private String start_time;
    private String complete_time;
    private String comments;
    private String conditions;
    private String wo_id;
    private String so_id;

    private ProgressDialog progressDialog;
    Context context;
    private AddUpdateTripDetail.FragmentCallback mFragmentCallback;

    /**
     * Stores only the values carried in the request body; the member key, user code and truck
     * asset id are read from preferences when the task runs.
     */
    public AddUpdateTripDetail(Context context, String trip_id, String route_detail_id, String start_time, String complete_time, String weight,
                               String comments, String conditions, String so_id, String wo_id,
                                 AddUpdateTripDetail.FragmentCallback fragmentCallback) {

        this.context = context;
        this.trip_id = trip_id;
        this.route_detail_id = route_detail_id;
        this.conditions = conditions;
        this.weight = weight;
        this.start_time = start_time;
        this.complete_time = complete_time;
        this.comments = comments;
        this.wo_id = wo_id;
        this.so_id = so_id;

        mFragmentCallback = fragmentCallback;

    }

    @Override
    protected void onPreExecute() {

        // starting progress dialog
        progressDialog = new ProgressDialog(context);

        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... args) {

        // Session values saved under login_data; any key that was never saved comes back null.
        SharedPreferences prefsLogin = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefsLogin.getString("memberKey", null);
        String userCode = prefsLogin.getString("userCode", null);
        String asset_id = prefsLogin.getString("truck_asset_id", null);


        SharedPreferences prefsMembership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        // The base URL is joined directly to the service path below, so it needs its trailing
        // slash to form a valid address.
        String urlCloudWebServices = prefsMembership.getString("member_url_web_services", null);
        // Stays empty unless a reply body is read, so a failed request and a reply without a body
        // both reach the callback as an empty string.
        String response = "";


        // These names become the JSON keys, so the conditions travel under conditions_list and the
        // asset id under truck_asset_id.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key", memberKey));
        params.add(new BasicNameValuePair("user_code", userCode));
        params.add(new BasicNameValuePair("trip_id", trip_id));
        params.add(new BasicNameValuePair("route_detail_id", route_detail_id));
        params.add(new BasicNameValuePair("weight", weight));
        params.add(new BasicNameValuePair("start_time", start_time));
        params.add(new BasicNameValuePair("complete_time", complete_time));
        params.add(new BasicNameValuePair("comments", comments));
        params.add(new BasicNameValuePair("conditions_list", conditions));
        params.add(new BasicNameValuePair("wo_id", (wo_id)));
        params.add(new BasicNameValuePair("so_id", so_id));
        params.add(new BasicNameValuePair("truck_asset_id", asset_id));

        HttpClient httpclient = new DefaultHttpClient();
        // Limits only the time to open the connection, to 15000 milliseconds; no read timeout is
        // set here.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        JSONObject holder = new JSONObject();

        try {
            HttpPost request = new HttpPost(urlCloudWebServices + "hwServices/CISService.svc/AddUpdateTripDetail");

            // Copies each pair into one flat JSON object; a pair whose value is null drops out,
            // because JSONObject.put with a null value removes that key.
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

                // Reads the whole reply body into one string, which is passed on without parsing.
                String objetoJSONresponse = RestClient.convertStreamToString(resEntity.getContent());

                response = objetoJSONresponse;

            }

        } catch (JSONException | IOException e) {

        } finally {
            // A new client is built for each run, so its connection manager is shut down on every
            // path, including after an exception.
            httpclient.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {


        // Runs on the UI thread and removes the dialog before the callback runs.
        progressDialog.dismiss();

        // With a null callback the reply is dropped.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(response);
        }
    }
    /**
     * Receives the raw reply text on the UI thread; an empty string means no body was read.
     */
    public interface FragmentCallback {
        void onTaskDone(String response);

    }
}
