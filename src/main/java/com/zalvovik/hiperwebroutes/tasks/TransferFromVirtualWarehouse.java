/*
 * Asks the server's TransferFromVirtualWarehouse service to put away a quantity from a receiving
 * code into a bin of a warehouse, off the UI thread. The constructor stores the transfer fields
 * and callback. doInBackground adds the member key, user code and base URL from shared
 * preferences, posts one flat JSON object and returns the reply body. onPostExecute hands that
 * text to the callback on the UI thread. An empty string is returned when the post fails or the
 * reply has no body.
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

public class TransferFromVirtualWarehouse extends AsyncTask<String, Void, String> {
    Context context;
    private String sReceivingCode;
    private String sBinLocation;
    private String sQty;
    private String sWarehouseID;
    private FragmentCallback mFragmentCallback;

    /**
     * All values are strings and are sent as given, with no check that _qty is numeric or
     * positive.
     */
    public TransferFromVirtualWarehouse(Context mContext, String _receiving_code,String _binlocation, String _qty, String _warehouseid, FragmentCallback pCallback) {

        this.context = mContext;
        this.mFragmentCallback = pCallback;
        this.sReceivingCode = _receiving_code;
        this.sBinLocation = _binlocation;
        this.sQty = _qty;

        this.sWarehouseID = _warehouseid;
    }

    @Override
    protected String doInBackground(String... params) {
        String authResult = "";

        SharedPreferences loginData = context.getSharedPreferences("login_data", Activity.MODE_PRIVATE);
        String memberKey = loginData.getString("memberKey", null);
        String userCode = loginData.getString("userCode", null);

        SharedPreferences settings = context.getSharedPreferences("membership_data", Activity.MODE_PRIVATE);
        // The base URL from settings is used as is; the service path is appended to it without
        // adding a separator.
        String url = settings.getString("member_url_web_services", null);

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("user_code", userCode));
        postParameters.add(new BasicNameValuePair("receiving_code", sReceivingCode));
        postParameters.add(new BasicNameValuePair("bin_location", sBinLocation));
        // The quantity goes out under put_away_qty as a JSON string, for example "5" rather than
        // 5.
        postParameters.add(new BasicNameValuePair("put_away_qty", sQty));
        postParameters.add(new BasicNameValuePair("warehouse_id", sWarehouseID));

        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> postDataParams = new HashMap<String, String>();

        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);

        try {
            // Building the request sits inside the try so that JSON or I/O failures all fall
            // through to the "" result.
            HttpPost httppost = new HttpPost(url + "hwServices/CISService.svc/TransferFromVirtualWarehouse");

            for (NameValuePair nameValuePair : postParameters) {
                // Copies each pair into the JSON object; a null value drops that key under
                // Android's JSONObject.put.
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity se = new StringEntity(jsonObject.toString());
            httppost.setEntity(se);

            // set some headers to inform server about the type of the content
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httppost);

            //Checking response
            HttpEntity entity = response.getEntity();

            // A response without an entity keeps the result "", the same as a failed request.
            if (entity != null) {
                //for reading the data from the Web Services
                InputStream instream = entity.getContent();

                authResult = RestClient.convertStreamToString(instream);
            }

        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Shuts down this run's client connection manager whether execute succeeded or threw,
            // since no client is reused between runs.
            httpclient.getConnectionManager().shutdown();
        }

        return authResult;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected void onPostExecute(String authResult) {
        // The base AsyncTask implementation does nothing, so this call only keeps the override
        // chain intact.
        super.onPostExecute(authResult);

        // Runs on the UI thread, where the callback can update views directly.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(authResult);
        }
    }

    /**
     * Receives the server reply text, or "" if the transfer request failed.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
