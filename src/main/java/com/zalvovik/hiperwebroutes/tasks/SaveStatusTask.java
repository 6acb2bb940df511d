/*
 * Records a status change for either a work order or a service order on the member's web service,
 * then reports the outcome together with the status and id that were sent. The constructor stores
 * the id, its type, the status code and a comment. doInBackground chooses the id field by type,
 * posts the JSON body to SaveStatusLog and returns the reply text. onPostExecute passes the reply,
 * status and id to FragmentCallback on the UI thread.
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

public class SaveStatusTask extends AsyncTask<String, Void, String> {

    Context context;
    private String woid;
    private String wotype;
    private String status;
    private String soid;
    /**
     * Optional; when null the reply is dropped after the request completes.
     */
    private FragmentCallback mFragmentCallback;
    private String sStatusComment;
    ProgressDialog progressDialog;

    /**
     * The third argument is filled with the id given to the constructor, whichever type it was
     * sent as.
     */
    public interface FragmentCallback {
        public void onTaskDone(String results,String status,String soid);
    }

    /**
     * sWOType decides how sWOID is labelled in the request; only the exact string "WO" is treated
     * as a work order.
     */
    public SaveStatusTask(Context mContext, String sWOID, String sWOType, String sStatus, String sStatusComment,final FragmentCallback tFragmentCallback) {
        context = mContext;
        woid = sWOID;
        wotype = sWOType;
        status = sStatus;
        mFragmentCallback = tFragmentCallback;//store initialized variable to our local variable
        this.sStatusComment = sStatusComment;
    }

    // This method contains the code which is executed before the background processing starts
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Login values and the base URL come from two separate private preference files.
        SharedPreferences prefs = context.getSharedPreferences("login_data", 0);
        String sMemberKey = prefs.getString("memberKey", null);
        String sUserCode = prefs.getString("userCode", null);

        prefs = context.getSharedPreferences("membership_data", 0);
        String sURLWebService = prefs.getString("member_url_web_services", null);
        String jsonResponse = "";

        String sWOID = woid;
        String sStatus = status;

        ArrayList<NameValuePair> paramsToSend = new ArrayList<NameValuePair>();
        paramsToSend.add(new BasicNameValuePair("member_key", sMemberKey));
        paramsToSend.add(new BasicNameValuePair("user_code", sUserCode));

        // The literal comes first, so a null wotype takes the else branch; for example, type "WO"
        // sends wo_id, while "SO", "wo" or null all send so_id.
        if("WO".equals(wotype)) {
            paramsToSend.add(new BasicNameValuePair("wo_id", sWOID));
        }
        else
        {
            paramsToSend.add(new BasicNameValuePair("so_id", sWOID));
        }
        // status_code and status_comment are always sent, and a null comment drops its key from
        // the JSON body.
        paramsToSend.add(new BasicNameValuePair("status_code", sStatus));
        paramsToSend.add(new BasicNameValuePair("status_comment", sStatusComment));

        // DefaultHttpClient
        HttpClient httpClient = new DefaultHttpClient();
        // Limits connection setup to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        // URL for server
        String URL = sURLWebService + "hwServices/CISService.svc/SaveStatusLog";

        JSONObject jobj = new JSONObject();
        try {
            // Setup the request
            HttpPost httppost = new HttpPost(URL);
            // Add data
            for (NameValuePair nvp : paramsToSend) {
                // The list order does not matter to the server, since the body is a JSON object
                // keyed by name.
                jobj.put(nvp.getName(), nvp.getValue());
            }
            httppost.setEntity(new StringEntity(jobj.toString()));

            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // Execute the request
            HttpResponse response;
            response = httpClient.execute(httppost);
            // Get the response
            HttpEntity httpEntity = response.getEntity();
            // Without an entity the method returns "".
            if (httpEntity != null) {
                jsonResponse = RestClient.convertStreamToString(httpEntity.getContent());
            }
        } catch (JSONException e1) {
        } catch (IOException k) {
        } finally {
            // Shuts down this run's client on every exit path from the try block.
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
            // The status and id come from the fields rather than the reply, so the caller learns
            // which record was targeted even when the reply is empty.
            mFragmentCallback.onTaskDone(results, status,woid);
        }

    }

}
