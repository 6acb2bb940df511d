/*
 * Submits a member request, with its filter, crew, task and work id, to the member's web service
 * and reports the reply along with the work id it concerned. The constructor stores the values.
 * doInBackground adds the saved member key and user code and posts the JSON body to
 * updateCSRMemberData. onPostExecute gives the reply and the stored work id to
 * MemberDataFragmentCallback on the UI thread. Since no onPreExecute is overridden, nothing is
 * shown to the user while the request runs.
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

public class SubmitMemberData extends AsyncTask<String, Void, String> {

    Context context;
    /**
     * Sent unchanged as member_request, member_request_filter, crew_code and task_code.
     */
    private String s_member_request, s_member_request_filter, s_crew_code, s_task_code;
    private String s_work_id;
    private MemberDataFragmentCallback mFragmentCallback;
    private String sStatusComment;
    ProgressDialog progressDialog;

    /**
     * workId is the id passed to the constructor, which lets one handler tell apart the replies
     * for different work items.
     */
    public interface MemberDataFragmentCallback {
        public void onSaveDone(String results, String workId);
    }

    /**
     * Values are only stored here; the request is made once the task is executed.
     */
    public SubmitMemberData(Context mContext, String member_request, String member_request_filter, String crew_code, String task_code, String work_id, MemberDataFragmentCallback tFragmentCallback) {
        context = mContext;
        this.s_member_request = member_request;
        this.s_member_request_filter = member_request_filter;
        this.s_crew_code = crew_code;
        this.s_task_code = task_code;
        this.s_work_id = work_id;

        this.mFragmentCallback = tFragmentCallback; //store initialized variable to our local variable
    }

    @Override
    protected String doInBackground(String... params) {
        // Mode 0 is MODE_PRIVATE; unsaved keys are returned as null.
        SharedPreferences prefs = context.getSharedPreferences("login_data", 0);
        String sMemberKey = prefs.getString("memberKey", null);
        String sUserCode = prefs.getString("userCode", null);

        prefs = context.getSharedPreferences("membership_data", 0);
        String sURLWebService = prefs.getString("member_url_web_services", null);
        // Stays "" unless a reply body is read.
        String jsonResponse = "";

        ArrayList<NameValuePair> paramsToSend = new ArrayList<NameValuePair>();
        // Each pair becomes one JSON field; a null value removes its field from the body.
        paramsToSend.add(new BasicNameValuePair("member_key", sMemberKey));
        paramsToSend.add(new BasicNameValuePair("user_code", sUserCode));
        paramsToSend.add(new BasicNameValuePair("member_request", s_member_request));
        paramsToSend.add(new BasicNameValuePair("member_request_filter", s_member_request_filter));
        paramsToSend.add(new BasicNameValuePair("crew_code", s_crew_code));
        paramsToSend.add(new BasicNameValuePair("task_code", s_task_code));
        paramsToSend.add(new BasicNameValuePair("work_id", s_work_id));

        // DefaultHttpClient
        HttpClient httpClient = new DefaultHttpClient();
        // Limits only connection setup, to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        // URL for server
        String URL = sURLWebService + "hwServices/CISService.svc/updateCSRMemberData";

        JSONObject jobj = new JSONObject();
        try {
            // Setup the request
            HttpPost httppost = new HttpPost(URL);
            for (NameValuePair nvp : paramsToSend) {
                // JSONObject.put may throw JSONException, so the loop stays inside the try.
                jobj.put(nvp.getName(), nvp.getValue());
            }
            httppost.setEntity(new StringEntity(jobj.toString()));

            // Declares JSON for both the body and the reply.
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // Execute the request
            HttpResponse response;
            response = httpClient.execute(httppost);
            // Get the response
            HttpEntity httpEntity = response.getEntity();
            // A reply without an entity leaves jsonResponse as "".
            if (httpEntity != null) {
                jsonResponse = RestClient.convertStreamToString(httpEntity.getContent());
            }
        } catch (JSONException e1) {
        } catch (IOException k) {
        } finally {
            // Shuts down this run's client after success or after a caught exception.
            httpClient.getConnectionManager().shutdown();
        }

        return jsonResponse;
    }

    // This method is executed in the UIThread
    // with access to the result of the long running task
    @Override
    protected void onPostExecute(String results) {
        // Tell the Fragment that the task is done
        if (mFragmentCallback != null) {
            // The work id comes from the field, not from the reply, so it reaches the callback
            // even when the request failed and the reply is "".
            mFragmentCallback.onSaveDone(results, s_work_id);
        }
    }

}
