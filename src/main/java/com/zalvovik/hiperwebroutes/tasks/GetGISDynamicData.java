/*
 * Posts one GIS feature lookup to the member's web service and hands the raw reply text to a
 * callback. The constructor only stores the feature id and three key values. doInBackground runs
 * on a worker thread: it adds the member key from the login preferences, serialises the pairs as a
 * JSON object, and sends it to GetDynamicData under the base URL kept in the membership
 * preferences. AsyncTask then delivers the returned string to onPostExecute on the main thread,
 * which forwards it unchanged. The string is empty when the request failed.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGISDynamicData extends AsyncTask<String, Void, String> {


    ProgressDialog progressDialog;
	private String status;
	Context context;
	String memberID;
    private String gis_feature_id;
    private String field_key_value;
    private String unique_key_value;
    private String address_key_value;
    private FragmentCallback mFragmentCallback;


    /**
     * Values are only stored here and read when the task runs. Any of them may be null, and then
     * its key is left out of the request body.
     */
    public GetGISDynamicData(Context context,String gis_feature_id,String field_key_value,
                             String unique_key_value,String address_key_value ,
                             FragmentCallback callback  ) {
		this.context = context;
        this.address_key_value = address_key_value;
        this.unique_key_value = unique_key_value;
        this.field_key_value = field_key_value;
        this.gis_feature_id = gis_feature_id;
		this.mFragmentCallback = callback;
	}

	@Override
	protected void onPreExecute() {


	}

	@Override
	protected String doInBackground(String... arg) {
		// Stays empty unless a response entity is read, so the callback gets an empty string after
		// a JSON or I/O failure or a reply without an entity.
		String DirtyAuthResult = "";
		// Getting values from connection profile
		SharedPreferences prefs = context.getSharedPreferences("login_data",
				Context.MODE_PRIVATE);
		String memberKey = prefs.getString("memberKey", null);
		prefs.getString("userCode", null);
         prefs.getString("employeeID", null);
         memberID = prefs.getString("memberID", null);
        SharedPreferences pref = context. getSharedPreferences("membership_data",
                Context.MODE_PRIVATE);

        // The service path is appended to this value as is, so the stored base URL has to carry
        // its own trailing slash.
        String urlString =pref.getString("member_url_web_services", null);
    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        nameValuePair.add(new BasicNameValuePair("member_key", memberKey));
             nameValuePair.add(new BasicNameValuePair("gis_feature_id", gis_feature_id));
        nameValuePair.add(new BasicNameValuePair("field_key_value", field_key_value));
        nameValuePair.add(new BasicNameValuePair("unique_key_value", unique_key_value));
        nameValuePair.add(new BasicNameValuePair("address_key_value", address_key_value));

       	JSONObject post_dict = new JSONObject();
        HashMap params = new HashMap();
        HttpClient httpClient = new DefaultHttpClient();
        // Caps connection setup at 15 seconds. A failed or timed-out connect surfaces as an
        // IOException, which leaves the result empty.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        
        
        try {
            HttpPost request = new HttpPost(urlString + "hwServices/CISService.svc/GetDynamicData");
            // Copies each pair into the JSON body. org.json removes a key whose value is null, so
            // an unset member key produces a body without member_key.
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
                // The body is read whatever the HTTP status, so an error reply from the server is
                // passed on as the result as well.
                message = RestClient.convertStreamToString(inputStream);
                DirtyAuthResult = message;
                
            }
        } catch (JSONException ex) {
            // an empty result is returned
        } catch (IOException ex) {
            // an empty result is returned
        } finally {
            // Runs on every path, releasing the client's connections after the body has been read
            // or the request has failed.
            httpClient.getConnectionManager().shutdown();
        }

		
		
		
		return DirtyAuthResult;
	}

	 @Override
	    protected void onPostExecute(String authResult)
	    {
	        super.onPostExecute(authResult);
	        // With no callback the result is simply dropped.
	        if (null != mFragmentCallback)
	        {
	            mFragmentCallback.onTaskDone(authResult);
	        }
	    }

	 
	 /**
	  * Implemented by the caller to receive the raw response string on the main thread.
	  */
	 public interface FragmentCallback
	    {
	        /**
	         * Callback for cases, when  new content  came
	         */
	        void onTaskDone(String title);
	    }

	


}
