/*
 * Fetches the image list for one record and delivers the server's raw reply to a callback while a
 * progress dialog is shown. onPreExecute shows the dialog on the main thread. doInBackground then
 * chooses between the photo URL and the web services URL, builds a JSON body from the member key
 * and the constructor values, and posts it to GetImages. onPostExecute dismisses the dialog before
 * forwarding the text. An asset module that comes with an asset code is rewritten before sending,
 * so the task can change its own fields.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetImages extends
		AsyncTask<String, Void, String> {

	private String member_key;

	private String employee_id;

	private String user_code;
	private String module;
	private String so_wo_id;
	private String sub_feature_id;
	private FragmentCallback mFragmentCallback;
	private ProgressDialog progressDialog;
	/**
	 * Kept as an instance field and returned by doInBackground. It stays empty when the request
	 * fails or the reply has no entity.
	 */
	String DirtyAuthResult = "";
	Context context;
	private String asset_code;
	private String mode;
	private String feature_id;

	/**
	 * Stores the arguments only. Module and feature_id may be replaced once the task runs.
	 */
	public GetImages(Context context, String module,String so_wo_id,String asset_code,
					 String feature_id, String sub_feature_id,FragmentCallback callback
						 ) {
		this.context = context;
		this.module =  module;
		this.so_wo_id=so_wo_id;
		this.feature_id=feature_id;
		this.asset_code=asset_code;
		this.sub_feature_id=sub_feature_id;
		this.mFragmentCallback = callback;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {

		// Created on the main thread and kept in a field so onPostExecute can dismiss it.
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.show();

		
	}


	@Override
	protected String doInBackground(String... arg) {
		SharedPreferences pre = context.getSharedPreferences("membership_data",
				Context.MODE_PRIVATE);
		String urlString = pre.getString("member_url_web_services", null);
		// Defaults to an empty string so an unset key falls back to the web services URL. The
		// literal text null is treated as unset too.
		String urlPhoto = pre.getString("member_url_photo", "");
		// a configured photo service URL takes precedence over the web services URL
		if(!( "".equals(urlPhoto) || "null".equals(urlPhoto)))
		{
			urlString=urlPhoto;
		}

		SharedPreferences pref = context.getSharedPreferences("login_data",
				Context.MODE_PRIVATE);

		String memberKey = pref.getString("memberKey", null);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
		// Applies to either asset module with a non-empty asset code: the asset code replaces
		// feature_id and the module is normalised. For example, module hpm_asset, asset code A12
		// and feature id 77 are sent as module hpm_asset_code and feature id A12. Since
		// "".equals(null) is false, the null test is what rejects a missing code.
		if( ("hpm_asset_code".equals(module) ||"hpm_asset".equals(module) )
				&& ! "".equals(asset_code)&&
				asset_code!=null

				) {
			feature_id=asset_code;
			module="hpm_asset_code";
		}

		nameValuePairs.add(new BasicNameValuePair("module", module));
		nameValuePairs.add(new BasicNameValuePair("so_wo_id",feature_id));
		nameValuePairs.add(new BasicNameValuePair("feature_id",feature_id));
		nameValuePairs.add(new BasicNameValuePair("sub_feature_id", sub_feature_id));



		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				15000);
		JSONObject post_dict = new JSONObject();
		try {
			HttpPost request = new HttpPost(urlString
					 + "hwServices/CISService.svc/GetImages");

			for (NameValuePair item : nameValuePairs) {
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
				// Reads the whole body as text whatever the HTTP status.
				message = RestClient.convertStreamToString(inputStream);
				DirtyAuthResult = message;
			}
		} catch (JSONException ex) {
			// an empty result is returned
		} catch (IOException ex) {
			// an empty result is returned
		} finally {
			// Releases the client's connections on every path, including after an exception.
			httpClient.getConnectionManager().shutdown();
		}

		return DirtyAuthResult;
	}

	@Override
	protected void onPostExecute(String results) {

		// Dismisses the dialog before the callback runs, so the callback sees no dialog on screen.
		progressDialog.dismiss();

		if (null != mFragmentCallback)
		{

			mFragmentCallback.onTaskDone(results);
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
