/*
 * Asks the member's web service to check a trip's weight by posting a small JSON body, showing a
 * progress dialog while it waits, and hands the raw reply to a callback. onPreExecute creates and
 * shows the dialog. doInBackground posts the member key, user code and trip id. onPostExecute
 * dismisses the dialog, then calls FragmentCallback.onTaskDone. The task must be started with
 * execute so the dialog exists before onPostExecute dismisses it.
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

public class CheckTripWeight extends AsyncTask<String, Void, String> {
    private String trip_id;
    private ProgressDialog progressDialog;
    Context context;
    private FragmentCallback mFragmentCallback;

    /**
     * The trip id passed here is sent under the key trip_id; the other values come from
     * preferences at run time.
     */
    public CheckTripWeight(Context context, String trip, FragmentCallback fragmentCallback)  {

        this.context = context;
        this.trip_id = trip;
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

        // Session values from login_data; keys that were never saved come back null.
        SharedPreferences prefsLogin = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefsLogin.getString("memberKey", null);
        String userCode = prefsLogin.getString("userCode", null);

        SharedPreferences prefsMembership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String urlCloudWebServices = prefsMembership.getString("member_url_web_services", null);
        // Stays empty unless a reply body is read, so failures reach the callback as an empty
        // string.
        String response = "";


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key", memberKey));
        params.add(new BasicNameValuePair("user_code", userCode));
        params.add(new BasicNameValuePair("trip_id", trip_id));

        HttpClient httpclient = new DefaultHttpClient();
        // Limits only the time to open the connection, to 15000 milliseconds.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        JSONObject holder = new JSONObject();

        try {
            HttpPost request = new HttpPost(urlCloudWebServices + "hwServices/CISService.svc/CheckTripWeight");

            // Builds a flat JSON object such as {"member_key":…,"user_code":…,"trip_id":"42"}; a
            // null value drops its key, because JSONObject.put with null removes it.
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

                // The whole reply body becomes one string, passed on without parsing.
                String objetoJSONresponse = RestClient.convertStreamToString(resEntity.getContent());

                response = objetoJSONresponse;

            }

        } catch (JSONException | IOException e) {

        } finally {
            // Shuts down this run's own client on every path.
            httpclient.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {


        // Runs on the UI thread and removes the dialog before the callback runs.
        progressDialog.dismiss();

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
