/*
 * Fetches today's trips for one route by POSTing a JSON body to the GetTrip service, showing a
 * progress dialog while the request runs. onPreExecute creates and shows the dialog on the UI
 * thread. doInBackground reads the member key and user code from the login preferences and the
 * base URL from the membership preferences, sends them with route_id and filterToday, and returns
 * the reply body. onPostExecute closes the dialog and passes the text, or an empty string on
 * failure, to FragmentCallback.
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

public class GetTrip extends AsyncTask<String, Void, String> {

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


    /**
     * Only the route id and callback are taken. The context is used both for the dialog and for
     * preferences, so it must be able to host a dialog, such as an Activity.
     */
    public GetTrip(Context context, String route_id, final FragmentCallback fragmentCallback) {
        this.context = context;
        this.route_id = route_id;



        this.mFragmentCallback = fragmentCallback;
    } //end constructor

    @Override
    protected void onPreExecute() {
        // Created here, on the UI thread before the background work starts, so onPostExecute can
        // rely on it existing when it dismisses it.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.show();
    } //end onPreExecute

    @Override
    protected String doInBackground(String... strings) {
        String authResult = "";

        SharedPreferences slogin = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // These locals are read from the login preferences at run time; an unsaved key yields
        // null.
        String member_key = slogin.getString("memberKey", null);
        String user_code = slogin.getString("userCode", null);

        SharedPreferences smembership = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String url = smembership.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
        nameValuePairs.add(new BasicNameValuePair("route_id", route_id));
        // A fixed flag sent with every request from this class; callers cannot change it.
        nameValuePairs.add(new BasicNameValuePair("filterToday", "YES"));


        HttpClient httpclient = new DefaultHttpClient();
        int timeoutConnection = 15000;
        // Limits only connection setup, in milliseconds.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

        JSONObject holder = new JSONObject();

        try {

            // Joined to the stored base URL with no separator, so the base must end with a slash.
            HttpPost request = new HttpPost(url +"hwServices/CISService.svc/GetTrip");

            for (NameValuePair e:  nameValuePairs){
                // Builds a body such as
                // {"member_key":"k","user_code":"u","route_id":"5","filterToday":"YES"}. org.json
                // drops any key whose value is null.
                holder.put(e.getName(), e.getValue());
            }

            StringEntity entity = new StringEntity(holder.toString());
            request.setEntity(entity);

            request.setHeader("Accept", "application/json");
            // Declares the body as JSON and asks for JSON in return.
            request.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(request);
            HttpEntity resEntity = response.getEntity();

            // Any status code is accepted; the whole body is read into a string, and a missing
            // body leaves "".
            if (resEntity != null) {
                authResult = RestClient.convertStreamToString(resEntity.getContent());


            }

        } catch (JSONException json) {
            // JSON and I/O failures both give "", the same value as an empty reply.
            authResult = "";
        }
        catch (IOException io){
            authResult = "";
        }
        finally {
            // Runs after success or failure and releases this client's connections.
            httpclient.getConnectionManager().shutdown();
        }
        return authResult;
    }

    @Override
    protected void onPostExecute(String results) {
        // The dialog is closed before the callback runs, whether the result is data or empty.
        progressDialog.dismiss();
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        } //end if
    }

    /**
     * Receives the raw reply text; distinct from the same-named interfaces in the other task
     * classes.
     */
    public interface FragmentCallback {
       void onTaskDone(String response);
    }
}
