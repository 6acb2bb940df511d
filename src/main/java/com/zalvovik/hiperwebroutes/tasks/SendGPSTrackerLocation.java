/*
 * Uploads a finished trip's tracked route to the member's web service by reusing the
 * updateCSRMemberData endpoint with a fixed set of fields. The constructor stores the crew, trip,
 * distance, coordinate list and first and last addresses. doInBackground maps these onto the
 * service's field names, adds constant values and empty location fields, and posts them as JSON.
 * onPostExecute hands the raw reply to MemberDataFragmentCallback on the UI thread.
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

public class SendGPSTrackerLocation extends AsyncTask<String, Void, String> {

    Context context;
    /**
     * The first and last addresses are sent under Address and rec_source_ref respectively.
     */
    private String s_member_request, s_first_address, s_last_address;
    private String s_member_request_filter;
    private String s_crew_id;
    private String s_total_distance;
    private String s_work_id;
    private String s_trip_id;
    /**
     * The whole coordinate list travels as one string in the ConditionCode field and is not split
     * or checked here.
     */
    private String s_coordinates_list;
    private MemberDataFragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;

    /**
     * Receives the reply body, or "" when none was read.
     */
    public interface MemberDataFragmentCallback {
        public void onSaveDone(String results);
    }

    /**
     * The values are only stored here; nothing is sent until the task is executed.
     */
    public SendGPSTrackerLocation(Context mContext, String member_request, String member_request_filter, String crew_id, String total_distance,String coordinates_list,String first_address, String last_address,String trip_id, MemberDataFragmentCallback tFragmentCallback) {
        context = mContext;
        this.s_member_request = member_request;
        this.s_member_request_filter = member_request_filter;
        this.s_crew_id = crew_id;
        this.s_total_distance = total_distance;
        this.s_coordinates_list = coordinates_list;
        this.s_first_address = first_address;
        this.s_last_address = last_address;
        this.s_trip_id = trip_id;

        this.mFragmentCallback = tFragmentCallback; //store initialized variable to our local variable
    }

    // This method contains the code which is executed before the background processing starts
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

        // Mode 0 is MODE_PRIVATE; keys that were never saved are read as null.
        SharedPreferences prefs = context.getSharedPreferences("login_data", 0);
        String sMemberKey = prefs.getString("memberKey", null);
        String sUserCode = prefs.getString("userCode", null);

        prefs = context.getSharedPreferences("membership_data", 0);
        String sURLWebService = prefs.getString("member_url_web_services", null);

        ArrayList<NameValuePair> paramsToSend = new ArrayList<>();
        paramsToSend.add(new BasicNameValuePair("member_key", sMemberKey));
        paramsToSend.add(new BasicNameValuePair("user_code", sUserCode));
        // The service's field names differ from the fields here: first address becomes Address and
        // last address becomes rec_source_ref.
        paramsToSend.add(new BasicNameValuePair("Address", s_first_address));
        paramsToSend.add(new BasicNameValuePair("rec_source_ref", s_last_address));
        // The location fields are sent as empty strings rather than left out, so every one of
        // these keys is present in the body.
        paramsToSend.add(new BasicNameValuePair("Locality", ""));
        paramsToSend.add(new BasicNameValuePair("PostalCode", ""));
        paramsToSend.add(new BasicNameValuePair("StateName", ""));
        paramsToSend.add(new BasicNameValuePair("CountryCode", ""));
        paramsToSend.add(new BasicNameValuePair("Latitude", ""));
        paramsToSend.add(new BasicNameValuePair("Longitude", ""));
        paramsToSend.add(new BasicNameValuePair("Northernly", ""));
        paramsToSend.add(new BasicNameValuePair("Easterly", ""));
        // TaskID, SvcType, rec_source and status_code are constants fixed in this class, and they
        // do not depend on the constructor arguments.
        paramsToSend.add(new BasicNameValuePair("TaskID", "0"));
        paramsToSend.add(new BasicNameValuePair("SvcType", "SANITATION"));
        // The coordinate list is placed in ConditionCode and the total distance in
        // rec_source_ref_no.
        paramsToSend.add(new BasicNameValuePair("ConditionCode", s_coordinates_list));
        paramsToSend.add(new BasicNameValuePair("rec_source", "ROUTES"));
        paramsToSend.add(new BasicNameValuePair("rec_source_ref_no",s_total_distance));
        paramsToSend.add(new BasicNameValuePair("crew_id", s_crew_id));
        paramsToSend.add(new BasicNameValuePair("status_code", "ON"));
        // trip_id is the last field; a null trip id removes the key from the JSON, while an empty
        // string keeps it.
        paramsToSend.add(new BasicNameValuePair("trip_id", s_trip_id));

        // Stays "" unless a response body is read.
        String result = "";
        // DefaultHttpClient
        HttpClient oHttpClient = new DefaultHttpClient();
        // Only opening the connection is limited, to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(oHttpClient.getParams(), 15000);
        JSONObject oJSON = new JSONObject();
        try {
            // Setup the request
            HttpPost oHttpPost = new HttpPost(sURLWebService + "hwServices/CISService.svc/updateCSRMemberData");
            for (NameValuePair oNameValuePair : paramsToSend) {
                // With about twenty fields the JSON body is built once per run; duplicate names
                // would overwrite earlier values, but every name in this list is distinct.
                oJSON.put(oNameValuePair.getName(), oNameValuePair.getValue());

            }

            oHttpPost.setEntity(new StringEntity(oJSON.toString()));

            // Declares the body and the expected reply as JSON.
            oHttpPost.setHeader("Accept", "application/json");
            oHttpPost.setHeader("Content-type", "application/json");
            // Execute the request

            HttpResponse oHttpResponse;
            oHttpResponse = oHttpClient.execute(oHttpPost);
            // Get the response
            HttpEntity oHttpEntity = oHttpResponse.getEntity();

            // An empty response keeps result as "".
            if (oHttpEntity != null) {
                result = RestClient.convertStreamToString(oHttpEntity.getContent());
            }
        } catch (JSONException e1) {
        } catch (IOException k) {
        } finally {
            // Frees this run's connections after success or after a caught exception.
            oHttpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    // This method is executed in the UIThread
    // with access to the result of the long running task
    @Override
    protected void onPostExecute(String results) {
        // Tell the Fragment that the task is done
        if (mFragmentCallback != null) {
            // Runs on the UI thread, so the caller can update views with the reply.
            mFragmentCallback.onSaveDone(results);
        }
    }
}
