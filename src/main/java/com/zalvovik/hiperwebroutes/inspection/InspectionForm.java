package com.zalvovik.hiperwebroutes.inspection;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.db.InspectionResultsMaster;
import com.zalvovik.hiperwebroutes.imageupload.ImageProcessor;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.imageupload.hwSignaturePad;
import com.zalvovik.hiperwebroutes.tasks.GetInspectionQuestions_a;
import com.zalvovik.hiperwebroutes.tasks.GetInspectionResponses_a;
import com.zalvovik.hiperwebroutes.tasks.GetInspectionsAssetCategory;
import com.zalvovik.hiperwebroutes.tasks.GetInspectionsAssetCategory_a;
import com.zalvovik.hiperwebroutes.tasks.GetInspections_a;
import com.zalvovik.hiperwebroutes.tasks.UploadPhotoTask_c;
import com.zalvovik.hiperwebroutes.utils.Base64;
import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the doInBackground methods, the code here runs on the main thread; the background
 * sends read the y_ fields, module and stringfilearray after the main thread has set them, so
 * those fields must be filled before execute is called.
 */
public class InspectionForm extends AppCompatActivity {

    /**
     * Request code that checkPermissionReadStorage passes to requestPermissions, the same value
     * matched by case 34 in onRequestPermissionsResult.
     */
    private int MY_PERMISSIONS_REQUEST_READ_STORAGE = 34;


    /**
     * Member id from login_data, read once in initUserInformation and used as the member_id filter
     * in the survey_master, questionnaire and answer queries that build the form.
     */
    private String nMemberID;
    /**
     * The y_ fields hold a copy of the newest queued survey_results_master row.
     * save_send_inspection resets them to "" and fills them on the main thread, then
     * saveInspectionData sends them and uses three of them to delete that row after a SUCCESS
     * reply.
     */
    private String y_member_id = "";
    private String y_user_code = "";
    private String y_survey_inspection_id = "";
    private String y_asset_id = "";
    private String y_wo_rec_id = "";
    private String y_task_id = "";
    private String y_answer_id_array = "";
    private ActionBar actionBar;
    /**
     * Starts false, so back and home are refused with an error dialog. It becomes true on a
     * SUCCESS reply, when the reply cannot be parsed, and when the form cannot be shown (no crew
     * or no inspection found), so the user can then leave.
     */
    private boolean blnDidYouSaveInspection = false;
    /**
     * True only during the 2 second window after the first back press, once
     * blnDidYouSaveInspection allows leaving.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private TextView txt_attachments;
    /**
     * Number of photo entries in stringfilearray. findViews sets it to 0, createTempImageFile adds
     * one per created file and onActivityResult removes one for a cancelled capture, so it matches
     * the label text after each camera result.
     */
    private Integer attachmentCount;
    private ImageButton icn_attachment;
    LinearLayout LLRollup;

    /**
     * Starts as this activity, but the saveInspectionData constructor replaces it with the base
     * context it is given, and later DatabaseHandler and Utils.isOnline calls use whatever it then
     * holds.
     */
    Context mContext = this;

    InspectionForm item = null;
    private String asset_desc = "";

    private String survey_id_PK;
    private String dept_id;
    private String survey_code;
    private String survey_description;
    private String intro_text;
    private String survey_header;
    private String survey_footer;
    private String thank_you;
    private String survey_style;
    private String survey_template;
    private String task_id;
    private String wo_rec_id;
    private String wo_id;

    private String asset_id;
    private String asset_code;
    private String crew_name;
    private String sJobID;

    private String action;

    /**
     * These maps go from each generated input view to its survey_answer_item_id_PK. loopQuestions
     * looks views up here to learn which answer id to store; a view missing from the maps gives
     * null, which storeAnswer drops.
     */
    private HashMap<EditText, String> editTextValues = new HashMap<EditText, String>();
    private HashMap<RadioButton, String> radioButtonValues = new HashMap<RadioButton, String>();
    private HashMap<CheckBox, String> checkBoxValues = new HashMap<CheckBox, String>();
    private HashMap<InspectionForm, String> spinnerValues = new HashMap<InspectionForm, String>();


    /**
     * Answers built by saveInspection as "id,text" entries joined by "^". For example, a checked
     * radio with id 12 and a numeric field with id 40 holding " 5.5 " give "12,^40,5.5".
     */
    private String stringanswerarray = "";
    /**
     * Separator written before the next entry appended to stringanswerarray. It is empty until
     * the first append.
     */
    private String qand = "";
    /**
     * Survey id accepted by one of the lookup callbacks in searchMultipleInspections;
     * initChildInspectionInfo uses it to find the survey_master row.
     */
    private String global_survey_id;

    /**
     * Photo list shared by capture, cancel and upload. It stays in the same order as arrFiles,
     * because onPostExecute pairs the i-th non-empty entry with arrFiles.get(i).
     */
    private String stringfilearray = "";
    private LinearLayout rlInspectionLayout;
    private SubMenu subMenu1;
    private String asset_class_id;
    String memberKey;
    String employeeid;

    private String module;
    private Dialog dialog;
    /**
     * From login_data; the value "ROLLUP" switches the questions to the collapsible layout built
     * by getInspectionResponsesRollup.
     */
    private String inspection_type;
    private ArrayList<String> stringSurveyIDArrayList;



    @Override
    public void onBackPressed() {

        if (blnDidYouSaveInspection == false) {
            alertDialogInvalidCredentials("Error", "You must save the inspection first.", false);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press back again to leave form.", Toast.LENGTH_LONG).show();
            // Posted on the main thread's handler, this clears the flag after 2000 ms, so a second
            // press after that counts as a new first press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            if (blnDidYouSaveInspection == false) {
                alertDialogInvalidCredentials("Error", "You must save the inspection first.", false);
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_form);

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Created before findViews wires the camera button, whose click handler adds each new
        // photo file to this list.
        arrFiles = new ArrayList<File>();

        ActivityCompat.invalidateOptionsMenu(this);

        initUserInformation();
        checkCameraPermissions(this, this);

        Bundle extras = getIntent().getExtras();
        findViews();
        // Hidden until a lookup callback accepts a survey id, so nothing can be saved before an
        // inspection is chosen.
        btnSaveInspection.setVisibility(View.GONE);

        SharedPreferences myPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
        memberKey = myPrefs.getString("memberKey", null);
        employeeid = myPrefs.getString("employeeID", null);
        inspection_type = myPrefs.getString("inspection_type", null);
        if (extras != null) {
            module = extras.getString("module");

            asset_class_id = extras.getString("asset_class_id");

            task_id = extras.getString("task_id");
            wo_rec_id = extras.getString("wo_rec_id");
            wo_id = extras.getString("wo_id");
            // A missing wo_id becomes "", while the other extras may stay null.
            if (wo_id == null) wo_id = "";
            asset_id = extras.getString("asset_id");
            asset_code = extras.getString("asset_code");
            asset_desc = extras.getString("asset_desc");
            crew_name = extras.getString("crew_name");
            action = extras.getString("action");
            // With no crew the flag is set first so the user can leave, and the dialog finishes
            // the activity on Done. Only the modules "CHILD" and "ASSET" start the lookup; any
            // other module, or no extras at all, leaves an empty form with the save button hidden.
            if ("".equals(crew_name) || crew_name == null) {
                blnDidYouSaveInspection = true;
                alertDialogInvalidCredentials("Invalid Crew", "You must assign the work order before completing the inspection.", true);
            } else {
                if ("CHILD".equals(module) || "ASSET".equals(module)) {
                    searchMultipleInspections();
                }
            }
        }
    }

