/*
 * Posts a single cycle-count line for one part to the server's UpdateWorkOrderDetail service, off
 * the UI thread. The constructor stores the part, warehouse, quantity, bin, batch and callback.
 * doInBackground packs the part fields into one delimited parts_list string and adds the member
 * key, user code and base URL from shared preferences. It then posts a flat JSON object and
 * returns the reply text, which onPostExecute passes to the callback on the UI thread. Failures
 * produce an empty string.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.Activity;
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCycleCountSingle extends AsyncTask<String, Void, String> {
    private String warehouseid;
    private String qty;
    private String batch_no;
    private String partid;
    private String binlocation;
    private FragmentCallback mFragmentCallback;
    String memberID;
    ProgressDialog progressDialog;
    Context context;

    /**
     * The argument order (batch, part, warehouse, qty, bin) differs from the order of the fields
     * inside parts_list, so callers must match positions carefully.
     */
    public UpdateCycleCountSingle(Context mContext, String _batchno, String _part_id, String _warehouse_id, String _qty, String _binlocation, FragmentCallback pCallback) {

        this.context = mContext;
        this.mFragmentCallback = pCallback;
        this.warehouseid = _warehouse_id;
        this.qty = _qty;
        this.batch_no = _batchno;
        this.partid = _part_id;
        this.binlocation = _binlocation;
    }

    @Override
    protected String doInBackground(String... params) {
        String authResult = "";

        SharedPreferences loginData = context.getSharedPreferences("login_data", Activity.MODE_PRIVATE);
        String memberKey = loginData.getString("memberKey", null);
        String userCode = loginData.getString("userCode", null);

        String part_list = "";
        // Format: part_id,qty*warehouse_id>bin_location
        part_list = partid + "," + qty + "*" + warehouseid + ">" + binlocation;

        SharedPreferences settings = context.getSharedPreferences("membership_data", Activity.MODE_PRIVATE);
        // The base URL is joined to the service path directly, so it needs a trailing slash.
        String url = settings.getString("member_url_web_services", null);

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("user_code", userCode));
        // The service receives the packed string under parts_list, and the batch number as a
        // separate field.
        postParameters.add(new BasicNameValuePair("parts_list", part_list));
        postParameters.add(new BasicNameValuePair("batch_no", batch_no));

        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> postDataParams = new HashMap<String, String>();

        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);

        try {
            // Inside the try so that URL or JSON failures end in the "" result instead of crashing
            // the background thread.
            HttpPost httppost = new HttpPost(url + "hwServices/CISService.svc/UpdateWorkOrderDetail");

            for (NameValuePair nameValuePair : postParameters) {
                // Each pair becomes one JSON property; Android's JSONObject.put drops a property
                // whose value is null.
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity se = new StringEntity(jsonObject.toString());
            httppost.setEntity(se);

            // set some headers to inform server about the type of the content
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");

            // Only establishing the connection is bounded by the 15000 ms timeout, and the reply
            // is read whatever its HTTP status.
            HttpResponse response = httpclient.execute(httppost);

            //Checking response
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                //for reading the data from the Web Services
                InputStream instream = entity.getContent();

                // Replaces "" only when an entity exists; otherwise the caller sees the same value
                // as on failure.
                authResult = RestClient.convertStreamToString(instream);
            }

        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Releases this run's client connections on every path out of the try.
            httpclient.getConnectionManager().shutdown();
        }

        return authResult;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected void onPostExecute(String authResult) {
        // The AsyncTask base version is a no-op.
        super.onPostExecute(authResult);

        if (mFragmentCallback != null) {
            // Delivered on the UI thread; a null callback discards the reply.
            mFragmentCallback.onTaskDone(authResult);
        }
    }

    /**
     * Receives the UpdateWorkOrderDetail reply text, or "" on failure.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }
}
