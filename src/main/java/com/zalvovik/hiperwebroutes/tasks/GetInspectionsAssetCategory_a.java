/*
 * Requests inspection definitions from the getInspections service for one asset, survey style and
 * target type, and saves each returned row locally. Construction stores the asset id, category,
 * type and callback. On execute, onPreExecute shows a progress dialog, doInBackground posts the
 * filters with the stored credentials, and onPostExecute parses the wrapped reply, inserts rows
 * through DatabaseHandler and reports a survey id. memberID is the one value carried from the
 * background step into the UI step.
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

public class GetInspectionsAssetCategory_a extends AsyncTask<String, Void, String> {
    Context context;
    /**
     * Filled from preferences in doInBackground and used by onPostExecute for every row it builds;
     * AsyncTask orders the two steps so the value is present when it is read.
     */
    String memberID;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;
    private String s_category, s_asset_id, type;

    /**
     * Receives the survey_id of the last parsed row, or "" when the reply could not be parsed or
     * held no rows.
     */
    public interface FragmentCallback {
        void onTaskDone(String result);
    }

    public GetInspectionsAssetCategory_a(Context mContext2, String s_asset_id, String s_category, String type, FragmentCallback tFragmentCallback) {
        this.context = mContext2;
        this.s_asset_id = s_asset_id;
        this.s_category = s_category;
        this.mFragmentCallback = tFragmentCallback;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before the worker starts; only onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(context, "", "Loading Inspection", true);
    }

    @Override
    protected String doInBackground(String... args) {
        // Member key, user code and memberID come from "login_data", and the service base URL
        // comes from "membership_data"; absent keys give null.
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
        nameValuePairs.add(new BasicNameValuePair("asset_id", s_asset_id));
        nameValuePairs.add(new BasicNameValuePair("survey_style", s_category));
        // target_type is what sets this request apart from the same call made without a type.
        nameValuePairs.add(new BasicNameValuePair("target_type", type));

        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> response = new HashMap<String, String>();

        String str = "";
        // Connect timeout in milliseconds (15 seconds); no read timeout is set here.
        int timeoutConnection = 15000;

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

        try {
            String serviceURL = "hwServices/CISService.svc/getInspections";
            HttpPost request = new HttpPost(member_url_web_services + serviceURL);

            // Builds a flat JSON object from the pairs; a null value makes put drop the key, so
            // that field is absent from the body.
            for(NameValuePair pair : nameValuePairs)
            {
                jsonObject.put(pair.getName(), pair.getValue());
            }

            // The body is sent with JSON Accept and Content-type headers.
            StringEntity params = new StringEntity(jsonObject.toString());

            request.setEntity(params);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response1 = httpclient.execute(request);
            HttpEntity entity = response1.getEntity();

            if (entity != null) {

                InputStream instream = entity.getContent();
                String result = RestClient.convertStreamToString(instream);

                // Wraps the reply text under InspectionList so the UI step can read it as an
                // array. For example, a body of [] gives {'InspectionList':[]}, which parses and
                // saves nothing.
                str = "{'InspectionList':"+result+"}";

            }
        } catch (JSONException | IOException e) {
        } finally {
            // Shuts down the client whether the call succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }

        // "" if any JSONException or IOException occurred or no entity came back.
        return str;
    }

    @Override
    protected void onPostExecute(String strJson) {
        String s_survey_id = "";
        try {
            Log.i("Read from server", strJson);

            // Throws on an empty string, which skips the loop and leaves s_survey_id as "".
            JSONObject json = new JSONObject(strJson);

            JSONArray inspectionList = json.getJSONArray("InspectionList");

            // Rows are stored in reply order. A row lacking any of the twelve keys throws, and the
            // loop ends at that row with earlier rows already saved.
            for (int i = 0; i < inspectionList.length(); i++) {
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
                // The owner is not taken from the reply and is saved empty.
                String s_inspection_owner = "";

                // A new handler is created for each row before its insert.
                DatabaseHandler dbObj = new DatabaseHandler(context);

                InspectionMaster oInMObj = new InspectionMaster(memberID, s_survey_id, s_survey_code, s_survey_name, s_dept_id, s_intro_text, s_survey_header, s_survey_footer, s_inspection_owner, s_survey_style, s_survey_template, s_task_id, s_asset_class_id, s_skip_asset_edit_flag, "");
                dbObj.addInspectionRow(oInMObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after parse success or failure, then the callback fires if one was given.
        progressDialog.dismiss();
        if(mFragmentCallback!=null)
            mFragmentCallback.onTaskDone(s_survey_id);

    }
}