    private void initUserInformation() {
        // The member id is read before findViews and the extras, since every local survey query
        // depends on it.
        SharedPreferences myPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
        nMemberID = myPrefs.getString("memberID", null);
    }


    private void searchMultipleInspections() {
        // Finds the survey in up to two lookups, then downloads its questions and responses one
        // task after another before building the form. The first lookup sends asset_id with
        // "ASSET_CATEGORY" and action; if it gives no usable id, a second lookup sends asset_id
        // with "PROCESS_ID", and if that also fails a dialog finishes the activity.
        ListView listView = new ListView(this);
        stringSurveyIDArrayList = new ArrayList<>();

        dialog = null;

        GetInspectionsAssetCategory_a.FragmentCallback fragmentCallback = new GetInspectionsAssetCategory_a.FragmentCallback() {
            @Override
            public void onTaskDone(final String survey_id) {

                // A usable id is non-null, non-empty and not the text "null", so a server reply of
                // the literal word null counts as no survey.
                if (!"".equals(survey_id) && survey_id != null && !"null".equals(survey_id)) {
                    InspectionForm.this.global_survey_id = survey_id;
                    // The save button appears as soon as an id is accepted, before the questions
                    // have loaded.
                    btnSaveInspection.setVisibility(View.VISIBLE);

                    GetInspectionQuestions_a.FragmentCallback fragmentCallback3 = new GetInspectionQuestions_a.FragmentCallback() {
                        @Override
                        public void onTask2Done(String response) {
                            GetInspectionResponses_a.FragmentCallback fragmentCallback4 = new GetInspectionResponses_a.FragmentCallback() {
                                @Override
                                public void onTask3Done(String response) {

                                    // This runs only after the questions task and then the
                                    // responses task have both called back, so the form is built
                                    // from the local tables once both downloads are done.
                                    initChildInspectionInfo();
                                }
                            };
                            new GetInspectionResponses_a(InspectionForm.this, survey_id, fragmentCallback4).execute();
                        }
                    };
                    new GetInspectionQuestions_a(InspectionForm.this, survey_id, fragmentCallback3).execute();
                } else {

                    // The fallback lookup uses the same asset id, sent under the "PROCESS_ID" key
                    // instead of "ASSET_CATEGORY".
                    String processID = asset_id;
                    String processIDText = "PROCESS_ID";
                    GetInspectionsAssetCategory.FragmentCallback fragmentCallback2 = new GetInspectionsAssetCategory.FragmentCallback() {

                        @Override
                        public void onTaskDone(final String survey_id2) {

                            if (!"".equals(survey_id2) && survey_id2 != null && !"null".equals(survey_id2)) {
                                InspectionForm.this.global_survey_id = survey_id2;
                                btnSaveInspection.setVisibility(View.VISIBLE);

                                GetInspectionQuestions_a.FragmentCallback fragmentCallback3 = new GetInspectionQuestions_a.FragmentCallback() {
                                    @Override
                                    public void onTask2Done(String response) {
                                        GetInspectionResponses_a.FragmentCallback fragmentCallback4 = new GetInspectionResponses_a.FragmentCallback() {
                                            @Override
                                            public void onTask3Done(String response) {
                                                initChildInspectionInfo();
                                            }
                                        };
                                        new GetInspectionResponses_a(InspectionForm.this, survey_id2, fragmentCallback4).execute();
                                    }
                                };
                                new GetInspectionQuestions_a(InspectionForm.this, survey_id2, fragmentCallback3).execute();
                            } else {
                                // Both lookups failed: the flag lets the user leave and the dialog
                                // finishes the activity on Done.
                                blnDidYouSaveInspection = true;
                                alertDialogInvalidCredentials("Invalid Inspection", "There is not an inspection setup for this work order.  Please contact your systems administrator or Acme support to connect an inspection to this work order. ", true);
                            }
                        }
                    };
                    new GetInspectionsAssetCategory(InspectionForm.this, processID, processIDText, fragmentCallback2).execute();
                }
            }
        };

        new GetInspectionsAssetCategory_a(this, asset_id, "ASSET_CATEGORY", action, fragmentCallback).execute();
    }

    private void initChildInspectionInfo() {


        String countQuery = "SELECT * FROM survey_master WHERE member_id = ? AND survey_id_PK = ?";
        DatabaseHandler db2 = new DatabaseHandler(this);
        SQLiteDatabase sqLiteDatabase = db2.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(countQuery, new String[]{String.valueOf(nMemberID), String.valueOf(global_survey_id)});

        boolean b = cursor.moveToFirst();
        if (b) {

            // Columns are read by position from SELECT *, with column 0 skipped, so these reads
            // depend on the column order of survey_master. task_id and asset_class_id from the
            // intent are replaced here by the survey's own values.
            survey_id_PK = cursor.getString(1);
            survey_code = cursor.getString(2);
            survey_description = cursor.getString(3);
            dept_id = cursor.getString(4);
            intro_text = cursor.getString(5);
            survey_header = cursor.getString(6);
            survey_footer = cursor.getString(7);
            thank_you = cursor.getString(8);
            survey_style = cursor.getString(9);
            survey_template = cursor.getString(10);
            task_id = cursor.getString(11);
            asset_class_id = cursor.getString(12);


            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout LL = new LinearLayout(getBaseContext());
            LL.setOrientation(LinearLayout.VERTICAL);

            final SharedPreferences myPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String truck_asset_code = myPrefs.getString("truck_asset_code", "");


            // truck_asset_code defaults to "", giving a title that ends in "TRUCK:" when it is
            // absent.
            actionBar.setTitle(survey_description + " | TRUCK:" + truck_asset_code);

            TextView CategoryXML = new TextView(this);
            CategoryXML.setText(survey_description);

            CategoryXML.setTextSize(22);
            CategoryXML.setTypeface(null, Typeface.BOLD);

            CategoryXML.setTextColor(Color.BLUE);
            relativeParams.bottomMargin = 3;
            relativeParams.leftMargin = 5;
            LL.addView(CategoryXML, relativeParams);

            // The title block goes in first; initInspectionQuestionAndResponses then appends the
            // questions below it in the same rlInspectionLayout.
            rlInspectionLayout.addView(LL, relativeParams);

            // The cursor and handler are closed before the question builder opens its own handler
            // on the same database.
            cursor.close();
            db2.close();
            initInspectionQuestionAndResponses(survey_id_PK);
        } else {
            cursor.close();
            db2.close();
            // With no survey row and no asset class, there is nothing to look up, so the flag and
            // finishing dialog handle it as a missing inspection.
            if (!"".equals(asset_class_id) && asset_class_id != null) {
                GetInspections_a.FragmentCallback fragmentCallback2 = new GetInspections_a.FragmentCallback() {
                    @Override
                    public void onTaskDone(final String survey_id) {

                        if (!"".equals(survey_id) && survey_id != null && !"null".equals(survey_id)) {
                            GetInspectionQuestions_a.FragmentCallback fragmentCallback3 = new GetInspectionQuestions_a.FragmentCallback() {
                                @Override
                                public void onTask2Done(String response) {
                                    GetInspectionResponses_a.FragmentCallback fragmentCallback4 = new GetInspectionResponses_a.FragmentCallback() {
                                        @Override
                                        public void onTask3Done(String response) {
                                            // Runs again with the same global_survey_id once the
                                            // class-based survey has been downloaded.
                                            initChildInspectionInfo();
                                        }
                                    };
                                    new GetInspectionResponses_a(InspectionForm.this, survey_id, fragmentCallback4).execute();
                                }
                            };
                            new GetInspectionQuestions_a(InspectionForm.this, survey_id, fragmentCallback3).execute();
                        } else {
                            blnDidYouSaveInspection = true;
                            alertDialogInvalidCredentials("Invalid Inspection", "There is not an inspection setup for this work order.  Please contact your systems administrator or Acme support to connect an inspection to this work order. ", true);
                        }
                    }
                };
                new GetInspections_a(this, asset_class_id, fragmentCallback2).execute();
            } else {
                blnDidYouSaveInspection = true;
                alertDialogInvalidCredentials("Invalid Inspection", "There is not an inspection setup for this work order.  Please contact your systems administrator or Acme support to connect an inspection to this work order. ", true);
            }
        }
    }


