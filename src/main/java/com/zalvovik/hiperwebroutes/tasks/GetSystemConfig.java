/*
 * Asks the web service for one system configuration value and returns the reply wrapped as a JSON
 * object. The constructor stores the config value to look up. doInBackground reads the member key
 * from the login preferences and the base URL from the membership preferences. It POSTs both as a
 * JSON body and reads the reply only on a 2xx status. onPostExecute passes the text, plus the
 * task's context, to FragmentCallback on the UI thread. Any failure, or a non-2xx status, gives an
 * empty string.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemConfig extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private String status;
    private String sStatusComment;
    String memberID;
    private FragmentCallback mFragmentCallback;
    private String _hwConfigValue;

    /**
     * The context is kept for reading preferences and is handed back to the callback. A null
     * callback discards the result.
     */
    public GetSystemConfig(Context context,  String hwConfigValue,final FragmentCallback fragmentCallback)
    {
        this.context = context;

        this.mFragmentCallback = fragmentCallback;
        this._hwConfigValue = hwConfigValue;

    }

    @Override
    protected void onPreExecute() {
        // Does nothing beyond the base class; no dialog is shown for this request.
        super.onPreExecute();
    } //end onPreExecute

    @Override
    protected String doInBackground(String... strings) {

        String authResult = "";

        SharedPreferences slogin = this.context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = slogin.getString("memberKey", null);

        String user_code = slogin.getString("userCode", null);
        // Stored in a field rather than a local, so it is kept on the task after it has run.
        memberID= slogin.getString("memberID", null);

        SharedPreferences smembership = this.context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        // Base URL used as given; the service path is appended with no separator, so it must end
        // with a slash.
        String url = smembership.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        // org.json's put removes the key when the value is null, so a missing member key or config
        // value is left out of the body rather than sent as null.
        nameValuePairs.add(new BasicNameValuePair("hw_config_value", this._hwConfigValue));

        JSONObject holder = new JSONObject();
        Map<String, String> dataMap= new HashMap<>();

        HttpClient httpclient = new DefaultHttpClient();
        int timeoutConnection = 15000;
        // Connection timeout in milliseconds; no read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

        try {
            HttpPost request = new HttpPost(url +"hwServices/CISService.svc/GetSystemConfig");
            for (NameValuePair e:  nameValuePairs){
                // The body becomes an object such as {"member_key":"k","hw_config_value":"v"}. put
                // can throw JSONException, which is caught below.
                holder.put(e.getName(), e.getValue());
            }
            StringEntity entity = new StringEntity(holder.toString());
            request.setEntity(entity);

            request.setHeader("Accept", "application/json");
            // Declares the body as JSON and asks for JSON back.
            request.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(request);
            HttpEntity resEntity = response.getEntity();
            // Integer division keeps the hundreds digit, so 200 and 204 give 2 and pass, while 404
            // gives 4 and 500 gives 5 and leave the result empty.
            if (resEntity != null && response.getStatusLine().getStatusCode() / 100 == 2) {
                authResult = RestClient.convertStreamToString(resEntity.getContent());

                // Wraps the reply so callers can read it as one object. For example, a reply of
                // [1,2] becomes {'SystemConfig':[1,2]}. org.json accepts the single-quoted key.
                // This only happens when a successful reply returned a body.
                authResult = "{'SystemConfig':" + authResult  + "}";

            }

        } catch (JSONException json)
        {
            // Failures give "", which callers see the same way as a non-2xx reply.
            authResult = "";
        }
        catch (IOException io){
            authResult = "";
        }
        finally {
            // Runs on every path and releases this client's connections.
            httpclient.getConnectionManager().shutdown();
        }

        return authResult;
    }

    @Override
    protected void onPostExecute(String authResult) {
        // Calls the base class first, then notifies the callback with the same result.
        super.onPostExecute(authResult);

        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(this.context , authResult);
        }

    } //end onPostExecute


    public interface FragmentCallback {
        /**
         * Unlike the other tasks' callbacks, this one also receives the context the task was built
         * with.
         */
        void onTaskDone(Context context , String response);
    }

}
