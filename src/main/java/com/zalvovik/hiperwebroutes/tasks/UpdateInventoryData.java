/*
 * Sends one inventory update to the server's UpdateInventoryData service, off the UI thread. The
 * update covers part, receiving code, bin, quantity, warehouse, batch and an action value. The
 * constructor stores these with the callback. doInBackground adds the member key, user code and
 * base URL from shared preferences, posts everything as a flat JSON object and returns the reply
 * text. onPostExecute hands that text to the callback on the UI thread. An empty string stands for
 * a failed request or a reply without a body.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.Activity;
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInventoryData extends AsyncTask<String, Void, String> {
    Context context;
    private String sReceivingCode , sBatchNo;
    private String sBinLocation;
    private String sQty;
    private String sWarehouseID;
    private FragmentCallback mFragmentCallback;
    private String sAction;
    private String sPartCode;

    /**
     * Positional parameters are easy to swap: the part code comes first, the action comes last
     * before the callback, and all are plain strings sent unchanged.
     */
    public UpdateInventoryData(Context mContext, String _part_code, String _receiving_code, String _binlocation, String _qty, String _warehouseid, String _batchno, String _action, FragmentCallback pCallback) {

        this.context = mContext;
        this.mFragmentCallback = pCallback;
        this.sReceivingCode = _receiving_code;
        this.sBinLocation = _binlocation;
        this.sQty = _qty;

        this.sWarehouseID = _warehouseid;
        this.sBatchNo = _batchno;
        this.sAction = _action;
        this.sPartCode = _part_code;
    }

    @Override
    protected String doInBackground(String... params) {
        String authResult = "";

        SharedPreferences loginData = context.getSharedPreferences("login_data", Activity.MODE_PRIVATE);
        String memberKey = loginData.getString("memberKey", null);
        String userCode = loginData.getString("userCode", null);

        SharedPreferences settings = context.getSharedPreferences("membership_data", Activity.MODE_PRIVATE);
        // The base URL needs a trailing slash, because the service path is appended directly.
        String url = settings.getString("member_url_web_services", null);

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("user_code", userCode));
        postParameters.add(new BasicNameValuePair("receiving_code", sReceivingCode));
        postParameters.add(new BasicNameValuePair("bin_location", sBinLocation));
        // The quantity is sent under qty as a JSON string, for example "3", not as a number.
        postParameters.add(new BasicNameValuePair("qty", sQty));
        postParameters.add(new BasicNameValuePair("warehouse_id", sWarehouseID));
        // The action passed to the constructor goes out under the key member_request, so the
        // server decides what to do from this value.
        postParameters.add(new BasicNameValuePair("member_request", sAction));
        postParameters.add(new BasicNameValuePair("batch_no", sBatchNo));
        // Nine fields in total; any that are null are dropped from the body by Android's
        // JSONObject.put.
        postParameters.add(new BasicNameValuePair("part_code", sPartCode));


        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> postDataParams = new HashMap<String, String>();

        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);

        try {
            // Building the request inside the try means JSON or I/O failures end in the "" result.
            HttpPost httppost = new HttpPost(url + "hwServices/CISService.svc/UpdateInventoryData");

            for (NameValuePair nameValuePair : postParameters) {
                // Copies each pair into the JSON object; a repeated name would keep only the last
                // value.
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity se = new StringEntity(jsonObject.toString());
            httppost.setEntity(se);

            // set some headers to inform server about the type of the content
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            // Only connection setup is limited to 15000 ms; the response is read whatever its HTTP
            // status.
            HttpResponse response = httpclient.execute(httppost);

            //Checking response
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                //for reading the data from the Web Services
                InputStream instream = entity.getContent();

                // Runs only when the reply has an entity; otherwise the result remains "".
                authResult = RestClient.convertStreamToString(instream);
            }

        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Releases this run's client connections on every path, including after exceptions.
            httpclient.getConnectionManager().shutdown();
        }

        return authResult;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected void onPostExecute(String authResult) {
        // The base AsyncTask method does nothing; the callback below carries the result.
        super.onPostExecute(authResult);

        if (mFragmentCallback != null) {
            // Invoked on the UI thread with the reply text.
            mFragmentCallback.onTaskDone(authResult);
        }
    }

    /**
     * Receives the UpdateInventoryData reply text, or "" when the request failed.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
