/*
 * Posts a work order's status change to the UpdateWorkOrderDetail service while a progress dialog
 * is shown, then gives the server's reply to a callback. onPreExecute shows the dialog on the UI
 * thread before the work starts. doInBackground adds the member key and user code from login_data
 * to the stored order fields, sends them as one JSON object to the base URL in membership_data,
 * and returns the body or an empty string. onPostExecute dismisses the dialog and calls the
 * callback. The dialog field is set only in onPreExecute, so the task must be started through
 * execute for onPostExecute to find it.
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

public class TaskCloseUpdateWork_a extends AsyncTask<String, Void, String > {
    /**
     * Used to build the progress dialog and to open preferences, so it has to be a context that
     * can show a dialog, such as an Activity.
     */
    Context context;

    private TaskCloseUpdateWork_a.TaskCloseUpdateWorkCallback mFragmentCallback;


    private String wo_id;
    private String module_code;
    private String user_code;
    private String employee_id;
    private String so_wo_status_code;
    private String comments;
    private String task_complete_date;
    private String conditions;

    private String member_key;

    /**
     * Exists only between onPreExecute and onPostExecute, both of which run on the UI thread.
     */
    private ProgressDialog progressDialog;


    //Callback interface
    public interface TaskCloseUpdateWorkCallback {
        /**
         * Receives the raw reply, or an empty string when the post failed or returned no body.
         */
        public void onTaskCloseDone(String result);
    }



    //constructor
    public TaskCloseUpdateWork_a(Context context, String reading_wo_id , String reading_module_code , String status_code , String reading_comments,   String conditions,  TaskCloseUpdateWork_a.TaskCloseUpdateWorkCallback callback) {
        // Only stores values; nothing is read or sent until the task runs.
        this.context =context;
        this.wo_id = reading_wo_id;
        this.module_code = reading_module_code;
        this.so_wo_status_code = status_code;
        this.comments = reading_comments;
        this.conditions = conditions;

        // A null callback is allowed; the reply is then dropped.
        mFragmentCallback = callback;


    }

    @Override
    protected String doInBackground(String... getparams ) {


        SharedPreferences prefs;
        prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // Keys missing from preferences give null. A null value passed to JSONObject.put removes
        // that key, so it is absent from the body.
        String member_key = prefs.getString("memberKey", null);
        String user_code = prefs.getString("userCode", null);


        SharedPreferences prefs_reg;
        prefs_reg = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = prefs_reg.getString("member_url_web_services", null);

        String result = "";



        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key",member_key));
        params.add(new BasicNameValuePair("wo_id",wo_id));
        params.add(new BasicNameValuePair("module_code",module_code));
        params.add(new BasicNameValuePair("user_code",user_code));
        params.add(new BasicNameValuePair("so_wo_status_code",so_wo_status_code));

        params.add(new BasicNameValuePair("comments",comments));
        // Sent as given under the key conditions_list.
        params.add(new BasicNameValuePair("conditions_list",conditions));


        HttpClient httpClient = new DefaultHttpClient();
        // The 15000 ms limit applies only to establishing the connection.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000); //Timeout Limit
        HttpResponse response;
        JSONObject object = new JSONObject ();

        try {
            // The base URL must end with a slash, since the service path is concatenated onto it
            // directly.
            HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/UpdateWorkOrderDetail");
            for ( NameValuePair pair: params) {

                object.put(pair.getName(), pair.getValue());

            }


            //add data
            StringEntity stringEntity = new StringEntity(object.toString());
            post.setEntity(stringEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // The body is read whatever the status code.
            response = httpClient.execute(post);

            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {

                InputStream content = httpEntity.getContent();
                result = RestClient.convertStreamToString(content);
            }

        } catch (JSONException e) {

        } catch (IOException e) {
        } finally {
            // Frees this client's connections on every exit path.
            httpClient.getConnectionManager().shutdown();
        }


        return result;

    }
    @Override
    protected void onPostExecute(String s ) {

        // Dismissed first, whatever the outcome, so the dialog never outlasts the call.
        progressDialog.dismiss();

        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskCloseDone(s );
        }



    }
    @Override
    protected void onPreExecute() {

        // Built here on the UI thread, before doInBackground starts.
        progressDialog = new ProgressDialog(context);
        progressDialog.show();


    }
}
