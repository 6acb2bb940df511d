/*
 * Looks up stock details for a part code that is typed or scanned and lists them.
 * onActivityCreated binds the views and listeners. Each text change restarts a 2.5 second timer on
 * mHandler. When it fires, mFilterTask hides the keyboard and calls getPartDetailInformation,
 * whose GetPartDetail callback parses the JSON reply into RowItemGeneral rows and sets them on the
 * RecyclerView through PartDetailAdapter. A barcode scan writes its code into inputSearch through
 * onActivityResult, which starts the same timed search. If the device is offline,
 * onActivityCreated returns before any view or listener is set up.
 */
package com.zalvovik.hiperwebroutes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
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
import com.zalvovik.hiperwebroutes.tasks.GetPartDetail;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
import com.zalvovik.hiperwebroutes.utils.PartDetailAdapter;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;
import com.zalvovik.hiperwebroutes.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the callbacks overridden here, onTaskDone, myDataInterface, onItemClick and
 * onCreateOptionsMenu have empty bodies.
 */
public class hwCatalogSearchFragment extends Fragment implements View.OnClickListener,
        StartActivityForResultInterface, AdapterView.OnItemClickListener, GetMemberData.FragmentCallback {


    /**
     * Request code passed to startActivityForResult for the scanner and matched again in
     * onActivityResult to route the scanned text.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int REQUEST_BARCODE = 1;
    public static Fragment _tempFragment;

    RecyclerView listView;
    /**
     * Set true only after a search that produced at least one real row; the next time inputSearch
     * gains focus, its old text is wiped and the flag is reset.
     */
    private boolean isFirstTimeGetFocused;
    /**
     * Takes focus after each search so inputSearch loses it, which lets the focus listener fire
     * again on the user's next tap.
     */
    private EditText hiddenRequestFocus;
    private EditText inputSearch;
    private List<RowItemGeneral> rowItems;
    private ImageView btnReadBarcode;
    String[] menutitles;
    TypedArray menuIcons;
    private ThemedSpinnerAdapter.Helper mHelper;

    private Handler handler;


    private ProgressBar mProgress;

    TextView tvStatus;
    FragmentActivity mContext;
    ArrayList<String> sFOPSArrayList;
    PartDetailAdapter adapter;

    Parcelable state;
    private boolean blnDoesWorkExist;

    private String sFOPID = "", sBatchNo = "";
    private DatabaseHandler dbhand;

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * fragment, and mFilterTask runs on that thread.
     */
    private Handler mHandler = new Handler();
    private String sKeyWordSearch = "";
    public boolean blnFilterSR;

    /**
     * Calls the fragment's own startActivityForResult, so results come back to this fragment's
     * onActivityResult rather than only the activity's.
     */
    @Override
    public void myStartActivityForResult(Intent myIntent, int request_code) {
        startActivityForResult(myIntent,request_code);
    }

    @Override
    public void onTaskDone(String taskCode){


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Asks the activity to rebuild its menu; onCreateOptionsMenu here adds no items.
        getActivity().invalidateOptionsMenu();

        sBatchNo="";
        setHasOptionsMenu(true);
        // Inflated with no parent and attachToRoot false; the fragment manager attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.catalog_search, null, false);

        return rootView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save action only hides the keyboard and returns true, so the event is consumed and
        // not passed to the superclass.
        if (id == R.id.action_save) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(
                getView().getWindowToken(),
                0);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Offline exit: the preference below is not written, and listView, inputSearch and the
        // other views stay unset.
        if (!Utils.isOnline(getActivity())) {
            getActivity().getSupportFragmentManager();

            return;
        }
        // Mode 0 is MODE_PRIVATE; commit writes synchronously before returning.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("login_data", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("CURRENT_FRAGMENT","ONLINE_NATIVE");
        editor.commit();

        SharedPreferences sharedPrefPermissions = getActivity().getSharedPreferences(
                "membership_data", 0);

        String sLocationFilter = sharedPrefPermissions.getString("DEF_MOBILE_FILTER","");

       listView = (RecyclerView)getView().findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
	    // Keeps the list from taking focus or clicks.
	    listView.setFocusable(false);
	    listView.setFocusableInTouchMode(false);
	    listView.setClickable(false);

        btnReadBarcode = (ImageView) getView().findViewById(R.id.icnBarcode);
        btnReadBarcode.setOnClickListener(this);

        hiddenRequestFocus = (EditText) getView().findViewById(R.id.hiddenRequestFocus);
        inputSearch = (EditText) getView().findViewById(R.id.inputSearch);

        inputSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && hwCatalogSearchFragment.this.isFirstTimeGetFocused) {

                    inputSearch.setText("");
                    hwCatalogSearchFragment.this.isFirstTimeGetFocused = false;
                }
            }
        });

        // Restart the delayed search whenever the text changes
        inputSearch.addTextChangedListener(new TextWatcher() {
            // Both this hook and afterTextChanged remove the pending run before posting, so at
            // most one search is queued. Typing "A" then "B" one second apart gives a single
            // search for "AB", 2500 ms after "B".
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mHandler.removeCallbacks(mFilterTask);
                mHandler.postDelayed(mFilterTask, 2500L);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mHandler.removeCallbacks(mFilterTask);
                mHandler.postDelayed(mFilterTask, 2500L);
            }
        });


        setupOnTouchUI(getView());
        TypedValue tv = new TypedValue();

        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
    }

    /**
     * Runs on mHandler after the typing pause. Empty text is skipped, so the setText("") from the
     * focus listener schedules a run that does nothing.
     */
    Runnable mFilterTask = new Runnable() {
        @Override
        public void run() {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(
                    getView().getWindowToken(),
                    0);

            String filterString = inputSearch.getText().toString();
            if (filterString.length() > 0) {
                    getPartDetailInformation(filterString);
            }
        }
    };


    /**
     * Linear case-insensitive scan of sFOPSArrayList for myString, overwriting sFOPID with each
     * entry tried. Returns 0 both for no match and for a match at position 0. It needs at least
     * spinner.getCount() entries in the list.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            String[] arFops = sFOPSArrayList.toArray(new String[sFOPSArrayList.size()]);
            sFOPID = arFops[i];
            if (sFOPID.equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Does nothing when no view in the activity has focus, since there is no window token to pass.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view1 = activity.getCurrentFocus();
        if (view1 != null) {
            inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void myDataInterface(String wo_id, String module_code, String assetcode, String latitude, String longitude) {
    }

    /**
     * Only the barcode icon is handled; the scanner options go as Intent extras and the result
     * returns under RC_BARCODE_CAPTURE.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icnBarcode) {
            Intent _barReader = new Intent(getActivity(), BarcodeCaptureActivity.class);
            _barReader.putExtra("AutoFocus", true);
            _barReader.putExtra("UseFlash", false);
            _barReader.putExtra("AutoDetect", true);

            startActivityForResult(_barReader, RC_BARCODE_CAPTURE);

        }
    }

    /**
     * Other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode){
            // A scanned code becomes the part code searched for.
            case RC_BARCODE_CAPTURE:
                Utils.putBarcodeText(resultCode, data, inputSearch);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Walks the view tree recursively and gives every view that is not an EditText a touch
     * listener that hides the keyboard. Returning false lets the touch continue to normal
     * handling. It runs once, so views added afterwards get no listener, and any touch listener
     * already on a view is replaced.
     */
    public void setupOnTouchUI(View view) {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        if(view instanceof ViewGroup){
            for(int i=0;i<((ViewGroup)view).getChildCount();i++){
                View innerView=((ViewGroup)view).getChildAt(i);
                setupOnTouchUI(innerView);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Skips the call when the fragment is detached and getActivity returns null.
     */
    private void setIndicator(boolean state) {
        if (getActivity() == null) {
            return;
        }
        getActivity().setProgressBarIndeterminateVisibility(state);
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
     * Needs the fragment's view to exist, since Snackbar.make anchors to getView().
     */
    private void updateCycleCount() {
            Snackbar.make(getView(), "Cycle Count Quantity Saved Successfully.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
    }


    /**
     * Runs GetPartDetail asynchronously; the callback below rebuilds rowItems and replaces the
     * list adapter on each result.
     */
    private void getPartDetailInformation(String sPartCode){

        new GetPartDetail(getActivity(), sPartCode, new GetPartDetail.FragmentCallback() {
            @Override
            public void onTaskDone(String result) {
                JSONObject jsonObj = new JSONObject();
                try {
                    blnDoesWorkExist = false;
                    // The reply is wrapped into an object under a single-quoted key, which
                    // org.json accepts. For example, "[{...}]" becomes "{'PartDetail':[{...}]}". A
                    // reply that is not an array makes getJSONArray throw, which leads to the
                    // catch block. An empty array "[]" leaves blnDoesWorkExist false and produces
                    // the placeholder row.
                    jsonObj = new JSONObject("{'PartDetail':" + result + "}");
                    JSONArray jsonPsets = jsonObj.getJSONArray("PartDetail");
                    rowItems = new ArrayList<RowItemGeneral>();

                    for (int i = 0; i < jsonPsets.length(); i++) {

                        // getString throws if any of these keys is missing in any element, so one
                        // bad element discards every row already parsed and the catch path shows
                        // the placeholder.
                        String unit_of_measure = jsonPsets.getJSONObject(i).getString("unit_of_measure");
                        String part_desc = jsonPsets.getJSONObject(i).getString("part_desc");
                        String part_id = jsonPsets.getJSONObject(i).getString("part_id");
                        String part_code = jsonPsets.getJSONObject(i).getString("part_code");
                        String qty_onhand = jsonPsets.getJSONObject(i).getString("qty_onhand");
                        String avg_unit_cost = jsonPsets.getJSONObject(i).getString("avg_unit_cost");
                        String warehouse_id = jsonPsets.getJSONObject(i).getString("warehouse_id");
                        String warehouse_name = jsonPsets.getJSONObject(i).getString("warehouse_name");
                        String bin_location = jsonPsets.getJSONObject(i).getString("bin_location");
                        blnDoesWorkExist = true;

                        // Constructor order differs from extraction order: index, description,
                        // part id, warehouse id, warehouse name, quantity, cost, bin, unit, code.
                        RowItemGeneral item = new RowItemGeneral(i,
                                part_desc,
                                part_id,
                                 warehouse_id,
                                 warehouse_name,
                                 qty_onhand,
                                avg_unit_cost,
                                bin_location,
                                 unit_of_measure,
                                 part_code);

                        rowItems.add(item);
                    }
                    // When nothing was parsed, rowItems holds one row of empty strings, shown as
                    // "part not found.".
                    if (!blnDoesWorkExist){
                        rowItems = new ArrayList<RowItemGeneral>();

                        RowItemGeneral item = new RowItemGeneral(0,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "");

                        rowItems.add(item);
                        listView.setAdapter(new PartDetailAdapter(mContext, rowItems));

                    } else {
                        // Arms the field-clearing behaviour only when real rows were found.
                        isFirstTimeGetFocused = true;
                        // Refresh the list with the updated records
                        adapter = new PartDetailAdapter(mContext, rowItems);
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {

                    // A parse failure shows the same single empty-row placeholder as an empty
                    // result.
                    rowItems = new ArrayList<RowItemGeneral>();

                    RowItemGeneral item = new RowItemGeneral(0,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "");

                    rowItems.add(item);

                    adapter = new PartDetailAdapter(mContext, rowItems);
                    listView.setAdapter(adapter);

                }
                // The rest touches the window and keyboard, which need an attached view and
                // activity.
                if (getView() == null || getActivity() == null) {
                    return;
                }
                // Moving focus to the hidden field lets the next tap on inputSearch count as a new
                // focus gain.
                inputSearch.clearFocus();
                hiddenRequestFocus.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(
                        getView().getWindowToken(),
                        0);


            }
        }).execute();
    }
}
