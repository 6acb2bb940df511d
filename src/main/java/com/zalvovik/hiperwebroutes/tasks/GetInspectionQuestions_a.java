/*
 * A blocking, indeterminate progress dialog is shown first on the main thread. doInBackground then
 * reads the member key, user code and member id from the login preferences and posts the survey id
 * to getInspectionQuestions. It wraps the reply before returning it. Back on the main thread,
 * onPostExecute parses that text and writes one InspectionQuestionMaster per array element through
 * a DatabaseHandler. Only then does it dismiss the dialog and report the status through
 * onTask2Done. The member id read in the background is shared with onPostExecute as the owner of
 * every stored row.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.db.InspectionQuestionMaster;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the questions of one survey, stores each one as a local database row, then reports
 * "SUCCESS" through the callback, or "FAILED" when the reply could not be read.
 */
public class GetInspectionQuestions_a extends AsyncTask<String, Void, String> {


    ProgressDialog progressDialog;
    Context context;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask makes the background write
     * visible to the main thread.
     */
    String memberID;

    private String survey_id;



    private FragmentCallback mFragmentCallback;


    public GetInspectionQuestions_a(Context context, String survey_id,
                                    FragmentCallback callback  ) {
        this.context = context;

        this.survey_id = survey_id;

        this.mFragmentCallback = callback;
    }

    @Override
    protected void onPreExecute() {

        String titleId = "";
        String messageId = "Loading Inspection";


        // Passing true makes the dialog indeterminate. It stays up until onPostExecute has
        // finished writing rows.
        progressDialog = ProgressDialog.show(this.context, titleId, messageId, true);


    }

    @Override
    protected String doInBackground(String... arg) {
        // Stays empty after a JSON or I/O failure or a reply without an entity. onPostExecute then
        // fails to parse it and reports FAILED.
        String DirtyAuthResult = "";
        // Getting values from connection profile
        SharedPreferences prefs = context.getSharedPreferences("login_data",
                Context.MODE_PRIVATE);
        String memberKey = prefs.getString("memberKey", null);
        String user_code =prefs.getString("userCode", null);

        memberID = prefs.getString("memberID", null);
        SharedPreferences pref = context. getSharedPreferences("membership_data",
                Context.MODE_PRIVATE);

        String urlString =pref.getString("member_url_web_services", null);
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        nameValuePair.add(new BasicNameValuePair("member_key", memberKey));
        // Sent as an empty string, while survey_id carries the constructor value. A null survey id
        // is left out of the body because org.json removes null-valued keys.
        nameValuePair.add(new BasicNameValuePair("survey_question_id", ""));
        nameValuePair.add(new BasicNameValuePair("survey_id", survey_id));
        nameValuePair.add(new BasicNameValuePair("user_code", user_code));

        JSONObject post_dict = new JSONObject();
        HashMap params = new HashMap();
        HttpClient httpClient = new DefaultHttpClient();
        // Caps connection setup at 15 seconds. A timeout is an IOException and leaves the result
        // empty.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);


        try {
            HttpPost request = new HttpPost(urlString + "hwServices/CISService.svc/getInspectionQuestions");
            for (NameValuePair item : nameValuePair) {
                post_dict.put(item.getName(), item.getValue());
            }


            StringEntity se = new StringEntity(post_dict.toString());
            request.setEntity(se);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(request);
            HttpEntity result = response.getEntity();
            String message = "";
            if (result != null) {
                InputStream inputStream = result.getContent();
                // org.json accepts the single-quoted key used in the wrapper below, so a reply
                // such as [{...}] parses as an object with one array member.
                message = RestClient.convertStreamToString(inputStream);
                // wrap the returned array so it can be parsed as an object
                DirtyAuthResult = "{'InspectionQuestions':" + message + "}";
            }
        } catch (JSONException ex) {
            // an empty result is returned
        } catch (IOException ex) {
            // an empty result is returned
        } finally {
            // Releases the client's connections on every path.
            httpClient.getConnectionManager().shutdown();
        }

        return DirtyAuthResult;
    }

