/*
 * Runs the inventory bin-transfer screen: the user enters a from-bin (typed or scanned), a part, a
 * to-bin, a quantity and a warehouse, and the save menu item posts them through
 * UpdateInventoryData with the action "TRANSFER". Debounced text watchers on the three search
 * fields post Runnables on mHandler that move focus along from-bin, part, to-bin, quantity; the
 * part step also fetches the part description through GetPartsA. getWhsClass_Spinner loads the
 * warehouse spinner when the view is set up online, and the index of stringWarehouseArrayList
 * matches the spinner position, which gives sWarehouseID. isFinalized decides whether the save
 * item is enabled, and it is cleared while a submit is in flight.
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
import android.view.Gravity;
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
import com.zalvovik.hiperwebroutes.tasks.GetPartsA;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwTransferFragment  extends androidx.fragment.app.Fragment implements View.OnClickListener, StartActivityForResultInterface, AdapterView.OnItemClickListener, GetMemberData.FragmentCallback {

    // barcode activitys
    private static final int REQUEST_BARCODE = 1;
    private static final int RC_BARCODE_CAPTURE = 9001;

    ProductAdapter adapter;
    /**
     * True when the save item may be used: it is set when the view is created and again when a
     * transfer result arrives. It is false while a submit runs and when the screen is opened
     * offline.
     */
    private boolean isFinalized;
    private List<RowItemGeneral> rowItems;
    public boolean blnFilterSR;
    String[] menutitles;
    TypedArray menuIcons;
    FragmentActivity mContext;
    GetMemberData.FragmentCallback mTab1Callback;
    TextView tvStatus;
    ArrayList<String> stringArrayList;
    ArrayList<String> stringWarehouseArrayList;
    ArrayList<String> sFOPSArrayList;

    Parcelable state;
    private ImageView btnReadBarcode;
    private EditText edCountedQty, inputSearchFromBinLocation, inputSearchPart, inputSearchToBin;
    private TextView txtPartDesc;
    private CoordinatorLayout coordinatorLayout;
    /**
     * sWarehouseID is the ID of the selected warehouse. It is written by the spinner's selection
     * listener and also by getIndex; an empty string means no warehouse, and submitTransfer
     * rejects that.
     */
    private String sWarehouseID, sFOPID = "", sBatchNo = "";
    private DatabaseHandler dbhand;
    private Spinner spinner_warehouse;
    private ProgressBar progressBar;
    private ProgressBar mProgress;
    private Handler handler;
    public static Fragment _tempFragment = null;
    private ThemedSpinnerAdapter.Helper mHelper;
    /**
     * Main-thread handler that holds the delayed focus Runnables. Lifecycle callbacks and
     * clearValues empty it so none of them runs after the view is gone or after the form is reset.
     */
    private Handler mHandler = new Handler();
    private String sAction, sKeyWordSearch = "";
    /**
     * When true, mFilterToBinLocation only hides the keyboard and does not move focus to the
     * quantity field.
     */
    private boolean blnHideKeyboard = false;
    /**
     * Part description written by getInventoryVirtualWarehouseData on its background thread and
     * read in that task's onPostExecute.
     */
    private String s_part_desc = "";

    @Override
    public void myStartActivityForResult(Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        sBatchNo = "";
        isFinalized = true;
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_transfer, null, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        submitTransfer();
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isFinalized) {
            menu.getItem(0).setEnabled(true);
        } else {
            menu.getItem(0).setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        sAction = "TRANSFER";
        // The views, listeners and warehouse load are set up only when online. Offline, none of
        // the fields are looked up, so the save item is disabled.
        if (!Utils.isOnline(getActivity())) {
            getActivity().getSupportFragmentManager();
            isFinalized = false;
            getActivity().invalidateOptionsMenu();
        } else {
            // Records in login_data that the native online screen is the current one.
            SharedPreferences prefs = getActivity()
                    .getSharedPreferences("login_data",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CURRENT_FRAGMENT", "ONLINE_NATIVE");
            editor.commit();

            SharedPreferences membershipdata = getActivity()
                    .getSharedPreferences("membership_data",
                            Context.MODE_PRIVATE);
            String vertical = membershipdata.getString("DEF_MOBILE_FILTER",
                    "");
            coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
            btnReadBarcode = (ImageView) getView().findViewById(R.id.icnBarcode);
            btnReadBarcode.setOnClickListener(this);
            progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            txtPartDesc = (TextView) getView().findViewById(R.id.txtPartDesc);
            inputSearchFromBinLocation = (EditText) getView().findViewById(R.id.inputSearchFromBinLocation);
            // The two callbacks together act as a debounce. beforeTextChanged reschedules the
            // Runnable at 6 s when the old text is non-empty, and afterTextChanged replaces that
            // with 500 ms when the new text is non-empty. For example, typing "A" then "1" ends
            // with a 500 ms run after the "1"; deleting all text leaves only the 6 s run pending.
            // The part and to-bin watchers below follow the same pattern.
            inputSearchFromBinLocation.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterFromBinLocation);
                        mHandler.postDelayed(mFilterFromBinLocation, 6000);
                    }
                }

                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterFromBinLocation);
                        mHandler.postDelayed(mFilterFromBinLocation, 500);
                    }
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            inputSearchPart = (EditText) getView().findViewById(R.id.inputSearchPart);
            inputSearchPart.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterPart);
                        mHandler.postDelayed(mFilterPart, 6000);
                    }
                }

                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterPart);
                        mHandler.postDelayed(mFilterPart, 500);
                    }
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            inputSearchToBin = (EditText) getView().findViewById(R.id.inputSearchToBin);
            inputSearchToBin.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterToBinLocation);
                        mHandler.postDelayed(mFilterToBinLocation, 6000);
                    }
                }

                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        mHandler.removeCallbacks(mFilterToBinLocation);
                        mHandler.postDelayed(mFilterToBinLocation, 500);
                    }
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            edCountedQty = (EditText) getView().findViewById(R.id.edCountedQty);
            edCountedQty.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // The warehouse spinner is looked up in the host activity's layout, not in this
            // fragment's view.
            spinner_warehouse = getActivity().findViewById(R.id.spinner_whs);
            spinner_warehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Position 0 is the "Warehouse Filter..." placeholder, and it maps to the
                    // leading "" in stringWarehouseArrayList. Picking it therefore sets
                    // sWarehouseID to "".
                    String[] whsIDArray = stringWarehouseArrayList.toArray(new String[stringWarehouseArrayList.size()]);
                    sWarehouseID = whsIDArray[position];
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // The warehouse list loads in the background. The spinner has no adapter until this
            // task's onPostExecute sets one.
            new getWhsClass_Spinner(getActivity()).execute(new String[0]);
        }
    }

    /**
     * Scans the warehouse IDs by spinner position and returns the first case-insensitive match, or
     * 0 when nothing matches. It also writes sWarehouseID on each step, so afterwards sWarehouseID
     * holds the matched ID, or the last ID compared when there is no match. For example,
     * getIndex(spinner, "") stops at index 0 because the first ID is "", and sWarehouseID stays
     * "".
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            String[] whsIDArray = stringWarehouseArrayList.toArray(new String[stringWarehouseArrayList.size()]);
            sWarehouseID = whsIDArray[i];
            if (sWarehouseID.equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(), 0);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.icnBarcode) {
            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("AutoDetect", true);
            // The result comes back to onActivityResult with RC_BARCODE_CAPTURE, and there it
            // fills the from-bin field.
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scanned code becomes the from-bin. Other request codes go to the superclass.
        if (requestCode != RC_BARCODE_CAPTURE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Utils.putBarcodeText(resultCode, data, inputSearchFromBinLocation);
        }
    }

    /**
     * Walks the view tree recursively and gives each non-EditText view a touch listener that hides
     * the keyboard. The listener returns false, so the touch still reaches the view's normal
     * handling.
     */
    public void setupOnTouchUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupOnTouchUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Fires after the from-bin debounce. It hides the keyboard and moves the user on to the part
     * field.
     */
    Runnable mFilterFromBinLocation = new Runnable() {
        public void run() {
            //hide keypad
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            inputSearchPart.requestFocus();
        }
    };

    /**
     * Fires after the part debounce. A non-empty code starts the description lookup; focus moves
     * to the to-bin field in either case, without waiting for the lookup to finish.
     */
    Runnable mFilterPart = new Runnable() {
        public void run() {
            //hide keypad
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            String sPartCode = inputSearchPart.getText().toString();
            if (sPartCode.length() > 0) {
                getPartInformation(sPartCode);
            }
            inputSearchToBin.requestFocus();
        }
    };

    /**
     * The last step of the focus chain. It runs after the to-bin debounce or, when that field is
     * cleared, after the 6 s delay.
     */
    Runnable mFilterToBinLocation = new Runnable() {
        public void run() {
            //hide keypad
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            // While blnHideKeyboard is true, this only hides the keyboard and does not move focus
            // to the quantity field.
            if (!blnHideKeyboard) {
                edCountedQty.requestFocus();
                imm.showSoftInput(edCountedQty, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    @Override
    public void myDataInterface(String wo_id, String module_code, String assetcode, String latitude, String longitude) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
    }

    @Override
    public void onTaskDone(String results) {
    }

    private void setIndicator(boolean loading) {
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(loading);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted Runnables call getView(), so they are removed together with the view.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets the form after a transfer result. The setText calls queue new Runnables through the
     * watchers, and the handler is then emptied so those do not run. Setting sWarehouseID to ""
     * makes getIndex return 0, which selects the placeholder. Focus returns to the from-bin field.
     */
    private void clearValues() {
        inputSearchFromBinLocation.setText("");
        inputSearchPart.setText("");
        inputSearchToBin.setText("");
        edCountedQty.setText("");
        mHandler.removeCallbacksAndMessages(null);
        blnHideKeyboard = false;
        sWarehouseID = "";
        spinner_warehouse.setSelection(getIndex(spinner_warehouse, ""));
        txtPartDesc.setText("");
        inputSearchFromBinLocation.requestFocus();
    }

    /**
     * Checks the fields in a fixed order and shows a Snackbar only for the first one that is
     * empty. Only when all pass does it disable save, show the progress bar and start the update
     * task. isFinalized is set true first, so a failed check leaves the save item enabled.
     */
    private void submitTransfer() {
        isFinalized = true;
        String bin_location = inputSearchFromBinLocation.getText().toString();
        String part_id = inputSearchPart.getText().toString();
        String bin_location2 = inputSearchToBin.getText().toString();
        String quantity = edCountedQty.getText().toString();

        if ("".equals(bin_location)) {
            Snackbar.make(coordinatorLayout, "Must enter a initial bin location.", Snackbar.LENGTH_SHORT).show();
        }
        else if ("".equals(part_id)) {
            Snackbar.make(coordinatorLayout, "Must enter a part id.", Snackbar.LENGTH_SHORT).show();
        }
        else if ("".equals(bin_location2)) {
            Snackbar.make(coordinatorLayout, "Must enter a end bin location.", Snackbar.LENGTH_SHORT).show();
        }
        else if ("".equals(sWarehouseID)) {
            Snackbar.make(coordinatorLayout, "Must select a warehouse.", Snackbar.LENGTH_SHORT).show();
        }
        else if ("".equals(quantity) || "0".equals(quantity)) {
            Snackbar.make(coordinatorLayout, "Must enter a quantity.", Snackbar.LENGTH_SHORT).show();
        }
        else {
            // Disabling save until the callback sets isFinalized again keeps a second tap from
            // sending the same transfer twice.
            isFinalized = false;
            getActivity().invalidateOptionsMenu();
            progressBar.setVisibility(View.VISIBLE);
            new UpdateInventoryData(getActivity(), part_id, bin_location, bin_location2, quantity, sWarehouseID, "", sAction, new UpdateInventoryData.FragmentCallback() {
                    public void onTaskDone(String results) {
                        // Button and progress state are restored before parsing. A malformed
                        // response then shows a message and leaves the entered values in
                        // place.
                        isFinalized = true;
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        getActivity().invalidateOptionsMenu();
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject("{'Inventory':" + results + "}");
                            // The response is read as one object. Its return_message decides the
                            // outcome: "SUCCESS" in any letter case shows the success text, and
                            // any other value is shown to the user as it is. Both branches reset
                            // the form.
                            JSONObject jsonOBJ = new JSONObject(results);
                            String rm = jsonOBJ.getString("return_message");
                            if ("SUCCESS".equals(rm.toUpperCase())) {
                                Snackbar.make(getView(), "Parts transferred Successfully." , Snackbar.LENGTH_SHORT).setAction("Message", null).show();
                                // This is set before clearValues. Clearing non-empty fields queues
                                // all three 6 s runnables; clearValues then removes them and sets
                                // this flag back to false.
                                blnHideKeyboard = true;
                                clearValues();
                            } else {
                                Snackbar.make(getView(), rm, Snackbar.LENGTH_LONG).setAction("Message", null).show();
                                blnHideKeyboard = true;
                                clearValues();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(getView(), "Transfer result could not be read. Check the bin quantities before saving again.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }).execute();
            }
    }

    /**
     * Asks GetPartsA for the part and shows its description under the part field. The callback
     * does not move focus when the part is found; it only asks for the keyboard on the quantity
     * field.
     */
    private void getPartInformation(String sPartCode) {
        new GetPartsA(getActivity(), sPartCode, new GetPartsA.FragmentCallback() {
                    public void onTaskDone(String results) {
                        try {
                            // The response is a JSON array; wrapping it under the key "Inventory"
                            // lets the array be read through a JSONObject. Only element 0 is used.
                            JSONObject obj = new JSONObject("{'Inventory':" + results + "}");
                            JSONArray jsonary = obj.getJSONArray("Inventory");
                            String returnDesc = jsonary.getJSONObject(0).getString("part_desc").toString();
                            // A missing description can arrive as the text "null" or as an empty
                            // string, and both count as an unknown part. An empty array or a
                            // missing key throws a JSONException instead; that is only printed, so
                            // the description field keeps its old text.
                            if ("null".equals(returnDesc) || "".equals(returnDesc) || returnDesc == null) {
                                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Part id does not exist", Snackbar.LENGTH_LONG);
                                View snackbarView = snackbar.getView();
                                // Gravity TOP places this Snackbar at the top of the
                                // CoordinatorLayout rather than at the bottom.
                                CoordinatorLayout.LayoutParams params =(CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
                                params.gravity = Gravity.TOP;
                                snackbarView.setLayoutParams(params);
                                snackbar.show();
                                txtPartDesc.setText("");
                                inputSearchPart.requestFocus();
                            } else {
                                txtPartDesc.setText(returnDesc);
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edCountedQty, InputMethodManager.SHOW_IMPLICIT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
    }

    /**
     * Background task that asks the MemberDataA service for virtual-warehouse data for one filter
     * value. On success it selects the returned warehouse in the spinner and shows the part
     * description.
     */
    public class getInventoryVirtualWarehouseData extends AsyncTask<String, Void, String> {
        Paint paint = new Paint();
        String results;
        Point screenPixelLocation = new Point();
        String facilityid;
        String member_id = "";
        String warehouse_id = "";

        public getInventoryVirtualWarehouseData(
                FragmentActivity context) {
            super();
            // The context is stored in the fragment's mContext field, not in the task. Every
            // instance therefore shares that field, and doInBackground reads its preferences from
            // it.
            hwTransferFragment.this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * params[0] is sent as member_request_filter. The member key and user code come from
         * login_data, and the service base URL comes from membership_data.
         */
        protected String doInBackground(String... params) {
            // params[0] = member_request_filter
            String part_description = "", bin_location = "", part_qty = "";
            String cETA1 = params[0];

            SharedPreferences loninprefs = mContext.getSharedPreferences(
                    "login_data", Context.MODE_PRIVATE);
            String member_key_real = loninprefs
                    .getString("memberKey", null);

            member_id = loninprefs.getString("memberID", null);

            String UserCode = loninprefs.getString("userCode",
                    null);

            SharedPreferences membershipprefs = mContext.getSharedPreferences(
                    "membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = membershipprefs.getString(
                    "member_url_web_services", null);

            String member_request = "inventory_virtual_warehouse_data";

            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            params2.add(new BasicNameValuePair("member_key", member_key_real));
            params2.add(new BasicNameValuePair("member_request", member_request));
            params2.add(new BasicNameValuePair("member_request_filter", cETA1));
            params2.add(new BasicNameValuePair("user_code", UserCode));

            // The 15000 ms limit applies to opening the connection. The JSON and IO exceptions are
            // swallowed, so jsonResult stays "" when the request fails.
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    15000);
            String jsonResult = "";

            try {
                HttpPost request2save = new HttpPost(member_url_web_services
                        + "hwServices/CISService.svc/MemberDataA");
                JSONObject obj = new JSONObject();
                for (NameValuePair n : params2) {
                    obj.put(n.getName(), n.getValue());
                }
                request2save.setEntity(new StringEntity(obj.toString()));
                request2save.setHeader("Accept", "application/json");
                request2save.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(request2save);

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    jsonResult = RestClient.convertStreamToString(entity
                            .getContent());
                }
            } catch (JSONException e) {

            } catch (IOException e) {

            }
            // When the request failed, this produces "{'VRWHSDetail':}". Parsing that throws, the
            // exception is caught, and warehouse_id stays "", so onPostExecute changes nothing.
            String vrwhsdetList = "{'VRWHSDetail':" + jsonResult + "}";
            try {
                JSONObject jsonObj = new JSONObject(vrwhsdetList);
                // Getting JSON Array node
                JSONArray vrwhsdetList_json = jsonObj.getJSONArray("VRWHSDetail");
                rowItems = new ArrayList<RowItemGeneral>();
                // looping through all entries
                for (int i = 0; i < vrwhsdetList_json.length(); i++) {
                    String whs_id = vrwhsdetList_json.getJSONObject(i).getString("return_code");
                    String part_code = vrwhsdetList_json.getJSONObject(i).getString("return_description").toString();
                    part_description = vrwhsdetList_json.getJSONObject(i).getString("return_description2").toString();
                    s_part_desc = vrwhsdetList_json.getJSONObject(i).getString("return_description3").toString();
                    warehouse_id = vrwhsdetList_json.getJSONObject(i).getString("return_description4").toString();
                    bin_location = vrwhsdetList_json.getJSONObject(i).getString("return_description5").toString();
                    part_qty = vrwhsdetList_json.getJSONObject(i).getString("return_description6").toString();
                }
            } catch (JSONException e) {
            }
            return warehouse_id;
        }

        @Override
        protected void onPostExecute(final String warehouse_id) {
            if (!"".equals(warehouse_id) && warehouse_id != null) {
                //set the warehouse location
                spinner_warehouse.setSelection(getIndex(spinner_warehouse, warehouse_id));
                //set part symmary
                txtPartDesc.setText(s_part_desc);
            }
        }
    }

    /**
     * Loads the warehouse list for the spinner from the MemberDataA service with the request
     * "warehouse" and an empty filter. It builds the display adapter and the parallel ID list
     * together, so that their positions stay in step.
     */
    private class getWhsClass_Spinner extends AsyncTask<String, String, String> {
        Context mContext;

        public getWhsClass_Spinner(Context mContext) {
            this.mContext = mContext;
        }

        protected void onPreExecute() {
        }

        /**
         * Returns the wrapped JSON text, or "" when the request fails or the response has no
         * entity.
         */
        protected String doInBackground(String... params) {
            String jsonResult = "";


            SharedPreferences loninprefs = mContext.getSharedPreferences(
                    "login_data", Context.MODE_PRIVATE);
            String member_key_real = loninprefs
                    .getString("memberKey", null);
            String UserCode = loninprefs.getString("userCode",
                    null);

            SharedPreferences membershipprefs = mContext.getSharedPreferences(
                    "membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = membershipprefs.getString(
                    "member_url_web_services", null);

            String member_request = "warehouse";
            String member_request_filter = "";

            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            params2.add(new BasicNameValuePair("member_key", member_key_real));
            params2.add(new BasicNameValuePair("member_request", member_request));
            params2.add(new BasicNameValuePair("user_code", UserCode));
            params2.add(new BasicNameValuePair("member_request_filter",
                    member_request_filter));

            new HashMap<String, String>();
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    15000);
            try {
                HttpPost request2save = new HttpPost(member_url_web_services
                        + "hwServices/CISService.svc/MemberDataA");
                JSONObject obj = new JSONObject();
                for (NameValuePair n : params2) {
                    obj.put(n.getName(), n.getValue());
                }
                request2save.setEntity(new StringEntity(obj.toString()));
                request2save.setHeader("Accept", "application/json");
                request2save.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(request2save);

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    jsonResult = RestClient.convertStreamToString(entity
                            .getContent());
                    // Wrapping the response array under "LocationList" lets onPostExecute read it
                    // through a JSONObject.
                    jsonResult = "{'LocationList':" + jsonResult + "}";
                }

            } catch (JSONException e) {

            } catch (IOException e) {

            }
            // Releases the client's connections whether or not the request succeeded.
            httpClient.getConnectionManager().shutdown();
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String authResult) {
            super.onPostExecute(authResult);
            String whsID = "";
            if (!"".equals(authResult)) {
                try {
                    JSONObject jsonObj = new JSONObject(authResult);
                    // Getting JSON Array node

                    JSONArray whsItems = jsonObj.getJSONArray("LocationList");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.mContext, R.layout.spinner_item);
                    adapter.setDropDownViewResource(R.layout.spinner_item);
                    // The placeholder label and the "" entry added to stringWarehouseArrayList
                    // both sit at position 0. Each later warehouse adds one name and one ID, which
                    // keeps adapter position i and ID index i the same warehouse.
                    adapter.add("Warehouse Filter...");

                    stringArrayList = new ArrayList();
                    stringArrayList.add("");
                    stringWarehouseArrayList = new ArrayList();
                    stringWarehouseArrayList.add("");
                    // looping
                    for (int i = 0; i < whsItems.length(); i++) {
                        whsID = whsItems.getJSONObject(i).getString("return_code").toString();
                        stringWarehouseArrayList.add(whsID);
                        String whsName = whsItems.getJSONObject(i).getString("return_description").toString();
                        adapter.add(whsName);
                        // A name of "null" ends the loop. That entry's name and ID have already
                        // been added, so the two lists still line up.
                        if ("null".equals(whsName)) {
                            break;
                        }
                    }
                    spinner_warehouse.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The spinner still has no adapter when this load failed and no earlier load set one.
            // In that case the user is told that the list is missing.
            if (spinner_warehouse.getAdapter() == null) {
                Snackbar.make(coordinatorLayout, "Warehouse list could not be loaded.", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
