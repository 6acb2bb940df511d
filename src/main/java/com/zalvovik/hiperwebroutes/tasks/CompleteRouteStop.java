/*
 * Reports one route stop to the member's web service as a JSON POST, with the stop's inspection,
 * weight, comments, action and conditions, and hands the raw reply to a callback. The constructor
 * stores the stop values. onPreExecute shows a progress dialog. doInBackground adds the member key
 * and user code from preferences and posts the request. onPostExecute dismisses the dialog and
 * calls FragmentCallback.onTaskDone on the UI thread. The task must be started with execute so the
 * dialog exists when it is dismissed.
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

 public class CompleteRouteStop extends AsyncTask<String, Void, String> {
    private String user_code;
    private String member_key;
    private String module_code;
    private String inspection_id;
    private String route_detail_id;
    private String employee_id;
    private String weight;
    private String action;
    private String comments;
    private String conditions;

    private ProgressDialog progressDialog;
    Context context;
    private CompleteRouteStop.FragmentCallback mFragmentCallback;

    /**
     * stopID is stored and sent as route_detail_id, and comment is sent as comments; the values
     * are sent as given, without checks.
     */
    public CompleteRouteStop(Context context, String inspection_id, String stopID, String action, String weight, String comment, String conditions, CompleteRouteStop.FragmentCallback fragmentCallback) {

        this.context = context;
        this.inspection_id = inspection_id;
        this.route_detail_id = stopID;
        this.weight = weight;
        this.comments = comment;
        this.conditions = conditions;

        mFragmentCallback = fragmentCallback;
        this.action = action;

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
        // Stays empty unless a reply body is read, so a failed request reaches the callback as an
        // empty string.
        String response = "";


        // These names become the JSON keys, so the conditions travel under conditions_list; the
        // action value is sent exactly as the caller passed it.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key", memberKey));
        params.add(new BasicNameValuePair("inspection_id", inspection_id));
        params.add(new BasicNameValuePair("route_detail_id", route_detail_id));
        params.add(new BasicNameValuePair("weight", weight));
        params.add(new BasicNameValuePair("user_code", userCode));
        params.add(new BasicNameValuePair("comments", comments));
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("conditions_list", conditions));

        HttpClient httpclient = new DefaultHttpClient();
        // Limits only the time to open the connection, to 15000 milliseconds; no read timeout is
        // set here.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        JSONObject holder = new JSONObject();

        try {
            HttpPost request = new HttpPost(urlCloudWebServices + "hwServices/CISService.svc/CompleteRouteStop");

            // Copies each pair into one flat JSON object; a null value, such as a missing comment,
            // drops its key because JSONObject.put with null removes it.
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
            // A new client is built for each run, so it is shut down on every path, including
            // after an exception.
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
