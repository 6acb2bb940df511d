/*
 * Posts a create-trip request for a route together with a caller-chosen mode string, and passes
 * the raw reply text to a callback. It follows the same flow as the plain create-trip task and
 * uses the same endpoint; the only difference is the extra mode field in the JSON body. A
 * ProgressDialog spans the run: it is shown in onPreExecute and dismissed in onPostExecute.
 * doInBackground reads the stored credentials and service base address, posts the body, and
 * returns the reply, or "" after a caught error.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTrip_a extends AsyncTask<String, Void, String> {

    Context context;
    private String route_id, action, member_key, user_code, inspection_id, employee_id, weight, route_detail_id, module_code, conditions;
    private FragmentCallback mFragmentCallback;
    private ProgressDialog progressDialog;
    /**
     * The mode value is sent verbatim as the JSON field "mode". If it is null, the field is
     * dropped from the body, because JSONObject.put removes a name whose value is null.
     */
    private String mode;

    /**
     * This is the callback through which the reply text reaches the caller on the UI thread.
     */
    public interface FragmentCallback {
        void onTaskDone(String responseData);
    }

    /**
     * The route id and mode are fixed at construction. The context is used later both on the UI
     * thread, for the dialog, and on the worker thread, for preferences.
     */
    public CreateTrip_a(Context context, String _route_id, String _mode, FragmentCallback fragmentCallback) {
        this.context = context;
        this.route_id = _route_id;
        this.mFragmentCallback = fragmentCallback;
        this.mode = _mode;
    }

    @Override
    protected void onPreExecute() {
        // This dialog is created here and dismissed in onPostExecute, so onPostExecute depends on
        // this method having run first, as AsyncTask ensures.
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Get the HTTP response
        String result = "";
        // Credentials come from the login_data preferences. An absent entry yields null, and the
        // matching key then disappears from the JSON body.
        SharedPreferences sp = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = sp.getString("memberKey",null);
        String user_code = sp.getString("userCode",null);

        SharedPreferences sp_membership = context.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
        // The base address is concatenated with the endpoint path without inserting a slash, so
        // the stored value must already end with one.
        String member_url = sp_membership.getString("member_url_web_services",null);

        // These four names are distinct, so each appears exactly once in the JSON object built
        // from this list.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("member_key", member_key));
        params.add(new BasicNameValuePair("user_code", user_code));
        params.add(new BasicNameValuePair("route_id", route_id));
        params.add(new BasicNameValuePair("mode", mode));



        // The client is created on each run and shut down in finally. Its connection timeout is 15
        // * 1000 = 15000 ms, which covers connecting only, not reading the reply.
        HttpClient httpclient;
        httpclient = new DefaultHttpClient();
        // Set up the http post
        HttpPost httppost = null;

        //set time out
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
        JSONObject holder = new JSONObject();
        try {

                // This URL is the same CreateTrip endpoint used by the plain task; the server
                // receives the extra mode field in the body.
                httppost = new HttpPost(member_url + "hwServices/CISService.svc/CreateTrip");
                // Create the JSON object to pass parameters
                for (NameValuePair p : params) {
                    String value = p.getValue();
                    String key = p.getName();
                    holder.put(key, value);
                }
            // StringEntity may throw UnsupportedEncodingException, an IOException subclass, which
            // the catch below handles by leaving result as "".
            StringEntity se = new StringEntity(holder.toString());
            httppost.setEntity(se);

            // Set up the header types needed to properly transfer JSON
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // Execute the post request and get response from server
            HttpResponse response = httpclient.execute(httppost);

                // Get the response that comes from the server
                HttpEntity resEntity = response.getEntity();

            // A response without an entity leaves result as the empty string.
            if (resEntity != null) {

                result = RestClient.convertStreamToString((resEntity.getContent()));


            }


        } catch (JSONException | IOException e) {


        } finally {
            // This runs whether the post succeeded or a JSON or IO error was caught, so the
            // client's connections are always released.
            httpclient.getConnectionManager().shutdown();
        }
        // The empty string here means either a caught error or a reply with no body.
        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        // This runs on the UI thread. The dialog is closed before the caller's callback runs.
        progressDialog.dismiss();
        // If no callback was supplied, the reply is discarded.
        if (mFragmentCallback != null) {/* Result sent to invoking fragment in interface method onTaskDone */
            mFragmentCallback.onTaskDone(results);
        }
    }

}
