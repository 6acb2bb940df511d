/*
 * Fetches the signed-in user's default values from the member web service and hands them to a
 * callback as a JSON string. doInBackground reads the login and membership preferences, posts a
 * small JSON body, and wraps the reply under a "UserProfile" key. onPostExecute then passes that
 * string, or an empty string if the call failed, to the registered FragmentCallback on the UI
 * thread.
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserProfile extends AsyncTask<String, Void, String> {

    Context context;
    private FragmentCallback mFragmentCallback;
    ProgressDialog progressDialog;
    String memberID;
    private String sStatusComment;
    private String status;

    /**
     * Receives the wrapped profile string, or an empty string when the request threw or the
     * response had no body.
     */
    public interface FragmentCallback {
        void onTaskDone(String results);
    }

    /**
     * The context is read from the background thread to open preferences; a null callback means
     * the result is simply dropped.
     */
    public GetUserProfile(Context context, FragmentCallback fragment) {
        this.context = context;
        mFragmentCallback = fragment;
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";
        // Missing preference keys come back as null, and JSONObject.put with a null value removes
        // the key, so an absent login value leaves that field out of the request body.
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = sharedPreferences.getString("memberKey", null);
        String userCode = sharedPreferences.getString("userCode", null);
        memberID = sharedPreferences.getString("memberID", null);

        SharedPreferences sharedPreferencesB = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String memberURLAPI = sharedPreferencesB.getString("member_url_web_services", null);

        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("user_code", userCode));

        JSONObject json = new JSONObject();
        HashMap<Object, Object> map = new HashMap<>();
        HttpClient httpClient = new DefaultHttpClient();
        // Sets the limit, 15 000 ms, for opening the connection only; it does not limit how long
        // reading the response takes.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        try
        {
            // The path is appended directly to the stored base address, so the base must end with
            // a slash for the two to join.
            HttpPost request = new HttpPost(memberURLAPI + "hwServices/CISService.svc/UserDefaultValues");
            // Builds a flat body such as {"member_key":"K1","user_code":"U7"} from the pairs
            // above.
            for (NameValuePair aPostParameters : postParameters)
            {
                json.put(aPostParameters.getName(), aPostParameters.getValue());
            }
            StringEntity stringEntity =new StringEntity(json.toString());
            request.setEntity(stringEntity);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String contents;
                // The body is read fully here, before the finally block shuts the connection
                // manager down.
                contents  = RestClient.convertStreamToString(entity.getContent());
                // A body {"Name":"A"} becomes {'UserProfile':{"Name":"A"}}; org.json accepts the
                // single-quoted key when the caller parses it.
                contents =  "{'UserProfile':" + contents + "}";
                result=contents;
            }
        } catch (JSONException | IOException e) {
        } finally {
            // Runs on success and on exception, releasing the client's connections either way.
            httpClient.getConnectionManager().shutdown();
        }

        // On a JSON or IO failure, or a null entity, the result stays "" and is not wrapped, so
        // callers must handle an empty string.
        return result;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String results) {
        super.onPostExecute(results);
        // onPostExecute runs on the UI thread, so the callback can touch views directly.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }

}
