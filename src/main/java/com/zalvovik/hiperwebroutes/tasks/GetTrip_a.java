/*
 * Fetches today's trips for one route from the GetTrip service, like the plain trip task but with
 * an extra mode value in the request body. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground reads the member key and user code from the login preferences and the base URL
 * from the membership preferences, then POSTs them as JSON with route_id, filterToday and mode.
 * onPostExecute dismisses the dialog and passes the reply text, or an empty string on failure, to
 * FragmentCallback.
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

public class GetTrip_a extends AsyncTask<String, Void, String> {

    Context context;
    private ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;

    //Parameters
    private String action;
    private String conditions;
    private String employee_id;
    private String inspection_id;
    private String member_key;
    private String module_code;
    private String route_detail_id;
    private String user_code;
    private String weight;
    private String route_id;
    private String mode;


    /**
     * The mode is stored as given and sent unchanged. The context must be able to show a dialog,
     * since onPreExecute builds one from it.
     */
    public GetTrip_a(Context context, String route_id, String mode, final FragmentCallback fragmentCallback) {
        this.context = context;
        this.route_id = route_id;

        this.mFragmentCallback = fragmentCallback;
        this.mode = mode;

    } //end constructor

    @Override
    protected void onPreExecute() {
        // Built on the UI thread before doInBackground starts, which guarantees it exists when
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.show();
    } //end onPreExecute

    @Override
    protected String doInBackground(String... strings) {
        String authResult = "";

        SharedPreferences slogin = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // Read at run time from the login preferences; a key that was never saved returns null.
        String member_key = slogin.getString("memberKey", null);
        String user_code = slogin.getString("userCode", null);

        SharedPreferences smembership = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url = smembership.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
        nameValuePairs.add(new BasicNameValuePair("route_id", route_id));
        // Always "YES" for this class; only mode and route_id vary between calls.
        nameValuePairs.add(new BasicNameValuePair("filterToday", "YES"));
        // When mode is null, org.json's put removes the key, so the body simply has no mode field.
        nameValuePairs.add(new BasicNameValuePair("mode", mode));


        HttpClient httpclient = new DefaultHttpClient();
        int timeoutConnection = 15000;
        // Connection timeout in milliseconds; reading the reply is not bounded here.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

        JSONObject holder = new JSONObject();

        try {

            // Same endpoint as the plain trip task; the stored base is joined directly and must
            // end with a slash.
            HttpPost request = new HttpPost(url +"hwServices/CISService.svc/GetTrip");

            for (NameValuePair e:  nameValuePairs){
                // Produces a body such as
                // {"member_key":"k","user_code":"u","route_id":"5","filterToday":"YES","mode":"m"};
                // put may throw JSONException, caught below.
                holder.put(e.getName(), e.getValue());
            }

            StringEntity entity = new StringEntity(holder.toString());
            request.setEntity(entity);

            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(request);
            HttpEntity resEntity = response.getEntity();

            // The status code is not checked; any body is returned whole, and no body keeps the
            // empty default.
            if (resEntity != null) {
                authResult = RestClient.convertStreamToString(resEntity.getContent());


            }

        } catch (JSONException json) {
            // Both failure kinds return "", which callers see the same way as an empty reply.
            authResult = "";
        }
        catch (IOException io){
            authResult = "";
        }
        finally {
            // Executed on every exit path to release this single-use client's connections.
            httpclient.getConnectionManager().shutdown();
        }
        return authResult;
    }

    @Override
    protected void onPostExecute(String results) {
        // Closes the dialog first, then delivers the result, even when it is empty.
        progressDialog.dismiss();
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        } //end if
    }

    /**
     * Receives the raw reply text; a separate type from the same-named interfaces in the other
     * tasks.
     */
    public interface FragmentCallback {
       void onTaskDone(String response);
    }
}
