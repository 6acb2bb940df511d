/*
 * Runs a warehouse put-away screen. The user enters or scans a receiving code, and after a short
 * typing pause a lookup task posts it to the member web service. The reply fills in the part
 * description and selects the matching warehouse in a spinner. The warehouse spinner is filled
 * once at start-up from the same service, alongside a parallel list of warehouse codes. The save
 * menu item checks the code, bin location, warehouse and quantity, then hands them to
 * UpdateInventoryData. Save stays disabled until its callback returns, and the callback clears the
 * form for the next item. Debounced Runnables on one Handler drive the lookup and the focus moves,
 * and each new post cancels the pending one.
 */
package com.zalvovik.hiperwebroutes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.zalvovik.hiperwebroutes.barcode.BarcodeCaptureActivity;
import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
import com.zalvovik.hiperwebroutes.tasks.UpdateInventoryData;
import com.zalvovik.hiperwebroutes.utils.ProductAdapter;
import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;
import com.zalvovik.hiperwebroutes.utils.Utils;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwPutAwayFragment extends Fragment implements View.OnClickListener, StartActivityForResultInterface, AdapterView.OnItemClickListener, GetMemberData.FragmentCallback {


    private ThemedSpinnerAdapter.Helper mHelper;
    private List<RowItemGeneral> rowItems;
    ProductAdapter adapter;
    TypedArray menuIcons;
    TextView tvStatus;
    /**
     * True when no put-away submit is in flight. onPrepareOptionsMenu reads it to enable or
     * disable the save item.
     */
    private boolean isFinalized;
    private CoordinatorLayout coordinatorLayout;
    private Spinner spinner_warehouse;
    private EditText inputSearch, edCountedQty, inputSearchBinLocation;
    private ImageView btnReadBarcode;
    private static final int REQUEST_BARCODE = 1;
    /**
     * Request code passed to the barcode scanner activity and matched again in onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private ProgressBar progressBar;
    /**
     * sWarehouseID holds the code, not the label, of the chosen warehouse. The spinner listener
     * and getIndex set it, and submitPutAway requires it to be non-empty.
     */
    private String sWarehouseID, sFOPID = "", sBatchNo = "";
    public boolean blnFilterSR;
    private Handler handler;
    private DatabaseHandler dbhand;
    /**
     * Shared by all debounced tasks, so removeCallbacks on it cancels a lookup or focus move that
     * has not yet run.
     */
    private Handler mHandler = new Handler();
    private String sKeyWordSearch = "";
    /**
     * Set after a submit response so that a pending bin-location task does not pull focus to the
     * quantity field. Each receiving-code lookup resets it to false.
     */
    private boolean blnHideKeyboard = false;
    private String sAction;
    private TextView txtPartDesc;
    /**
     * Written by the lookup task in the background and shown by its onPostExecute. It holds the
     * description from the last row of the reply.
     */
    private String s_part_desc = "";

    /**
     * Set by the getInventoryVirtualWarehouseData constructor, and that task reads the shared
     * preferences through it.
     */
    FragmentActivity mContext;

    public static Fragment _tempFragment;
    Parcelable state;
    String[] menutitles;
    ArrayList<String> sFOPSArrayList;
    ArrayList<String> stringArrayList;
    ArrayList<String> stringWarehouseArrayList;
    GetMemberData.FragmentCallback mTab1Callback;

    /**
     * Lets helper objects start an activity on behalf of this fragment, so the result arrives in
     * this fragment's onActivityResult.
     */
    @Override
    public void myStartActivityForResult(Intent intent, int inRequest) {
        startActivityForResult(intent, inRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        (getActivity()).invalidateOptionsMenu();
        sBatchNo = "";
        // No submit is pending when the view is made, so the save item starts out enabled.
        isFinalized = true;

        setHasOptionsMenu(true);

        // Inflated with no parent, so the layout's root gets no layout params from the container.
        View rootView = inflater.inflate(R.layout.fragment_put_away, null, false);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
    }

    /**
     * The save item hides the keyboard and then runs submitPutAway, which does its own validation
     * and may not submit anything.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                submitPutAway();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Item 0 is the save entry from menu_save. submitPutAway clears isFinalized and invalidates
     * the menu, so this runs again and disables save until the callback sets the flag back.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        if (isFinalized) {
            menu.getItem(0).setEnabled(true);
        }
        else {
            menu.getItem(0).setEnabled(false);
        }
    }

    /**
     * Wires up the whole screen, but only when Utils.isOnline reports a connection. Offline, no
     * view is bound and no listener is set, so inputSearch stays null, and submitPutAway returns
     * at its null check.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        sAction = "PUT_AWAY";

        if (!Utils.isOnline(getActivity()))
        {
            getActivity().getSupportFragmentManager();
        }
        else
        {
            // Records in login_data that an online native screen is current, using a synchronous
            // commit.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("CURRENT_FRAGMENT","ONLINE_NATIVE");
            editor.commit();

            SharedPreferences sharedPreferencesMemberData = getActivity().getSharedPreferences("membership_data", 0);
            String DEF_MOBILE_FILTER = sharedPreferencesMemberData.getString("DEF_MOBILE_FILTER","");

            coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
            btnReadBarcode = ((ImageView) getView().findViewById(R.id.icnBarcode));
            btnReadBarcode.setOnClickListener(this);

            progressBar = (ProgressBar) ((View) getView()).findViewById( R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            txtPartDesc = (TextView) ((View) getView()).findViewById( R.id.txtPartDesc);

            inputSearch = (EditText) ((View) getView()).findViewById(R.id.inputSearch);
            // Debounces the receiving-code lookup. beforeTextChanged sees the old text and
            // afterTextChanged sees the new text, and each re-posts mFilterTask.
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                    // With old text present this posts a 6000 ms lookup. When the new text is also
                    // non-empty, afterTextChanged replaces it with a 2500 ms one. When the field
                    // is cleared, only the 6000 ms post remains.
                    if(arg0.length()>0)
                    {
                        mHandler.removeCallbacks(mFilterTask);
                        mHandler.postDelayed(mFilterTask, 6000);
                    }
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Removing first keeps a single pending lookup. Typing "AB" quickly leaves one
                    // run, 2500 ms after the last key.
                    if(arg0.length()>0)
                    {
                        mHandler.removeCallbacks(mFilterTask);
                        mHandler.postDelayed(mFilterTask, 2500);
                    }
                }
            });

            edCountedQty = (EditText) ((View) getView()).findViewById(R.id.edCountedQty);
            edCountedQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // A non-empty quantity re-posts the same mFilterTask after 1500 ms, replacing
                    // any pending lookup. The lookup then runs again with the current receiving
                    // code.
                    if(arg0.length()>0)
                    {
                        mHandler.removeCallbacks(mFilterTask);
                        mHandler.postDelayed(mFilterTask, 1500);
                    }
                }
            });

            inputSearchBinLocation = (EditText) ((View) getView()).findViewById(R.id.inputSearchBin);
            inputSearchBinLocation.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // After a 1500 ms pause in the bin field, mFilterBinLocation moves focus on to
                    // the quantity field.
                    if(arg0.length()>0)
                    {
                        mHandler.removeCallbacks(mFilterBinLocation);
                        mHandler.postDelayed(mFilterBinLocation, 1500);
                    }
                }
            });

            // Set up UI for Touch Event //
            View view = getView();
            // Every non-EditText view in the tree gets a touch listener that hides the keyboard.
            setupOnTouchUI(view);

            // Set Default Keyword Filter //
            sKeyWordSearch = inputSearch.getText().toString();

            // The spinner is looked up in the activity's layout, not in this fragment's view.
            spinner_warehouse = (Spinner) getActivity().findViewById(R.id.spinner_whs);
            spinner_warehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                    // Spinner positions line up with stringWarehouseArrayList because both are
                    // built together with a leading entry. Position 0 ("Warehouse Filter...") maps
                    // to "", and position 2 maps to the second warehouse code.
                    String itemName[] = stringWarehouseArrayList.toArray(new String[stringWarehouseArrayList.size()]);
                    sWarehouseID = itemName[pos];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The spinner adapter and stringWarehouseArrayList exist only after this task's
            // onPostExecute. Until then the spinner has no items to select.
            new getWhsClass_Spinner(getActivity()).execute();
        }
    }

    /**
     * Finds the spinner position whose code equals myString, ignoring case, and leaves
     * sWarehouseID matching that position. With codes ["", "W1", "W2"] and "w2", the loop stops at
     * i = 2 with sWarehouseID "W2". With no match it returns 0.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
        String itemName[] = stringWarehouseArrayList.toArray(new String[stringWarehouseArrayList.size()]);
        // sWarehouseID follows the loop index, so at a break it already holds the matched code.
        sWarehouseID = itemName[i];
            if (itemName[i].equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        // Index 0 means either no match or a match on the blank first entry. Both leave no
        // warehouse chosen, so submitPutAway will ask for one.
        if (index == 0) {
            sWarehouseID = "";
        }
        return index;
    }

    /**
     * The debounced receiving-code lookup. It hides the keyboard, starts the lookup task with the
     * field's current text, and moves focus to the bin field.
     */
    Runnable mFilterTask = new Runnable() {
        public void run() {
            final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            // Filter Data //
            String sPartCode = inputSearch.getText().toString();
            getInventoryVirtualWarehouseData AsyncParts = new getInventoryVirtualWarehouseData(getActivity());
            AsyncParts.execute(sPartCode.toString());
            // The keyboard stays hidden here. The bin task can then show it on the quantity field
            // once the bin is entered.
            inputSearchBinLocation.requestFocus();
            blnHideKeyboard = false;
        }
    };

    /**
     * The debounced step after a bin entry. It always hides the keyboard, and reopens it on the
     * quantity field only when no submit response has set blnHideKeyboard.
     */
    Runnable mFilterBinLocation = new Runnable() {
        public void run() {
            final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            if (!blnHideKeyboard) {
                edCountedQty.requestFocus();
                imm.showSoftInput(edCountedQty, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    /**
     * Uses the window token of the focused view. When nothing has focus it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * The barcode icon opens the scanner with auto-focus and auto-detect on and flash off. The
     * result comes back under RC_BARCODE_CAPTURE.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icnBarcode:
                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus",true);
                intent.putExtra("UseFlash",false);
                intent.putExtra("AutoDetect",true);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_BARCODE_CAPTURE:
                // the scanned code becomes the receiving code
                Utils.putBarcodeText(resultCode, data, inputSearch);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* Handle Keyboard Events Window Touch */
    public void setupOnTouchUI(View view) {
        // EditTexts get no listener, so touching a field still opens the keyboard. Touching
        // anything else hides it.
        if( !(view instanceof EditText) ) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unhandled, so the view's normal click
                    // handling still runs.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupOnTouchUI(innerView);
            }
        }
    }

    private void setIndicator(boolean inBoolean) {
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(inBoolean);
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // the pending delayed tasks need this fragment's view and activity
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Required by AdapterView.OnItemClickListener. List clicks do nothing here.
     */
    public void onItemClick(AdapterView<?> a, View v, int p, long i) {

    }

    /**
     * Required by GetMemberData.FragmentCallback. It ignores the data it receives.
     */
    public void onTaskDone(String sRawData)
    {
    }

    /**
     * Loads the warehouse list once. The background step posts a "warehouse" request to the member
     * service, and onPostExecute builds the spinner adapter and the parallel code list from the
     * reply.
     */
    private class getWhsClass_Spinner extends AsyncTask<String, String, String> {
        Context mContext;

        public getWhsClass_Spinner(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... message)
        {
            // Stays "" on any JSON or IO failure or an empty entity, and onPostExecute treats ""
            // as a failed load.
            String result = "";
            // get membership attributes
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_data", 0);
            String memberKey = sharedPreferences.getString("memberKey", null);
            String userCode = sharedPreferences.getString("userCode",null);

            SharedPreferences sharedPreferencesMemberData = mContext.getSharedPreferences("membership_data", 0);
            String webServicesUrl = sharedPreferencesMemberData.getString("member_url_web_services", null);

            // create collection for place paramaters
            ArrayList<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();

            // add parameters with values to object collection
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("member_request", "warehouse"));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));

            // create json entity object for post to web service
            JSONObject holder = new JSONObject();

            // grab web service response
            HttpEntity entity;
            HttpResponse response;

            Map<String, JSONObject> postParams = new HashMap<String, JSONObject>();

            // create new http request to web resource
            HttpClient httpclient = new DefaultHttpClient();
            // Caps connection setup at 15000 ms. The wait for the response itself is not limited
            // here.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); //Timeout Limit

            try {
                // The web-services base URL comes from membership_data, and the service path is
                // appended to it.
                HttpPost httpPost = new HttpPost(webServicesUrl+"hwServices/CISService.svc/MemberDataA");

                // add parameters to json object post data
                for (NameValuePair pair : nameValuePairs) {
                    holder.put(pair.getName(),pair.getValue());
                }

                // set url parameter data object as http data entity
                HttpEntity entfrm = new StringEntity(holder.toString());
                httpPost.setEntity(entfrm);

                // format of data passed to service
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                // execute post
                response = httpclient.execute(httpPost);
                entity = response.getEntity();

                if (entity != null) {
                    InputStream instream = entity.getContent();
                    result = RestClient.convertStreamToString(instream);
                    // The reply is a bare array, so it is wrapped under the key LocationList to be
                    // parsed as a JSONObject. The org.json parser accepts the single quotes.
                    result = "{'LocationList':" + result + "}";
                }
            }
            catch (JSONException | IOException e) {
                // on failure the result stays empty
            }
            finally {
                httpclient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Only a non-empty result is parsed. A JSON error is printed and leaves the spinner
            // without an adapter.
            if (!"".equals(result)) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray jArray = jObj.getJSONArray("LocationList");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item);
                    adapter.setDropDownViewResource(R.layout.spinner_item);
                    // The placeholder takes position 0, matched by the blank entry added to
                    // stringWarehouseArrayList below.
                    adapter.add("Warehouse Filter...");
                    stringArrayList = new ArrayList<String>();
                    stringArrayList.add("");

                    stringWarehouseArrayList = new ArrayList<String>();
                    stringWarehouseArrayList.add("");

                    int i;
                    for (i = 0; i < jArray.length(); i++) {
                        // The code is added to stringWarehouseArrayList and the description to the
                        // adapter in the same step, which keeps positions equal in both.
                        stringWarehouseArrayList.add(jArray.getJSONObject(i).getString("return_code").toString());
                        String return_description = jArray.getJSONObject(i).getString("return_description").toString();
                        adapter.add(return_description);

                        // getString turns a JSON null into "null". The loop stops after such a
                        // row, so that row is still in both lists and the rows after it are left
                        // out.
                        if ("null".equals(return_description)) {
                            break;
                        }
                    }

                    // Setting the adapter selects position 0, and the listener sets sWarehouseID
                    // to "".
                    spinner_warehouse.setAdapter(adapter);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // An empty result covers a network error, a parse error and an empty entity alike.
                Snackbar.make(coordinatorLayout, "Unable to load warehouses.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Use AsyncTask to connect to the web API.
     */
    public class getInventoryVirtualWarehouseData extends AsyncTask<String, Void, String> {

        String results;
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
        String member_id = "", warehouse_id ="";
        String facilityid;
        boolean blnRequestFailed = false;

        /**
         * Stores the activity in the fragment's own mContext field, which doInBackground reads.
         */
        public getInventoryVirtualWarehouseData(FragmentActivity context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the first argument is used, as the request filter: the receiving code typed or
            // scanned.
            String sFilter = params[0];

            // get membership attributes
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_data", 0);
            String memberKey = sharedPreferences.getString("memberKey", null);
            member_id = sharedPreferences.getString("memberID", null);
            String userCode = sharedPreferences.getString("userCode",null);

            SharedPreferences sharedPreferencesMemberData = mContext.getSharedPreferences("membership_data", 0);
            String webServicesUrl = sharedPreferencesMemberData.getString("member_url_web_services", null);

            String sResponse = "";
            // create collection for place paramaters
            ArrayList<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();

            // add parameters with values to object collection
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            // Uses the same MemberDataA endpoint as the warehouse loader with a different
            // member_request. The receiving code is sent as the filter.
            nameValuePairs.add(new BasicNameValuePair("member_request", "inventory_virtual_warehouse_data"));
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", sFilter));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));

            // create json entity object for post to web service
            JSONObject holder = new JSONObject();

            // grab web service response
            HttpEntity entity;
            HttpResponse response;

            // create new http request to web resource
            HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); //Timeout Limit

            try {
                HttpPost httpPost = new HttpPost(webServicesUrl+"hwServices/CISService.svc/MemberDataA");

                // add parameters to json object post data
                for (NameValuePair pair : nameValuePairs) {
                    holder.put(pair.getName(),pair.getValue());
                }

                // set url parameter data object as http data entity
                HttpEntity entfrm = new StringEntity(holder.toString());
                httpPost.setEntity(entfrm);

                // format of data passed to service
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                // execute post
                response = httpclient.execute(httpPost);
                entity = response.getEntity();

                if (entity != null) {
                    InputStream instream = entity.getContent();
                    sResponse = RestClient.convertStreamToString(instream);
                }
            }
            catch (JSONException | IOException e) {
                // on failure the response stays empty
                blnRequestFailed = true;
            }
            finally {
                httpclient.getConnectionManager().shutdown();
            }

            try {
                JSONArray jArray;
                // The service returns a bare array, so it is wrapped under a key before parsing.
                // If the request failed, sResponse is "" and "{'VRWHSDetail':}" fails to parse.
                // warehouse_id then stays "" and onPostExecute reports the failure.
                JSONObject jObj = new JSONObject("{'VRWHSDetail':" + sResponse + "}");
                if (jObj.length() > 0) {
                    jArray = jObj.getJSONArray("VRWHSDetail");
                    rowItems = new ArrayList<RowItemGeneral>();

                    if (jArray.length() > 0) {
                        // Each row overwrites s_part_desc and warehouse_id, so the last row wins.
                        // Rows giving description4 "W1" and then "W2" return "W2".
                        for(int i = 0; i < jArray.length(); i++){
                            String s_return_code = jArray.getJSONObject(i).getString("return_code"),
                                    s_return_descrption = jArray.getJSONObject(i).getString("return_description"),
                                    s_return_description2 = jArray.getJSONObject(i).getString("return_description2");
                            s_part_desc = jArray.getJSONObject(i).getString("return_description3");
                            String s_return_description4 = jArray.getJSONObject(i).getString("return_description4");
                            // description4 holds the warehouse code that getIndex later matches
                            // against the spinner's code list.
                            warehouse_id = s_return_description4;
                            String s_return_description5 = jArray.getJSONObject(i).getString("return_description5"),
                                    s_return_description6 = jArray.getJSONObject(i).getString("return_description6");
                        }
                    }
                }
            }
            catch (JSONException e) {
            }

            // "" means no rows or a parse failure, and "null" means the row's field was JSON null.
            // onPostExecute treats both as an invalid code.
            return warehouse_id;
        }

        protected void onPreExecute() {
        }

        /**
         * A network failure only shows a message and leaves the fields as they are. A usable
         * warehouse code selects it. Any other result clears the receiving code.
         */
        @Override
        protected void onPostExecute(final String result) {
            if (blnRequestFailed) {
                Snackbar.make(coordinatorLayout, "Unable to reach the server.", Snackbar.LENGTH_LONG).show();
            }
            else if (!"".equals(result) && !"null".equals(result) && result != null) {
                // getIndex also sets sWarehouseID, and the change of selection re-runs the spinner
                // listener with that same position.
                spinner_warehouse.setSelection(getIndex(spinner_warehouse, result));
                txtPartDesc.setText(s_part_desc);
            }
            else {
                inputSearch.requestFocus();
                txtPartDesc.setText("");
                // Clearing the field runs beforeTextChanged with the old text, which posts a 6000
                // ms lookup. The removeCallbacks below cancels it so no lookup runs with an empty
                // code.
                inputSearch.setText("");
                mHandler.removeCallbacks(mFilterTask);

                Snackbar.make(coordinatorLayout, "Invalid receiving code.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resets the form after a submit response. Fields are emptied, the warehouse goes back to
     * position 0 with sWarehouseID "", and focus returns to the receiving code.
     */
    private void clearValues() {
        inputSearch.setText("");
        // Must follow setText(""), which posted a lookup through beforeTextChanged. Without it an
        // empty-code lookup would run and report an invalid code.
        mHandler.removeCallbacks(mFilterTask);
        inputSearchBinLocation.setText("");
        edCountedQty.setText("");
        sWarehouseID = "";
        spinner_warehouse.setSelection(getIndex(spinner_warehouse, ""));
        txtPartDesc.setText("");
        inputSearch.requestFocus();
    }

    /**
     * Validates, then submits the put-away through UpdateInventoryData with the PUT_AWAY action.
     * Only one submit can be in flight because save is disabled until the callback.
     */
    private void submitPutAway() {
        // inputSearch is null when onActivityCreated took the offline branch.
        if (inputSearch == null) {
            return;
        }
        String sReceivingCode = inputSearch.getText().toString();
        String sBinLocation = inputSearchBinLocation.getText().toString();
        String sQuantity = edCountedQty.getText().toString();

        // Checks run in the order code, bin, warehouse, quantity, and only the first failure is
        // shown. The quantity test compares text, so only an empty field or exactly "0" is
        // rejected.
        if ("".equals(sReceivingCode)) {
            Snackbar.make(coordinatorLayout, "Must enter a receiving code.", Snackbar.LENGTH_LONG).show();
        }
        else if ("".equals(sBinLocation)) {
            Snackbar.make(coordinatorLayout, "Must enter a bin location.", Snackbar.LENGTH_LONG).show();
        }
        else if ("".equals(sWarehouseID)) {
            Snackbar.make(coordinatorLayout, "Must select a warehouse.", Snackbar.LENGTH_LONG).show();
        }
        else if ("".equals(sQuantity) || "0".equals(sQuantity)) {
            Snackbar.make(coordinatorLayout, "Must enter a quantity.", Snackbar.LENGTH_LONG).show();
        }
        else {
            // Clearing the flag and invalidating the menu disables save before the request starts.
            isFinalized = false;
            (getActivity()).invalidateOptionsMenu();

            // Show Background Process //
            progressBar.setVisibility(View.VISIBLE);

            // Create AsyncTask //
            UpdateInventoryData AsyncInventory = new UpdateInventoryData(getActivity(), "", sReceivingCode, sBinLocation, sQuantity, sWarehouseID, "", sAction, new UpdateInventoryData.FragmentCallback() {
                @Override
                public void onTaskDone(String result) {
                    // The flag is restored before the view check, so save works again even if the
                    // response arrives after the view is gone.
                    isFinalized = true;
                    // The fragment may have been detached while the request ran. Without this
                    // check getView() below would be null.
                    if (getActivity() == null || getView() == null) {
                        return;
                    }
                    (getActivity()).invalidateOptionsMenu();

                    // Reset Background Process //
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jObj = new JSONObject("{'Inventory':" + result + "}");
                        // The reply is one JSON object, and its return_message decides the
                        // outcome. Any casing of SUCCESS counts as success.
                        JSONObject jChildObject = new JSONObject(result);
                        String sResponse = jChildObject.getString("return_message");
                        if ("SUCCESS".equals(sResponse.toUpperCase())) {
                            Snackbar.make(getView(), "Part Picked Successfully.", Snackbar.LENGTH_LONG).setAction("Message", null).show();
                            blnHideKeyboard = true;
                            // blnHideKeyboard is set first, so a bin-location task that is still
                            // pending will not reopen the keyboard on the quantity field.
                            clearValues();
                        } else {
                            Snackbar.make(getView(), sResponse, Snackbar.LENGTH_LONG).setAction("Message", null).show();
                            blnHideKeyboard = true;
                            clearValues();
                        }

                    } catch (JSONException e) {
                        // When the reply cannot be parsed, the form is not cleared, so the entries
                        // remain for another try.
                        e.printStackTrace();
                        Snackbar.make(getView(), "Unable to read the server response.", Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            // The progress bar and the save item are reset only inside the callback above.
            AsyncInventory.execute();
        }
    }

    /**
     * Required by StartActivityForResultInterface. It does nothing on this screen.
     */
    @Override
    public void myDataInterface(String wo_id, String module_code, String assetcode, String latitude, String longitude) {
    }
}
