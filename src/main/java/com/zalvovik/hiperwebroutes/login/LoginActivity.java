/*
 * Runs the sign-in screen and the start-up decision of whether a saved session lets the user skip
 * it. onCreate requests runtime permissions and reads three SharedPreferences files. When
 * membership and login are both flagged valid, it registers the Firebase token and moves on;
 * otherwise it rebuilds the local tables. doLogin starts getLoginAccess, whose background step
 * clears login_data, asks the registry for the member's service URLs through getMembershipData and
 * posts the credentials to that member's endpoint. Its UI step then stores the session, loads the
 * user profile, registers the device and calls openMainActivity, which picks the next screen from
 * stored flags.
 */
package com.zalvovik.hiperwebroutes.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.tasks.GetUserProfile;
import com.zalvovik.hiperwebroutes.tasks.UpdateDeviceID;
import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
	
	private static final String TAG = "ANDGRAM";
	
	/**
	 * One progress dialog is shared by the login task, sendRegistrationToServer and onDestroy;
	 * each ProgressDialog.show replaces the reference.
	 */
	private ProgressDialog hwProgressDialog;

	EditText              txtMember		= null;
	EditText              txtUsername		= null;
	EditText              txtPassword		= null;
    /**
     * Created in onCreate; only its cookie store is read here, while every HTTP request in this
     * class is sent through its own separately created client.
     */
    DefaultHttpClient     httpClient		= null;
    private ActionBar actionbar;

    /**
     * Empty until a login reply carries these keys; saveLoginInfo writes them whatever they hold,
     * so a reply without them stores empty strings.
     */
    String member_latitude = "";
    String member_longitude = "";

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.login);
	    // The permission request is asynchronous, so onCreate continues without waiting for the
	    // user's answer.
	    GetPermission();
        actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(false);
        // The literal is an ARGB colour whose top byte 0xff makes it fully opaque.
        actionbar.setBackgroundDrawable(new ColorDrawable(0xff4585f0));
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setTitle("");
        invalidateOptionsMenu();

        txtMember   = (EditText)findViewById(R.id.txtMember);
	    txtPassword = (EditText)findViewById(R.id.txtPassword);
	    txtUsername = (EditText)findViewById(R.id.txtUsername);
	    
	    //INSTANCIA LA CLASE PARA EL COOKIE
	    httpClient = new DefaultHttpClient();

	    // Mode 0 is Context.MODE_PRIVATE; the same three preference files are shared with the rest
	    // of this activity.
	    SharedPreferences mcp         = getSharedPreferences("membership_data", 0);
		Boolean           membVal     = mcp.getBoolean("membershipValid", false);
		String            webSerUrl	= mcp.getString ("member_url_web_services", null);

		SharedPreferences lcp = getSharedPreferences("login_data", 0);
		String defaultModule  = lcp.getString ("defaultModule",  null);
		String memberKey      = lcp.getString ("memberKey",      null);
		Boolean           logVal = lcp.getBoolean("loginValid", false);
		
		SharedPreferences ucp = getSharedPreferences("user_data", 0);
		String townsList = ucp.getString ("townsList", null);
		Boolean           townvalid = ucp.getBoolean("isTownsListValid", false);

		//CHECK IF MEMBERSHIP DATA AND LOGIN INFO IS VALID TO BYPASS LOGIN
		if (membVal == true && logVal == true) {
	       	// getToken returns null when no token has been generated yet; in that case device
	       	// registration is skipped and the next screen opens directly.
	       	String device_id = FirebaseInstanceId.getInstance().getToken();
	       	if (null != device_id && null != webSerUrl){
	       		sendRegistrationToServer(device_id);
	       	} else {
	       		openMainActivity();
	       	}
	       	
		} else {//NO VALID SESSION: RESET LOCAL TABLES
			// Without a valid session the local database is dropped and recreated, so the next
			// login starts from empty tables.
			DatabaseHandler db = new DatabaseHandler(this);
		 	db.dropTables();
			db.createTables();
		}
	}
	
	//SAVE LOGIN PARAMETERS
	public boolean saveLoginInfo(CookieStore cookieStore, 
			String memberKey, 
			String memberID, 
			String memberCode,
			String memberName,
			String employeeID,
			String userCode,
			String userName,
			String password,
			String defaultModule,
			String memberstate,
			String membercity,
			String userphoto,
			String crew_id){

		// Writes the whole session into login_data and sets loginValid, which onCreate checks on
		// the next launch to skip this screen.
		SharedPreferences lcp = getSharedPreferences("login_data", 0);
		SharedPreferences.Editor editor = lcp.edit();
		editor.putBoolean("loginValid", true);
		editor.putString("memberKey",     memberKey    );
		editor.putString("memberCode",    memberCode   );
		editor.putString("memberName",    memberName   );
		editor.putString("memberID",      memberID     );
		editor.putString("employeeID",    employeeID   );
		editor.putString("userCode",      userCode     );
		editor.putString("userName",      userName     );
		editor.putString("password",      password     );
		editor.putString("defaultModule", defaultModule);
		editor.putString("memberState",   memberstate  );
        editor.putString("memberCity",    membercity   );
		editor.putString("userPhoto",	  userphoto    );
		editor.putString("crew_id",	  	  crew_id      );
        // These two values come from the activity fields filled in onPostExecute, not from
        // parameters, so they must be set before this method is called.
        editor.putString("member_latitude",   member_latitude);
        editor.putString("member_longitude",  member_longitude);

		// commit writes synchronously, but its result is not checked; the method returns true in
		// every case, so the caller's loginEx test always passes.
		editor.commit();
		return true;
	}
	
	//CLEAR LOGIN PARAMETERS
	public void clearCookies(){
   		// Removes every key in login_data, not only cookies, then stores loginValid false so an
   		// interrupted attempt never counts as a session.
   		SharedPreferences lcp = getSharedPreferences("login_data", 0);
   		SharedPreferences.Editor editor = lcp.edit();
   		editor.clear();
		editor.putBoolean("loginValid",     false);
   		editor.commit();
	}
	
	//METODO PARA EJECUTAR LOGIN
   	public void doLogin(View v){
   		//RETRIEVE PARAMETERS FORM THE GUI
		String member = txtMember.getText().toString().toUpperCase();
		// The three fields are read here only for the empty-field check; the task re-reads and
		// trims them in onPreExecute.
		String pass   = txtPassword.getText().toString();
		String user   = txtUsername.getText().toString(); 

		///VALIDATE EMPTY VALUES
        if (!"".equals(member) && null != member){

        	// The checks run member, then user, then password; any empty field shows the same
        	// invalid-credentials dialog and no request is made.
        	if (!"".equals(user) && null != user) {

        		if (!"".equals(pass) && null != pass) {
					//CALL ASYNCTASK
					new getLoginAccess(getBaseContext()).execute();

				} else {
					// Each accepted click starts a fresh task instance, since an AsyncTask can run
					// only once.
					alertDialogInvalidCredentials();
				}
			} else {
				alertDialogInvalidCredentials();
			}

        } else {
			alertDialogInvalidCredentials();
		}
	}

    //OPEN MAIN ACTIVITY
    public void openMainActivity(){

        SharedPreferences prefMembrsh = getSharedPreferences("membership_data", 0);
        // Selection example: with PRE "YES" and a dashboard of "NP" or empty, RoutingMainActivity
        // opens with route_id "0"; with PRE "YES" and any other dashboard, RouteSelection opens;
        // with PRE missing or anything else, TruckSelection opens.
        String defaultDashboard = prefMembrsh.getString("DEF_MOBILEDASHBOARD","");

        SharedPreferences prefLogin = getSharedPreferences("login_data", 0);
        String PermissionTochart = prefLogin.getString("PRE","");

        if ("YES".equals(PermissionTochart)){
            if ( "NP".equals(defaultDashboard) || "".equals(defaultDashboard)){
                //GO MAIN ACTIVITY (BY DEFAULT)
                Intent mainIntent = new Intent(this, RoutingMainActivity.class);
                // CLEAR_TOP drops activities above the target, and the finish that follows removes
                // the login screen from the back stack.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle basket = new Bundle();
                basket.putString("route_id", "0");
                mainIntent.putExtras(basket);
                startActivity(mainIntent);
                finish();
            } else {
                Intent toRoutingSelection = new Intent(this,RouteSelection.class);
                toRoutingSelection.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(toRoutingSelection);
                finish();
            }
        } else {
            Intent toTrucksSelection = new Intent(this,TruckSelection.class);
            toTrucksSelection.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(toTrucksSelection);
            finish();
        }
    }

	//GET MEMBERSHIP DATA
   	public void getMembershipData(Context mContext, String membercode){
	   	//CLEAR SHARED PARAMETERS
	   	clearCookies();
		//CREATE MEMERSHIP PARAMETERS ARRAY
		ArrayList<NameValuePair> cookieArray_mb = new ArrayList<NameValuePair>();
		// The code is uppercased before sending; a null code would throw here, before the try
		// block.
		cookieArray_mb.add(new BasicNameValuePair("member_code", membercode.toUpperCase()));
		HttpClient httpclient = new DefaultHttpClient();
		// Sets a 15-second connect timeout only; no read timeout is set here. The request runs on
		// the calling thread, so this method must be called off the main thread, as doInBackground
		// does.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); 

		JSONObject JSONobject = new JSONObject();
		try{
			// the registry's address is a setting, whose default is the production registry
			String registryUrl = getSharedPreferences("settings", 0).getString("registry_url", "https://mobile-registry.example/hwServices/CISService.svc/MobileRegistration");
			HttpPost httppost = new HttpPost(registryUrl);

			// Turns the name-value list into a JSON body such as {"member_code":"ABC"}.
			for(NameValuePair postData : cookieArray_mb) {
				JSONobject.put(postData.getName(), postData.getValue());
			}

			StringEntity stringEntity = new StringEntity(JSONobject.toString());
			httppost.setEntity(stringEntity);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				String returnString = RestClient.convertStreamToString(entity.getContent());
				// Removes every backslash before parsing, so escaped quotes in the reply become
				// plain quotes, and any literal backslash inside a value is lost as well.
				returnString = returnString.replace("\\", ""); //Remove back slashes
				JSONObject jObject = new JSONObject(returnString);
				//Save memberbership parameters in shared preferences
				String member_url               = jObject.getString("member_url");
				String member_url_inspections   = jObject.getString("member_url_inspections");
				String member_url_executive     = jObject.getString("member_url_executive");
				String member_url_web_services  = jObject.getString("member_url_web_services");
				String member_url_photo         = jObject.getString("member_url_photo");
				String return_message           = jObject.getString("return_message");

				SharedPreferences mcp        = getSharedPreferences("membership_data", 0);
				SharedPreferences.Editor cpe = mcp.edit();

				// Any message other than "success" marks the membership invalid, but URLs saved by
				// an earlier successful lookup are left in place.
				if (!return_message.equals("success")){
					cpe.putBoolean("membershipValid",     false);
					cpe.commit();
				} else {
					CookieStore cs = httpClient.getCookieStore();
					cpe.putBoolean("membershipValid",     	 true);
					cpe.putString ("member_url",     		 member_url);
					cpe.putString ("member_url_inspections", member_url_inspections);
					cpe.putString ("member_url_executive",   member_url_executive);
					cpe.putString ("member_url_web_services",member_url_web_services);
					cpe.putString ("member_url_photo",       member_url_photo);
					cpe.commit();
				}
			}
		}catch(JSONException e){
			// On a parse or network failure the flag is set false, so doInBackground returns an
			// empty result. A null entity writes nothing, leaving the flag's previous value.
			getSharedPreferences("membership_data", 0).edit().putBoolean("membershipValid", false).commit();
		}catch (IOException e) {
			getSharedPreferences("membership_data", 0).edit().putBoolean("membershipValid", false).commit();
		}
	}

    //ERROR DIALOG
   		public void alertDialogError(String alert,String msg){
   			// Non-cancelable dialog with one button that only closes it; used when a login reply
   			// cannot be parsed.
   			AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
   			alert_box.setTitle(alert);
   			alert_box.setMessage(msg)
   			.setCancelable(false)

 				.setNegativeButton("Try Again", new DialogInterface.OnClickListener(){
     	            public void onClick(DialogInterface dialog, int id) {
     	            	dialog.cancel();
     	            }
 				});

   			AlertDialog alert1 = alert_box.create();
   			alert1.show();
   		}
   	
   	//INVALID CREDENTIALS DIALOG
   		public void alertDialogInvalidCredentials(){
   			// Same dialog shape with fixed text; shown for empty fields, an empty reply or a
   			// rejected login.
   			AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
   			alert_box.setTitle("Credentials");
   			alert_box.setMessage("Invalid User ID or Password")
   			.setCancelable(false)

 				.setNegativeButton("Try Again", new DialogInterface.OnClickListener(){
     	            public void onClick(DialogInterface dialog, int id) {
     	            	dialog.cancel();
     	            }
 				});

   			AlertDialog alert1 = alert_box.create();
   			alert1.show();
   		}

	 @Override
	 public void onResume() {
		 super.onResume();
	 }

    /**
     * Re-reads the service URL from membership_data instead of taking it from the caller.
     */
    private void sendRegistrationToServer(final String device_id) {
    	SharedPreferences mcp  = getSharedPreferences("membership_data", 0);
    	String webSerUrl = mcp.getString("member_url_web_services", null);
    	
    	// The text "null" is treated like a missing value for both the token and the URL; in
    	// either case the next screen opens without registration.
    	if (null != device_id && !"null".equals(device_id) && null != webSerUrl && !"null".equals(webSerUrl)) {
    		hwProgressDialog = ProgressDialog.show(LoginActivity.this,"","Logging in...",true);

        	// The callback ignores the string it receives: it closes the dialog and opens the next
        	// screen whatever UpdateDeviceID reports.
        	new UpdateDeviceID(LoginActivity.this,device_id, new UpdateDeviceID.FragmentCallback() {
    			@Override
    			public void onTaskDone(String string) {
    				if (null != hwProgressDialog && hwProgressDialog.isShowing()) {
    					hwProgressDialog.dismiss();
    				}
    			openMainActivity();
    			}
    		}).execute();
    	} else {
    		openMainActivity();
    	}


    }
	@Override
	public void onDestroy() {
	super.onDestroy();
		// Cancelling a dialog that is still showing stops it from outliving the destroyed
		// activity's window.
		if (null != hwProgressDialog && hwProgressDialog.isShowing()) {
		hwProgressDialog.cancel();
     	}
	}
	
	
	 public void openExecutiveModule(){
	 }
	    
    public void openSurveyKioskModule(){
    }



   	public void GetUserProfileSettings(){
	 }




   	
   	//LOGIN ASYNCTASK CLASS
   	private class getLoginAccess extends AsyncTask<String, String, String>{
		/**
		 * Inputs are copied in onPreExecute, on the UI thread, so doInBackground never touches the
		 * views.
		 */
		String member       = "";
		String usercode       = "";
		String username     = "";
		String password     = "";


		/**
		 * Holds the raw reply body; an empty string is the failure signal that onPostExecute turns
		 * into the invalid-credentials dialog.
		 */
		String authResult   = "";
		JSONObject json ;

	   	CookieStore cookieStore            = null;
	   	Context     mContext               = null;

	   	String 	memberKey            = null;
		String 	memberID             = null;
		String  memberCode           = null;
		String  memberName           = null;
		String  employeeID           = null;
		String  employeeName         = null;
		String  userCode             = null;
		String  defaultModule        = null;
		String  state                = null;
		String  city                 = null;
		String  userPhoto            = null;
		String  crew_id              = null;
		String member_url_web_services="";
	   	public getLoginAccess(Context context){mContext = context;}

	   	@Override
	   	protected void onPreExecute(){
	   		// The dialog goes up before any background work starts.
	   		hwProgressDialog = ProgressDialog.show(LoginActivity.this,"","Logging in...",true);
			// Member code is trimmed and uppercased; the password is trimmed but keeps its case.
			member = txtMember.getText().toString().toUpperCase().trim();
			password=txtPassword.getText().toString().trim();
			username     = txtUsername.getText().toString().trim();
	   	}

		@Override
        protected String doInBackground(String... aurl){
			// Reset at the start so a value from an earlier run of this instance is never
			// returned.
			authResult   = "";

			// Clearing first means that any failure below leaves loginValid false.
			clearCookies();

			usercode = username.toUpperCase();
		    //CHECK VALID MEMBERSHIP 	
			getMembershipData(mContext, member);
			    
			//GET MEMBERSHIP PARAMETERS 	
			SharedPreferences mcp           = getSharedPreferences("membership_data", 0);
			String            url_addon     = "hwServices/CISService.svc/LoginDetail";
			String            webSerUrl	    = mcp.getString ("member_url_web_services", null);
			// The stored base URL is joined directly to the path, so it must end with "/" to form
			// a valid address.
			String            final_service = webSerUrl + url_addon;
			    
			//CHECK MEMBERSHIP AND CONNECTION BEFORE LOGIN
			if (!mcp.getBoolean("membershipValid", false)) {
				authResult = "";
				return authResult;  
			}
			if (!Utils.isOnline(getApplicationContext())){
		    	authResult = "";
		    	return authResult;
		    }
			//CREATE LOGIN PARAMETER ARRAY 	
			ArrayList<NameValuePair> cookieArray = new ArrayList<NameValuePair>();
			cookieArray.add(new BasicNameValuePair("member_code", member));
			cookieArray.add(new BasicNameValuePair("user_code", usercode));
			cookieArray.add(new BasicNameValuePair("password", password));

			HttpClient httpclient  = new DefaultHttpClient();
				 
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
				 
			json = new JSONObject();
			try {

				HttpPost httppost = new HttpPost(final_service);

				// Body example: {"member_code":"ABC","user_code":"USER1","password":"..."}, with
				// the user code already uppercased.
				for(NameValuePair postData : cookieArray) {
					json.put( postData.getName(),  postData.getValue());
				}

				StringEntity stringEntity = new StringEntity(json.toString());
				httppost.setEntity(stringEntity);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					authResult = RestClient.convertStreamToString(entity.getContent());
				}
			} catch (JSONException e) {
			} catch (UnsupportedEncodingException e1) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				Log.e(TAG, "HttpPost error: " + e.toString());
			}
			return authResult;   
		}

			@Override
			protected void onPostExecute(String un){
			    super.onPostExecute(un);
			    
			    // Any required key missing from the reply throws JSONException, which leads to the
			    // "Unexpected reply" dialog rather than the credentials dialog.
			    if (!"".equals(un)) {
			    	try {
			    		
						JSONObject jObject = new JSONObject(un);
						
						memberKey        = jObject.getString("member_key");
						memberID         = jObject.getString("member_id");
						// Taken from the text field, uppercased but not trimmed, unlike the value
						// sent in the request.
						memberCode       = txtMember.getText().toString().toUpperCase();
						memberName       = jObject.getString("member_name");
						employeeID       = jObject.getString("employee_id");
						employeeName     = jObject.getString("employee_name");
						userCode     = username.toUpperCase();
						defaultModule    = jObject.getString("default_module");
						userPhoto        = jObject.getString("photo");
						crew_id          = jObject.getString("crew_id");
                        // Optional keys; they fill the activity fields that saveLoginInfo writes
                        // next.
                        if (jObject.has("member_latitude")) {
                            member_latitude = jObject.getString("member_latitude");
                        }
                        if (jObject.has("member_longitude")) {
                            member_longitude = jObject.getString("member_longitude");
                        }

						// A literal "null" text leaves city and state as null, and saveLoginInfo
						// then stores them that way.
						if (!jObject.getString("city").equals("null") && null != jObject.getString("city")) {
							city = jObject.getString("city");
						}
						
						if (!jObject.getString("state").equals("null") && null != jObject.getString("state")) {
							state     = jObject.getString("state");
						}
						
						String return_message  = jObject.getString("return_message");
						// A rejection closes the dialog and returns early, so the closing dismiss
						// at the end of this method is skipped on this path.
						if (!return_message.equals("success")){
							alertDialogInvalidCredentials();
				 		    hwProgressDialog.dismiss();
				 		    return;
						} else {
							// The tables are rebuilt before the new session is stored, so no rows
							// from a previous user remain.
							DatabaseHandler db = new DatabaseHandler(LoginActivity.this);
						   	db.dropTables();// Drop older table if existed
							db.createTables();// Creating tables again
							
							cookieStore = httpClient.getCookieStore();

							// employeeName is passed in the userName position, so the "userName"
							// preference holds the employee's name.
							boolean loginEx  = saveLoginInfo(cookieStore, 
			        				memberKey, memberID, memberCode, memberName,
			        				employeeID, userCode, employeeName, password, defaultModule,
			        				state, city, userPhoto, crew_id);

					 	    if (loginEx){
				         		Toast toast = Toast.makeText(mContext, "Welcome to Excellence " + employeeName, Toast.LENGTH_LONG);
				         		toast.show();
				         		
				         		// Both values are read back from preferences;
				         		// member_url_web_services decides in the profile callback whether
				         		// device registration runs.
				         		SharedPreferences slp = getSharedPreferences("login_data", 0);
				 		    	memberKey = slp.getString ("memberKey", null);
				 		    	
						    	SharedPreferences mcp = getSharedPreferences("membership_data", 0);
								member_url_web_services  = mcp.getString("member_url_web_services", null);
				 		    	
    						 	// Each UserProfile entry is stored in membership_data as
    						 	// table_code to record_code; for example, an entry with table_code
    						 	// "DEF_MOBILEDASHBOARD" and record_code "NP" sets the key
    						 	// openMainActivity reads. Each entry is committed separately.
    						 	new GetUserProfile(LoginActivity.this, new GetUserProfile.FragmentCallback() {

                                    @Override
                                    public void onTaskDone(String string) {
                                        //STORE USER PROFILE VALUES IN MEMBERSHIP_DATA SHAREDPREF
                                        try {
                                            JSONObject jObject = new JSONObject(string);

                                            JSONArray jArray = jObject.getJSONArray("UserProfile");
                                            for (int i = 0; i < jArray.length(); i++) {
                                                //Get record code parameter
                                                String recordCode = jArray.getJSONObject(i).getString("record_code");
                                                String table_code = jArray.getJSONObject(i).getString("table_code");
                                                //Set parameter to shared preference
                                                SharedPreferences pref = getSharedPreferences("membership_data", 0);
                                                SharedPreferences.Editor editor = pref.edit();
                                                editor.putString(table_code, recordCode);
                                                editor.commit();
                                            }
                                        } catch (JSONException e) {
                                            // A malformed profile is only logged; flow still goes
                                            // on to registration or the next screen.
                                            e.printStackTrace();
                                        }

                                        // The dismiss at the end of onPostExecute runs as soon as
                                        // this request starts, so the dialog is usually already
                                        // closed when this line runs.
                                        hwProgressDialog.dismiss();
                                        // Uses the same token-or-skip rule as onCreate.
                                        String device_id = FirebaseInstanceId.getInstance().getToken();
                                        if (null != device_id && null != member_url_web_services) {
                                            sendRegistrationToServer(device_id);
                                        } else {
                                            openMainActivity();
                                        }
	        					}}).execute();
				         		
					 	    }
						}
					 	 
					}catch(JSONException e){
						e.printStackTrace();
						alertDialogError("Login", "Unexpected reply from server");
					} 
					 
			  }else{
				  // Reached when doInBackground returned an empty string: invalid membership, no
				  // connection or a failed request.
				  alertDialogInvalidCredentials();
				  Log.e(TAG, "Cookie error");
			  }
			  hwProgressDialog.dismiss();
			} 
  		}

	public void GetPermission(){
        // These permissions are requested together with request code 1 whenever any one of them is
        // missing.
        String [] PERMISSIONS = {Manifest.permission.CAMERA
                ,Manifest.permission.ACCESS_FINE_LOCATION
                ,Manifest.permission.READ_EXTERNAL_STORAGE
                ,Manifest.permission.WRITE_EXTERNAL_STORAGE
                ,Manifest.permission.FOREGROUND_SERVICE
        };
        if(!hasPermission(LoginActivity.this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    public static boolean hasPermission(Context context, String... permissions) {
        // Below API 23, or with a null context or array, this returns true without checking;
        // otherwise it returns false at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
