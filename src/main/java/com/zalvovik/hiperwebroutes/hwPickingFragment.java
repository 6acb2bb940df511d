/*
 * Records part picks against a shipping code: the user fills in a shipping code (typed or
 * scanned), a bin location, a part code and a quantity, picks a warehouse from a spinner, then
 * saves through the options menu. Each text field has a watcher that reposts a delayed runnable on
 * the shared handler, so the keyboard hides and focus moves on to the next field (shipping code to
 * bin, bin to part) once typing pauses. The part field also triggers a part lookup, and the
 * shipping code refreshes the picked-parts list, whose rows can be deleted. The warehouse spinner
 * is filled by a background POST, with stringWarehouseArrayList holding the id for each spinner
 * position. isFinalized disables the save item while a submit is in flight.
 */
package com.zalvovik.hiperwebroutes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.zalvovik.hiperwebroutes.barcode.BarcodeCaptureActivity;
import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.tasks.DeletePickedPart;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.GetPartsA;
import com.zalvovik.hiperwebroutes.tasks.GetPickedParts;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
import com.zalvovik.hiperwebroutes.tasks.UpdateInventoryData;
import com.zalvovik.hiperwebroutes.utils.ProductAdapter;
import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;
import com.zalvovik.hiperwebroutes.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StartActivityForResultInterface so background tasks can launch activities through
 * this fragment, and GetMemberData.FragmentCallback, whose methods here have empty bodies.
 */
@SuppressWarnings("deprecation")
public class hwPickingFragment extends Fragment implements  View.OnClickListener,StartActivityForResultInterface, AdapterView.OnItemClickListener, GetMemberData.FragmentCallback {

    public boolean blnFilterSR;
    public static Fragment _tempFragment;
    private static final int REQUEST_BARCODE = 1;
    /**
     * Request code sent with the barcode-scanner intent; onActivityResult checks it to route the
     * scan into the shipping-code field.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private String      sFOPID              = "";
    private String      sBatchNo            = "";
    private TextView    txtPartDesc;
    private ImageView   btnReadBarcode;
    private LinearLayout llPickedParts;
    private EditText inputSearch;
    private EditText inputSearchBinLocation;
    private EditText inputSearchPart;
    private EditText edCountedQty;
    private Spinner spinner_warehouse;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    private ThemedSpinnerAdapter.Helper mHelper;
    private List<RowItemGeneral> rowItems;
    String[] menutitles;
    TypedArray menuIcons;
    ProductAdapter adapter;
    GetMemberData.FragmentCallback mTab1Callback;
    /**
     * Single handler that every debounce runnable is posted to, so one removeCallbacks/postDelayed
     * pair per field keeps at most one pending run of each runnable; onDestroy clears it.
     */
    private Handler                         mHandler             = new Handler();
    private DatabaseHandler                 dbhand;
    private String                          sKeyWordSearch       = "";
    private String                          sAction;
    private boolean                         blnHideKeyboard      = false;
    private ProgressBar                     mProgress;
    /**
     * Warehouse id sent with each pick; set from the spinner position, and set to "" by both clear
     * methods, which also selects the placeholder.
     */
    private String                          sWarehouseID;
    TextView tvStatus;
    private Handler handler;
    private String s_part_desc        = "";
    /**
     * True whenever no submit is waiting for its callback; onPrepareOptionsMenu enables the save
     * item only while it is true.
     */
    private boolean isFinalized;

    /**
     * Assigned by the getInventoryVirtualWarehouseData constructor; getWhsClass_Spinner declares
     * its own mContext field instead.
     */
    FragmentActivity mContext;
    Parcelable state;

    /**
     * stringWarehouseArrayList lists warehouse ids in the same order as the spinner entries, with
     * "" at index 0 for the "Warehouse Filter..." placeholder.
     */
    ArrayList<String> stringArrayList, sFOPSArrayList, stringWarehouseArrayList;

