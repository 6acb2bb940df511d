/*
 * A parts-picking screen: the user enters a shipping code, bin location, part id and quantity,
 * picks a warehouse from a spinner filled by a web-service call, and the save menu action sends
 * the pick through UpdateInventoryData. The isFinalized flag, re-read by onPrepareOptionsMenu
 * after each invalidateOptionsMenu, keeps save disabled while a submission is in flight and when
 * the device is offline. Views are wired in onActivityCreated, so every helper that touches the
 * inputs relies on that having run online first. Warehouse codes sit in stringWarehouseArrayList,
 * parallel to the spinner's entries, and the selected code is held in sWarehouseID. Further async
 * helpers look up a part description, list and delete picked parts, and preselect a warehouse from
 * inventory data, while the Runnable fields hide the keyboard and step focus from field to field.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import android.widget.Button;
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

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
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
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own buttons and as the callback target for the task classes;
 * several interface methods are left empty.
 */
public class hwReleaseFragment extends Fragment implements View.OnClickListener, StartActivityForResultInterface,
    AdapterView.OnItemClickListener, GetMemberData.FragmentCallback{


    private EditText inputSearch, inputSearchPart,inputSearchBinLocation, edCountedQty;
    private LinearLayout llPickedParts;
    private String sFOPID = "", sBatchNo="";
    /**
     * mHandler is created with the fragment, on the thread that constructs it; handler is never
     * assigned in this class.
     */
    private Handler handler, mHandler=new Handler();
    private ImageView btnReadBarcode;
    /**
     * Request code whose results onActivityResult swallows instead of passing to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * True when the save item may be enabled; set false offline and while an update request is
     * running, and back to true in the update callback.
     */
    private boolean isFinalized;
    private final static int REQUEST_BARCODE = 1;
    /**
     * Filled with a fresh empty list by getInventoryVirtualWarehouseData on its background thread;
     * nothing is added to it there.
     */
    private List<RowItemGeneral> rowItems;
    ProductAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    private DatabaseHandler dbhand;
    private String sKeyWordSearch = "";
    private boolean blnHideKeyboard = false;
    ArrayList<String> sFOPSArrayList;
    private Button btnClear;
    private SignaturePad mSignaturePad;
    Parcelable state;
    private ProgressBar mProgress, progressBar;
    private TextView txtPartDesc;
    /**
     * sWarehouseID is the selected warehouse code sent with each pick; getIndex also overwrites it
     * as a side effect. sAction is fixed to "PICKING" in onActivityCreated.
     */
    private String sWarehouseID, sAction;
    private Spinner spinner_warehouse;
    /**
     * stringWarehouseArrayList holds warehouse codes with "" at index 0, matching the "Warehouse
     * Filter..." entry at spinner position 0; it stays null until the warehouse task completes.
     */
    ArrayList<String> stringArrayList, stringWarehouseArrayList;
    public boolean blnFilterSR;
    public static Fragment _tempFragment = null;
    GetMemberData.FragmentCallback mTab1Callback;
    TypedArray menuIcons;
    String[] menutitles;
    /**
     * Written on the background thread of getInventoryVirtualWarehouseData and shown in
     * txtPartDesc by its onPostExecute.
     */
    private String s_part_desc="";
    TextView tvStatus;
    private ThemedSpinnerAdapter.Helper mHelper;
    /**
     * Assigned only by the getInventoryVirtualWarehouseData constructor, which stores the activity
     * here rather than in a field of the task.
     */
    FragmentActivity mContext;

    /** Override methods **/
    @Override
    public void myDataInterface(String wo_id, String module_code, String assetcode, String latitude, String longitude) {
    }
    @Override
    public void myStartActivityForResult(Intent i, int code) {
        // Routes the launch through the fragment so the result comes back to this fragment's
        // onActivityResult rather than only the activity's.
        startActivityForResult(i, code);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
    @Override
    public void onTaskDone(String results) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Marks save as enabled and asks the activity to rebuild its menu, so onPrepareOptionsMenu
        // sees isFinalized true; onActivityCreated may turn it off again when offline.
        getActivity().invalidateOptionsMenu();
        this.sBatchNo="";
        isFinalized=true;
        this.setHasOptionsMenu(true);
        // Inflated with no parent, so the root view's own layout params are not taken from the
        // container.
        View view = inflater.inflate(R.layout.fragment_release, null, false);

        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // onPrepareOptionsMenu toggles menu.getItem(0), so the save action must stay the first
        // item in menu_save.
        inflater.inflate(R.menu.menu_save, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
            submitPicking();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Enables or disables only the first item, following isFinalized.
        if (isFinalized) {
            menu.getItem(0).setEnabled(true);

        } else {
            menu.getItem(0).setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open from a previous screen before the inputs are set up.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        sAction="PICKING";
        // When offline the method returns before any view lookups, leaving every input field null;
        // disabling save stops the menu path into submitPicking, which would otherwise use them.
        if (!Utils.isOnline(getActivity())) {
            getActivity().getSupportFragmentManager();
            isFinalized=false;
            getActivity().invalidateOptionsMenu();
            return;
        }

        SharedPreferences loginData = getActivity().getSharedPreferences("login_data", 0);
        SharedPreferences.Editor editor = loginData.edit();
        editor.putString("CURRENT_FRAGMENT", "ONLINE_NATIVE");
        // commit writes the preference synchronously, so the CURRENT_FRAGMENT value is stored
        // before the method goes on.
        editor.commit();
        SharedPreferences sp = getActivity().getSharedPreferences("membership_data", 0);
        String sDefFop = sp.getString("DEF_MOBILE_FILTER","");
        coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);

        btnReadBarcode =  (ImageView) getView().findViewById(R.id.icnBarcode);
        // The barcode icon routes to onClick, which acts only on btnClear, so tapping it does
        // nothing here.
        btnReadBarcode.setOnClickListener(this);

        btnClear = (Button)getView().findViewById(R.id.btnClear);
        mSignaturePad = (SignaturePad)getView().findViewById(R.id.signature_pad);
        btnClear.setOnClickListener(this);

        llPickedParts = (LinearLayout)getView().findViewById(R.id.llPickedParts);
         progressBar = ((ProgressBar) getView().findViewById(R.id.progressBar));
         progressBar.setVisibility(View.GONE);

        // the picking fields and warehouse that submitPicking reads
        inputSearch = (EditText) getView().findViewById(R.id.inputSearch);
        inputSearchBinLocation = (EditText) getView().findViewById(R.id.inputSearchBin);
        inputSearchPart = (EditText) getView().findViewById(R.id.inputSearchPart);
        edCountedQty = (EditText) getView().findViewById(R.id.edCountedQty);
        txtPartDesc = (TextView) getView().findViewById(R.id.txtPartDesc);
        spinner_warehouse = (Spinner) getView().findViewById(R.id.spinner_whs);
        spinner_warehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position maps straight into the code list because both lists start with a
                // placeholder; for example position 1 gives the code of the first warehouse
                // returned.
                sWarehouseID = stringWarehouseArrayList.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Loads warehouses off the main thread; the spinner has no adapter until that task's
        // onPostExecute runs.
        new getWhsClass_Spinner(getActivity()).execute();



        // Applied to the whole view tree as it exists now; views added later, such as picked-part
        // rows, get no keyboard-hiding listener.
        setupOnTouchUI(getView());
    }
    /**
     * Returns the spinner position whose code matches myString ignoring case, or 0 when none
     * matches. It writes each code it checks into sWarehouseID, so afterwards that field holds the
     * matched code, or the last code checked. Example: codes ["", "W1", "W2"] and "w2" return 2
     * and leave sWarehouseID "W2"; "" returns 0 and leaves it "".
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        // The loop bound is the spinner count, which equals the code list size only because both
        // are built in step in the warehouse task.
        for (int i = 0; i < spinner.getCount(); i++) {

            sWarehouseID = stringWarehouseArrayList.toArray(new String[stringWarehouseArrayList.size()])[i];
            if (sWarehouseID.equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since there is then no window token to hide from.
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(), 0);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClear) {
            mSignaturePad.clear();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Barcode-capture results are dropped here; every other request code reaches the
        // superclass.
        if (requestCode != RC_BARCODE_CAPTURE) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void doSignAndConfirm(View view){

    }

    /**
     * Walks the tree depth-first, giving every non-EditText view a touch listener that hides the
     * keyboard, so tapping outside a text field dismisses it.
     */
    public void setupOnTouchUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work on those views.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupOnTouchUI(innerView);
            }
        }
    }
    private void setIndicator(boolean b) {
        // Skipped when the fragment is detached, since there is no activity to show the indicator
        // on.
        if(getActivity() != null){
            getActivity().setProgressBarIndeterminateVisibility(b);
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
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Resets the fields for the next pick in the same shipment: the shipping code stays, and focus
     * returns to the bin location field.
     */
    private void clearSameBatchValues(){
        inputSearchBinLocation.setText("");
        inputSearchPart.setText("");
        edCountedQty.setText("");
        sWarehouseID = "";
        // getIndex with "" resolves to the placeholder at position 0 and also leaves sWarehouseID
        // as "".
        spinner_warehouse.setSelection(getIndex(spinner_warehouse, ""));
        txtPartDesc.setText("");
        inputSearchBinLocation.requestFocus();
    }
    /**
     * Same reset as clearSameBatchValues but also clears the shipping code and puts focus on it to
     * start a new shipment.
     */
    private void clearAllValues(){
        inputSearch.setText("");
        inputSearchBinLocation.setText("");
        inputSearchPart.setText("");
        edCountedQty.setText("");
        sWarehouseID = "";
        spinner_warehouse.setSelection(getIndex(spinner_warehouse, ""));
        txtPartDesc.setText("");
        inputSearch.requestFocus();
    }

    /**
     * Checks fields in order shipping code, bin, part, quantity and reports only the first empty
     * one. Quantity is compared as text, so "0" is rejected while "00" or "0.0" pass. The
     * warehouse is not checked, so sWarehouseID may be "" or still null.
     */
    private void submitPicking(){
        String sBinLocation= inputSearchBinLocation.getText().toString(), sPartID = inputSearchPart.getText().toString(), sCountedQty = edCountedQty.getText().toString();
        String sShipCode = inputSearch.getText().toString();
        // Set true first so a validation failure leaves save enabled; it is turned off only once
        // the request is about to start.
        isFinalized=true;

        if ("".equals(sShipCode)) {Snackbar.make(coordinatorLayout, "Must enter a shipping code.", Snackbar.LENGTH_SHORT).show(); return;}
        if ("".equals(sBinLocation)) {Snackbar.make(coordinatorLayout, "Must enter a bin location.", Snackbar.LENGTH_SHORT).show(); return;}
        if ("".equals(sPartID)) {Snackbar.make(coordinatorLayout, "Must enter a part id.", Snackbar.LENGTH_SHORT).show(); return;}
        if ("".equals(sCountedQty) || "0".equals(sCountedQty)) {Snackbar.make(coordinatorLayout, "Must enter a quantity.", Snackbar.LENGTH_SHORT).show(); return;}

        // Disables save until the callback runs, so a second tap cannot send the same pick twice.
        isFinalized=false;
        getActivity().invalidateOptionsMenu();
        progressBar.setVisibility(View.VISIBLE);

        UpdateInventoryData TaskC = new UpdateInventoryData(getActivity(), sPartID, "", sBinLocation,  sCountedQty, sWarehouseID, sShipCode, sAction, new UpdateInventoryData.FragmentCallback() {
            @Override
            public void onTaskDone(String sUpdateDone) {
                isFinalized=true;
                // The callback can arrive after the fragment is detached; isFinalized is still
                // reset before this guard so a recreated menu shows save enabled.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
                progressBar.setVisibility(View.GONE);



                try {
                    // The response is parsed directly as an object and must carry
                    // "return_message"; any text that is not valid JSON throws, so the progress
                    // bar is already hidden and save re-enabled before that point,
                    // and the catch shows a message.
                    JSONObject jsonObjectWrapper = new JSONObject("{'Inventory':" + sUpdateDone + "}");
                    JSONObject jsonObject = new JSONObject(sUpdateDone);
                    String sPartCode = jsonObject.getString("return_message");
                    // The status is matched ignoring case, so "success" or "Success" count as
                    // success.
                    if ("SUCCESS".equals(sPartCode.toUpperCase())){
                        Snackbar.make(getView(), "Part Picked Successfully.", Snackbar.LENGTH_SHORT)
                                .setAction("Message", null).show();
                        blnHideKeyboard=true;
                        clearSameBatchValues();

                    }else{
                        // Any other status text from the server is shown as-is for longer; the
                        // fields are cleared in both branches, so a rejected pick must be
                        // re-entered.
                        Snackbar.make(getView(), sPartCode, Snackbar.LENGTH_LONG)
                                .setAction("Message", null).show();
                        blnHideKeyboard=true;
                        clearSameBatchValues();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(getView(), "Could not confirm that the part was picked.", Snackbar.LENGTH_LONG)
                            .setAction("Message", null).show();
                }
            }
        });
        TaskC.execute();
    }
    private void deletePickedPart(String sReceiptID){
        // Once the delete task reports back, whatever it returned, the picked-parts list is
        // reloaded for the shipping code now in inputSearch.
        DeletePickedPart TaskD = new DeletePickedPart(getActivity(), sReceiptID, new DeletePickedPart.FragmentCallback() {
            @Override
            public void onTaskDone(String resultDeletePickedPart) {
                getPickedParts(inputSearch.getText().toString().trim());
            }
        });
        TaskD.execute();

    }
    /**
     * Wraps the response under an "Inventory" key so a bare JSON array can be read, then uses only
     * the first element's part_desc. An empty array or invalid text throws and is only logged,
     * leaving the description and focus unchanged.
     */
    private void getPartInformation(String sPartCode){
        GetPartsA TaskA = new GetPartsA(getActivity(), sPartCode, new GetPartsA.FragmentCallback() {
                @Override
                public void onTaskDone(String resultsPartInfo) {
                    try {
                        JSONObject jsonObjectWrapper = new JSONObject("{'Inventory':" + resultsPartInfo + "}");
                        JSONArray jsonArrayParts = jsonObjectWrapper.getJSONArray("Inventory");
                        String part_desc = jsonArrayParts.
                                getJSONObject(0).
                                getString("part_desc").
                                toString();
                            // The text "null" is treated the same as a missing description, since
                            // that is the string getString gives back for a JSON null value.
                            if ("null".equals(part_desc) || "".equals(part_desc) || part_desc == null){
                                Snackbar.make(coordinatorLayout, "Part id does not exist", Snackbar.LENGTH_LONG).show();
                                txtPartDesc.setText("");
                                inputSearchPart.requestFocus();
                            }else{

                                txtPartDesc.setText(part_desc);
                                // On a found part the user moves straight on to the quantity, with
                                // the keyboard requested for that field.
                                edCountedQty.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edCountedQty, InputMethodManager.SHOW_IMPLICIT);
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            TaskA.execute();
    }

    /**
     * Replaces the picked-parts list with at most one row, built from the first element of the
     * response. A rec_id of "null" adds no row, so the list is just emptied; invalid JSON is
     * logged and also leaves it empty.
     */
    private void getPickedParts(String sShippingBarcode){

        GetPickedParts TaskP = new GetPickedParts(getActivity(), sShippingBarcode, new GetPickedParts.FragmentCallback() {
            @Override
            public void onTaskDone(String resultsPickedParts) {
                // Clearing first means each reload shows only the latest response, never rows from
                // an earlier call.
                llPickedParts.removeAllViews();
                RelativeLayout.LayoutParams lytParamsText = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                llPickedParts.setOrientation(LinearLayout.VERTICAL);

                RelativeLayout.LayoutParams rowParams;
                RelativeLayout.LayoutParams layParamsLinear, layParamsIcon;
                rowParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layParamsLinear = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, 2);

                layParamsIcon = new RelativeLayout.LayoutParams(80, RelativeLayout.LayoutParams.WRAP_CONTENT);


                try {
                    JSONObject jsonObjectWrapper = new JSONObject("{'Inventory':" + resultsPickedParts + "}");
                    JSONArray jsonArrayParts = jsonObjectWrapper.getJSONArray("Inventory");
                    String rec_id = jsonArrayParts.
                            getJSONObject(0).
                            getString("part_id").
                            toString();
                    String part_code = jsonArrayParts.
                            getJSONObject(0).
                            getString("part_code").
                            toString();
                    String part_desc = jsonArrayParts.
                            getJSONObject(0).
                            getString("part_desc").
                            toString();
                    // The quantity shown in the row comes from the qty_onhand field of the
                    // response.
                    String qty_counted = jsonArrayParts.
                            getJSONObject(0).
                            getString("qty_onhand").
                            toString();


                    if (!"null".equals(rec_id)) {
                        LinearLayout ll = new LinearLayout(getActivity());
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        ll.setLayoutParams(layParamsLinear);
                        llPickedParts.addView(ll, rowParams);

                        ImageView iv = new ImageView(getActivity());
                        iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.circlex32));
                        iv.setMaxWidth(50);

                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // rec_id is captured by the listener, so tapping the icon deletes
                                // exactly the part this row was built for.
                                deletePickedPart(rec_id);
                            }
                        });
                        ll.addView(iv, layParamsIcon);

                        final TextView t = new TextView(getActivity());
                        // Example: desc "Valve", code "V-10", qty "3" produce "Valve ( V-10 ) |
                        // 3".
                        t.setText(part_desc + " ( " + part_code + " ) | " + qty_counted);
                        t.setTextColor(Color.rgb(68, 68, 68));
                        t.setTextSize(18);
                        // The params object is new on each callback, so these additions give
                        // margins of 20 bottom and 10 left.
                        lytParamsText.bottomMargin += 20;
                        lytParamsText.leftMargin += 10;
                        t.setLayoutParams(lytParamsText);
                        ll.addView(t, lytParamsText);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        TaskP.execute();
    }

    /**
     * Hides the keyboard and clears blnHideKeyboard; like the other Runnables here it needs the
     * fragment attached, as it calls getActivity and getView.
     */
    Runnable mFilterQuantity = new Runnable() {

        public void run() {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
            blnHideKeyboard=false;
        }
    };
    /**
     * Run after the shipping code is entered: hides the keyboard and moves focus to the bin
     * location field.
     */
    Runnable mFilterTask = new Runnable() {

        public void run() {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(),0);

            inputSearchBinLocation.requestFocus();
            blnHideKeyboard=false;

        }
    };
    /**
     * Moves focus from bin location to the part field; unlike the others it leaves blnHideKeyboard
     * as it is.
     */
    Runnable mFilterBinLocation = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
            inputSearchPart.requestFocus();
        }
    };
    /**
     * Looks up the part only when at least two characters were typed: "A" is skipped, "AB" is
     * queried through getPartInformation.
     */
    Runnable mFilterPart = new Runnable() {

        public void run() {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(),0);

            String sFilter = inputSearchPart.getText().toString();
            if (sFilter.length()>1){
                getPartInformation(sFilter.toString());
            }

            blnHideKeyboard=false;
        }
    };

    /**
     * Fetches the warehouse list by POSTing a JSON body to the MemberDataA service, then fills the
     * spinner on the main thread. An empty string result means nothing usable was read, and the
     * spinner is left unchanged.
     */
    private class getWhsClass_Spinner extends AsyncTask<String, String, String> {
        Context mContext;

        public getWhsClass_Spinner(Context context) {
            super();
            mContext = context;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... args) {

            // This runs on the background thread and reads preferences through the context
            // passed to the task.
            SharedPreferences sp = mContext.getSharedPreferences("login_data", 0);
            String member_key = sp.getString("memberKey", null);
            String user_code = sp.getString("userCode", null);

            SharedPreferences spMembershipData = mContext.getSharedPreferences("membership_data", 0);
            String member_url_web_services = spMembershipData.getString("member_url_web_services",null);

            String results = "";
            String urlString = member_url_web_services + "hwServices/CISService.svc/MemberDataA";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String strm_key = member_key;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", strm_key));
            nameValuePairs.add(new BasicNameValuePair("member_request", "warehouse"));
            nameValuePairs.add(new BasicNameValuePair("user_code", user_code));

            // An empty filter is sent with the "warehouse" request, asking for the unfiltered
            // list.
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));
            JSONObject jsonObjectMemberI = new JSONObject();
            HashMap hashMapMemberI = new HashMap();
            // http post
            HttpClient httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            // Only the connection timeout is set at 15 seconds; no read timeout is set here.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            try {
                HttpPost httppost = new HttpPost(urlString);
                // The name/value pairs are copied into one JSON object; put can throw
                // JSONException, which the catch below handles.
                for (NameValuePair nameValuePair : nameValuePairs) {
                    jsonObjectMemberI.put(nameValuePair.getName(), nameValuePair.getValue());
                }
                StringEntity stringEntity = new StringEntity(jsonObjectMemberI.toString());
                httppost.setEntity(stringEntity);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse httpresponse = httpclient.execute(httppost);
                HttpEntity entity = httpresponse.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    results = RestClient.convertStreamToString(instream);
                    // Wraps the bare array under "LocationList" so onPostExecute can read it from
                    // an object.
                    results = "{'LocationList':" + results + "}";
                }
            } catch (JSONException ej) {
                // request failed; return what was read so far
            } catch (IOException ie) {
                // request failed; return what was read so far
            } finally {
                // Shuts the connection manager down on both the success and error paths.
                httpclient.getConnectionManager().shutdown();
            }

            return results;
        }

        @Override
        protected void onPostExecute(String resultsAuth) {
            super.onPostExecute(resultsAuth);
            try {
                // The adapter and the code list are built in step: "Warehouse Filter..." with ""
                // at position 0, then one description and one code per entry. Example:
                // [{return_code:"W1", return_description:"Main"}] yields ["Warehouse Filter...",
                // "Main"] and ["", "W1"], so position 1 means "W1".
                if (!"".equals(resultsAuth)) {
                    JSONObject jsonObjectWrapper = new JSONObject(resultsAuth);
                    JSONArray jsonArrayParts = jsonObjectWrapper.getJSONArray("LocationList");
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                            mContext,
                            R.layout.spinner_item);
                    adapter.setDropDownViewResource(R.layout.spinner_item);
                    adapter.add("Warehouse Filter...");
                    // stringArrayList is rebuilt holding only the "" placeholder.
                    stringArrayList = new ArrayList<String>();
                    stringArrayList.add("");
                    stringWarehouseArrayList = new ArrayList<String>();
                    stringWarehouseArrayList.add("");

                    for(int i=0; i < jsonArrayParts.length(); i++ ) {
                        stringWarehouseArrayList.add(jsonArrayParts.
                                getJSONObject(i).
                                getString("return_code").
                                toString());

                        String return_description = jsonArrayParts.
                                getJSONObject(i).
                                getString("return_description").
                                toString();

                        adapter.add(return_description);

                        if (return_description=="null"){break;}
                    }
                    // Set only after both lists are complete, so any selection from here on finds
                    // its code in stringWarehouseArrayList.
                    spinner_warehouse.setAdapter(adapter);
                }
            } catch ( JSONException e ) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Queries inventory_virtual_warehouse_data for the filter passed as the first execute
     * argument, so executing with no argument fails on args[0]. Fields are overwritten on each
     * loop pass, so the last entry decides the warehouse code returned and the description shown.
     */
    public class getInventoryVirtualWarehouseData extends AsyncTask<String, Void, String> {
        String results;
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
        String facilityid, member_id="", warehouse_id="";
        public getInventoryVirtualWarehouseData(FragmentActivity context) {
            super();
            // This writes the enclosing fragment's mContext, so the activity stays shared fragment
            // state after the task ends.
            mContext = context;
        }
        @Override
        protected void onPreExecute(){}
        @Override
        protected String doInBackground(String... args) {

            String locationFilter= args[0];
            // MODE_PRIVATE is read through the context instance here; it is the same constant as
            // the 0 used by the warehouse task.
            SharedPreferences sp = mContext.getSharedPreferences("login_data", mContext.MODE_PRIVATE);
            String member_key = sp.getString("memberKey", null);
            // member_id is read here but is not sent with the request.
            member_id = sp.getString("memberID", null);
            String user_code = sp.getString("userCode", null);
            SharedPreferences spMembershipData = mContext.getSharedPreferences("membership_data", mContext.MODE_PRIVATE);
            String member_url_web_services = spMembershipData.getString("member_url_web_services",null);
            String results = "";
            String urlString = member_url_web_services + "hwServices/CISService.svc/MemberDataA";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String strm_key = member_key;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", strm_key));
            nameValuePairs.add(new BasicNameValuePair("member_request", "inventory_virtual_warehouse_data"));
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", locationFilter));
            nameValuePairs.add(new BasicNameValuePair("user_code", user_code));

            HttpClient httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            // Same 15-second connection timeout as the warehouse task; this task does not shut its
            // connection manager down afterwards.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            JSONObject jsonObjectMemberI = new JSONObject();
            try {
                HttpPost httppost = new HttpPost(urlString);
                for (NameValuePair nameValuePair : nameValuePairs) {
                    jsonObjectMemberI.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity stringEntity = new StringEntity(jsonObjectMemberI.toString());
                httppost.setEntity(stringEntity);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse httpresponse = httpclient.execute(httppost);
                HttpEntity entity = httpresponse.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    results = RestClient.convertStreamToString(instream);
                }
            } catch (JSONException ej) {
                // request failed; parse what was read so far
            } catch (IOException ie) {
                // request failed; parse what was read so far
            }


            try {
                // When nothing was read, the wrapper becomes "{'VRWHSDetail':}", which fails to
                // parse, so the method returns the initial "" and onPostExecute changes nothing.
                JSONObject jsonObjectWrapper = new JSONObject("{'VRWHSDetail':" + results + "}");
                JSONArray jsonArrayParts = jsonObjectWrapper.getJSONArray("VRWHSDetail");

                // Replaced with a new empty list on each run before the loop.
                rowItems = new ArrayList<>();

                for(int i=0; i < jsonArrayParts.length(); i++ ){
                    String part_id = jsonArrayParts.
                            getJSONObject(i).
                            getString("return_code").
                            toString();
                    String part_code = jsonArrayParts.
                            getJSONObject(i).
                            getString("return_description").
                            toString();


                    String part_desc = jsonArrayParts.
                            getJSONObject(i).
                            getString("return_description2").
                            toString();

                    String part_desc2 = jsonArrayParts.
                            getJSONObject(i).
                            getString("return_description3").
                            toString();

                    // Overwritten on each pass, so the description shown comes from the last entry
                    // in the array.
                    s_part_desc=part_desc2;
                    // Also overwritten on each pass; the last entry's return_description4 becomes
                    // the code passed to onPostExecute.
                    warehouse_id = jsonArrayParts.
                            getJSONObject(i).
                            getString("return_description4").
                            toString();
                    String warehouse_id2 = jsonArrayParts.
                            getJSONObject(i).
                            getString("return_description5").
                            toString();

                    String part_cost = jsonArrayParts.
                            getJSONObject(i).
                            getString("return_description6").
                            toString();

                }
            } catch (JSONException e) {
                // malformed response; keep the values read so far
            }
            // Returns the warehouse code, not the response text, so onPostExecute receives only
            // the code.
            return warehouse_id;
        }
        @Override
        protected void onPostExecute(final String results) {
            // Runs only for a non-empty code; getIndex selects the matching position, or 0 when no
            // code matches, and also stores the code in sWarehouseID.
            if (!("".equals(results)) && results!=null) {
                spinner_warehouse.setSelection(getIndex(spinner_warehouse, results));
                txtPartDesc.setText(s_part_desc);
            }
        }
    }

}
