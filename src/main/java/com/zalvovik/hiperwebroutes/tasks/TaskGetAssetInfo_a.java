/*
 * Looks up one asset by its code through the GetAssets service and passes the raw reply to a
 * callback, with a progress dialog shown during the call. The request body holds only the member
 * key from the login_data preferences and the asset code given to the constructor, sent as JSON to
 * the base URL stored in membership_data. onPreExecute shows the dialog, doInBackground posts the
 * request and reads the body, and onPostExecute dismisses the dialog before calling back.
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

public class TaskGetAssetInfo_a extends AsyncTask<String, Void, String > {
    /**
     * Must be able to show the progress dialog as well as open preferences.
     */
    Context context;


    private  TaskGetAssetCallback mFragmentCallback;



    private String asset_code;
    private String member_key;
    private String module_code;

    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    ProgressDialog progressDialog;


    //Callback interface
    public interface TaskGetAssetCallback {
        /**
         * Gets the GetAssets reply as text, or an empty string when the post failed or returned no
         * body; parsing is left to the implementer.
         */
        public void onTaskGetAssetDone(String jsonFromNet);
    }

    //constructor
    public TaskGetAssetInfo_a(Context context, String asset_code , TaskGetAssetCallback callback_reading) {
        // Only stores values; the lookup happens when the task is executed.
        this.context =context;
        this.asset_code = asset_code;

        mFragmentCallback = callback_reading;

    }

    @Override
    protected String doInBackground(String... getparams ) {


        SharedPreferences prefs;
        prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // The member key is read when the task runs. If it was never saved it is null, and
        // JSONObject.put leaves it out of the body.
        String member_key = prefs.getString("memberKey", null);
        String user_code = prefs.getString("userCode", null);


        SharedPreferences prefs_reg;
        prefs_reg = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = prefs_reg.getString("member_url_web_services", null);

        String result = "";



        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key",member_key));
        // The asset code is the only lookup field, so the body carries just member_key and
        // asset_code.
        params.add(new BasicNameValuePair("asset_code",asset_code));

        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000); //Timeout Limit
        HttpResponse response;
        JSONObject object = new JSONObject ();

        try {
            // The service path is concatenated directly onto the stored base URL, which must end
            // with a slash.
            HttpPost post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetAssets");
            for ( NameValuePair pair: params) {

                object.put(pair.getName(), pair.getValue());

            }


            //add data
            StringEntity stringEntity = new StringEntity(object.toString());
            post.setEntity(stringEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // The status code is not examined; any body that comes back is returned.
            response = httpClient.execute(post);

            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {

                InputStream content = httpEntity.getContent();
                result = RestClient.convertStreamToString(content);
            }

        } catch (JSONException e) {

        } catch (IOException e) {
        } finally {
            // Releases this run's connections whether the post succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }


        return result;

    }
    @Override
    protected void onPostExecute(String s ) {

        // Dismissed before the callback, on success and on failure.
        progressDialog.dismiss();

        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskGetAssetDone(s );
        }

    }
    @Override
    protected void onPreExecute() {

        // show processing
        progressDialog = new ProgressDialog(context);
        progressDialog.show();


    }
}
