/*
 * Requests inspection definitions for one asset class from the getInspections service and stores
 * each returned row, filling in the requested class id where the reply leaves it blank. The caller
 * passes the class id and a callback. AsyncTask calls onPreExecute to show a dialog,
 * doInBackground to post credentials and the class id and wrap the JSON reply, and onPostExecute
 * to parse and insert the rows, dismiss the dialog and hand back a survey id. Request failures are
 * logged instead of being silently dropped.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.db.InspectionMaster;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInspections_a extends AsyncTask<String, Void, String> {
    Context context;
    /**
     * Requested class id; it is sent in the request and later reused as the fallback class id for
     * rows that come back without one.
     */
    private String asset_class_id_a;
    /**
     * Set by doInBackground from preferences and read by onPostExecute; AsyncTask's ordering
     * ensures it is assigned first.
     */
    String memberID;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;

    /**
     * Called once from onPostExecute with the last parsed survey_id, or "" if parsing failed at
     * the start.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }

    public GetInspections_a(Context mContext2, String s_asset_class_id, FragmentCallback tFragmentCallback) {
        this.context = mContext2;
        this.asset_class_id_a = s_asset_class_id;
        this.mFragmentCallback = tFragmentCallback;
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate dialog that stays up until onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(context, "", "Loading Inspection", true);
    }

    @Override
    protected String doInBackground(String... args) {
        // Reads credentials from "login_data"; a missing key returns null, and put then leaves
        // that field out of the body.
        SharedPreferences prefFormFetcher = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefFormFetcher.getString("memberKey", null);
        String sUserCode = prefFormFetcher.getString("userCode", null);
        memberID = prefFormFetcher.getString("memberID", null);

        SharedPreferences prefMembershipDetails = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url_web_services = prefMembershipDetails.getString("member_url_web_services", null);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("survey_id", ""));
        nameValuePairs.add(new BasicNameValuePair("dept_id", ""));
        nameValuePairs.add(new BasicNameValuePair("user_code", sUserCode));
        // The request is filtered by asset class, unlike the asset-specific variants that send
        // asset_id and survey_style.
        nameValuePairs.add(new BasicNameValuePair("asset_class_id", asset_class_id_a));

        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> response = new HashMap<String, String>();

        String str = "";
        // 15000 ms connect timeout; reading the reply is not bounded by it.
        int timeoutConnection = 15000;

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

        try {
            String serviceURL = "hwServices/CISService.svc/getInspections";
            HttpPost request = new HttpPost(member_url_web_services + serviceURL);

            // Copies each pair into the JSON body in list order.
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
                String result = RestClient.convertStreamToString(instream);

                // Wraps the reply under InspectionList so it can be read as an array; org.json
                // accepts the single-quoted key.
                str = "{'InspectionList':"+result+"}";

            }
        } catch (JSONException | IOException e) {
            // Logged failures leave str empty, so onPostExecute stores nothing and reports "".
            Log.e("GetInspections_a", "getInspections request failed", e);
        } finally {
            // Releases the client after both outcomes.
            httpclient.getConnectionManager().shutdown();
        }

        return str;
    }

    @Override
    protected void onPostExecute(String strJson) {
        String s_survey_id = "";
        try {
            Log.i("Read from server", strJson);

            JSONObject json = new JSONObject(strJson);

            // Throws if the wrapped value is not an array, which skips every insert.
            JSONArray inspectionList = json.getJSONArray("InspectionList");

            for (int i = 0; i < inspectionList.length(); i++) {
                // Assigned on each pass, so the callback gets the id of the last row reached.
                s_survey_id = inspectionList.getJSONObject(i).getString("survey_id").toString();
                String s_survey_code = inspectionList.getJSONObject(i).getString("survey_code").toString();
                String s_survey_name = inspectionList.getJSONObject(i).getString("survey_name").toString();
                String s_dept_id = inspectionList.getJSONObject(i).getString("dept_id").toString();
                String s_intro_text = inspectionList.getJSONObject(i).getString("intro_text").toString();
                String s_survey_header = inspectionList.getJSONObject(i).getString("survey_header").toString();
                String s_survey_footer = inspectionList.getJSONObject(i).getString("survey_footer").toString();
                String s_survey_style = inspectionList.getJSONObject(i).getString("survey_style").toString();
                String s_survey_template = inspectionList.getJSONObject(i).getString("survey_template").toString();
                String s_task_id = inspectionList.getJSONObject(i).getString("task_id").toString();
                String s_asset_class_id = inspectionList.getJSONObject(i).getString("asset_class_id").toString();
                String s_skip_asset_edit_flag = inspectionList.getJSONObject(i).getString("skip_asset_edit_flag").toString();
                String s_inspection_owner = "";

                // Android's getString returns a JSON null as the text "null", so both that and an
                // empty value fall back to the requested class. For example, a row with
                // asset_class_id "" sent for class 12 is stored with 12.
                if(("".equals(s_asset_class_id)) || (s_asset_class_id == null) || ("null".equals(s_asset_class_id))){
                    s_asset_class_id = asset_class_id_a;
                }

                // A fresh handler is created for each inserted row.
                DatabaseHandler dbObj = new DatabaseHandler(context);

                // Rows are tagged with memberID; the owner and the last argument are stored as
                // empty strings.
                InspectionMaster oInMObj = new InspectionMaster(memberID, s_survey_id, s_survey_code, s_survey_name, s_dept_id, s_intro_text, s_survey_header, s_survey_footer, s_inspection_owner, s_survey_style, s_survey_template, s_task_id, s_asset_class_id, s_skip_asset_edit_flag, "");
                dbObj.addInspectionRow(oInMObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Dismissed after the try/catch, so the dialog closes even when parsing fails.
        progressDialog.dismiss();
        if(mFragmentCallback!=null)
            mFragmentCallback.onTaskDone(s_survey_id);

    }
}
