/*
 * A blocking, indeterminate progress dialog is shown first on the main thread. doInBackground then
 * reads the member key, user code and member id from the login preferences and posts the survey id
 * to getInspectionResponses. It wraps the reply before returning it. Back on the main thread,
 * onPostExecute parses that text and writes one InspectionAnswerMaster per array element through a
 * DatabaseHandler. Only then does it dismiss the dialog and report through onTask3Done. The member
 * id read in the background is shared with onPostExecute, which stores it with each row.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.db.InspectionAnswerMaster;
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
 * Downloads the answer choices of one survey, stores each one as a local database row, then
 * reports "SUCCESS" through the callback, or "FAILED" when the reply could not be read.
 */
public class GetInspectionResponses_a extends AsyncTask<String, Void, String> {


    ProgressDialog progressDialog;
    Context context;
    /**
     * Written in doInBackground and read in onPostExecute as the owner of every stored row.
     * AsyncTask makes the background write visible to the main thread.
     */
    String memberID;

    private String survey_id;


    private FragmentCallback mFragmentCallback;


    public GetInspectionResponses_a(Context context,String survey_id,
                                    FragmentCallback callback  ) {
        this.context = context;

        this.survey_id = survey_id;

        this.mFragmentCallback = callback;
    }

    @Override
    protected void onPreExecute() {

        String titleId = "";
        String messageId = "Loading Inspection";


        // Indeterminate, and shown before the request starts. It stays up until every row has been
        // written.
        progressDialog = ProgressDialog.show(this.context, titleId, messageId, true);


    }

    @Override
    protected String doInBackground(String... arg) {
        // Stays empty after a JSON or I/O failure or a reply without an entity. Parsing it later
        // throws and the callback gets FAILED.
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
        // Both ids are sent empty, while survey_id carries the constructor value. A null survey id
        // is left out because org.json removes null-valued keys.
        nameValuePair.add(new BasicNameValuePair("survey_answer_id", ""));
        nameValuePair.add(new BasicNameValuePair("survey_question_id", ""));
        nameValuePair.add(new BasicNameValuePair("user_code", user_code));
        nameValuePair.add(new BasicNameValuePair("survey_id", survey_id));

        JSONObject post_dict = new JSONObject();
        HashMap params = new HashMap();
        HttpClient httpClient = new DefaultHttpClient();
        // Caps connection setup at 15 seconds. A timeout is an IOException and leaves the result
        // empty.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);


        try {
            HttpPost request = new HttpPost(urlString + "hwServices/CISService.svc/getInspectionResponses");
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
                DirtyAuthResult = "{'InspectionResponses':" + message + "}";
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
        // Only the catch changes this to FAILED, so an empty array reports SUCCESS with nothing
        // stored.
        String sStatus = "SUCCESS";


        try {


            Log.i("Read from server", results);
            // An empty string throws JSONException here, which is how a failed request becomes
            // FAILED.
            JSONObject jObject = new JSONObject(results);
            // A value under InspectionResponses that is not an array, such as null or an error
            // object, throws here and reports FAILED.
            JSONArray jInspectionQuestions = jObject.getJSONArray("InspectionResponses");


            // Each element becomes one row, inserted before the next element is read. A missing
            // key makes getString throw, and rows already stored for earlier elements remain while
            // the status becomes FAILED.
            for(int i=0; i<jInspectionQuestions.length();i++){
                String sSurveyAnswerId = jInspectionQuestions.getJSONObject(i).getString("survey_answer_id").toString();
                String sSurveyAnswerName = jInspectionQuestions.getJSONObject(i).getString("survey_answer_name").toString();
                String sSurveyQuestionId = jInspectionQuestions.getJSONObject(i).getString("survey_question_id").toString();
                String sList_value = jInspectionQuestions.getJSONObject(i).getString("list_value").toString();
                String sSurvey_answer_response_style = jInspectionQuestions.getJSONObject(i).getString("survey_answer_response_style").toString();
                String sAnswer_sort_order = jInspectionQuestions.getJSONObject(i).getString("answer_sort_order").toString();
                String sCondition_code = jInspectionQuestions.getJSONObject(i).getString("condition_code").toString();
                // DefaultValue is the one key in mixed case. The lookup is case-sensitive, so it
                // must match the reply exactly.
                String sDefaultValue = jInspectionQuestions.getJSONObject(i).getString("DefaultValue").toString();

                DatabaseHandler dBase = new DatabaseHandler(context);

                // Arguments are positional, with memberID first. The ninth position is an empty
                // string because the reply does not provide that value.
                InspectionAnswerMaster aam = new InspectionAnswerMaster(
                        memberID,
                        sSurveyAnswerId,
                        sSurveyAnswerName,
                        sSurveyQuestionId,
                        sList_value,
                        sSurvey_answer_response_style,
                        sAnswer_sort_order,
                        sCondition_code,
                        "",
                        sDefaultValue)
                        ;

                dBase.addInspectionResponseRow(aam);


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
            mFragmentCallback.onTask3Done(sStatus);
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
        void onTask3Done(String sStatus);
    }




}
