/*
 * Sends a create-work-order request built from the caller's task, crew, asset, problem text,
 * equipment reading and coordinates, plus several fields fixed at zero. It then passes the reply,
 * wrapped under a WorkOrder key, to a callback. onPreExecute does nothing, so no dialog is shown
 * while the request runs. doInBackground reads the member key and employee id from the login
 * preferences and picks the status code from whether a crew was given. It then posts the JSON body
 * and returns either the wrapped reply or "" after a caught error or an absent body.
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

public class CreateWorkOrder_VM extends AsyncTask<String, Void, String> {

    Context context;
    private String asset_id;
    private FragmentCallback mFragmentCallback;
    private String _latitude, _longitude, _asset_code;
    private String problem;
    private String _OdometerReading;
    private String sStatusComment;
    ProgressDialog progressDialog;
    private String job_type_id, task_id, crew_id, module;

    /**
     * The caller implements this to receive the wrapped reply text on the UI thread.
     */
    public interface FragmentCallback {
        void onTaskDone(String responseData);
    }

    /**
     * All work-order values are fixed here, before the task runs. The latitude and longitude
     * strings are later sent as ActualXCoordinate and ActualYCoordinate respectively.
     */
    public CreateWorkOrder_VM(Context context, String module, String assetid, String assetcode, String job_type_id, String task_id,
                              String crew_id, String problem, String _OdometerReading, String _latitude, String _longitude,

                              FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.job_type_id = job_type_id;
        this.task_id = task_id;
        this.crew_id = crew_id;
        this.asset_id = assetid;
        this.problem = problem;
        this.module = module;
        this._OdometerReading = _OdometerReading;
        this._asset_code = assetcode;
        this._latitude = _latitude;
        this._longitude = _longitude;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {
        // Get the HTTP response
        String result = "";
        // The member key and the employeeID preference come from login_data. The employee id is
        // sent under the name UserID, and a missing entry is null, which drops that key from the
        // JSON body.
        SharedPreferences sp = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = sp.getString("memberKey", null);
        String empid = sp.getString("employeeID", null);

        SharedPreferences sp_membership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url = sp_membership.getString("member_url_web_services", null);

        // The body mixes the caller's values with constants. Any null value among them, such as a
        // missing task code, is removed from the JSON object by put.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_key", member_key));
        params.add(new BasicNameValuePair("module", module));
        params.add(new BasicNameValuePair("UserID", empid));

        // These five fields are always sent as the string "0", whatever the caller passed.
        params.add(new BasicNameValuePair("woID", "0"));
        params.add(new BasicNameValuePair("woRecID", "0"));
        params.add(new BasicNameValuePair("BlanketType", "0"));
        params.add(new BasicNameValuePair("estHours", "0"));
        params.add(new BasicNameValuePair("NoOfPerson", "0"));


        params.add(new BasicNameValuePair("TaskCode", task_id));
        params.add(new BasicNameValuePair("CrewCode", crew_id));
        params.add(new BasicNameValuePair("AssetID", asset_id));

        // A null reading is replaced with "", so EquipmentReading is always present in the body
        // instead of being dropped as a null would be.
        if (_OdometerReading == null) {
            _OdometerReading = "";
        }
        params.add(new BasicNameValuePair("EquipmentReading", _OdometerReading));
        params.add(new BasicNameValuePair("ActualXCoordinate", _latitude));
        params.add(new BasicNameValuePair("ActualYCoordinate", _longitude));

        // The status is "A" for any crew id other than the empty string, including null, since
        // "".equals(null) is false. Only an exact "" crew id produces "U".
        if (!"".equals(crew_id)) {
            params.add(new BasicNameValuePair("StatusCode", "A"));
        } else {
            params.add(new BasicNameValuePair("StatusCode", "U"));
        }
        params.add(new BasicNameValuePair("Problem", problem));
        // TaskCompleted is always sent as "0".
        params.add(new BasicNameValuePair("TaskCompleted", "0"));

        // The connection timeout set below is 15 * 1000 = 15000 ms. It limits only how long
        // connecting may take.
        HttpClient httpclient;
        httpclient = new DefaultHttpClient();

        // Set up the http post
        HttpPost httppost = null;

        //set time out
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
        JSONObject holder = new JSONObject();
        try {

            // The path is appended to the stored base address without a separator, so the base
            // must end with a slash.
            httppost = new HttpPost(member_url + "hwServices/CISService.svc/CreateWorkOrder");
            // Create the JSON object to pass parameters
            for (NameValuePair p : params) {
                String value = p.getValue() ;
                String key = p.getName();
                // JSONObject.put can throw JSONException. In that case the catch leaves result as
                // "" and nothing is posted.
                holder.put(key, (String) value);
            }
            // StringEntity may throw UnsupportedEncodingException, which is an IOException and is
            // caught below.
            StringEntity se = new StringEntity(holder.toString());
            httppost.setEntity(se);
            // Set up the header types needed to properly transfer JSON
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // Execute the post request and get response from server
            HttpResponse response = httpclient.execute(httppost);

            // Get the response that comes from the server
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                result = RestClient.convertStreamToString((resEntity.getContent()));
                // The raw reply is wrapped as an object. For example, a reply of [1] becomes
                // {'WorkOrder':[1]}, using a single-quoted key.
                result="{'WorkOrder':" + result + "}";

            }

        } catch (JSONException | IOException e) {


        }
        // The result is wrapped only when an entity arrived. After a caught error or a body-less
        // response, the callback receives "" rather than a WorkOrder wrapper.
        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        // This runs on the UI thread. With no callback the reply is discarded.
        if (mFragmentCallback != null) {/* Result sent to invoking fragment in interface method onTaskDone */
            mFragmentCallback.onTaskDone(results);
        }
    }


}
