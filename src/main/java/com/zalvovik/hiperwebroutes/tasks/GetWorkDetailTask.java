/*
 * Posts a work order id and module code to the member web service and returns the raw work order
 * detail body. Credentials and the service base address come from the "login_data" and
 * "membership_data" preferences. Because onPostExecute is empty, the returned string reaches a
 * caller through AsyncTask.get(), not through a callback.
 */
package com.zalvovik.hiperwebroutes.tasks;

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

public class GetWorkDetailTask extends AsyncTask<String, Void, String> {

    Context context;
    /**
     * These "" defaults are overwritten by the constructor, which may store null.
     */
    private String woid = "";
    private String module_code = "";



    public interface GetJSONListener {
        void onRemoteCallComplete(String jsonFromNet);
    }

    /**
     * woid2 is sent as wo_id and module_code2 as module_code; nothing is checked here.
     */
    public GetWorkDetailTask(Context context, String woid2, String module_code2) {
        this.context = context;
        this.woid = woid2;
        this.module_code = module_code2;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String memberKey = sharedPreferences.getString("memberKey", null);
        String userCode = sharedPreferences.getString("userCode", null);

        SharedPreferences sharedPreferencesB = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String memberURLAPI = sharedPreferencesB.getString("member_url_web_services", null);

        String responseString = "";


        // Builds {"member_key":..., "wo_id":..., "module_code":...}; any null value drops its key
        // from the JSON body.
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("wo_id", woid));
        postParameters.add(new BasicNameValuePair("module_code", module_code));


        HttpClient httpClient = new DefaultHttpClient();
        // The 15 000 ms limit covers opening the connection only.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        //HTTP Post
        JSONObject json = new JSONObject();

        try {
            // The stored base address must end with a slash for this path to join correctly.
            HttpPost request = new HttpPost(memberURLAPI + "hwServices/CISService.svc/GetWorkOrderDetail");

            for (NameValuePair aPostParameters : postParameters) {
                json.put(aPostParameters.getName(), aPostParameters.getValue());
            }
            StringEntity stringEntity = new StringEntity(json.toString());
            request.setEntity(stringEntity);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String contents;
                // The response must be read before the finally block shuts down the connection
                // manager.
                contents = RestClient.convertStreamToString(entity.getContent());
                responseString = contents;
            }
        } catch (JSONException | IOException ignored) {
        } finally {
            // Always releases the connections, whether the request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }

        // The raw response body, or "" after an exception or when no entity came back.
        return responseString;
    }

    /**
     * Does nothing with the result, so a caller needs AsyncTask.get() to read it.
     */
    @Override
    protected void onPostExecute(String results)
    {
    }

}
