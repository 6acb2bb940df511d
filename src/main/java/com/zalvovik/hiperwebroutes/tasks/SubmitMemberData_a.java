/*
 * Saves member data for one work item through the updateCSRMemberData service, then reports the
 * server's answer and that item's work id to a callback. The constructor only stores the request
 * fields. doInBackground runs on a worker thread: it adds the member key and user code saved in
 * the login_data preferences, writes every field into one JSON object and posts it to the base URL
 * saved in membership_data. onPostExecute then hands the reply text to the callback on the UI
 * thread; an empty string means no body arrived.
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
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitMemberData_a extends AsyncTask<String, Void, String > {
    Context context;
    private String sStatusComment;

    private String s_member_request_filter;
    private String s_member_request;
    private String s_crew_code ;
    private String s_task_code ;
    private String s_work_id ;
    private String s_comments ;
    private String s_job_type_code;

    /**
     * May be null, in which case the reply is discarded once the post ends.
     */
    private MemberDataFragmentCallback mFragmentCallback;

    ProgressDialog progressDialog;

    //Callback interface
    public interface MemberDataFragmentCallback {
        /**
         * Gets the raw reply text, or an empty string when the post failed, plus the work id from
         * the constructor so the caller can tell which item the reply belongs to.
         */
        public void onSaveDone(String result, String work_id);
    }

    //constructor
    public SubmitMemberData_a (Context context, String member_request, String member_request_filter, String crew_code, String task_code,  String work_id ,   String comments , String job_type_code , MemberDataFragmentCallback callback) {
        this.context =context;

        s_member_request = member_request ;
        s_member_request_filter = member_request_filter ;
        s_crew_code = crew_code ;
        s_task_code = task_code ;
        s_work_id = work_id ;
        s_comments = comments ;
        s_job_type_code = job_type_code;



        mFragmentCallback = callback;

    }

    /**
     * Ignores its arguments. Every value comes from the constructor or from the two preference
     * files, which are read fresh on each run, so credentials saved after construction are the
     * ones used.
     */
    @Override
    protected String doInBackground(String... getparams ) {


        SharedPreferences prefs;
        prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // A key that was never saved comes back null. JSONObject.put with a null value removes the
        // key, so such a field is left out of the body instead of being sent as null.
        String member_key = prefs.getString("memberKey", null);
        String user_code = prefs.getString("userCode", null);


        SharedPreferences prefs_reg;
        prefs_reg = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = prefs_reg.getString("member_url_web_services", null);

        String result = "";



        // Pairs are gathered first and copied into the JSON object in the loop below; the comments
        // go out under the key comment, not comments.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key",member_key));

        params.add(new BasicNameValuePair("user_code",user_code));
        params.add(new BasicNameValuePair("member_request",s_member_request));
        params.add(new BasicNameValuePair("member_request_filter",s_member_request_filter));
        params.add(new BasicNameValuePair("crew_code",s_crew_code));
        params.add(new BasicNameValuePair("task_code",s_task_code));
        params.add(new BasicNameValuePair("work_id",s_work_id));
        params.add(new BasicNameValuePair("comment",s_comments));
        params.add(new BasicNameValuePair("job_type_code",s_job_type_code));

        HttpClient httpClient = new DefaultHttpClient();
        // Caps only the connection attempt, at 15000 ms, that is 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000); //Timeout Limit
        HttpResponse response;
        JSONObject object = new JSONObject ();

        try {
            // The stored base URL is joined to the service path with no separator, so it has to
            // end with a slash for the path to come out right.
            HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/updateCSRMemberData");
            for ( NameValuePair pair: params) {

                object.put(pair.getName(), pair.getValue());

            }


            //add data
            StringEntity stringEntity = new StringEntity(object.toString());
            post.setEntity(stringEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // The status code is not checked, so an error body is returned just like a success
            // body.
            response = httpClient.execute(post);

            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {

                InputStream content = httpEntity.getContent();
                result = RestClient.convertStreamToString(content);
            }

        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Runs on success and after a caught exception alike, releasing the connections of
            // this client, which is built new for each run.
            httpClient.getConnectionManager().shutdown();
        }


        // Empty when a JSONException or IOException was caught or when the reply had no entity.
        return result;

    }
    @Override
    protected void onPostExecute(String s ) {




        // onPostExecute runs on the UI thread, so the callback may update views directly.
        if (mFragmentCallback != null) {
            mFragmentCallback.onSaveDone(s , s_work_id);
        }

    }
    @Override
    protected void onPreExecute() {

    }


}
