/*
 * Posts the dashboard work list request to the member web service and hands the raw response text
 * to a callback, without parsing it. doInBackground reads the stored member key, user code and
 * service base address, then builds and sends a JSON body. onPostExecute forwards the reply body,
 * or an empty string if anything failed, to the FragmentCallback on the UI thread.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;

import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;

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

public class GetWorkOrdersPostResponse extends AsyncTask<String, Void, String> {

    Context context;
    private FragmentCallback mFragmentCallback;
    private ProgressDialog progressDialog;
    List<RowItemGeneral> rowItems;
    String results;

    Paint paint = new Paint();
    Point screenPixelLocation = new Point();
    String facilityid;

    /**
     * Receives the unparsed response body; an empty string means an exception occurred or there
     * was no entity.
     */
    public interface FragmentCallback {
        void onGetWorkOrdersPostResponseDone(String results);
    }

    /**
     * The context is used only from doInBackground to open preferences; the callback may be null.
     */
    public GetWorkOrdersPostResponse(Context context, FragmentCallback fragment) {
        this.context = context;
        this.mFragmentCallback = fragment;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

        // A missing key yields null here; that value then drops out of the JSON body, because put
        // with null removes the key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String memberKey = sharedPreferences.getString("memberKey", null);
        String userCode = sharedPreferences.getString("userCode", null);

        SharedPreferences sharedPreferencesB = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

        String memberURLAPI = sharedPreferencesB.getString("member_url_web_services", null);

        // Sends member_request "map_dashboard_all" with an empty member_request_filter, together
        // with the member key and user code.
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("member_request", "map_dashboard_all"));
        postParameters.add(new BasicNameValuePair("member_request_filter", ""));
        postParameters.add(new BasicNameValuePair("user_code", userCode));

        HttpClient httpClient = new DefaultHttpClient();
        // Applies a 15 000 ms limit to establishing the connection only.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        //HTTP Post
        JSONObject json = new JSONObject();
        String result = "";
        try {

            // The base address from preferences must end with a slash for this path to join
            // correctly.
            HttpPost request = new HttpPost(memberURLAPI + "hwServices/CISService.svc/MemberDataA");

            // Builds a body such as
            // {"member_key":"K1","member_request":"map_dashboard_all","member_request_filter":"","user_code":"U7"}.
            for(NameValuePair aPostParameters : postParameters) {
                json.put(aPostParameters.getName(), aPostParameters.getValue());
            }

            StringEntity stringEntity =new StringEntity(json.toString());
            request.setEntity(stringEntity);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String contents;
                // Consumed before the finally block closes the connection manager; reading it
                // afterwards would find the connection gone.
                contents  = RestClient.convertStreamToString(entity.getContent());
                result=contents;
            }
        } catch (JSONException | IOException ignored) {
        } finally {
            // Executes on every path, so no connections stay open after the task.
            httpClient.getConnectionManager().shutdown();
        }

        // Stays "" when a JSON or IO exception was caught or the response carried no entity.
        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        // onPostExecute runs on the UI thread; with no callback registered, the result is
        // discarded.
        if (mFragmentCallback != null) {
            mFragmentCallback.onGetWorkOrdersPostResponseDone(results);
        }


    }


}
