/*
 * Posts an asset's code, position, GIS feature id and an attribute list to the LastInspectedDate
 * service and passes the raw reply text to a callback. The constructor stores these values.
 * doInBackground adds the member key and employee id from preferences, sends everything as a JSON
 * body and returns the response text. onPostExecute forwards that text unchanged. No dialog is
 * shown, and no local storage takes place.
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLastInspectionDate_Attributes extends AsyncTask<String, Void, String> {
    Context context;
    String memberID;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;
    /**
     * Request inputs set once in the constructor and read in doInBackground.
     */
    private String g_latitude, g_longitude, sGisFeatureID, uniqueAssetID, gis_feature_layer_attributes_list, status;

    /**
     * Receives the server's reply text, or "" when the request failed.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }

    public GetLastInspectionDate_Attributes(Context mContext2, String uniqueAssetID, String g_latitude, String g_longitude, String sGisFeatureID, String gis_feature_layer_attributes_list, FragmentCallback tFragmentCallback) {
        this.context = mContext2;
        this.g_latitude = g_latitude;
        this.g_longitude = g_longitude;
        this.sGisFeatureID = sGisFeatureID;
        this.uniqueAssetID = uniqueAssetID;
        this.mFragmentCallback = tFragmentCallback;
        this.gis_feature_layer_attributes_list = gis_feature_layer_attributes_list;
    }

    /**
     * Left empty, so the call runs with no progress dialog.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... args) {

        SharedPreferences prefFormFetcher = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefFormFetcher.getString("memberKey", null);
        String sUserCode = prefFormFetcher.getString("userCode", null);
        // The employee id is read here; the inspection fetch tasks send a user code instead.
        String s_employee_id = prefFormFetcher.getString("employeeID", null);
        memberID = prefFormFetcher.getString("memberID", null);

        SharedPreferences prefMembershipDetails = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = prefMembershipDetails.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("employee_id", s_employee_id));
        // The unique asset id is sent under the key asset_code.
        nameValuePairs.add(new BasicNameValuePair("asset_code", uniqueAssetID));
        nameValuePairs.add(new BasicNameValuePair("latitude", g_latitude));
        nameValuePairs.add(new BasicNameValuePair("longitude", g_longitude));
        nameValuePairs.add(new BasicNameValuePair("gis_feature_id", sGisFeatureID));
        // Passed through as a single string value; this task does not parse it.
        nameValuePairs.add(new BasicNameValuePair("gis_feature_layer_attributes_list", gis_feature_layer_attributes_list));

        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> response = new HashMap<String, String>();

        String str = "";
        // 15000 ms connect timeout only.
        int timeoutConnection = 15000;

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

        try {
            String serviceURL = "hwServices/CISService.svc/LastInspectedDate";
            HttpPost request = new HttpPost(member_url_web_services + serviceURL);

            // A null value, such as a missing preference, makes put drop that key from the body.
            for(NameValuePair pair : nameValuePairs)
            {
                jsonObject.put(pair.getName(), pair.getValue());
            }

            StringEntity params = new StringEntity(jsonObject.toString());
            request.setEntity(params);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response1 = httpclient.execute(request);
            HttpEntity entity = response1.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                // The reply is returned as read, without the wrapping used by the inspection fetch
                // tasks, so the callback must parse its shape itself.
                str = RestClient.convertStreamToString(instream);
            }
        } catch (JSONException | IOException e) {
        }

        // Stays "" when an exception was thrown or the response had no entity.
        return str;
    }

    @Override
    protected void onPostExecute(String strJson) {

        // AsyncTask's own onPostExecute does nothing, so the callback is the only effect here.
        super.onPostExecute(strJson);
        if(mFragmentCallback!=null)
            mFragmentCallback.onTaskDone(strJson);

    }
}
