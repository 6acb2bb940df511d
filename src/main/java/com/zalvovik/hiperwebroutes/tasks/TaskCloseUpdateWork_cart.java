/*
 * Sends a work order's status change together with a cart number to UpdateWorkOrderDetail, shows a
 * progress dialog meanwhile, and passes the reply to a callback. The constructor keeps the order
 * fields and the cart number, and onPreExecute shows the dialog. doInBackground merges those
 * fields with the member key and user code from login_data into one JSON object and posts it to
 * the base URL from membership_data. onPostExecute closes the dialog and forwards the reply text,
 * which is empty when the call failed.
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

public class TaskCloseUpdateWork_cart extends AsyncTask<String, Void, String > {
    /**
     * Must be able to host the progress dialog as well as open preferences.
     */
    Context context;

    private TaskCloseUpdateWork_cart.TaskCloseUpdateWorkCallback mFragmentCallback;


    private String wo_id;
    private String module_code;
    private String user_code;
    private String employee_id;
    private String so_wo_status_code;
    private String comments;
    private String task_complete_date;
    private String conditions;
    /**
     * Set from the constructor and sent in the body under the key item_name.
     */
    private String cart_no;

    private String member_key;

    /**
     * Created in onPreExecute; onPostExecute relies on that having run first.
     */
    private ProgressDialog progressDialog;


    //Callback interface
    public interface TaskCloseUpdateWorkCallback {
        /**
         * Called with the reply body, or with an empty string if nothing came back.
         */
        public void onTaskCloseDone(String result);
    }



    //constructor
    public TaskCloseUpdateWork_cart(Context context, String reading_wo_id , String reading_module_code , String status_code , String reading_comments,   String conditions , String cart_no,   TaskCloseUpdateWork_cart.TaskCloseUpdateWorkCallback callback) {
        // Only stores values; no network or preference access happens until execute.
        this.context =context;
        this.wo_id = reading_wo_id;
        this.module_code = reading_module_code;
        this.so_wo_status_code = status_code;
        this.comments = reading_comments;
        this.conditions = conditions;

        mFragmentCallback = callback;
        this.cart_no = cart_no;

    }

    @Override
    protected String doInBackground(String... getparams ) {


        SharedPreferences prefs;
        prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = prefs.getString("memberKey", null);
        // Read when the task runs, so a later login is reflected. A missing value is null and
        // drops out of the JSON body.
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
        params.add(new BasicNameValuePair("conditions_list",conditions));
        // The cart number is posted under the key item_name.
        params.add(new BasicNameValuePair("item_name",cart_no));

        HttpClient httpClient = new DefaultHttpClient();
        // The 15000 ms limit bounds only the connection setup.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000); //Timeout Limit
        HttpResponse response;
        JSONObject object = new JSONObject ();

        try {
            // The path is appended straight to the stored base URL, which therefore needs its own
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
            // No status check follows, so any reply body is passed on.
            response = httpClient.execute(post);

            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {

                InputStream content = httpEntity.getContent();
                result = RestClient.convertStreamToString(content);
            }

        } catch (JSONException e) {

        } catch (IOException e) {
        } finally {
            // Releases this per-run client's connections on success and on failure.
            httpClient.getConnectionManager().shutdown();
        }


        // Empty if an exception was caught or no entity came back.
        return result;

    }
    @Override
    protected void onPostExecute(String s ) {

        // Closed whatever the outcome, before the callback runs.
        progressDialog.dismiss();

        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskCloseDone(s );
        }



    }
    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(context);
        progressDialog.show();


    }
}
