/*
 * Sends a work order's new status, with its module code, comments and conditions list, to the
 * UpdateWorkOrderDetail service from a worker thread. The constructor stores those values.
 * doInBackground adds the member key and user code from the login_data preferences, writes all of
 * them into one JSON object and posts it to the base URL kept in membership_data. The reply text
 * then reaches onPostExecute on the UI thread.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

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

/**
 * Posts a work-order status update to UpdateWorkOrderDetail. A post that fails is shown as a
 * toast; any other response is ignored.
 */
public class TaskCloseUpdateWork extends AsyncTask<String, Void, String > {
    /**
     * Used on the worker thread to open preferences and on the UI thread for the toast, so it has
     * to outlive the whole task.
     */
    Context context;


    private String wo_id;
    private String module_code;
    private String user_code;
    private String employee_id;
    private String so_wo_status_code;
    private String comments;
    private String task_complete_date;
    private String conditions;

    private String member_key;



    //Callback interface
    public interface GetJSONListener {
        public void onRemoteCallComplete(String jsonFromNet);
    }

    //constructor
    public TaskCloseUpdateWork(Context context, String reading_wo_id , String reading_module_code , String status_code , String reading_comments,   String conditions) {
        this.context =context;
        this.wo_id = reading_wo_id;
        this.module_code = reading_module_code;
        this.so_wo_status_code = status_code;
        this.comments = reading_comments;
        this.conditions = conditions;



    }

    /**
     * Reads the credentials when the task runs rather than when it is built, so values saved in
     * between are the ones sent.
     */
    @Override
    protected String doInBackground(String... getparams ) {


        SharedPreferences prefs;
        prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = prefs.getString("memberKey", null);
        String user_code = prefs.getString("userCode", null);


        SharedPreferences prefs_reg;
        prefs_reg = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = prefs_reg.getString("member_url_web_services", null);

        String result = "";



        // Null field values are dropped from the body, because JSONObject.put with a null value
        // removes the key.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key",member_key));
        params.add(new BasicNameValuePair("wo_id",wo_id));
        params.add(new BasicNameValuePair("module_code",module_code));
        params.add(new BasicNameValuePair("user_code",user_code));
        params.add(new BasicNameValuePair("so_wo_status_code",so_wo_status_code));

        params.add(new BasicNameValuePair("comments",comments));
        // The conditions string is sent unchanged under the key conditions_list.
        params.add(new BasicNameValuePair("conditions_list",conditions));


        HttpClient httpClient = new DefaultHttpClient();
        // Limits only the connection setup, to 15000 ms.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000); //Timeout Limit
        HttpResponse response;
        JSONObject object = new JSONObject ();

        try {
            // The path is appended directly to the stored base URL, so that URL needs its own
            // trailing slash.
            HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/UpdateWorkOrderDetail");
            for ( NameValuePair pair: params) {

                object.put(pair.getName(), pair.getValue());

            }


            //add data
            StringEntity stringEntity = new StringEntity(object.toString());
            post.setEntity(stringEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // Whatever body comes back is returned, whatever the status code.
            response = httpClient.execute(post);

            HttpEntity httpEntity = response.getEntity();
            // A reply with no entity leaves result empty, which onPostExecute treats as a failed
            // post.
            if (httpEntity != null) {

                InputStream content = httpEntity.getContent();
                result = RestClient.convertStreamToString(content);
            }

        } catch (JSONException e) {

        } catch (IOException e) {
        } finally {
            // Releases this run's connections every time, after success or after a caught
            // exception.
            httpClient.getConnectionManager().shutdown();
        }


        // Empty after a JSONException or IOException, or when no body arrived.
        return result;

    }
    @Override
    protected void onPostExecute(String s ) {

        // A failed post leaves the result empty, and nothing else would tell the user.
        if ("".equals(s)) {
            // The toast must be made on the UI thread, which is where onPostExecute runs.
            Toast.makeText(context, "The work order update could not be sent. Please try again.", Toast.LENGTH_LONG).show();
        }

    }
    @Override
    protected void onPreExecute() {

    }
}
