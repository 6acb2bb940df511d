/*
 * Posts the condition list and comments recorded for one GIS feature and asset to the member's web
 * service, showing a progress dialog for the duration. onPreExecute opens the dialog on the UI
 * thread. doInBackground reads the saved member key, user code and base URL, builds a JSON body
 * and posts it to SaveConditionsGIS. onPostExecute closes the dialog and gives the raw reply to
 * SaveConditionWorkCallback. Because the dialog is created in onPreExecute and dismissed in
 * onPostExecute, the task must be run through AsyncTask.execute rather than by calling
 * doInBackground directly.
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

public class SaveGISCondition extends AsyncTask<String, Void, String> {

    Context context;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task has
     * been started.
     */
    private ProgressDialog progressDialog;
    private String gis_feature_id;
    private String _asset_code;
    private String comments;
    private String _conditions;

    private SaveConditionWorkCallback mFragmentCallback;

    private String member_key;
    private String user_code;
    private String module_code;
    private String employee_id;
    private String wo_id;
    private String task_complete_date;

    /**
     * The conditions string is forwarded to the server unchanged as conditions_list; this class
     * does not parse it or check its format.
     */
    public SaveGISCondition(Context mContext, String gis_feature_id, String asset_code, String conditions, String comments, SaveConditionWorkCallback mTab1Callback) {
        context = mContext;
        this.gis_feature_id = gis_feature_id;
        _asset_code = asset_code;
        this.comments = comments;
        _conditions = conditions;
        mFragmentCallback = mTab1Callback;
    }

    /**
     * Receives the server's reply text, or "" if nothing was read.
     */
    public interface SaveConditionWorkCallback {
        public void onSaveConditionDone(String results);
    }

    // This method contains the code which is executed before the background processing starts
    @Override
    protected void onPreExecute() {
        // The dialog needs a Context that can show windows, such as an Activity; it is shown
        // before any network work starts.
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // Mode 0 is MODE_PRIVATE; missing keys come back as null.
        SharedPreferences prefs = context.getSharedPreferences("login_data", 0);
        String sMemberKey = prefs.getString("memberKey", null);
        String sUserCode = prefs.getString("userCode", null);

        prefs = context.getSharedPreferences("membership_data", 0);
        String sURLWebService = prefs.getString("member_url_web_services", null);
        // Remains "" unless the reply body is read.
        String jsonResponse = "";

        ArrayList<NameValuePair> paramsToSend = new ArrayList<NameValuePair>();
        // Each pair becomes one JSON field; a null value, such as a missing saved memberKey,
        // leaves its field out of the body.
        paramsToSend.add(new BasicNameValuePair("member_key", sMemberKey));
        paramsToSend.add(new BasicNameValuePair("gis_feature_id", gis_feature_id));
        paramsToSend.add(new BasicNameValuePair("asset_code", _asset_code));
        paramsToSend.add(new BasicNameValuePair("user_code", sUserCode));
        paramsToSend.add(new BasicNameValuePair("comments", comments));
        paramsToSend.add(new BasicNameValuePair("conditions_list", _conditions));

        // DefaultHttpClient
        HttpClient httpClient = new DefaultHttpClient();
        // Only the connection attempt is limited, to 15 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        // URL for server
        String URL = sURLWebService + "hwServices/CISService.svc/SaveConditionsGIS";

        JSONObject jobj = new JSONObject();
        try {
            // Setup the request
            HttpPost httppost = new HttpPost(URL);
            // Add data
            for (NameValuePair nvp : paramsToSend) {
                // JSONObject.put can throw JSONException, which is why the loop sits inside the
                // try block.
                jobj.put(nvp.getName(), nvp.getValue());
            }
            httppost.setEntity(new StringEntity(jobj.toString()));

            // The service is told the body is JSON and that a JSON reply is expected.
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // Execute the request
            HttpResponse response;
            response = httpClient.execute(httppost);
            // Get the response
            HttpEntity httpEntity = response.getEntity();
            // A reply with no entity keeps jsonResponse as "".
            if (httpEntity != null) {
                jsonResponse = RestClient.convertStreamToString(httpEntity.getContent());
            }
        } catch (JSONException e1) {
        } catch (IOException k) {
        } finally {
            // Releases the connection whether the post succeeded or an exception was caught.
            httpClient.getConnectionManager().shutdown();
        }

        return jsonResponse;
    }

    // This method is executed in the UIThread
    // with access to the result of the long running task
    @Override
    protected void onPostExecute(String results) {
        // Cancel
        progressDialog.dismiss();
        // Tell the Fragment that the task is done
        if (mFragmentCallback != null) {
            // The dialog has already been dismissed at this point, so the callback runs with the
            // screen unblocked.
            mFragmentCallback.onSaveConditionDone(results);
        }
    }

}
