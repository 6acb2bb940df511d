/*
 * Takes a truck number, looks it up with GetAssetData_a, and stores the matching asset in
 * login_data as truck_asset_id, truck_asset_code and truck_asset_desc. Where it goes next depends
 * on the launch action and the member's default dashboard. With PRE or POST it opens
 * InspectionForm for that truck. With a dashboard other than "NP" or empty it opens
 * RouteSelection. Otherwise it opens RoutingMainActivity with route_id "0". The home button signs
 * out instead of going back.
 */
package com.zalvovik.hiperwebroutes.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.inspection.InspectionForm;
import com.zalvovik.hiperwebroutes.tasks.GetAssetData_a;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckSelection extends AppCompatActivity {


	ListView listView;

	Context mContext               = this;

	private int noofchildsinspected;

	AlertDialog alertDialog;
	private String parent_id;
	private String parent_asset_code;

	private String publicAssetID;
	private String publicWOID;

	private String lWOID;
	private String lCrewName;

	private String lTaskID;
	private String lRecID;

	private String action;

	ListView 					lv;
	private String 				conditions_list="";
	private String 				qand="";
	public String 		        tempTasks;

	private static final String TAG = "ZalvoVik";
	private static final int LOG_INSPECTION = 2;
	private static final int TAKE_IMAGE   = 1;
	private Uri imageUri;

	ArrayList<String> stringLocationArrayList;
	ArrayList<String> stringArrayList;
	ArrayList<String> stringTownsCodeArrayList;
	ArrayList<String> stringClassArrayList;

	SubMenu subMenu1;
	TextView stextstatus;
	LinearLayout llStatusBar;
	private String nMemberID;
	private String memberKey;
	private String employeeid;
	ActionBar actionBar;
	private EditText txtTruckID;
	private String sInspectionAction;


	@Override
	public void onBackPressed() {
		// Back simply closes this screen, unlike RouteSelection, which blocks it.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.truck_selection);


		ActivityCompat.invalidateOptionsMenu(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if(extras!=null){
			// A launch without extras, or without an "action" key, leaves this null and the flow
			// falls through to the dashboard branches.
			sInspectionAction = extras.getString("action");
		}

		SharedPreferences settings2      = getSharedPreferences("login_data", MODE_PRIVATE);
		nMemberID       = settings2.getString("memberID",null);
		memberKey = settings2.getString("memberKey",null);
		employeeid = settings2.getString("employeeID", null);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setTitle("Select your Route");



		Button btnSubmit   =  (Button) findViewById(R.id.btnSubmit);
		txtTruckID = (EditText) findViewById(R.id.txtTruckID);

		// Runs the lookup on each tap; the work happens in the GetAssetData_a callback.
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String sTruckID = txtTruckID.getText().toString();

				// Only an exactly empty field is rejected here. The text is not trimmed, so a
				// value of spaces is still sent to the server.
				if("".equals(sTruckID)){
					alertNotification("Error","You must enter a truck #",TruckSelection.this);
				} else {

					String parameters = sTruckID;
					new GetAssetData_a(TruckSelection.this, parameters, new GetAssetData_a.FragmentCallback() {
						@Override
						public void onTaskDone(String results) {

							try {
								// The bare reply array is wrapped under 'Asset' so it can be
								// parsed as an object.
								JSONObject data = new JSONObject("{'Asset':"+results+"}");
								JSONArray Jsonresults = data.getJSONArray("Asset");

								// Only the first element is used. An empty array makes
								// getJSONObject(0) throw, which leads to the invalid-truck alert
								// in the catch.
								String assetID          =  Jsonresults.getJSONObject(0).getString("asset_id").toString();
								String assetCode        =  Jsonresults.getJSONObject(0).getString("asset_code").toString();
								// assetDesc is read from asset_code as well, so the stored code
								// and description match.
								String assetDesc        =  Jsonresults.getJSONObject(0).getString("asset_code").toString();

								// A lookup that finds no truck is treated as invalid when asset_id
								// is the text "null", empty, or "0".
								if (("null".equals(assetID)) || ("".equals(assetID)) || ("0".equals(assetID)) || (assetID == null)) {

									alertNotification("Error", "Invalid truck #. Please check with an administrator on the correct Truck # in the system.", TruckSelection.this);

								} else {
									SharedPreferences settingsAppData = getSharedPreferences("login_data", MODE_PRIVATE);
									SharedPreferences.Editor editor = settingsAppData.edit();

									// Each successful selection resets PRE to "" before storing
									// the new truck.
									editor.putString("PRE", "");
									editor.putString("truck_asset_id", assetID);
									editor.putString("truck_asset_code", assetCode);
									editor.putString("truck_asset_desc", assetDesc);
									editor.commit();


									SharedPreferences settings3 = TruckSelection.this.getSharedPreferences("membership_data", MODE_PRIVATE);
									String DEF_DASHBOARD = settings3.getString("DEF_MOBILEDASHBOARD", "");

									// An inspection launch sends InspectionForm the asset fields
									// with module ASSET and the truck code as crew_name; the task
									// and work-order fields are left empty.
									if (("POST".equals(sInspectionAction)) || ("PRE".equals(sInspectionAction))) {

										Intent intent = new Intent(getApplicationContext(), InspectionForm.class);
										Bundle bundle = new Bundle();
										bundle.putString("module", "ASSET");
										bundle.putString("action", sInspectionAction);
										bundle.putString("task_id", "");
										bundle.putString("wo_rec_id", "");
										bundle.putString("wo_id", "");
										bundle.putString("asset_id", assetID);
										bundle.putString("asset_code", assetCode);
										bundle.putString("asset_desc", assetDesc);
										bundle.putString("asset_class_id", "");
										bundle.putString("crew_name", assetCode);
										intent.putExtras(bundle);
										startActivityForResult(intent, 4321);

										finish();

									} else if (!("NP".equals(DEF_DASHBOARD)) && !("".equals(DEF_DASHBOARD))) {
										Intent intent = new Intent(TruckSelection.this, RouteSelection.class);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(TruckSelection.this, RoutingMainActivity.class);
										Bundle bundle = new Bundle();
										// Only route_id is passed on this path; no crew_id is set.
										bundle.putString("route_id", String.valueOf(0));
										intent.putExtras(bundle);
										startActivity(intent);
										finish();

									}

								}

							} catch(JSONException e){

								alertNotification("Error","Invalid truck #. Please check with an administrator on the correct Truck # in the system.",TruckSelection.this);

							}

						}
					}).execute();

					}

			}
		});


	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Boolean			navDrawerVisible = false;


		switch (item.getItemId()) {

			case android.R.id.home:
				// Sign out: clear stored login and membership data, then return to login.
				SharedPreferences settingsAppData  = getSharedPreferences("login_data",MODE_PRIVATE);
				SharedPreferences.Editor Clear = settingsAppData.edit();

				Clear.remove("member_key");
				Clear.remove("user_rec_id");
				Clear.remove("first_name");
				Clear.remove("last_name");
				Clear.remove("phone_no");
				Clear.remove("e_mail");
				Clear.remove("confirmation_id");
				Clear.remove("request_status");
				Clear.remove("SYSTEM_SETTINGS_LOADED");
				Clear.remove("USER_SETTINGS_LOADED");
				Clear.remove("global_trip_id");
				Clear.remove("JSA_VERIFICATION");
				// clear() empties the whole login_data file on commit, so keys besides the ones
				// named above are dropped too.
				Clear.clear();

				Clear.commit();

				SharedPreferences settings  = getSharedPreferences("membership_data",MODE_PRIVATE);
				SharedPreferences.Editor MembershipClear = settings.edit();


				MembershipClear.remove("member_url");
				MembershipClear.remove("member_url_inspections");
				MembershipClear.remove("member_url_executive");
				MembershipClear.remove("member_url_web_services");
				MembershipClear.remove("DEF_INV_MOBILE_MENU");
				MembershipClear.remove("userName");
				MembershipClear.remove("membershipValid");
				// Likewise empties all of membership_data, including DEF_MOBILEDASHBOARD, which
				// the next login must set again.
				MembershipClear.clear();

				MembershipClear.commit();

				Intent intent = new Intent(TruckSelection.this, LoginActivity.class);
				// These flags make LoginActivity the root of a fresh task, so back cannot return
				// to any screen from the signed-out session.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				TruckSelection.this.finish();

				return true;
			default:

				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Static so it can be called with any context. It does nothing when the context is null, and
	 * the dialog can only be closed with its OK button.
	 */
	public static void alertNotification(String title,String msg,final Context _context){
		String msgTitle = title;
		String msgBody = msg;
//        Build UI
		if (_context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(msgTitle);
			builder.setMessage(msgBody)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}


  	protected void onActivityResult(int requestCode, int resultCode, Intent data){

	}

}