    @Override
    protected void onPostExecute(String results) {
        // Starts as SUCCESS and only turns to FAILED in the catch, so an empty array still reports
        // SUCCESS without storing anything.
        String sStatus = "SUCCESS";


        try {


            // Logs the whole wrapped reply, or an empty string after a failed request.
            Log.i("Read from server", results);
            // An empty string throws JSONException here, which is how a failed request ends up
            // reported as FAILED.
            JSONObject jObject = new JSONObject(results);
            // Throws when the wrapped value is not an array, for example when the server replied
            // null or with an error object. That case also reports FAILED.
            JSONArray jInspectionQuestions = jObject.getJSONArray("InspectionQuestions");


            // Each element becomes one row, inserted before the next element is read. getString
            // throws when a key is missing, and rows stored for earlier elements stay in the
            // database even though the status becomes FAILED.
            for(int i=0; i<jInspectionQuestions.length();i++){
                // getString converts numbers and booleans to text, so a numeric id such as 12
                // arrives as the string 12.
                String sSurveyQuestionId = jInspectionQuestions.getJSONObject(i).getString("survey_question_id").toString();
                String sSurveyQuestionCode = jInspectionQuestions.getJSONObject(i).getString("survey_question_code").toString();
                String sSurveyQuestion = jInspectionQuestions.getJSONObject(i).getString("survey_question").toString();
                String sSurveyStyle = jInspectionQuestions.getJSONObject(i).getString("survey_style").toString();
                String sSort_Order = jInspectionQuestions.getJSONObject(i).getString("sort_order").toString();
                String sQuestion_type = jInspectionQuestions.getJSONObject(i).getString("question_type").toString();
                String sComment_field_label = jInspectionQuestions.getJSONObject(i).getString("comment_field_label").toString();
                String sInternal_numeric_field = jInspectionQuestions.getJSONObject(i).getString("internal_numeric_field").toString();
                String sRequire_answer_to_question = jInspectionQuestions.getJSONObject(i).getString("require_answer_to_question").toString();
                // The lookup key is spelled q_email_recepients and has to match the reply exactly.
                String sQ_email_recipients = jInspectionQuestions.getJSONObject(i).getString("q_email_recepients").toString();
                String sComment_field_enabled = jInspectionQuestions.getJSONObject(i).getString("comment_field_enabled").toString();
                String sSurvey_id_FK = jInspectionQuestions.getJSONObject(i).getString("survey_id_FK").toString();

                DatabaseHandler dBase = new DatabaseHandler(context);

                // Arguments are positional, with memberID first. The ninth and fourteenth
                // positions are filled with empty strings because the reply does not supply them.
                InspectionQuestionMaster iqm = new InspectionQuestionMaster(
                        memberID,
                        sSurveyQuestionId,
                        sSurveyQuestionCode,
                        sSurveyQuestion,
                        sSurveyStyle,
                        sSort_Order,
                        sQuestion_type,
                        sComment_field_label,
                        "",
                        sInternal_numeric_field,
                        sRequire_answer_to_question,
                        sQ_email_recipients,
                        sComment_field_enabled,
                        "",
                        sSurvey_id_FK );

                dBase.addInspectionQuestionRow(iqm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sStatus = "FAILED";
        }
        // Dismissed on both outcomes, after all rows are written, so the dialog covers the
        // database work as well as the request.
        progressDialog.dismiss();

        if (null != mFragmentCallback)
        {
            // "FAILED" after a failed request or a parse error, else "SUCCESS".
            mFragmentCallback.onTask2Done(sStatus);
        }
    }

    /**
     * Implemented by the caller; its one method receives SUCCESS or FAILED on the main thread.
     */
    public interface FragmentCallback
    {
        /**
         * Callback for cases, when  new content  came
         */
        void onTask2Done(String sStatus);
    }




}
