/*
 * Requests the GIS layer list for the signed-in member and passes the server's reply, as raw text,
 * to a callback. doInBackground runs on a worker thread. It reads the member key, user code and
 * employee id from the login preferences and the base URL from the membership preferences. It then
 * builds a JSON body that also carries a fixed request value of layers and posts it to
 * GetGISLayers. The returned string reaches onPostExecute on the main thread and is forwarded as
 * is; it is empty after a JSON or I/O failure.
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

public class GetGISLayers extends AsyncTask<String, Void, String> {


    ProgressDialog progressDialog;
	private String status;
	Context context;
	String memberID;
    private String service_type_id;

    private FragmentCallback mFragmentCallback;


    /**
     * Only stores its arguments. The service type id may be null or empty here, because it is
     * normalised when the task runs.
     */
    public GetGISLayers(Context context, String service_type_id,
                        FragmentCallback callback  ) {
		this.context = context;

        this.service_type_id = service_type_id;
		this.mFragmentCallback = callback;
	}

	@Override
	protected void onPreExecute() {


	}

	@Override
	protected String doInBackground(String... arg) {
		// Remains empty unless a response entity is read, and that empty string is what the
		// callback receives after a failure.
		String DirtyAuthResult = "";
		// Getting values from connection profile
		SharedPreferences prefs = context.getSharedPreferences("login_data",
				Context.MODE_PRIVATE);
		String memberKey = prefs.getString("memberKey", null);
		String user_code =prefs.getString("userCode", null);
        String employeeID = prefs.getString("employeeID", null);
        memberID = prefs.getString("memberID", null);
        SharedPreferences pref = context. getSharedPreferences("membership_data",
                Context.MODE_PRIVATE);

        String urlString =pref.getString("member_url_web_services", null);
    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        nameValuePair.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePair.add(new BasicNameValuePair("user_code", user_code));
        // The empty-string test comes first because "".equals(null) returns false rather than
        // throwing, so a null id still reaches the second test. Both cases become 0.
        if("".equals(service_type_id)
                || service_type_id==null
                ) {
            service_type_id="0";
        } 
          nameValuePair.add(new BasicNameValuePair("service_type_id", "0"));

        nameValuePair.add(new BasicNameValuePair("employee_id", employeeID));
        // Sent as a literal field, so the body holds five keys when every preference is set, and
        // fewer when org.json drops any whose value is null.
        nameValuePair.add(new BasicNameValuePair("request", "layers"));

       	JSONObject post_dict = new JSONObject();
        HashMap params = new HashMap();
        HttpClient httpClient = new DefaultHttpClient();
        // Caps connection setup at 15 seconds. A timeout arrives as an IOException and leaves the
        // result empty.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        
        
        try {
            // The path is appended directly to the stored base URL, so that value needs its
            // trailing slash.
            HttpPost request = new HttpPost(urlString + "hwServices/CISService.svc/GetGISLayers");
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
                // The body is read whatever the HTTP status, so a server error text is forwarded
                // like a normal reply.
                message = RestClient.convertStreamToString(inputStream);
                DirtyAuthResult = message;
            }
        } catch (JSONException ex) {
            // an empty result is returned
        } catch (IOException ex) {
            // an empty result is returned
        }

		
		
		
		return DirtyAuthResult;
	}

	 @Override
	    protected void onPostExecute(String authResult)
	    {
	        super.onPostExecute(authResult);
	        // Without a callback the result is discarded.
	        if (null != mFragmentCallback)
	        {
	            mFragmentCallback.onTaskDone(authResult);
	        }
	    }

	 
	 /**
	  * Implemented by the caller to receive the raw reply text on the main thread.
	  */
	 public interface FragmentCallback
	    {
	        /**
	         * Callback for cases, when  new content  came
	         */
	        void onTaskDone(String title);
	    }

	


}