    public void alertDialogSuccess(String title, String message, final Boolean blnFinishOnCancel, final String recid) {
        // Offers two endings after a successful save. "Upload More Photos" opens UploadActivity
        // for the new results id and finishes this form with result code 4; "Done" logs the user
        // out when action is "POST" and then finishes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Upload More Photos", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {


                        Intent SignatureActivity = new Intent(InspectionForm.this,
                                UploadActivity.class);
                        Bundle b = new Bundle();
                        b.putString("wosoid", recid);
                        b.putString("module", "survey_results_master");
                        SignatureActivity.putExtras(b);
                        startActivity(SignatureActivity);
                        // Sets result code 4 with the upload intent as data before finish, so the
                        // calling activity receives that code and the wosoid extra.
                        setResult(4, SignatureActivity);
                        finish();
                    }
                })
                .setNegativeButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if ("POST".equals(action)) {
                            Utils utils = new Utils();
                            utils.logout(getApplicationContext());
                        }
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    public void alertDialogInvalidCredentials(String title, String message, final Boolean blnFinishOnCancel) {
        // Shows a non-cancellable dialog with one Done button, used for every error and notice in
        // this form. Done finishes the activity only when blnFinishOnCancel is true; otherwise the
        // user stays on the form.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (blnFinishOnCancel) {
                            finish();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /*
    *
    * INITIATE DYNAMIC QuestionS
    * */


    private void initInspectionQuestionAndResponses(String survey_id) {
        // Builds one container per question row of survey_questionnaire_def for this member and
        // survey, then adds the answer views. No ORDER BY is passed, so questions appear in the
        // order the query returns them.
        String[] columns = new String[]{"survey_question_id_PK", "survey_question", "survey_style", "sort_order", "survey_id_FK", "question_type", "comment_field_label", "require_answer_to_question", "q_email_recepients"};
        String selection = "member_id =? AND survey_id_FK =?";
        String[] selectionArgs = {nMemberID, survey_id};

        DatabaseHandler db2 = new DatabaseHandler(this);
        SQLiteDatabase sqLiteDatabase = db2.getWritableDatabase();

        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout LL = new LinearLayout(getBaseContext());
        LL.setOrientation(LinearLayout.VERTICAL);


        Cursor cursor = sqLiteDatabase.query(true, "survey_questionnaire_def",columns, selection, selectionArgs, null, null, null, null);
        // Sized to the row count so the cursor position p can index it; only the ROLLUP branch
        // fills it.
        LinearLayout[] arrLinear = new LinearLayout[cursor.getCount()];



        boolean b = cursor.moveToFirst();
        if (b) {
            do {
                String survey_question_id_PK = cursor.getString(cursor.getColumnIndex("survey_question_id_PK"));
                String survey_question = cursor.getString(cursor.getColumnIndex("survey_question"));
                String question_type = cursor.getString(cursor.getColumnIndex("question_type"));
                String survey_style2 = cursor.getString(cursor.getColumnIndex("survey_style"));
                String sort_order = cursor.getString(cursor.getColumnIndex("sort_order"));
                String comment_field_label = cursor.getString(cursor.getColumnIndex("comment_field_label"));
                String require_answer = cursor.getString(cursor.getColumnIndex("require_answer_to_question"));

                // relativeParams is a single LayoutParams object given to many views in this loop,
                // so the views share it and margins set for a later question also apply to the
                // views added earlier.
                relativeParams.bottomMargin = 0;
                LinearLayout LL2 = new LinearLayout(getBaseContext());
                LL2.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams relativeParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LL2.setLayoutParams(relativeParams2);

                // A SECTION_HEADER row becomes a filled banner with white bold text, and it still
                // goes through the answer lookup below like any other row.
                if ("SECTION_HEADER".equals(survey_style2)) {

                    LL2.setBackgroundColor(Color.rgb(1, 79, 52));

                    TextView textView = new TextView(mContext);
                    textView.setText(survey_question);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(22);
                    textView.setTypeface(null, Typeface.BOLD);

                    relativeParams2.bottomMargin = 0;
                    textView.setLayoutParams(relativeParams);
                    LL2.addView(textView, relativeParams2);

                    LL.addView(LL2, relativeParams);

                } else {
                    // In ROLLUP mode the label starts with " + " and takes the question id as its
                    // view id, so survey_question_id_PK must parse as an int here or parseInt
                    // throws NumberFormatException. The click handler in
                    // getInspectionResponsesRollup toggles that " + " marker.
                    if ("ROLLUP".equals(inspection_type)) {
                        TextView textView = new TextView(mContext);
                        textView.setText(" + " + survey_question);
                        textView.setId(Integer.parseInt(survey_question_id_PK));
                        textView.setTextColor(Color.rgb(68, 68, 68));
                        textView.setTextSize(21);
                        relativeParams.leftMargin = 8;
                        relativeParams.topMargin = 5;
                        relativeParams.bottomMargin = 5;
                        textView.setLayoutParams(relativeParams);
                        LL2.addView(textView, relativeParams2);
                        LL.addView(LL2, relativeParams);
                    } else {
                        TextView textView = new TextView(mContext);
                        textView.setText(survey_question);
                        textView.setTextColor(Color.rgb(68, 68, 68));
                        textView.setTextSize(18);
                        relativeParams.leftMargin = 4;
                        relativeParams.bottomMargin = 0;
                        textView.setLayoutParams(relativeParams);
                        LL2.addView(textView, relativeParams2);
                        LL.addView(LL2, relativeParams);
                    }
                }

                if ("TEXT".equals(question_type) && "TRUE".equals("".toUpperCase())) {
                    if (!"".equals(comment_field_label)) {
                        TextView textView = new TextView(mContext);
                        textView.setText(comment_field_label);
                        textView.setTextColor(Color.GRAY);

                        relativeParams.bottomMargin = 0;
                        textView.setLayoutParams(relativeParams);

                        LL.addView(textView, relativeParams);
                    }
                    EditText editText = new EditText(this);
                    LL.addView(editText);
                } else {

                    // ROLLUP puts the answers in a hidden container inside the question's own LL2,
                    // so tapping the question shows them; otherwise the answers go straight into
                    // LL under the question.
                    if ("ROLLUP".equals(inspection_type)) {
                        int p = cursor.getPosition();
                        arrLinear[p] = new LinearLayout(getBaseContext());
                        getInspectionResponsesRollup(LL2, survey_question_id_PK, survey_style, arrLinear[p], p);
                    } else {
                        getInspectionResponses(LL, survey_question_id_PK, survey_style);
                    }
                }
            } while (cursor.moveToNext());
            // LL is attached only when the query returned at least one row, so a survey with no
            // questions adds nothing below the title.
            relativeParams.topMargin = 20;
            rlInspectionLayout.addView(LL, relativeParams);
        }

        cursor.close();
        db2.close();
        sqLiteDatabase.close();

    }

    /**
     * Adds the answer views for one question from survey_answer_def. RADIO answers go into one
     * RadioGroup that is added after all other answers; CHECKBOX, NUMERIC and other styles are
     * added to LL in row order, and every view is registered with its answer id. A DefaultValue of
     * "1" pre-checks a radio button or checkbox.
     */
    private void getInspectionResponses(LinearLayout LL, String survey_question_id_PK, String survey_style) {
        String countQuery = "SELECT distinct  survey_answer_item_id_PK,survey_answer_description,survey_answer_response_style,list_value,survey_question_id_FK,DefaultValue FROM survey_answer_def WHERE member_id = ? AND survey_question_id_FK = ?";
        DatabaseHandler db2 = new DatabaseHandler(this);
        SQLiteDatabase sqLiteDatabase = db2.getWritableDatabase();
        Cursor cursor11 = sqLiteDatabase.rawQuery(countQuery, new String[]{String.valueOf(nMemberID), String.valueOf(survey_question_id_PK)});

        //ADD RADIO GROUPS **************
        RadioGroup rgp = new RadioGroup(this);

        if ("RADIO".equals(survey_style) || "CHECKBOX".equals(survey_style) || "LIST".equals(survey_style) || "TEXT".equals(survey_style)) {

        } else {

        }
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        boolean b11 = cursor11.moveToFirst();
        if (b11) {
            do {
                String responseid = cursor11.getString(cursor11.getColumnIndex("survey_answer_item_id_PK"));
                String desc = cursor11.getString(cursor11.getColumnIndex("survey_answer_description"));
                String responsestyle = cursor11.getString(cursor11.getColumnIndex("survey_answer_response_style"));
                String list_value = cursor11.getString(cursor11.getColumnIndex("DefaultValue"));

                if ("RADIO".equals(responsestyle)) {
                    RadioButton radioButton = new RadioButton(this);
                    // The radio id comes from the answer id, so it must be numeric; RadioGroup
                    // reports the checked button through this id.
                    radioButton.setId(Integer.parseInt(responseid));
                    if ("1".equals(list_value)) {
                        // A button checked before addView is still picked up, because
                        // RadioGroup.addView records a checked child as the group's checked id.
                        radioButton.setChecked(true);
                    }
                    radioButtonValues.put(radioButton, responseid);
                    radioButton.setText(desc);
                    rgp.removeView(radioButton);
                    rgp.addView(radioButton, relativeParams);
                } else if ("CHECKBOX".equals(responsestyle)) {
                    CheckBox checkBox = new CheckBox(this);
                    // Checkbox ids are cursor positions, so they repeat across questions; saving
                    // finds the answer through checkBoxValues, not through this id.
                    checkBox.setId(cursor11.getPosition());
                    checkBox.setText(desc);
                    if ("1".equals(list_value)) {
                        checkBox.setChecked(true);
                    }
                    checkBoxValues.put(checkBox, responseid);
                    LL.addView(checkBox, relativeParams);
                } else if ("NUMERIC".equals(responsestyle)) {
                    EditText editText = new EditText(this);
                    // Numeric keyboard with decimals allowed; the text is still stored as typed,
                    // only trimmed.
                    editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editTextValues.put(editText, responseid);
                    LL.addView(editText);
                } else {
                    EditText editText = new EditText(this);
                    editTextValues.put(editText, responseid);
                    LL.addView(editText);
                }

            } while (cursor11.moveToNext());
            // Added once per question that has answer rows, even if none of them are RADIO, in
            // which case the group stays empty.
            LL.addView(rgp);
        }
        //END RADIO GROUP***************** */
        cursor11.close();
        db2.close();
        sqLiteDatabase.close();

    }

    private void getInspectionResponsesRollup(LinearLayout LL, String survey_question_id_PK, String survey_style, LinearLayout LLRollup, int p) {

        LLRollup.setOrientation(LinearLayout.VERTICAL);
        LLRollup.setId(p);
        LL.addView(LLRollup);
        String countQuery = "SELECT distinct  survey_answer_item_id_PK,survey_answer_description,survey_answer_response_style,list_value,survey_question_id_FK,DefaultValue FROM survey_answer_def WHERE member_id = ? AND survey_question_id_FK = ?";
        DatabaseHandler db2 = new DatabaseHandler(this);
        SQLiteDatabase sqLiteDatabase = db2.getWritableDatabase();
        Cursor cursor11 = sqLiteDatabase.rawQuery(countQuery, new String[]{String.valueOf(nMemberID), String.valueOf(survey_question_id_PK)});

        //ADD RADIO GROUPS **************
        RadioGroup rgp = new RadioGroup(this);

        if ("RADIO".equals(survey_style) || "CHECKBOX".equals(survey_style) || "LIST".equals(survey_style) || "TEXT".equals(survey_style)) {

        } else {

        }
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        boolean b11 = cursor11.moveToFirst();
        if (b11) {
            do {
                String responseid = cursor11.getString(cursor11.getColumnIndex("survey_answer_item_id_PK"));
                String desc = cursor11.getString(cursor11.getColumnIndex("survey_answer_description"));
                String responsestyle = cursor11.getString(cursor11.getColumnIndex("survey_answer_response_style"));
                String list_value = cursor11.getString(cursor11.getColumnIndex("DefaultValue"));

                if ("RADIO".equals(responsestyle)) {
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setId(Integer.parseInt(responseid));
                    if ("1".equals(list_value)) {
                        radioButton.setChecked(true);
                    }
                    radioButtonValues.put(radioButton, responseid);
                    radioButton.setText(desc);
                    rgp.removeView(radioButton);
                    rgp.addView(radioButton, relativeParams);
                } else if ("CHECKBOX".equals(responsestyle)) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setId(cursor11.getPosition());
                    checkBox.setText(desc);
                    if ("1".equals(list_value)) {
                        checkBox.setChecked(true);
                    }
                    checkBoxValues.put(checkBox, responseid);
                    // These views sit in the hidden container, but loopQuestions walks every child
                    // regardless of visibility, so hidden answers, including pre-checked defaults,
                    // are still saved.
                    LLRollup.addView(checkBox, relativeParams);
                } else if ("NUMERIC".equals(responsestyle)) {
                    EditText editText = new EditText(this);
                    editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editTextValues.put(editText, responseid);
                    LLRollup.addView(editText);
                } else {
                    EditText editText = new EditText(this);
                    editTextValues.put(editText, responseid);
                    LLRollup.addView(editText);
                }

            } while (cursor11.moveToNext());
            LLRollup.addView(rgp);
        }

        LLRollup.setVisibility(View.GONE);
        LL.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // v is the question container, whose direct children are the label TextView and
                // LLRollup, so one tap toggles the answers and the marker together.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                    View nextChild = ((ViewGroup) v).getChildAt(i);
                    if (nextChild instanceof LinearLayout) {
                        LinearLayout LL = (LinearLayout) nextChild;
                        if (LL.getVisibility() == View.GONE) {
                            LL.setVisibility(View.VISIBLE);
                        } else {
                            LL.setVisibility(View.GONE);
                        }
                    } else if (nextChild instanceof TextView) {
                        TextView TV = (TextView) nextChild;
                        String rollupText = TV.getText().toString();
                        // Expanding turns " + Brakes" into " - Brakes" in bold; collapsing only
                        // swaps the marker back. replace acts on every occurrence, so question
                        // text that itself holds " + " or " - " changes too.
                        if (rollupText.contains(" + ")) {
                            TV.setText(rollupText.replace(" + ", " - "));
                            TV.setTypeface(null, Typeface.BOLD);
                        } else if (rollupText.contains(" - ")) {
                            TV.setText(rollupText.replace(" - ", " + "));
                        }
                    }
                }
            }
        });

        //END RADIO GROUP***************** */
        cursor11.close();
        db2.close();
        sqLiteDatabase.close();

    }

    //INITIATE XML REFERENCE ---------------------------------------------------------------------------------
    // General Declarations
    private Button btnSaveInspection;

    private void findViews() {

        rlInspectionLayout = (LinearLayout) findViewById(R.id.rlInspection);

        btnSaveInspection = (Button) findViewById(R.id.btnSave);

        btnSaveInspection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertSaveInspection();

            }
        });


        attachmentCount = 0;
        txt_attachments = (TextView) findViewById(R.id.txt_attachments);

        icn_attachment = (ImageButton) findViewById(R.id.icn_attachment);
        icn_attachment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the "intent"
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    setResult(REQUEST_IMAGE_CAPTURE);

                    try {
                        // createTempImageFile catches IOException itself and returns null, so the
                        // null check below is what stops the launch when no file could be made.
                        tempFile = createTempImageFile();
                    } catch (IOException ignored) {
                        // Error occurred while creating the "file"
                    }
                    // Continue only if the File was successfully created
                    if (tempFile != null) {
                        arrFiles.add(tempFile);
                        // The authority string must match a FileProvider declared in the app
                        // manifest, or getUriForFile throws IllegalArgumentException.
                        imageUri = FileProvider.getUriForFile(InspectionForm.this, "com.zalvovik.hiperwebroutes.fileprovider", tempFile);
                        List<ResolveInfo> resolvedIntentActivities = getPackageManager()
                                .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                            String packageName = resolvedIntentInfo.activityInfo.packageName;
                            InspectionForm.this.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // With EXTRA_OUTPUT the camera writes the full-size image to this file
                        // instead of returning a thumbnail in the result intent.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // Asks the media scanner to index the new path; the completion callback
                        // does nothing.
                        MediaScannerConnection.scanFile(InspectionForm.this.getBaseContext(), new String[] { fullImagePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                        // The result returns to onActivityResult under REQUEST_IMAGE_CAPTURE,
                        // where a cancelled capture is removed again.
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }

            }
        });
    }


    /*
     * UPLOAD PHOTOS
     * */

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Content URI of the capture in progress, passed to the camera as its output.
     */
    private Uri imageUri;
    /**
     * Absolute path of the most recently created photo file.
     */
    private String fullImagePath;
    private String sModule;
    String sFinalFileName;
    String currentPhotoPath;
    ArrayList<File> arrFiles;
    /**
     * Server-side name of the newest entry. onActivityResult rebuilds the entry from it to remove
     * a cancelled capture, so it must still belong to tempFile when the result arrives.
     */
    private String sFinalFileNameSendtoServer = "";

    /**
     * File of the capture in progress; onActivityResult clears it after removing a cancelled
     * capture.
     */
    private File tempFile;

    private File createTempImageFile() throws IOException {
        // Builds the name "IMG_" + module + job id + "_" + timestamp, for example
        // "IMG_CM_yyyyMMdd_HHmmss" when both are unset. File.createTempFile inserts random digits
        // before ".jpg", so the file on disk differs from the name sent to the server, and the "$"
        // entry keeps both.
        try {
            if ("".equals(sModule) || sModule == null) sModule = "CM";

            if ("".equals(sJobID) || sJobID == null) sJobID = "";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            sFinalFileName = "IMG_" + sModule + sJobID;
            sFinalFileName += "_" + sdf.format(new Date());
            sFinalFileNameSendtoServer = sFinalFileName + ".jpg";
            // App-specific external pictures folder; if it is unavailable and null is returned,
            // File.createTempFile falls back to the default temporary directory.
            File pic = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = File.createTempFile(sFinalFileName, ".jpg", pic);
            fullImagePath = file.getAbsolutePath();
            // Appends "name.jpg$path", with no separator before the first entry and "~" after
            // it. Two photos give "nameA.jpg$pathA~nameB.jpg$pathB".
            stringfilearray += ("".equals(stringfilearray) ? "" : "~") + sFinalFileNameSendtoServer + "$" + fullImagePath;
            // Counted as soon as the file exists, before the camera returns. A cancelled capture
            // is taken back out in onActivityResult.
            attachmentCount += 1;
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private File createTempImageFilexx() {
        try {
            sModule = "INSPECTION";
            if ("".equals(sJobID) || sJobID == null) sJobID="";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            sFinalFileName = "IMG_"+sModule + sJobID;
            sFinalFileName += "_" + sdf.format(new Date()) + ".jpg";
            fullImagePath = getExternalFilesDir("images") +"/"+sFinalFileName;
            stringfilearray+=qand+sFinalFileName+"$"+fullImagePath;
            qand="~";
            attachmentCount+=1;
            return File.createTempFile(sFinalFileName, ".jpg", getExternalFilesDir("images"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Removes the attachment of a cancelled capture, then refreshes the count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the camera request with a result other than RESULT_OK, and only while
        // tempFile is still in arrFiles, so the same cancelled file is never removed twice.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != RESULT_OK && tempFile != null && arrFiles.remove(tempFile)) {
            String entry = sFinalFileNameSendtoServer + "$" + tempFile.getAbsolutePath();
            if (stringfilearray.endsWith(entry)) {
                // Cuts the entry plus its leading "~". For "a.jpg$/p/a~b.jpg$/p/b" (21 characters)
                // and the entry "b.jpg$/p/b" (10), it keeps 21-10-1 = 10 characters, giving
                // "a.jpg$/p/a". A sole entry gives -1, which Math.max turns into 0, leaving "".
                stringfilearray = stringfilearray.substring(0, Math.max(0, stringfilearray.length() - entry.length() - 1));
            }
            attachmentCount -= 1;
            tempFile.delete();
            tempFile = null;
        }
        // The label is refreshed after every result, including successful captures counted earlier
        // in createTempImageFile.
        txt_attachments.setText("Total Attachments: " +attachmentCount);
    }

    private void buildInspection() {

        LinearLayout.LayoutParams PH = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

    }

    /**
     * SAVE INSPECTION
     */

    public void alertSaveInspection() {
        // Asks for confirmation; Yes runs saveInspection on the main thread, No only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Inspection");
        builder.setMessage("Submit Inspection Data?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        saveInspection();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveInspection() {
        // Both are reset so each save rebuilds the answer string from the current views, with no
        // separator before the first entry.
        qand = "";
        stringanswerarray = "";
        ViewGroup viewGroup = (LinearLayout) findViewById(R.id.rlInspection);
        loopQuestions(viewGroup);

        save_send_inspection();
    }

    private void loopQuestions(ViewGroup viewGroup) {
        // Walks every descendant depth-first, hidden rollup containers included, and adds answers
        // in view order. A RadioGroup gives its checked button, a checkbox counts only when
        // checked, and a registered EditText counts even when empty. RadioButtons reached when
        // recursing into the group match none of the branches, so a radio answer is not stored
        // twice.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View nextChild = viewGroup.getChildAt(i);

            if (nextChild instanceof RadioGroup) {

                int selectedId = ((RadioGroup) nextChild).getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) ((RadioGroup) nextChild).findViewById(selectedId);
                // With nothing checked the id is -1, findViewById returns null, the map lookup of
                // null returns null, and storeAnswer skips it, so an unanswered radio question
                // adds no entry.
                storeAnswer(radioButtonValues.get(radioButton), "");

            } else if (nextChild instanceof CheckBox) {
                CheckBox cb = (CheckBox) nextChild;
                if (cb.isChecked()) {

                    storeAnswer(checkBoxValues.get(nextChild), "");

                }

            } else if (nextChild instanceof EditText) {
                EditText editText = (EditText) nextChild;
                Log.w("ANDROID DYNAMIC VIEWS:", "EdiText: " + editText.getText());

                // Text is trimmed, so an empty or blank field gives an entry such as "40," with
                // nothing after the comma.
                storeAnswer(editTextValues.get(nextChild), editText.getText().toString().trim());
            } else if (nextChild instanceof ToggleButton) {

            }


            if (nextChild instanceof ViewGroup) {
                loopQuestions((ViewGroup) nextChild);
            }
        }
    }

    private void storeAnswer(String radioButtonTags, String textOverride) {
        // Appends "id,text" only when the answer id is non-null and non-empty, so views missing
        // from the maps add nothing. After the first append qand becomes "^", which separates all
        // later entries.
        if ("".equals(textOverride)) {
            textOverride = "";
        }
        if (!"".equals(radioButtonTags) && radioButtonTags != null) {
            stringanswerarray += qand + radioButtonTags + "," + textOverride;
            qand = "^";
        }
    }

    private void save_send_inspection() {
        // Saves the answers as a local survey_results_master row, then, if the device is online,
        // sends the newest queued row through saveInspectionData. The member id and user code are
        // read again from login_data rather than from the fields.
        final SharedPreferences myPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
        String nMemberID = myPrefs.getString("memberID", null);
        String nUserCode = myPrefs.getString("userCode", null);

        String survey_id_PK = this.survey_id_PK;
        String task_id = this.task_id;
        String wo_rec_id = this.wo_rec_id;
        String stringanswerarray = this.stringanswerarray;
        String asset_id = this.asset_id;

        // No stored answer means no row is written; the dialog keeps the user on the form.
        if ("".equals(stringanswerarray)) {
            //--if there isn't a response, let the user know and don't do anything
            alertDialogInvalidCredentials("Nothing to Save", "You must select a response in order to save. is submitted.", false);
        } else {

            DatabaseHandler db = new DatabaseHandler(mContext);
            // A pending local row for this work order blocks a second save.
            String sExist = db.getValueFromTable(nMemberID, "survey_results_master", "wo_rec_id", wo_rec_id, "wo_rec_id");
            // An empty result from getValueFromTable is taken as no pending row for this
            // wo_rec_id; any other value blocks the save.
            if ("".equals(sExist)) {
                InspectionResultsMaster IRM;
            /*
             * PUT IN DATABASE.
             * PUT IN QUEUE.
             * TAKE FROM QUEUE AND PUSH TO SERVER.
             * */
                IRM = new InspectionResultsMaster(nMemberID, nUserCode, survey_id_PK, asset_id, wo_rec_id, task_id, stringanswerarray);
                // The row is written before the connectivity check, so an offline save keeps it
                // queued and a later save for the same work order is refused as a duplicate.
                db.addInspectionResultsRow(IRM);


                if (Utils.isOnline(mContext)) {
                    // Online: send the inspection just queued
                    DatabaseHandler db2 = new DatabaseHandler(mContext);
                    SQLiteDatabase sqLiteDatabase = db2.getWritableDatabase();

                    // The newest queued row that has a survey_inspection_id is the one just
                    // inserted above.
                    String query = "SELECT " + " * FROM survey_results_master WHERE survey_inspection_id is not null and survey_inspection_id <> '' ORDER BY survey_results_master_id DESC";
                    Cursor cursor3 = sqLiteDatabase.rawQuery(query, null);

                    boolean cursor3MoveToFirst = cursor3.moveToFirst();
                    // If the query finds no row, no request is sent and no message is shown.
                    if (cursor3MoveToFirst) {
                        y_member_id = "";
                        y_user_code = "";
                        y_survey_inspection_id = "";
                        y_asset_id = "";
                        y_wo_rec_id = "";
                        y_task_id = "";
                        y_answer_id_array = "";

                        y_member_id = cursor3.getString(cursor3.getColumnIndex("member_id"));
                        y_user_code = cursor3.getString(cursor3.getColumnIndex("user_code"));
                        y_survey_inspection_id = cursor3.getString(cursor3.getColumnIndex("survey_inspection_id"));
                        y_asset_id = cursor3.getString(cursor3.getColumnIndex("asset_id"));
                        y_wo_rec_id = cursor3.getString(cursor3.getColumnIndex("wo_rec_id"));
                        y_task_id = cursor3.getString(cursor3.getColumnIndex("task_id"));
                        y_answer_id_array = cursor3.getString(cursor3.getColumnIndex("answer_id_array"));

                        if (!"".equals(y_survey_inspection_id)) {
                            // The constructor also replaces this activity's mContext with the base
                            // context passed here.
                            saveInspectionData tInspection = new saveInspectionData(this.getBaseContext());
                            tInspection.execute();
                        } else {
                            alertDialogInvalidCredentials("Oops!", "Your inspection forms are outdated. Please logout and log back in.", false);
                        }
                    }

                    sqLiteDatabase.close();
                    db2.close();
                    cursor3.close();
                } else {
                    // No connectivity: the row stays queued locally
                    alertDialogInvalidCredentials("Connectivity", "Acme detects that your internect connection is not strong enough to send the data. Acme has saved it locally and will send out when a connection is reached. ", true);
					Toast.makeText(mContext, "No connection to Internet.\nSaving locally.", Toast.LENGTH_SHORT).show();

                }
                db.close();
            } else {
                // A duplicate also finishes the activity, leaving the pending row as it is.
                alertDialogInvalidCredentials("Possible Duplication", "Acme detects that you already have a pending inspection for this work order in queue to be submitted. Please wait until the inspection for this work order is submitted.", true);
            }
        }
    }

    /**
     * Uploads every photo in stringfilearray in the background: each file is decoded at a reduced
     * size, rotated by the angle from ImageProcessor.getCameraPhotoOrientation, compressed as JPEG
     * at quality 90, Base64-encoded and posted as a form to WSUploadForm. It returns the body of
     * the last response, or null if none was read.
     */
    private class UploadPhotoTask2 extends AsyncTask<String, Void, String> {
        Context context;
        String sFullFileName;
        String sModule;
        String sJobID;
        String sFileName;
        public UploadPhotoTask2(Context baseContext, String aFullFileName, String aModule, String aJobID) {
            context = baseContext;
            sFullFileName = aFullFileName;
            sModule = aModule;
            sJobID = aJobID;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpClient client = new DefaultHttpClient();
            // Sets the connection timeout for the underlying HttpConnectionParams
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);

            JSONObject jsonResponse = new JSONObject();
            String result = null;
            try {
                final SharedPreferences myPrefs = context.getSharedPreferences("membership_data", MODE_PRIVATE);
                String member_url_web_services = myPrefs.getString("member_url_web_services", null);

                final SharedPreferences myPrefs2 = context.getSharedPreferences("login_data", MODE_PRIVATE);
                String memberKey = myPrefs2.getString("memberKey", null);
                String userCode = myPrefs2.getString("userCode", null);
                String userName = myPrefs2.getString("userName", null);

                // The entries are split on "~" and then on "$"; empty pieces are skipped, so an
                // empty list sends nothing.
                String[] stringAttachments = stringfilearray.split("\\~");
                for (String stringFile : stringAttachments) {
                    if (!"".equals(stringFile)) {
                        String[] stringfiledescription = stringFile.split("\\$");
                        String sFileName = stringfiledescription[0];
                        String sFullPathName = stringfiledescription[1];

                        // The query string carries a fixed file name and the type SO; the real
                        // name and record id travel in the form fields FileName and recid.
                        String urlString = member_url_web_services + "hwServices/WSUploadForm.aspx/?memberkey=" + memberKey + "&empcode=" + userCode + "&type=SO&id=" + sJobID + "&filename=image001.jpg";
                        Bitmap bm = resizeBitMapImage1(sFullPathName, 1000, 800);
                        int orientation = ImageProcessor.getCameraPhotoOrientation(context, sFullPathName);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientation);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);//bm is the bitmap object
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                        String base64String;

                        base64String = Base64.encodeBytes(baos.toByteArray());
                        nameValuePair.add(new BasicNameValuePair("image_data", base64String));
                        if ("".equals(sModule) || sModule == null) sModule = "CM";

                        if ("".equals(sJobID) || sJobID == null) sJobID = "";

                        baos.flush();
                        baos.close();
                        rotatedBitmap.recycle();

                        nameValuePair.add(new BasicNameValuePair("FileName", sFileName));
                        nameValuePair.add(new BasicNameValuePair("memberkey", memberKey));
                        nameValuePair.add(new BasicNameValuePair("empcode", userCode));
                        nameValuePair.add(new BasicNameValuePair("modulecode", "survey_results_master"));
                        nameValuePair.add(new BasicNameValuePair("recid", sJobID));

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(urlString);
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                        // An IOException from any file ends the loop in the outer catch, so the
                        // files after it are not sent.
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity != null) {
                            result = RestClient.convertStreamToString(httpEntity.getContent());
                        }

                    }
                }

            } catch (IOException e) {

            }
            return result;
        }

        /**
         * Same sampling rule as the static resizeBitMapImage1 below; calls inside this task
         * resolve to this copy.
         */
        private Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
            Bitmap bitMapImage = null;
            try {
                double sampleSizeScrollWindow = 0;
                Boolean blnY;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                blnY = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);

                if (options.outHeight * options.outWidth * 2 >= 1638) {
                    // Sample down by the largest power of 2 not above the size ratio
                    sampleSizeScrollWindow = blnY ? options.outHeight / targetHeight
                            : options.outWidth / targetWidth;

                    sampleSizeScrollWindow = (int) Math.pow(2d, Math.floor(Math
                            .log(sampleSizeScrollWindow)
                            / Math.log(2d)));

                }

                // Do the actual decoding
                options.inJustDecodeBounds = false;
                options.inTempStorage = new byte[128];
                boolean done = false;
                while (!done) {
                    try {
                        options.inSampleSize = (int) sampleSizeScrollWindow;
                        bitMapImage = BitmapFactory.decodeFile(filePath, options);
                        done = true;
                    } catch (Exception ex) {
                        sampleSizeScrollWindow *= 2;
                    }
                }

            } catch (Exception ex) {

            }
            return bitMapImage;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }


    public int uploadFileBase64(String recid){
        // Posts each listed photo on the calling thread, decoded near 1800 by 1600, compressed as
        // JPEG at quality 100 with no rotation, for the given record id, and shows each server
        // reply in a toast. The permitAll thread policy lets the network call run on whatever
        // thread calls this, and the return value is the byte count that Log.i reports.
        String member_url_web_services = mContext.getSharedPreferences("membership_data", MODE_PRIVATE).getString("member_url_web_services", null);
        final SharedPreferences myPrefs2 = getSharedPreferences("login_data", MODE_PRIVATE);
        memberKey = myPrefs2.getString("memberKey", null);

        String empcode = myPrefs2.getString("userCode", null);
        String userName = myPrefs2.getString("userName", null);
        String[] stringAttachments = stringfilearray.split("\\~");
        for (String stringFile : stringAttachments) {
            if (!"".equals(stringFile)) {
                String[] stringfiledescription = stringFile.split("\\$");
                String sFileName = stringfiledescription[0];
                String sFullPathName = stringfiledescription[1];

                String urlString = member_url_web_services + "hwServices/WSUploadForm.aspx/?memberkey=" + memberKey + "&empcode=" + empcode + "&type=SO&id=" + sJobID + "&filename=image001.jpg";
                Bitmap bm = resizeBitMapImage1(sFullPathName, 1800, 1600);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                String base64String;

                base64String = Base64.encodeBytes(baos.toByteArray());
                nameValuePair.add(new BasicNameValuePair("image_data", base64String));
                try {
                    baos.flush();
                    baos.close();
                    bm.recycle();

                    nameValuePair.add(new BasicNameValuePair("FileName", sFileName));
                    nameValuePair.add(new BasicNameValuePair("memberkey", memberKey));
                    nameValuePair.add(new BasicNameValuePair("empcode", empcode));
                    nameValuePair.add(new BasicNameValuePair("modulecode", "survey_results_master"));

                    nameValuePair.add(new BasicNameValuePair("recid", recid));
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(urlString);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // Each file has its own try, so a failed upload shows an exception toast and
                    // the loop moves on to the next file.
                    String jsonString = EntityUtils.toString(httpEntity);

                    Toast.makeText(this, jsonString, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Exception : "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        return Log.i("_Image ", "Status--> Completed");
    }

    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth,
                                            int targetHeight) {
        Bitmap bitMapImage = null;
        try {
            double sampleSizeScrollWindow = 0;
            Boolean blnY;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            blnY = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth
                    - targetWidth);

            // The ratio uses integer division and then floors to a power of 2: a ratio of 3 gives
            // 2, and a ratio of 0 gives 0, which BitmapFactory treats like 1, so small images
            // decode at full size.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                // Sample down by the largest power of 2 not above the size ratio
                sampleSizeScrollWindow = blnY ? options.outHeight / targetHeight
                        : options.outWidth / targetWidth;

                sampleSizeScrollWindow = (int) Math.pow(2d, Math.floor(Math
                        .log(sampleSizeScrollWindow)
                        / Math.log(2d)));

            }

            // Do the actual decoding
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            boolean done = false;
            while (!done) {
                // If decoding throws an Exception the sample size doubles and decoding is tried
                // again; a missing or unreadable file makes decodeFile return null instead, and
                // that null is returned.
                try {
                    options.inSampleSize = (int) sampleSizeScrollWindow;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);
                    done = true;
                } catch (Exception ex) {
                    sampleSizeScrollWindow *= 2;
                }
            }

        } catch (Exception ex) {

        }
        return bitMapImage;
    }

    /**
     * Sends the row copied into the y_ fields as one JSON object to saveInspectionResults. On a
     * SUCCESS reply it deletes that local row, starts a photo upload for each attachment, records
     * PRE or POST in login_data, and opens the signature screen and the success dialog.
     */
    public class saveInspectionData extends AsyncTask<String, Void, String> {
        String results;
        ProgressDialog progressDialog;
        String staskgroupcode;
        String memberrequest;

        public saveInspectionData(Context mContext2) {
            super();
            mContext = mContext2;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancellable, it blocks the form until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(InspectionForm.this, "", "", true, false);
        }

        @Override
        protected String doInBackground(String... arg0) {

            final SharedPreferences myPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
            String memberKey = myPrefs.getString("memberKey", null);
            String userCode = myPrefs.getString("userCode", null);
            String employeeID = myPrefs.getString("employeeID", null);
            String crewID = myPrefs.getString("crew_id", null);

            String member_url_web_services = getSharedPreferences("membership_data", MODE_PRIVATE).getString("member_url_web_services", null);

            String results = "";
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // member_key and crew_id come from login_data and module from this activity; the rest
            // come from the queued row.
            nameValuePair.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePair.add(new BasicNameValuePair("user_code", y_user_code));
            nameValuePair.add(new BasicNameValuePair("survey_inspection_id", y_survey_inspection_id));
            nameValuePair.add(new BasicNameValuePair("asset_id", y_asset_id));
            nameValuePair.add(new BasicNameValuePair("module", module));
            nameValuePair.add(new BasicNameValuePair("crew_id", crewID));

            // module decides the work order fields: "ASSET" sends neither wo_rec_id nor task_id,
            // "CHILD" sends only wo_rec_id, and any other module sends both.
            if (!"ASSET".equals(module)) {
                nameValuePair.add(new BasicNameValuePair("wo_rec_id", y_wo_rec_id));
                if (!"CHILD".equals(module)) {
                    nameValuePair.add(new BasicNameValuePair("task_id", y_task_id));
                }
            }
            nameValuePair.add(new BasicNameValuePair("answer_id_array", y_answer_id_array));


            HttpClient client = null;
            try {
                client = new DefaultHttpClient();

                // Sets the connection timeout for the underlying  HttpConnectionParams
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);

                HttpEntity entity = null;

                HttpPost httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/saveInspectionResults");

                JSONObject jsonResponse3 = new JSONObject();
                // JSONObject.put with a null value removes the key, so a missing preference such
                // as crew_id is left out of the body rather than sent as null.
                for (NameValuePair pair : nameValuePair) {
                    jsonResponse3.put(pair.getName(), pair.getValue());
                }

                StringEntity stringEntity = new StringEntity(jsonResponse3.toString());
                httpPost.setEntity(stringEntity);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = client.execute(httpPost);
                entity = httpResponse.getEntity();
                if (entity != null) {
                    results = RestClient.convertStreamToString(entity.getContent());
                }
            } catch (JSONException e) {
            } catch (IOException e) {
            }

            // On a JSON or IO failure results stays "", which onPostExecute cannot parse, so the
            // user sees the saved-locally message and the row stays queued.
            return results;
        }

        @Override
        protected void onPostExecute(String results) {
            try {
                // Wraps the reply so a bare JSON array can be read by name. The reply must be an
                // array whose first object has results_id and return_message. Anything else throws
                // JSONException, and the catch tells the user the row stays queued locally.
                JSONArray loginResults = new JSONObject("{'SaveInspectionResults':" + results + "}").getJSONArray("SaveInspectionResults");

                String results_id = loginResults.getJSONObject(0).getString("results_id");
                String return_message = loginResults.getJSONObject(0).getString("return_message");
                // Only the exact text "SUCCESS" counts; any other message is shown to the user,
                // the row stays queued and the flag stays false, so leaving is still blocked.
                if ("SUCCESS".equals(return_message) && results_id != null) {
                    blnDidYouSaveInspection = true;
                    DatabaseHandler db = new DatabaseHandler(mContext);
                    SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                    // The row is deleted by member, survey_inspection_id and wo_rec_id from the
                    // copied row, so only the sent inspection is removed.
                    db.deleteInspectionResultsRow(sqLiteDatabase, y_member_id, y_survey_inspection_id, y_wo_rec_id);
                    sqLiteDatabase.close();
                    db.close();

                /*
                 * UPLOAD PHOTO
                 * */
                    if (!"".equals(stringfilearray)) {

                        // i counts only non-empty entries, which keeps each entry paired with the
                        // File at the same position in arrFiles.
                        int i = 0;
                        String[] stringAttachments = stringfilearray.split("\\~");
                        for (String stringFile : stringAttachments) {
                            if (!"".equals(stringFile)) {
                                String[] stringfiledescription = stringFile.split("\\$");
                                String sFileName = stringfiledescription[0];
                                String sFullPathName = stringfiledescription[1];
                                File file = arrFiles.get(i);

                                // Each photo is uploaded against the results id from the server;
                                // the callback does nothing, so the uploads run on while the
                                // signature screen opens.
                                UploadPhotoTask_c task5 = new UploadPhotoTask_c(InspectionForm.this, file, sFullPathName, sFileName, "survey_results_master", results_id, "", "", new UploadPhotoTask_c.GetPhotoUploadDone() {
                                    @Override
                                    public void onPhotoUploadDone(String sResult) {

                                    }

                                });

                                task5.execute();
                                i += 1;
                            }
                        }
                    }
                    final SharedPreferences myPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
                    SharedPreferences.Editor prefs = myPrefs.edit();

                    // "PRE" marks PRE as done; any other action, including null, marks POST as
                    // done.
                    if ("PRE".equals(action)) {
                        prefs.putString("PRE", "YES");
                    } else {
                        prefs.putString("POST", "YES");
                    }
                    prefs.commit();

                    // The signature screen starts before the success dialog is shown, and result
                    // code 4 carries the results id as wosoid to the caller.
                    Intent SignatureActivity = new Intent(InspectionForm.this,
                            hwSignaturePad.class);
                    Bundle b = new Bundle();
                    b.putString("wosoid", results_id);
                    b.putString("module", "survey_results_master");
                    SignatureActivity.putExtras(b);
                    startActivity(SignatureActivity);
                    setResult(4, SignatureActivity);

                    alertDialogSuccess("Success", "Inspection #" + results_id + " Saved Successfully.", true, results_id);
                } else {
                    alertDialogInvalidCredentials("Oops!", return_message, false);
                }
            } catch (JSONException e) {
                // An unparsable reply is treated as saved locally: the flag lets the user leave,
                // Done finishes the activity, and the row stays queued because it is deleted only
                // after a SUCCESS reply.
                blnDidYouSaveInspection = true;
                alertDialogInvalidCredentials("Connectivity", "The inspection could not be sent. Acme has saved it locally and will send it when a connection is reached.", true);
            }
            // Dismissed after both branches, including the JSON failure path.
            progressDialog.dismiss();
        }

    }

    public void checkCameraPermissions(Context context, Activity activity) {
        // Both branches make the same request with code 123, so the rationale check does not
        // change what is asked.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 123);

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 123);
            }
        }
    }

    public void checkPermissionReadStorage(Context context, Activity activity) {
        // Both branches make the same request with MY_PERMISSIONS_REQUEST_READ_STORAGE, whatever
        // the rationale check returns.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes 123 and 34 must match the codes used by checkCameraPermissions and
        // MY_PERMISSIONS_REQUEST_READ_STORAGE. A denial is not asked again: a permission denied
        // for good is refused at once, so asking again would loop.
        switch (requestCode) {
            case 123: {
                return;
            }
            case 34: {
                return;
            }

        }
    }

}