    @Override
    public void myStartActivityForResult(Intent intent, int requestCode) {
        // Going through the fragment's own startActivityForResult sends the result back to this
        // fragment's onActivityResult, not only to the activity.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        // Resetting isFinalized to true enables save on a fresh view, and setHasOptionsMenu is
        // needed for onCreateOptionsMenu and onPrepareOptionsMenu to run.
        sBatchNo = "";
        isFinalized = true;
        setHasOptionsMenu(true);

        // Inflated without a parent (root null, attach false), so the fragment manager attaches
        // the view itself.
        return inflater.inflate(R.layout.fragment_picking, null, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // onPrepareOptionsMenu addresses the save action as getItem(0), so it must stay the first
        // item in this menu.
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        final Activity activity = getActivity();

        if (id == R.id.action_save) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the submit starts, so the snackbars that submitPicking
            // shows are not covered by it.
            imm.hideSoftInputFromWindow(getView().getWindowToken() , InputMethodManager.RESULT_UNCHANGED_SHOWN);
            submitPicking();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call in submitPicking, greying out save from
        // the request's start until its callback sets isFinalized back to true.
        if( isFinalized){
            menu.getItem(0).setEnabled( true);
        }else{
            menu.getItem(0).setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken() , InputMethodManager.RESULT_UNCHANGED_SHOWN);
        // Action tag passed to UpdateInventoryData with every pick from this screen.
        sAction = "PICKING";

        // When offline, no view is looked up and no listener or warehouse load is set up, so the
        // view fields stay null.
        if (!Utils.isOnline(getActivity())) {
            getActivity().getSupportFragmentManager();

        } else {
            SharedPreferences pref = getActivity().getSharedPreferences("login_data", getActivity().MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Marks the current screen as ONLINE_NATIVE in the login_data preferences; commit
            // writes synchronously.
            editor.putString("CURRENT_FRAGMENT", "ONLINE_NATIVE");
            editor.commit();

            final SharedPreferences prefMembership = getActivity().getSharedPreferences("membership_data", getActivity().MODE_PRIVATE);
            String memberFilter = prefMembership.getString("DEF_MOBILE_FILTER", "");

            // To get all the references to controls
            coordinatorLayout = ((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout));
            btnReadBarcode = ((ImageView) getView().findViewById(R.id.icnBarcode));
            btnReadBarcode.setOnClickListener(this);
            llPickedParts = ((LinearLayout) getView().findViewById(R.id.llPickedParts));
            txtPartDesc = ((TextView) getView().findViewById(R.id.txtPartDesc));

            progressBar = ((ProgressBar) getView().findViewById(R.id.progressBar));
            progressBar.setVisibility(View.GONE);

            inputSearch = ((EditText) getView().findViewById(R.id.inputSearch));
            // Shipping-code watcher. Every edit that leaves text calls getPickedParts right away,
            // so each keystroke sends a picked-parts request.
            inputSearch.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterTask);
                        // beforeTextChanged has just posted mFilterTask at 6 s; this replaces it
                        // with 2.5 s. If the last character is deleted, after sees length 0 and
                        // skips this, so the 6 s post remains: focus jumps to the bin field 6 s
                        // after the field is emptied.
                        mHandler.postDelayed(mFilterTask, 2500L);
                        getPickedParts(s.toString().trim());
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterTask);
                        mHandler.postDelayed(mFilterTask, 6000L);
                    }
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            inputSearchBinLocation = ((EditText) getView().findViewById(R.id.inputSearchBin));
            inputSearchBinLocation.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterBinLocation);
                        // A short 500 ms pause is enough here; mFilterBinLocation then hides the
                        // keyboard and focuses the part field.
                        mHandler.postDelayed(mFilterBinLocation, 500L);
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            inputSearchPart = ((EditText) getView().findViewById(R.id.inputSearchPart));
            inputSearchPart.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterPart);
                        // Same 2.5 s / 6 s scheme as the shipping-code watcher; mFilterPart
                        // performs the part lookup when it fires.
                        mHandler.postDelayed(mFilterPart,  2500L);
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterPart);
                        mHandler.postDelayed(mFilterPart, 6000L);
                    }
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            edCountedQty = ((EditText) getView().findViewById(R.id.edCountedQty));
            edCountedQty.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Unlike the other watchers, both callbacks repost regardless of length, so
                    // clearing the quantity also hides the keyboard 1.5 s later.
                    mHandler.removeCallbacks(mFilterQuantity);
                    mHandler.postDelayed(mFilterQuantity, 1500L);
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mHandler.removeCallbacks(mFilterQuantity);
                    mHandler.postDelayed(mFilterQuantity, 1500L);
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Called after all fields are wired, so every non-EditText view in the tree hides the
            // keyboard when touched; rows added later to llPickedParts are not covered.
            setupOnTouchUI(getView());

            sKeyWordSearch = inputSearch.getText().toString();

            // The spinner is found in the activity's layout, not in this fragment's view.
            spinner_warehouse = (Spinner) getActivity().findViewById(R.id.spinner_whs);
            spinner_warehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                    // Maps the spinner position to its id; position 0 is the placeholder and
                    // yields "", and, for example, position 2 yields the second warehouse's
                    // return_code.
                    String[] sWarehouseList                 = stringWarehouseArrayList.toArray(new String[stringWarehouseArrayList.size()]);
                    sWarehouseID                            =   sWarehouseList[pos];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Starts the warehouse load; the spinner has no adapter until its onPostExecute runs.
            new getWhsClass_Spinner(getActivity()).execute();
        }

    }

    /**
     * Linear case-insensitive search for the spinner position whose id matches myString. It
     * returns 0, the placeholder, when nothing matches, which is why passing "" resets the
     * selection. It depends on the spinner count never exceeding stringWarehouseArrayList's size,
     * which holds because getWhsClass_Spinner adds to both together.
     */
    private int getIndex(Spinner spinner, String myString){
        int index = 0;
        String[] arrWarehouse_id;
        for (int i=0;i<spinner.getCount();i++){
            arrWarehouse_id = this.stringWarehouseArrayList.toArray(new String[this.stringWarehouseArrayList.size()]);
            sWarehouseID = arrWarehouse_id[i];
            if (sWarehouseID.equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Quantity debounce: only hides the keyboard.
     */
    Runnable mFilterQuantity = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
             blnHideKeyboard = false;
        }
    };
    /**
     * Posted runnables read getView() and getActivity() when they fire, so they assume
     * the fragment is still attached.
     */
    Runnable mFilterTask = new Runnable() {
        // After the shipping code settles, hides the keyboard and moves focus to the bin field,
        // the next step of the pick.
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            inputSearchBinLocation.requestFocus();
            blnHideKeyboard = false;
        }
    };
    /**
     * After the bin location settles, moves focus to the part field.
     */
    Runnable mFilterBinLocation = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            inputSearchPart.requestFocus();
        }
    };
    Runnable mFilterPart = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            String partCode = inputSearchPart.getText().toString();
            // Lookups need at least two characters, so "A" sends nothing while "A1" calls
            // getPartInformation.
            if (partCode.length()>1){
                getPartInformation(partCode.toString());
            }
            blnHideKeyboard = false;
        }
    };
    /**
     * Background POST asking MemberDataA for "inventory_virtual_warehouse_data" filtered by the
     * first execute argument. The result is the warehouse id and part description used to
     * preselect the spinner and fill the description label.
     */
    public class getInventoryVirtualWarehouseData extends AsyncTask<String, Void, String> {
        String facilityid;
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
        String member_id            = "";
        String warehouse_id         = "";

        String results ;

        public getInventoryVirtualWarehouseData(FragmentActivity context) {
            // Stores the context in the outer fragment's mContext, which doInBackground reads for
            // preferences.
            mContext = context;
        }

        @Override
        protected String doInBackground(String... arg0) {
            String data = "";
            String member_request = "inventory_virtual_warehouse_data";
            String member_request_filter = arg0[0];

            // Credentials come from login_data, and the service base URL from membership_data; the
            // URL string is prefixed directly to the service path.
            SharedPreferences prefLogin = mContext.getSharedPreferences("login_data", mContext.MODE_PRIVATE);
            String memberKey                              = prefLogin.getString("memberKey", null);
            member_id                                     = prefLogin.getString("memberID",null);
            String userCode                               = prefLogin.getString("userCode",null);

            SharedPreferences prefMembership = mContext.getSharedPreferences("membership_data", mContext.MODE_PRIVATE);
            String member_url_web_services                = prefMembership.getString("member_url_web_services",null);

            // Only the connection timeout is set (15 s); the response read itself has no timeout
            // here.
            int timeoutConnection = 15000;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("member_key"                      , memberKey));
            params.add(new BasicNameValuePair("member_request"                  , member_request));
            params.add(new BasicNameValuePair("member_request_filter"           , member_request_filter));
            params.add(new BasicNameValuePair("user_code"                       , userCode));

            HttpClient client                   = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
            JSONObject json = new JSONObject();

            try {
                HttpPost post                 = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberDataA");
                // The name/value pairs are copied into a flat JSON object that is sent as the
                // request body.
                for (NameValuePair entry : params) {
                    json.put(entry.getName(), entry.getValue());
                }

                post.setEntity(new StringEntity(json.toString()));
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                HttpEntity  entity              = client.execute(post).getEntity();

                /*Checking response */
                if(entity!=null){
                    data                        = RestClient.convertStreamToString(entity.getContent());
                }
            } catch(JSONException e){} catch(IOException ex) {}

            try{
                // The response is a bare JSON array, so it is wrapped under a key to parse it as
                // an object. An empty response gives "{'VRWHSDetail':}", which fails to parse,
                // leaving warehouse_id "".
                JSONObject jsonRootObject = new JSONObject("{'VRWHSDetail':"+ data + "}");

                //Get the instance of JSONArray that contains JSONObjects
                JSONArray jsonArray = jsonRootObject.getJSONArray("VRWHSDetail");

                rowItems = new ArrayList<RowItemGeneral>();
                //Iterate the jsonArray and read the info of JSONObjects
                for(int i=0; i < jsonArray.length(); i++){
                    String return_code                          = jsonArray.getJSONObject(i).getString("return_code");
                    String return_description                   = jsonArray.getJSONObject(i).getString("return_description");
                    String return_description2                  = jsonArray.getJSONObject(i).getString("return_description2");
                    s_part_desc                                 = jsonArray.getJSONObject(i).getString("return_description3");
                    warehouse_id                                = jsonArray.getJSONObject(i).getString("return_description4");
                    String return_is_res                        = jsonArray.getJSONObject(i).getString("return_description5");
                    String sField6                              = jsonArray.getJSONObject(i).getString("return_description6");
                }
            } catch (JSONException e) {}

            // s_part_desc is handed over through the outer field, not the return value.
            return warehouse_id;
        }
        protected void onPostExecute(final String warehouse_id) {
            // A non-empty id selects its spinner position (0 if unknown) and shows the description
            // from the same response.
            if (!"".equals(warehouse_id) && (warehouse_id != null)){
                spinner_warehouse.setSelection(getIndex(spinner_warehouse,warehouse_id));
                txtPartDesc.setText(s_part_desc);
            }

        }
        protected void onPreExecute() {
        }

    }
    private void setIndicator(boolean state) {
        if (getActivity() != null)  getActivity().setProgressBarIndeterminateVisibility(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the pending delayed tasks need this fragment's view and activity
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Run after each pick response. The shipping code is kept so further parts of the same
     * shipment can be picked; the other fields are cleared, the spinner goes back to the
     * placeholder, and focus returns to the bin field.
     */
    private void clearSameBatchValues (){
        inputSearchBinLocation.setText("");
        inputSearchPart.setText("");
        edCountedQty.setText("");
        sWarehouseID            = "";
        spinner_warehouse.setSelection(getIndex(spinner_warehouse, sWarehouseID));
        txtPartDesc.setText("");
        inputSearchBinLocation.requestFocus();
    }

    /**
     * Full reset including the shipping code, with focus back on the first field.
     */
    private void clearAllValues (){
        inputSearch.setText("");
        inputSearchBinLocation.setText("");
        inputSearchPart.setText("");
        edCountedQty.setText("");
        sWarehouseID            = "";
        spinner_warehouse.setSelection(getIndex(spinner_warehouse, sWarehouseID));
        txtPartDesc.setText("");
        inputSearch.requestFocus();
    }

    private void submitPicking() {
        // No views are looked up while offline.
        if (inputSearch == null) return;
        // Fields are checked in screen order; the first empty one shows its message and stops the
        // submit while isFinalized stays true, so save remains enabled.
        String sBarCode = inputSearch.getText().toString();
        String sBinLocation = inputSearchBinLocation.getText().toString();
        String sPartCode = inputSearchPart.getText().toString();
        String spartQuantity =  edCountedQty.getText().toString();
        isFinalized             = true;

        if ("".equals(sBarCode)) {
            Snackbar.make(coordinatorLayout, "Must enter a shipping code.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(sBinLocation)) {
            Snackbar.make(coordinatorLayout, "Must enter a bin location.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(sPartCode)) {
            Snackbar.make(coordinatorLayout, "Must enter a part id.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Only the exact strings "" and "0" count as missing; "00" or " 5" are sent as typed.
        if (("".equals(spartQuantity))||("0".equals(spartQuantity))) {
            Snackbar.make(coordinatorLayout, "Must enter a quantity.", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Disables save and shows progress until the task's callback runs.
        isFinalized             = false;
        getActivity().invalidateOptionsMenu();
        progressBar.setVisibility(View.VISIBLE);
        new UpdateInventoryData(getActivity(), sPartCode, "", sBinLocation, spartQuantity, sWarehouseID, sBarCode, sAction, new UpdateInventoryData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                // Reset before the attachment check, so the flag is restored even if the view is
                // gone.
                isFinalized = true;
                if (getActivity() == null || getView() == null) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
                progressBar.setVisibility(View.GONE);
                JSONObject jObj;
                try {
                    // Both parses must succeed: the wrapped one checks that the response is valid
                    // JSON, and the second reads return_message from it as an object.
                    jObj = new JSONObject("{'Inventory':" + results + "}");
                    JSONObject jObject = new JSONObject(results);
                    String sReturnMessage = jObject.getString("return_message");

                    // Compared case-insensitively, so "success" also counts. Either outcome clears
                    // the same-batch fields; only the message and its display length differ.
                    if ( "SUCCESS".equals(sReturnMessage.toUpperCase()) ) {
                        Snackbar.make(getView(), "Part Picked Successfully.", Snackbar.LENGTH_SHORT).setAction("Message", null).show();
                        blnHideKeyboard = true;
                        clearSameBatchValues();
                    } else {
                        Snackbar.make(getView(), sReturnMessage, Snackbar.LENGTH_LONG).setAction("Message", null).show();
                        blnHideKeyboard = true;
                        clearSameBatchValues();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Fields are left as entered when the reply cannot be read, so the pick can be
                    // resubmitted.
                    Snackbar.make(coordinatorLayout, "Could not confirm the pick. Please check and try again.", Snackbar.LENGTH_LONG).show();
                }
            }
        }).execute();
    }

    private void deletePickedPart(String rec_id) {

        // Whatever the delete returns, the list is reloaded for the current trimmed shipping code
        // so the removed row disappears.
        new DeletePickedPart(getActivity(), rec_id, new DeletePickedPart.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                // Refresh picked parts
                getPickedParts(inputSearch.getText().toString().trim());
            }
        }).execute();

    }


    private void getPartInformation(String sPartCode) {

        // Only the first element's part_desc is used. org.json returns JSON null as the string
        // "null", which is why that string counts as an unknown part. An empty array makes
        // getJSONObject(0) throw, so nothing changes on screen.
        new GetPartsA(getActivity(), sPartCode, new GetPartsA.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject jObj;
                try {
                    jObj = new JSONObject("{'Inventory':" + results + "}");
                    JSONArray jsonArray = jObj.getJSONArray("Inventory");
                    String partDesc = jsonArray.getJSONObject(0).getString("part_desc").toString();

                    if ("null".equals(partDesc) || "".equals(partDesc) || partDesc==null){
                        Snackbar.make(coordinatorLayout, "Part id does not exist", Snackbar.LENGTH_LONG).show();
                        txtPartDesc.setText("");
                        inputSearchPart.requestFocus();
                    }else {
                        txtPartDesc.setText(partDesc);
                        // A known part moves focus and an implicit keyboard request to the
                        // quantity field, the last field before saving.
                        edCountedQty.requestFocus();
                        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.showSoftInput(edCountedQty, InputMethodManager.SHOW_IMPLICIT);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }).execute();

    }

    private void getPickedParts(String sBatchNo) {

        // Each response clears llPickedParts first, so the frequent calls from the shipping-code
        // watcher replace the list rather than stacking rows.
        new GetPickedParts(getActivity(), sBatchNo, new GetPickedParts.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                // clear and get picked parts
                llPickedParts.removeAllViews();
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                llPickedParts.setOrientation(LinearLayout.VERTICAL);
                RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams lpDivider = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 2);
                // Fixed 80 px column for the delete icon.
                RelativeLayout.LayoutParams lpContainerImage = new RelativeLayout.LayoutParams(80,RelativeLayout.LayoutParams.WRAP_CONTENT);

                JSONObject jObj;
                try {
                    jObj = new JSONObject("{'Inventory':" + results + "}");
                    JSONArray jsonArray = jObj.getJSONArray("Inventory");
                    // Only element 0 of the response is rendered.
                    final String rec_id = jsonArray.getJSONObject(0).getString("part_id").toString();  // get reference id
                    String code = jsonArray.getJSONObject(0).getString("part_code").toString();  // get reference code
                    String brief = jsonArray.getJSONObject(0).getString("part_desc").toString();  // get reference brief
                    String qtyOnhand = jsonArray.getJSONObject(0).getString("qty_onhand").toString();  // get reference qty

                    // A "null" part_id means nothing is picked for this code, and the list stays
                    // empty after the clear above.
                    if ("null".equals(rec_id)){
                        return;
                    }

                    LinearLayout llContainer = new LinearLayout(getActivity());
                    llContainer.setOrientation(LinearLayout.HORIZONTAL);
                    // These divider params are replaced by lpContainer in the addView call below,
                    // so the row wraps its content.
                    llContainer.setLayoutParams(lpDivider);

                    llPickedParts.addView(llContainer, lpContainer);

                    ImageView labell = new ImageView(getActivity());
                    Drawable icon = getActivity().getResources().getDrawable(R.drawable.circlex32);
                    labell.setImageDrawable(icon);
                    labell.setMaxWidth(50);
                    // Each row's icon captures that row's part_id, so a tap deletes exactly the
                    // displayed pick.
                    labell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePickedPart(rec_id);
                        }
                    });
                    llContainer.addView(labell, lpContainerImage);

                    TextView iv = new TextView(getActivity());
                    // For example, brief "Bolt", code "B12" and qty "5" display as "Bolt ( B12 ) |
                    // 5".
                    iv.setText(brief + " ( " + code + " ) | " + qtyOnhand);
                    iv.setTextColor(Color.rgb(68, 68, 68));
                    iv.setTextSize(18);
                    // lparams is created fresh in each callback, so these margins come to 20 and
                    // 10 rather than growing across refreshes.
                    lparams.bottomMargin = lparams.bottomMargin + 20;
                    lparams.leftMargin = lparams.leftMargin + 10;
                    iv.setLayoutParams(lparams);

                    llContainer.addView(iv, lparams);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }).execute();

    }

    @Override
    public void myDataInterface(String wo_id, String module_code, String assetcode, String latitude, String longitude) {

    }
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The barcode icon opens the scanner with autofocus and auto-detect on and flash off; the
        // result comes back under RC_BARCODE_CAPTURE.
        if (i == R.id.icnBarcode) {

            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("AutoDetect", true);
            startActivityForResult(intent, RC_BARCODE_CAPTURE);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the default handling; a scanned code becomes the
        // shipping code.
        if (requestCode != RC_BARCODE_CAPTURE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Utils.putBarcodeText receives the result code as well, so it can tell a cancelled
            // scan from a read one.
            Utils.putBarcodeText(resultCode, data, inputSearch);
        }
    }

    /**
     * Needs a focused view for its window token; with nothing focused it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    public void setupOnTouchUI(View view) {
        // EditTexts are skipped so tapping a field can still raise the keyboard; returning false
        // leaves normal touch handling intact.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        // Recurses through every child, so ViewGroups get the listener too, and so do all their
        // descendants.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupOnTouchUI(innerView);
            }
        }
    }

    /**
     * Loads warehouse names and ids with member_request "warehouse" and an empty filter, then
     * fills the spinner and the parallel id list on the UI thread.
     */
    private class getWhsClass_Spinner extends AsyncTask<String, String, String > {

        Context mContext;
        public getWhsClass_Spinner(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Load the warehouse list
            SharedPreferences prefLogin = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberKey                              = prefLogin.getString("memberKey",null);
            String userCode                               = prefLogin.getString("userCode",null);

            SharedPreferences prefMembership = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services                = prefMembership.getString("member_url_web_services",null);

            String members = "";

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("member_key"                      , memberKey));
            params.add(new BasicNameValuePair("member_request"                  , "warehouse"));
            params.add(new BasicNameValuePair("user_code"                       , userCode));
            params.add(new BasicNameValuePair("member_request_filter"           , ""));

            JSONObject json                     = new JSONObject();
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            HttpClient client =  new DefaultHttpClient();

            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);

            try {
                HttpPost post                 = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberDataA");
                int x;
                for (x = 0; x < params.size(); x++) {
                    String paramName = params.get(x).getName();
                    String paramValue = params.get(x).getValue();

                    json.put(paramName, paramValue);
                }
                StringEntity se                = new StringEntity(json.toString());

                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                HttpEntity  entity              = client.execute(post).getEntity();

                /*Checking response */
                if(entity!=null){
                    members                     = RestClient.convertStreamToString(entity.getContent());
                    // Wrapped so onPostExecute can parse the array as an object. With no entity or
                    // an IO error, members stays "" and onPostExecute skips the spinner update.
                    members                     = "{'LocationList':"+ members + "}";
                }

            } catch (JSONException e) {

            } catch (IOException ex) {

            } finally {
                // Shuts down the connection manager whether the request succeeded or threw.
                client.getConnectionManager().shutdown();
            }

            return members;
        }
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            if(!"".equals(results))
            {
                JSONObject jObj;
                try {
                    jObj = new JSONObject(results);
                    JSONArray jsonArray = jObj.getJSONArray("LocationList");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item);
                    adapter.setDropDownViewResource(R.layout.spinner_item);
                    // The placeholder label and the "" id are added first so spinner positions and
                    // list indexes line up.
                    adapter.add("Warehouse Filter...");
                    stringArrayList = new ArrayList<String>();
                    stringArrayList.add("");
                    stringWarehouseArrayList = new ArrayList<String>();
                    stringWarehouseArrayList.add("");   // matches the "Warehouse Filter..." entry

                    for(int i=0; i < jsonArray.length(); i++){
                        // The id is added before the name on each row, keeping both lists the same
                        // length even when the loop stops early.
                        stringWarehouseArrayList.add(jsonArray.getJSONObject(i).getString("return_code").toString());
                        String sWarehouseName = jsonArray.getJSONObject(i).getString("return_description").toString();
                        adapter.add(sWarehouseName);
                        // The loop stops after adding an entry whose name is "null"; for rows A,
                        // "null", C, the spinner shows the placeholder, A and "null".
                        if ("null".equals(sWarehouseName)) break;
                    }
                    spinner_warehouse.setAdapter(adapter);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

    }
    @Override
    public void onTaskDone(String results) {
    }
}
