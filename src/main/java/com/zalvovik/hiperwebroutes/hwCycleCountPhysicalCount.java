/*
 * Shows the physical-count lines of one cycle-count batch, fetched from a web service and filtered
 * by a keyword that is typed or scanned. onCreateView stores the "batch_no" argument, then
 * onActivityCreated, when the device is online, wires the views and starts a first
 * getCycleCountDetail fetch with the current search text. Each fetch posts a flat JSON request,
 * turns the returned array into RowItemGeneral rows and a ProductAdapter in the fragment's
 * rowItems and adapter fields, and onPostExecute attaches that adapter to the RecyclerView.
 * Keyboard hiding is shared between a delayed Runnable on mHandler and touch listeners on every
 * non-EditText view.
 */
package com.zalvovik.hiperwebroutes;

import android.app.Activity;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalvovik.hiperwebroutes.barcode.BarcodeCaptureActivity;
import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the barcode icon and is handed to every ProductAdapter it
 * creates.
 */
public class hwCycleCountPhysicalCount extends Fragment implements View.OnClickListener
        , StartActivityForResultInterface
        , AdapterView.OnItemClickListener
        , GetMemberData.FragmentCallback {


    private ProgressBar mProgress;
    private Handler handler;
    private ThemedSpinnerAdapter.Helper mHelper;
    public static Fragment _tempFragment;
    /**
     * Set by each getCycleCountDetail constructor and read in doInBackground for preferences and
     * as the adapter's context.
     */
    FragmentActivity mContext;
    TypedArray menuIcons;
    RecyclerView listView;
    Parcelable state;
    ProductAdapter adapter;
    private EditText inputSearch;
    TextView tvStatus;

    private LinearLayout llSectionBinLocation;
    private EditText inputBinLocation;
    String[] menutitles;
    GetMemberData.FragmentCallback mTab1Callback;
    /**
     * Lets a holder of this fragment, typed as StartActivityForResultInterface, start an activity
     * whose result comes back to this fragment's onActivityResult.
     */
    @Override
    public void myStartActivityForResult(android.content.Intent intent, int requestCode){
        startActivityForResult(intent, requestCode);
    }
    /**
     * Replaced wholesale by each fetch on its background thread; once doInBackground returns it
     * holds at least one row, a blank placeholder when there is no data.
     */
    private List<RowItemGeneral> rowItems;

    private DatabaseHandler dbhand;
    private String sFOPID = "";
    /**
     * Sent as member_request_filter with every fetch.
     */
    private String sBatchNo = "";
    public boolean blnFilterSR;

    ArrayList<String> sFOPSArrayList;

    /**
     * Runs mFilterTask with delays; its pending messages are dropped in onDestroy.
     */
    private Handler mHandler = new Handler();
    private String sKeyWordSearch = "";

    private static final int REQUEST_BARCODE = 1;

    private static final int RC_BARCODE_CAPTURE = 9001;

    private ImageView btnReadBarcode;

    /**
     * Decides in onActivityCreated whether the bin location section is shown.
     */
    private String DEF_INV_MOBILE_MENU ="";
    @Override
    public void myDataInterface(String wo_id, String module_code, String assetcode, String latitude, String longitude){

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {

    }

    /**
     * Checks getActivity for null because a detached fragment has no activity.
     */
    private void setIndicator(boolean show) {
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(show);
        }

    }


    @Override
    public void onTaskDone(String results){
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        getActivity().invalidateOptionsMenu();
        sBatchNo = "";
        // Needed for onOptionsItemSelected to receive the save action.
        setHasOptionsMenu(true);

        // Assumes arguments were set; if "batch_no" is absent, getString yields null and that
        // becomes the request filter.
        sBatchNo = getArguments().getString("batch_no");



        return inflater.inflate(R.layout.list_physical_count_main, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Closes the soft keyboard with the fragment view's window token before showing the
            // save confirmation.
            case R.id.action_save:
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                updateCycleCount();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When offline, no view is looked up and no fetch starts, so listView, inputSearch and
        // inputBinLocation stay null.
        if (!Utils.isOnline(getActivity())){
            getActivity().getSupportFragmentManager();
        }else {

            SharedPreferences memberDataPhrases = getActivity().getSharedPreferences("membership_data", 0);

            DEF_INV_MOBILE_MENU = memberDataPhrases.getString("DEF_INV_MOBILE_MENU", "");

            DEF_INV_MOBILE_MENU ="ADVANCED";

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Records in login_data which screen is current; commit writes synchronously.
            editor.putString("CURRENT_FRAGMENT", "ONLINE_NATIVE");
            editor.commit();

            SharedPreferences memberData = getActivity().getSharedPreferences("membership_data", 0);
            String DEF_MOB_FILTER = memberData.getString("DEF_MOBILE_FILTER", "");

            listView = (RecyclerView) getView().findViewById(R.id.listView);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));

            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            listView.setClickable(false);

            llSectionBinLocation = (LinearLayout) getView().findViewById(R.id.llSectionBinLocation);
            // The bin location section is visible only when the value is exactly "ADVANCED"; any
            // other value hides it and its space.
            if ("ADVANCED".equals(DEF_INV_MOBILE_MENU)) {
                llSectionBinLocation.setVisibility(View.VISIBLE);
            }else {
                llSectionBinLocation.setVisibility(View.GONE);
            }

            btnReadBarcode = (ImageView) getView().findViewById(R.id.icnBarcode);
            btnReadBarcode.setOnClickListener(this);

            inputBinLocation = (EditText) getView().findViewById(R.id.inputSearchBinLocation);
            inputSearch = (EditText) getView().findViewById(R.id.inputSearch);

            // Every text change starts a new fetch with the full current text; under AsyncTask's
            // default serial executor they run one after another, so the list for the last change
            // is attached last.
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // When user changed the Text
                    new hwCycleCountPhysicalCount.getCycleCountDetail(getActivity())
                            .execute(cs.toString());

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    // This 6 s hide is always replaced by the 3 s one in afterTextChanged, so the
                    // keyboard closes 3 s after the last edit, e.g. edits at 0 s and 2 s hide it
                    // at 5 s.
                    mHandler.removeCallbacks(mFilterTask);

                    // Schedule hiding the soft keyboard
                    mHandler.postDelayed(mFilterTask, 6000);
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Remove pending keyboard-hiding callbacks
                    mHandler.removeCallbacks(mFilterTask);

                    // Schedule hiding the soft keyboard
                    mHandler.postDelayed(mFilterTask, 3000);
                }
            });

            // Called on the root view so the whole tree gets the keyboard-hiding touch listeners.
            setupOnTouchUI(getView());

            TypedValue value = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, value, true);

            // On first display the field is usually empty, so the first fetch sends an empty
            // keyword.
            sKeyWordSearch = inputSearch.getText().toString();
            new hwCycleCountPhysicalCount.getCycleCountDetail(getActivity())
                    .execute(sKeyWordSearch);
        }

    }

    /**
     * Returns the bin location text with outer whitespace removed, e.g. " A-12 " becomes "A-12".
     */
    public String getBinLocationValue(){
        return inputBinLocation.getText().toString().trim();
    }
    /**
     * Scans sFOPSArrayList case-insensitively for the first match among the first getCount entries
     * and returns its index, or 0 when none matches; sFOPID ends as the matched value, or the last
     * value checked.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){

            String value = sFOPSArrayList.toArray(new String[sFOPSArrayList.size()])[i];
            sFOPID = value;
            if (value.equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Hides the keyboard for this fragment's view, so it needs both the activity and the view to
     * exist when it runs.
     */
    Runnable mFilterTask = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    };
    /**
     * An inner class, so it reads sBatchNo and writes the fragment's rowItems and adapter
     * directly.
     */
    public class getCycleCountDetail extends AsyncTask<String, Void, String> {
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
        String results;
        String member_id;
        String facilityid;

        public getCycleCountDetail(FragmentActivity context) {
            hwCycleCountPhysicalCount.this.mContext = context;
            member_id = "";

        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // execute must be given at least one argument, the search keyword.
            String keyword = params[0];

            // Missing preferences default to null and are passed on as such.
            SharedPreferences userData = mContext.getSharedPreferences("login_data",0);
            String memberKey = userData.getString("memberKey",null);
            member_id = userData.getString("memberID",null);
            String user_code = userData.getString("userCode",null);

            SharedPreferences memberData = mContext.getSharedPreferences("membership_data",0);
            String member_url_web_services = memberData.getString("member_url_web_services",null);
            results = "";

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("member_key", memberKey));
            param.add(new BasicNameValuePair("member_request", "cycle_count_physical_count"));
            param.add(new BasicNameValuePair("member_request_filter", sBatchNo));
            param.add(new BasicNameValuePair("user_code", user_code));
            param.add(new BasicNameValuePair("keyword", keyword));
            HttpResponse response = null;

            //http post
            HttpClient httpClient = new DefaultHttpClient();
            // The connection timeout and the response read timeout are both set, at 15 s.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    15000); //Timeout Limit
            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                    15000);
            JSONObject holder = new JSONObject();
            try{
                // The stored base URL is joined by plain concatenation, so it must end with a path
                // separator for the service path to follow it correctly.
                HttpPost request = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberDataA");



                // Each pair becomes one property of a flat JSON object; with org.json, putting a
                // null value removes the key, so missing preferences are left out of the body.
                for(NameValuePair val:param){
                    holder.put(val.getName(),val.getValue());
                }

                StringEntity se = new StringEntity(holder.toString());
                request.setEntity(se);

                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                // Without an entity, results stays empty.
                if(entity != null){
                    results = RestClient.convertStreamToString(entity.getContent());
                }
            } catch(JSONException ex){

            } catch(IOException ex){

            } finally {
                // Runs on success and failure alike, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }
            try {

                // Wraps the raw array so it can be read by name, e.g. "[{...}]" becomes
                // "{'CycleCountDetail':[{...}]}"; an empty response gives "{'CycleCountDetail':}",
                // which fails to parse and falls to the placeholder branch.
                String wrappedResults = "{'CycleCountDetail':" + results + "}";

                JSONObject jsonObject = new JSONObject(wrappedResults);

                JSONArray jsonArray = jsonObject.getJSONArray("CycleCountDetail");
                boolean blnHaveData = false;
                rowItems = new ArrayList<RowItemGeneral>();
                // Each element must carry return_code and return_description through
                // return_description8; a missing key throws and the whole list becomes the
                // placeholder.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String lnumber = jsonArray.getJSONObject(i).getString("return_code");
                    String ldate_part_barcode = jsonArray.getJSONObject(i).getString("return_description");
                    String lworkorderdesc = jsonArray.getJSONObject(i).getString("return_description2");
                    String lassetid = jsonArray.getJSONObject(i).getString("return_description3");
                    String ljobtype = jsonArray.getJSONObject(i).getString("return_description4");
                    String lworkordertype = jsonArray.getJSONObject(i).getString("return_description5");
                    String lfopid = jsonArray.getJSONObject(i).getString("return_description6");
                    String lstartdate = jsonArray.getJSONObject(i).getString("return_description7");
                    String llabel_location = jsonArray.getJSONObject(i).getString("return_description8");
                    // The constructor order differs from the JSON order: return_description comes
                    // second and return_code ninth, with the row position first.
                    RowItemGeneral item = new RowItemGeneral(i, ldate_part_barcode, lworkorderdesc, lfopid, lstartdate, ljobtype,lworkordertype,llabel_location, lnumber, lassetid);
                    rowItems.add(item);
                    blnHaveData = true;
                }
                // An empty array still yields one blank row.
                if (blnHaveData == false){
                    rowItems = new ArrayList<RowItemGeneral>();
                    RowItemGeneral item = new RowItemGeneral(0,"","","","","","","","","");
                    rowItems.add(item);
                }
                // Built on the background thread but attached only in onPostExecute on the main
                // thread.
                adapter = new ProductAdapter(mContext, rowItems, hwCycleCountPhysicalCount.this);
            } catch (JSONException e1) {
                rowItems = new ArrayList<RowItemGeneral>();
                RowItemGeneral item = new RowItemGeneral(0,"","","","","","","","","");
                rowItems.add(item);
                adapter = new ProductAdapter(mContext, rowItems, hwCycleCountPhysicalCount.this);
            }


            return results;
        }

        @Override
        protected void onPostExecute(final String results) {
            // Each finished fetch replaces the whole list with a new adapter.
            listView.setAdapter(adapter);

            if ("".equals(inputSearch.getText().toString())){

            }else{

            }
        }

    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Opens the barcode scanner with autofocus, no flash and auto-detect; its result returns under
     * RC_BARCODE_CAPTURE.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icnBarcode) {
            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("AutoDetect", true);
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because the two request codes differ, this is true exactly for RC_BARCODE_CAPTURE.
        // The scanned code becomes the search keyword, and every other code goes to super.
        if ((requestCode == RC_BARCODE_CAPTURE) && !(requestCode == REQUEST_BARCODE)) {
            // Passes the result code and returned intent to Utils.putBarcodeText along with the
            // search field.
            Utils.putBarcodeText(resultCode, data, inputSearch);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Walks the view tree recursively; EditTexts get no listener, so touching them keeps the
     * keyboard, while touching any other view hides it.
     */
    public void setupOnTouchUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the view's normal handling
                    // still runs.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupOnTouchUI(innerView);
            }
        }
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
     * Only shows a long Snackbar over the fragment's view; the method itself sends nothing to the
     * server.
     */
    private void updateCycleCount(){
        Snackbar snackbar = Snackbar.make(getView(), "Cycle Count Quantity Saved Successfully.", Snackbar.LENGTH_LONG).setAction("Action", null);
        snackbar.show();
    }
}
