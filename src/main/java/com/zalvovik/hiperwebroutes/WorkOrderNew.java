/*
 * Builds the screen for creating a new work order or work request against an asset. onCreate reads
 * login and membership settings and the launching intent's extras, then wires the views through
 * setUpBtns. Depending on the "module" extra, it either looks up an asset by barcode or shows
 * manual asset input and loads task groups, and then it starts background loads of job types and
 * crews. Choosing a job type starts a task load, and each spinner keeps a parallel code list whose
 * index 0 is an empty code matching the prompt row. Submitting validates the selections and hands
 * them, with the coordinates, to CreateWorkOrder_VM, whose callback shows a result dialog.
 */
package com.zalvovik.hiperwebroutes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvovik.hiperwebroutes.tasks.CreateWorkOrder_VM;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData_orig;
import com.zalvovik.hiperwebroutes.tasks.TaskGetAssetInfo_a;
import com.zalvovik.hiperwebroutes.tasks.TaskGetAssetInfo_barcode;
import com.zalvovik.hiperwebroutes.utils.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderNew extends AppCompatActivity {
    private static final String TAG = "ZalvoVik";
    /**
     * Set in onCreate from the "login_data" and "membership_data" preferences, but the inner
     * background tasks read their own local copies from preferences instead of these static
     * fields.
     */
    public static String memberKey;
    public static String usercode;
    public static String member_url_web_services;
    /**
     * submit_work sends the order or request; btnWork and btnRequest switch modes; the two history
     * buttons belong to the manual-lookup path and the barcode path respectively.
     */
    private Button submit_asset_lookup, submit_work, btnWork, btnRequest, btn_asset_history, btn_asset_history2;
    private EditText edAssetCode, txtOdometerReading, txtProblem;
    private TextView txtAssetDesc;
    private LinearLayout llWorkInfo, llOdometer, llAssetInput;
    /**
     * MODULE is "WO" or "WR" and is sent to CreateWorkOrder_VM. XCOORD and YCOORD are the text of
     * doubles from the extras, for example "0.0" when the extras lack the key, and stay null when
     * there are no extras at all.
     */
    private String MODULE, XCOORD, YCOORD, sProblem, sOdometerReading, sAssetCode;
    /**
     * Code at the selected job type position in stringJobTypeArrayList; "" for the prompt row and
     * null before any selection.
     */
    String sJobTypeCode;
    String sTaskFromSpinner;
    String sJobTypeFromSpinner;
    /**
     * True in request mode; the submit handler then skips the job type, task and odometer checks.
     */
    private boolean blnCreateRequest;
    private Spinner spinner_tasks, spinner_job_types, spinner_task_group, spinner_crew;
    /**
     * st holds the "module" extra; the values "WR", "BARCODE" and "VM" each select a different
     * layout branch. The asset fields start from the extras and are overwritten by a successful
     * lookup.
     */
    private String st, asset_id, asset_code, asset_desc;
    /**
     * Task codes kept in step with the task spinner rows, with "" at index 0 matching "Select a
     * Task...".
     */
    ArrayList<String> stringArrayList;
    ArrayList<String> stringJobTypeArrayList;
    /**
     * Crew codes parallel to the crew spinner rows; index 0 is "" for "Assign a Crew...".
     */
    ArrayList<String> crewArrayList;

    /**
     * Task group codes parallel to the task group spinner rows, with "" at index 0 for the prompt
     * row.
     */
    ArrayList<String> taskGroupArrayList;
    ArrayList<String> leaksourceArrayList;
    private ActionBar actionBar;
    /**
     * Written to the "TASK_IDS" preferences under "taskids" after the tasks load.
     */
    String tempTasks;

    /**
     * Code of the chosen task, set by the spinner_tasks listener; "" for the prompt row.
     */
    String sTaskID;
    /**
     * Crew code from CrewSelectedListener; "" for the prompt row and for the "No crews exist" row,
     * and null until a crew selection is reported.
     */
    String sCrewID;
    private String caller ="";


    /**
     * Written to the "CREW_IDS" preferences under "crewids" once the crews load.
     */
    String tempCrews;
    String sCrewFromSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_work);
        // Starts in work order mode; the "WR" branch below switches to request mode before the
        // user sees the screen.
        setProgressBarVisibility(false);
        blnCreateRequest = false;
        MODULE = "WO"; // WO for Work Order, WR for Work Request

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("New Work Order");
        // Receiving Extras
        Bundle extras = getIntent().getExtras();

        // Mode 0 is Context.MODE_PRIVATE; a missing key yields null rather than throwing.
        SharedPreferences settings = getSharedPreferences("login_data", 0);
        memberKey = settings.getString("memberKey", null);
        usercode = settings.getString("userCode", null);

        SharedPreferences settingstest = getSharedPreferences("membership_data", 0);
        member_url_web_services = settingstest.getString("member_url_web_services", null);

        // getDouble returns the given default of 0.0 when a coordinate is absent, so a missing
        // XCOORD becomes the text "0.0".
        if (extras != null) {
            st = extras.getString("module");
            asset_id = extras.getString("asset_id");
            asset_code = extras.getString("asset_code");
            asset_desc = extras.getString("asset_desc");
            caller = extras.getString("caller");
            double xCoord = extras.getDouble("XCOORD", 0.0);
            double yCoord = extras.getDouble("YCOORD", 0.0);
            XCOORD = Double.toString(xCoord);
            YCOORD = Double.toString(yCoord);

        }

        // Must run after st is read, because setUpBtns decides odometer visibility from st being
        // "VM", and before the branches below, which use the views it looks up.
        setUpBtns();
        // Applies the same visual state that tapping btnRequest gives, so the screen opens
        // directly in request mode.
        if ("WR".equals(st)) { // Work Request
            blnCreateRequest =true;
            MODULE = "WR";
            btnWork.setTextColor(Color.BLACK);
            btnRequest.setTextColor(Color.WHITE);
            btnRequest.setBackgroundResource(R.drawable.btn_style_green);
            btnWork.setBackgroundResource(R.drawable.btn_style_white);
            llWorkInfo.setVisibility(View.GONE);
            submit_work.setText("Create Work Request");
            actionBar.setTitle("New Work Request");
            blnCreateRequest =true;

        }

        // The barcode path needs a non-empty asset_code; null fails the second test and "" fails
        // the first, and in either case nothing is looked up.
        if ("BARCODE".equals(st)) {
            if(!("".equals(asset_code)) && asset_code != null ){
                llOdometer.setVisibility(View.GONE);
                spinner_task_group.setVisibility(View.GONE);
                sAssetCode = asset_code;
                // The lookup runs asynchronously; the callback fills in asset_id, asset_code and
                // the description only when the server reports no error.
                new TaskGetAssetInfo_barcode(this, sAssetCode, new TaskGetAssetInfo_barcode.TaskGetAssetCallback(){
                    @Override
                    public void onTaskGetAssetDone(String jsonresults) {
                        try {
                            // The raw response is expected to be a JSON array, so it is wrapped
                            // under a key to be read as a JSONArray; org.json accepts the
                            // single-quoted key.
                            String jsonresults1 = "{'AssetInfo':" + jsonresults + "}";
                            JSONObject JObject = new JSONObject(jsonresults1);
                            JSONArray workorderArray = JObject.getJSONArray("AssetInfo");
                            String blnExists = "";

                            blnExists = workorderArray.getJSONObject(0).getString("return_message").toString();

                            // Success is signalled by a JSON null return_message, which getString
                            // hands back as the text "null"; any real message means the asset is
                            // missing or not accessible.
                            if ("null".equals(blnExists)) {
                                asset_id = workorderArray.getJSONObject(0).getString("asset_id").toString();
                                asset_code = workorderArray.getJSONObject(0).getString("asset_code").toString();
                                asset_desc = workorderArray.getJSONObject(0).getString("asset_desc").toString();
                                edAssetCode.setText(asset_code);
                                txtAssetDesc.setText(asset_desc);
                                btn_asset_history2.setVisibility(View.VISIBLE);

                            } else {
                                alertDialogConfirmation("Error", "This asset does not exist or you do not have access to this asset. ", "");
                            }


                        } catch (JSONException e) {

                            // In this barcode path a parse failure is only printed, with no
                            // dialog, unlike the manual lookup button.
                            e.printStackTrace();
                        }
                    }
                }).execute();
            }
        }else{
            // Without an asset_id the user must enter an asset, so the input row and task groups
            // are shown; an asset_code from the extras is prefilled, and the odometer and task
            // group spinner are then hidden.
            if ("".equals(asset_id) || asset_id == null) {
                showAssetInputFields();
                runGetTaskGroups();
                if(!(asset_code ==null)){
                    if(!("".equals(asset_code))){
                        llOdometer.setVisibility(View.GONE);
                        spinner_task_group.setVisibility(View.GONE);
                        sAssetCode = asset_code;
                        edAssetCode.setText(sAssetCode);
                    }
                }
            }
        }

        // Obtain Job Types through MemberData service
        runGetJobTypeThread();
        new getCrews_Spinner(getBaseContext()).execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is the up arrow enabled in onCreate; tapping it closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAssetInputFields() {
        // The history button stays hidden until a successful lookup through btn_asset_code_lookup
        // makes it visible.
        llAssetInput.setVisibility(View.VISIBLE);
        spinner_task_group.setVisibility(View.VISIBLE);
        btn_asset_history.setVisibility(View.GONE);
    }

    private void runGetTaskGroups(){

        // Requests "task_group" with an empty filter through GetMemberData_orig; the callback
        // wraps the response under "TaskGroup" before parsing.
        String strCommand = "";
        String strCustomFilter = "";
        strCommand = "task_group";
        GetMemberData_orig getMemberData = new GetMemberData_orig(this, strCommand, strCustomFilter, new GetMemberData_orig.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {
                try {

                    String responseData1 = "{'TaskGroup':" + responseData + "}";
                    JSONObject JObject = new JSONObject(responseData1);
                    JSONArray taskGroupArray = JObject.getJSONArray("TaskGroup");
                    ArrayAdapter<String> spinnerTaskGArrayAdapter = new ArrayAdapter(WorkOrderNew.this, android.R.layout.simple_spinner_item);
                    spinnerTaskGArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The prompt row at adapter position 0 pairs with the "" entry added to the
                    // code list, so that adapter position n always matches list index n.
                    spinnerTaskGArrayAdapter.add("Select a Task Group...");
                    taskGroupArrayList = new ArrayList<String>();
                    taskGroupArrayList.add("");
                    // Each item adds its code to the list and its description to the adapter in
                    // the same step, keeping both sides aligned; for example, two items give rows
                    // [prompt, d1, d2] and codes ["", c1, c2].
                    for (int i = 0; i < taskGroupArray.length(); i++) {
                        taskGroupArrayList.add(taskGroupArray.getJSONObject(i).getString("return_code").toString());
                        String taskDescVar = taskGroupArray.getJSONObject(i).getString("return_description").toString();
                        spinnerTaskGArrayAdapter.add(taskDescVar);
                        if (taskDescVar == "null") break;
                    }

                    spinner_task_group.setAdapter(spinnerTaskGArrayAdapter);

                } catch (JSONException e) {
                    // A malformed response leaves the spinner without an adapter and shows no
                    // message.
                    e.printStackTrace();
                }
            }

        });
        getMemberData.execute();

    }

    private void setUpBtns() {
        // A single listener instance serves every button and dispatches on the view id.
        ButtonsClickListener buttonsClickListener = new ButtonsClickListener();
        // Assign Controls
        llOdometer = (LinearLayout) findViewById(R.id.llOdometer);
        // The odometer row is shown only for the "VM" module, which matches the odometer check on
        // submit.
        if( "VM".equals(st) ) { llOdometer.setVisibility(View.VISIBLE);
        }else{ llOdometer.setVisibility(View.GONE); }
        txtOdometerReading = (EditText) findViewById(R.id.txtOdometerReading);
        llAssetInput = (LinearLayout) findViewById(R.id.llAssetInput);

        edAssetCode = (EditText) findViewById(R.id.input_asset_code);

        txtProblem = (EditText) findViewById(R.id.txtProblem);
        txtAssetDesc = (TextView) findViewById(R.id.txtAssetDesc);
        submit_work = (Button) findViewById(R.id.btn_service_request);
        btnRequest = (Button) findViewById(R.id.btnRequest);
        btnWork = (Button) findViewById(R.id.btnWork);
        btnWork.setOnClickListener(buttonsClickListener);
        btnRequest.setOnClickListener(buttonsClickListener);

        llWorkInfo = (LinearLayout) findViewById(R.id.llWorkInfo);

        submit_asset_lookup = (Button) findViewById(R.id.btn_asset_code_lookup);
        btn_asset_history = (Button) findViewById(R.id.btn_asset_history);
        btn_asset_history2 = (Button) findViewById(R.id.btn_asset_history2);


        // Obtain Spinner Controls
        spinner_tasks = (Spinner) findViewById(R.id.taskSpinner);
        spinner_tasks.setVisibility(View.GONE);
        spinner_job_types = (Spinner) findViewById(R.id.jobtypeSpinner);
        spinner_task_group = (Spinner) findViewById(R.id.taskGroupSpinner);

        submit_work.setOnClickListener(buttonsClickListener);
        submit_asset_lookup.setOnClickListener(buttonsClickListener);
        btn_asset_history.setOnClickListener(buttonsClickListener);
        btn_asset_history2.setOnClickListener(buttonsClickListener);

        // Load with prior selected values
        txtAssetDesc.setText(asset_desc);


        //Assigns spinner listeners
        spinner_job_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String sJobTypeList[] = stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);
                sJobTypeCode = sJobTypeList[position];
                sJobTypeFromSpinner = "";
                sJobTypeFromSpinner = spinner_job_types.getSelectedItem().toString();

                // The prompt row yields "", which hides the task spinner and starts no task
                // request.
                if ("".equals(sJobTypeCode) || sJobTypeCode == null ) {
                    spinner_tasks.setVisibility(View.GONE);
                } else {
                    spinner_tasks.setVisibility(View.VISIBLE);
                    // Every change of job type starts a new task request, and the task spinner's
                    // adapter and code list are replaced when it finishes.
                    runGetTasksThread(sJobTypeCode);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Looks up the code at the same index in stringArrayList; getServiceTasks builds that list
        // before it sets the adapter, so the two stay aligned.
        spinner_tasks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                //position is the index of the selected item in your dropdown.
                final String sTaskList[] = stringArrayList.toArray(new String[stringArrayList.size()]);
                sTaskID = sTaskList[position];
                sTaskFromSpinner = "";
                sTaskFromSpinner = spinner_tasks.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // No listener is attached here; getCrews_Spinner sets CrewSelectedListener once the crews
        // have loaded.
        spinner_crew = findViewById(R.id.crew_spinner);


    }

    //==================================================================
    public void alertDialogRequestConfirmation(String status, String message, final String ret_code) {

        AlertDialog.Builder builder;
        // The Material light alert theme exists only from Lollipop on; older versions use the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(status);

        if ("Success".equals(status)) {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();

                        }
                    });
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    //==================================================================

    public void alertDialogConfirmation(String status, String message, final String ret_code) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(status);

        if ("Success".equals(status)) {


            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Complete Work Order", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();

                        }
                    })
                    .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each call starts a new AsyncTask; the base context is passed only so the task can build its
     * adapter.
     */
    public void runGetTasksThread(final String sJobTypeCode) {
        new getServiceTasks(getBaseContext()).execute(sJobTypeCode);
    }

    public void runGetJobTypeThread() {
        new getJobTypeList(getBaseContext()).execute();
    }


    //==============================================================
    // INNER CLASSES
    //==============================================================


    private class getCrews_Spinner extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String results;
        Context mContext;

        public getCrews_Spinner(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog is owned by this task and dismissed at the end of
            // onPostExecute.
            progressDialog = ProgressDialog.show(WorkOrderNew.this, "", "Retrieving Data", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonString = "";
            // The credentials and base URL are read again from preferences inside the worker
            // thread rather than taken from the activity's static fields.
            SharedPreferences settings = getSharedPreferences("login_data", 0);
            String memberKey = settings.getString("memberKey", null);
            String userCode = settings.getString("userCode", null);
            String member_url_web_services = getSharedPreferences("membership_data", 0).getString("member_url_web_services", null);

            ArrayList<NameValuePair> mylist = new ArrayList<NameValuePair>();

            mylist.add(new BasicNameValuePair("member_key", memberKey));
            mylist.add(new BasicNameValuePair("user_code", userCode));
            // The request asks for "dept_crew" with an empty filter; the service address is the
            // stored base URL plus a fixed path.
            mylist.add(new BasicNameValuePair("member_request", "dept_crew"));
            mylist.add(new BasicNameValuePair("member_request_filter", ""));


            JSONObject json = new JSONObject();
            HashMap<String, String> list = new HashMap<String, String>();


            HttpClient client = new DefaultHttpClient();
            // Sets only the connection timeout, 15000 ms, that is 15 seconds, on this new client.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
            HttpResponse resp;
            HttpPost post;
            try {
                post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");
                // Copies the four pairs into one JSON object, which becomes the request body;
                // json.put can throw JSONException, which is caught below.
                for (NameValuePair n : mylist) {
                    json.put(n.getName(), n.getValue());

                }
                StringEntity se = new StringEntity(json.toString());

                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                resp = client.execute(post);
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    jsonString = RestClient.convertStreamToString(entity.getContent());
                    // Wraps the raw array under "Crew" so onPostExecute can read it with
                    // getJSONArray.
                    jsonString = "{'Crew':" + jsonString + "}";
                }

            } catch (JSONException e) {

                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
                // Do nothing
            } catch (ClientProtocolException e) {
                // Do nothing
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            }

            // Stays "" when the entity is null or any caught exception occurs, and onPostExecute
            // treats that as no data.
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonstring) {
            super.onPostExecute(jsonstring);
            // Parsing is skipped for an empty result, but the progress dialog is still dismissed
            // below.
            if (!("".equals(jsonstring))) {
                try {
                    Log.i("Read from server", jsonstring);
                    JSONObject JObject = new JSONObject(jsonstring);
                    JSONArray crewsArray = JObject.getJSONArray("Crew");

                    // The adapter is built from the base context passed in the constructor, not
                    // from the activity.
                    ArrayAdapter<String> crewArrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item);
                    crewArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    crewArrayAdapter.add("Assign a Crew...");

                    crewArrayList = new ArrayList<String>();
                    crewArrayList.add("");

                    // After a description read as "null", "No crews exist" is added as an extra
                    // row, with an empty code as its matching entry in crewArrayList.
                    for (int i = 0; i < crewsArray.length(); i++) {
                        crewArrayList.add(crewsArray.getJSONObject(i).getString("return_code").toString());
                        String crewDesc = crewsArray.getJSONObject(i).getString("return_description").toString();
                        crewArrayAdapter.add(crewDesc);
                        if (crewDesc == "null") { crewArrayAdapter.add("No crews exist"); crewArrayList.add(""); break; }
                    }

                    spinner_crew.setAdapter(crewArrayAdapter);
                    // The selection listener is attached only after the adapter, and
                    // crewArrayList, have been set.
                    spinner_crew.setOnItemSelectedListener(new CrewSelectedListener());

                    SharedPreferences settings = getSharedPreferences("CREW_IDS", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("crewids", tempCrews);
                    editor.commit();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Sits outside the if and after the catch, so the dialog closes whether the data
            // arrived, was empty or failed to parse.
            progressDialog.dismiss();

        }
    }


    /**
     * Loads the tasks for one job type code: the same request pattern as the crew task, asking for
     * "task_by_job_type" with that code as the filter, and the response is wrapped under
     * "ServiceRequestTasks".
     */
    private class getServiceTasks extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String results;
        Context mContext;
        public getServiceTasks(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WorkOrderNew.this, "", "Retrieving Leak Source Data", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonString = "";
            // The job type code is the single execute argument given by runGetTasksThread.
            String sJobTypeCode = strings[0];

            SharedPreferences settings = getSharedPreferences("login_data", 0);
            String memberKey = settings.getString("memberKey", null);
            String userCode = settings.getString("userCode", null);
            String member_url_web_services = getSharedPreferences("membership_data", 0).getString("member_url_web_services", null);

            ArrayList<NameValuePair> mylist = new ArrayList<NameValuePair>();

            mylist.add(new BasicNameValuePair("member_key", memberKey));
            mylist.add(new BasicNameValuePair("user_code", userCode));
            mylist.add(new BasicNameValuePair("member_request", "task_by_job_type"));
            mylist.add(new BasicNameValuePair("member_request_filter",   sJobTypeCode));


            JSONObject json = new JSONObject();
            HashMap<String, String> list = new HashMap<String, String>();


            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
            HttpResponse resp;
            HttpPost post;
            try {
                post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");
                for (NameValuePair n : mylist) {
                    json.put(n.getName(), n.getValue());

                }
                StringEntity se = new StringEntity(json.toString());

                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                resp = client.execute(post);
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    jsonString = RestClient.convertStreamToString(entity.getContent());
                    // Wrapped so the array can be read by key in onPostExecute; on failure the
                    // result stays "".
                    jsonString = "{'ServiceRequestTasks':" + jsonString + "}";
                }

            } catch (JSONException e) {

                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
                // Do nothing
            } catch (ClientProtocolException e) {
                // Do nothing
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            }

            return jsonString;

        }

        @Override
        protected void onPostExecute(String jsonstring) {
            super.onPostExecute(jsonstring);
            // Dismissed before parsing, so an error dialog below does not appear under the
            // progress dialog.
            progressDialog.dismiss();
            try {

                // An empty result from a failed request throws JSONException here, which leads to
                // the "Tasks could not be retrieved." dialog.
                JSONObject JObject = new JSONObject(jsonstring);
                JSONArray tasksarray = JObject.getJSONArray("ServiceRequestTasks");
                // The same view as the spinner_tasks field, so the listener set in setUpBtns reads
                // the list built here.
                Spinner serviceRequestsSpinner = (Spinner) findViewById(R.id.taskSpinner);

                ArrayAdapter<String> serviceReqArrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item);
                serviceReqArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                serviceReqArrayAdapter.add("Select a Task...");

                // A fresh list replaces any earlier one, so the codes match the new adapter rather
                // than the previous job type's tasks.
                stringArrayList = new ArrayList<String>();
                stringArrayList.add("");
                for (int i = 0; i < tasksarray.length(); i++) {
                    stringArrayList.add(tasksarray.getJSONObject(i).getString("return_code").toString());
                    String taskDescVar = tasksarray.getJSONObject(i).getString("return_description").toString();
                    serviceReqArrayAdapter.add(taskDescVar);
                    if (taskDescVar == "null") break;
                }


                serviceRequestsSpinner.setAdapter(serviceReqArrayAdapter);
                SharedPreferences settings = getSharedPreferences("TASK_IDS", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("taskids", tempTasks);
                editor.commit();


            } catch (JSONException e) {
                e.printStackTrace();
                alertDialogConfirmation("Error", "Tasks could not be retrieved.", "");
            }
        }
    }

    //Get Job Types from MemberData web service
    private class getJobTypeList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String results;
        Context mContext;
        public getJobTypeList(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WorkOrderNew.this, "", "Retrieving Job Types", true);
        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonString = "";

            SharedPreferences settings = getSharedPreferences("login_data", 0);
            String memberKey = settings.getString("memberKey", null);
            String userCode = settings.getString("userCode", null);
            String member_url_web_services = getSharedPreferences("membership_data", 0).getString("member_url_web_services", null);

            ArrayList<NameValuePair> mylist = new ArrayList<NameValuePair>();

            mylist.add(new BasicNameValuePair("member_key", memberKey));
            mylist.add(new BasicNameValuePair("user_code", userCode));
            mylist.add(new BasicNameValuePair("member_request", "job_type"));



            JSONObject json = new JSONObject();
            HashMap<String, String> list = new HashMap<String, String>();


            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
            HttpResponse resp;
            HttpPost post;
            try {
                post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberData");
                for (NameValuePair n : mylist) {
                    json.put(n.getName(), n.getValue());

                }
                StringEntity se = new StringEntity(json.toString());

                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                resp = client.execute(post);
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    jsonString = RestClient.convertStreamToString(entity.getContent());
                    jsonString = "{'JobTypes':" + jsonString + "}";
                }

            } catch (JSONException e) {

                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
                // Do nothing
            } catch (ClientProtocolException e) {
                // Do nothing
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            }

            return jsonString;

        }

        @Override
        protected void onPostExecute(String jsonstring) {
            super.onPostExecute(jsonstring);
            // Dismissed before parsing, so the error dialog is not hidden behind it.
            progressDialog.dismiss();
            try {

                // An empty result from a failed request fails to parse here and shows "Job types
                // could not be retrieved."
                JSONObject JObject = new JSONObject(jsonstring);
                JSONArray jobTypesArray = JObject.getJSONArray("JobTypes");
                Spinner jobypeSpinner = (Spinner) findViewById(R.id.jobtypeSpinner);

                ArrayAdapter<String> jobsTypesArrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item);
                jobsTypesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                jobsTypesArrayAdapter.add("Select a Job Type...");

                // The list is built before setAdapter, so the job type listener, which indexes it
                // by position, finds it ready.
                stringJobTypeArrayList = new ArrayList<String>();
                stringJobTypeArrayList.add("");
                for (int i = 0; i < jobTypesArray.length(); i++) {
                    stringJobTypeArrayList.add(jobTypesArray.getJSONObject(i).getString("return_code").toString());
                    String jobTypeDesc = jobTypesArray.getJSONObject(i).getString("return_description").toString();
                    jobsTypesArrayAdapter.add(jobTypeDesc);
                    if (jobTypeDesc == "null") break;
                }
                // When the spinner reports its first selection, position 0 is chosen, which maps
                // to "" and keeps the task spinner hidden.
                jobypeSpinner.setAdapter(jobsTypesArrayAdapter);


            } catch (JSONException e) {
                e.printStackTrace();
                alertDialogConfirmation("Error", "Job types could not be retrieved.", "");
            }
        }
    }

    /**
     * Maps the chosen crew row to its code by position in crewArrayList; the prompt row and the
     * "No crews exist" row both give "".
     */
    private class CrewSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // crewArrayList is set in getCrews_Spinner before this listener is attached, so it is
            // never read while unset.
            final String sCrewList[] = crewArrayList.toArray(new String[crewArrayList.size()]);
            sCrewID = sCrewList[position];
            sCrewFromSpinner = "";
            sCrewFromSpinner = spinner_crew.getSelectedItem().toString();

        }
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
    //==========================================================================
    //==========================================================================
    // Buttons onClick event Handler  /////////////////////////////////////////
    //==========================================================================

    private final class ButtonsClickListener implements View.OnClickListener {

        /**
         * Reads the member URL and the user fields from preferences on every click, whichever
         * button was pressed.
         */
        public void onClick(View v) {
            String host1 = getSharedPreferences("membership_data", 0).getString("member_url", null);

            SharedPreferences settings = getSharedPreferences("login_data", 0);
            String userCode = settings.getString("userCode", null);
            String memberID = settings.getString("memberID", null);
            String employeeID = settings.getString("employeeID", null);
            String userName = settings.getString("userName", null);
            switch (v.getId()) {
                    // ==========================================================

                case R.id.btn_service_request:
                    // In request mode the job type, task and odometer checks are skipped; only the
                    // problem text is required.
                    if (blnCreateRequest) {
                        MODULE = "WR";
                    } else {
                        MODULE = "WO";

                        // A job type is required for a work order; the value is null before any
                        // selection and "" when the prompt row is chosen.
                        if (sJobTypeCode == null || "".equals(sJobTypeCode)) {
                            alertDialogConfirmation("Invalid Entry","You must select a job type.","");
                            return;

                        }

                        // Rejects the prompt row's "" code; each failed check shows a dialog and
                        // returns before any request is sent.
                        if ("".equals(sTaskID)) {
                            alertDialogConfirmation("Invalid Entry","You must select a task.","");
                            return;
                        }

                        // The odometer reading is required only for the "VM" module; otherwise
                        // sOdometerReading keeps whatever value it already has, null if never set,
                        // and is sent as is.
                        if ("VM".equals(st)) {
                            sOdometerReading = txtOdometerReading.getText().toString();
                            if ("".equals(sOdometerReading)) {
                                alertDialogConfirmation("Invalid Entry","You must enter an odometer reading.","");
                                return;
                            }
                        }

                    }

                    // The problem text is required in both modes and is checked after the
                    // mode-specific checks.
                    sProblem = txtProblem.getText().toString();
                    if ("".equals(sProblem)) {
                        alertDialogConfirmation("Invalid Entry","You must enter a problem.","");
                        return;

                    }

                    // Create Work Order
                    new CreateWorkOrder_VM(WorkOrderNew.this, MODULE, asset_id, asset_code, sJobTypeCode, sTaskID, sCrewID, sProblem, sOdometerReading, XCOORD, YCOORD, new CreateWorkOrder_VM.FragmentCallback() {
                        @Override
                        public void onTaskDone(String jsonresults) {
                            try {
                                SharedPreferences settings = getSharedPreferences("login_data", 0);
                                SharedPreferences.Editor editor = settings.edit();
                                JSONObject JObject = new JSONObject(jsonresults);
                                JSONArray workorderArray = JObject.getJSONArray("WorkOrder");
                                String message = "";
                                String woid = workorderArray.getJSONObject(0).getString("return_message").toString();
                                // Both modes read "woID" before branching, so a response without
                                // it throws and leads to the generic error dialog below.
                                String woID = workorderArray.getJSONObject(0).getString("woID").toString();
                                if ("WR".equals(MODULE)) {
                                    // Work Request Mode
                                    woid = workorderArray.getJSONObject(0).getString("wrID").toString();

                                    message  = workorderArray.getJSONObject(0).getString("return_message").toString();
                                    // The comparison ignores case, so "Success" or "success" both
                                    // count as success; any other message is shown to the user as
                                    // it was sent.
                                    if( "SUCCESS".equals(message.toUpperCase())) {
                                        alertDialogRequestConfirmation("Success", "Work Request Created Successfully", woid);
                                    } else {
                                        alertDialogRequestConfirmation("Message",""+ message, "");
                                    }

                                } else {
                                    // Work Order Mode
                                    message  = workorderArray.getJSONObject(0).getString("return_message").toString();
                                    if( "SUCCESS".equals(message.toUpperCase())) {
                                        // Uses the two-button dialog, where both buttons close the
                                        // screen after a successful work order.
                                        alertDialogConfirmation("Success", "Work Order Created Successfully", woID);
                                    } else {
                                        alertDialogConfirmation("Message",""+ message, "");
                                    }


                                }



                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any missing key or malformed response ends up here with the same
                                // generic message in both modes.
                                alertDialogConfirmation("Message", "There was an error creating this work order. Please contact Support.", "");
                            }
                        }
                    }).execute();
                    break;
                // ================================================================
                // ================================================================
                // ================================================================
                case R.id.btnRequest:
                    // Switches to request mode: it hides the work info section, relabels the
                    // submit button and the title, and sets the flag that skips work order
                    // validation.
                    MODULE = "WR";
                    btnWork.setTextColor(Color.BLACK);
                    btnRequest.setTextColor(Color.WHITE);
                    btnRequest.setBackgroundResource(R.drawable.btn_style_green);
                    btnWork.setBackgroundResource(R.drawable.btn_style_white);
                    llWorkInfo.setVisibility(View.GONE);
                    submit_work.setText("Create Work Request");
                    actionBar.setTitle("New Work Request");
                    blnCreateRequest =true;
                    break;
                case (R.id.btnWork):
                    // Restores work order mode: it shows the work info section again and clears
                    // the request flag, so the job type and task checks apply on the next submit.
                    MODULE = "WO";
                    btnWork.setTextColor(Color.WHITE);
                    btnRequest.setTextColor(Color.BLACK);
                    btnWork.setBackgroundResource(R.drawable.btn_style_green);
                    btnRequest.setBackgroundResource(R.drawable.btn_style_white);
                    submit_work.setText("Create Work Order");
                    actionBar.setTitle("New Work Order");
                    llWorkInfo.setVisibility(View.VISIBLE);
                    blnCreateRequest =false;
                    break;
                // ================================================================
                case R.id.btn_asset_code_lookup:
                    // The typed code is sent as entered, even when it is empty; the callback
                    // handles the server's answer.
                    sAssetCode = edAssetCode.getText().toString();
                    new TaskGetAssetInfo_a(WorkOrderNew.this, sAssetCode, new TaskGetAssetInfo_a.TaskGetAssetCallback() {
                        @Override
                        public void onTaskGetAssetDone(String jsonresults) {
                            try {
                                // The response is wrapped under "AssetInfo" just as in the barcode
                                // path, and a JSON null return_message, read as "null", means the
                                // asset was found.
                                jsonresults = "{'AssetInfo':" + jsonresults + "}";
                                JSONObject JObject = new JSONObject(jsonresults);
                                JSONArray workorderArray = JObject.getJSONArray("AssetInfo");
                                String blnExists = "";
                                blnExists = workorderArray.getJSONObject(0).getString("return_message").toString();

                                if ("null".equals(blnExists)) {
                                    asset_id = workorderArray.getJSONObject(0).getString("asset_id").toString();
                                    asset_code = workorderArray.getJSONObject(0).getString("asset_code").toString();
                                    asset_desc = workorderArray.getJSONObject(0).getString("asset_desc").toString();
                                    // Unlike the barcode path, the code field is left as typed and
                                    // only the description and history button change.
                                    txtAssetDesc.setText(asset_desc);
                                    btn_asset_history.setVisibility(View.VISIBLE);
                                } else {
                                    alertDialogConfirmation("Error", "This asset does not exist or you do not have access to this asset. ", "");
                                }
                            } catch (JSONException e) {
                                // In this path a parse failure also shows an error dialog, not
                                // just a stack trace.
                                e.printStackTrace();
                                alertDialogConfirmation("Error", "The asset information could not be retrieved.", "");
                            }
                        }
                    }).execute();


                    break;
                // ================================================================
                case R.id.btn_asset_history2:
                    // Only an empty asset_code is rejected with a dialog; a null code does not
                    // match "".equals and falls through to break.
                    if("".equals(asset_code)) { alertDialogConfirmation("Error", "Asset does not exist. History cannot be viewed. ", ""); return; }

                    break;
                // ================================================================
                case R.id.btn_asset_history:
                    // The same check as the barcode history button, against the asset_code set by
                    // the manual lookup or the extras.
                    if("".equals(asset_code)) { alertDialogConfirmation("Error", "Asset does not exist. History cannot be viewed. ", ""); return; }

                    break;
                // ================================================================
            }
        }
    }
}
