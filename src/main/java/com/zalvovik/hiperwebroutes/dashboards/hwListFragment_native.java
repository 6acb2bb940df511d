/*
 * Shows a list of work orders fetched from a web service and runs a trip workflow for a route
 * through two buttons, btnStartStop and btnYard. onActivityCreated either loads the current trip
 * (getTrip or getTrip_PICKUP, chosen by CURRENT_DASHBOARD) or goes straight to the getWorkOrders
 * task. Button taps create or update the trip through async tasks, and each update callback
 * reloads the trip. The reload re-reads TRIPSTATUSCODE, GLOBAL_LANDFILL_ID and global_trip_id from
 * the server reply, sets the button text, and may reload the list, check the weight, total the
 * load or open the landfill picker. The status fields are shared by every callback and carry the
 * state between taps, while the ticket form and barcode scanner feed back through
 * onActivityResult.
 */
package com.zalvovik.hiperwebroutes.dashboards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.barcode.BarcodeCaptureActivityManualEntry;
import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.tasks.CalculateTotalLoadByTrip;
import com.zalvovik.hiperwebroutes.tasks.CheckTripWeight;
import com.zalvovik.hiperwebroutes.tasks.CreateTrip;
import com.zalvovik.hiperwebroutes.tasks.CreateTrip_a;
import com.zalvovik.hiperwebroutes.tasks.GetMapData;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.GetTrip;
import com.zalvovik.hiperwebroutes.tasks.GetTrip_a;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
import com.zalvovik.hiperwebroutes.tasks.UpdateTrip;
import com.zalvovik.hiperwebroutes.utils.CustomAdapter_native;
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
 * The fragment is handed to the list adapter through setCallback as well as setFragment.
 * StartActivityForResultInterface gives code holding it a way to start activities whose results
 * land in onActivityResult here. The click and refresh listener interfaces let the buttons and the
 * swipe layout call straight into this class.
 */
public class hwListFragment_native extends ListFragment implements StartActivityForResultInterface, AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Rows for the adapter. getWorkOrders rebuilds this list on each run, and calculateTotalLoad
     * also replaces it with an empty list.
     */
    private List<RowItemGeneral> rowItems;
    private Handler handler;
    CustomAdapter_native adapter;
    private Button btnActions;

    /**
     * Set true during setup and false once getTrip or getTrip_PICKUP find an active trip.
     * setIndicator takes a parameter of the same name and does not read this field.
     */
    private boolean blnContinueToRoute;
    /**
     * Decides whether getTrip loads the stop list. It is set true for an active trip, then false
     * when the status code is one that getTrip shows as a restart. calculateTotalLoad also checks
     * it before showing the list again.
     */
    private boolean blnShowStops;
    private Button btnStartStop, btnNewRequest, btnYard;
    private ImageView btnBarcode;
    private EditText inputSearch;
    private LinearLayout llWeightContainer;

    private DatabaseHandler db;
    private AlertDialog dialog;

    /**
     * Route id from the fragment arguments. "0" or "" means no route, in which case setup and
     * returning activities load work orders without touching a trip.
     */
    private String global_route_id = "";
    /**
     * Id of the active trip, "" when none. It is passed to UpdateTrip, CheckTripWeight and the
     * adapter, and it selects the request filter in getWorkOrders. getTrip and startNewTrip mirror
     * it into the login_data preference "global_trip_id".
     */
    private String global_trip_id = "";

    private String DEF_DASHBOARD = "";
    private String sFOPID = "";
    private String sFOPName = "";
    private static final int REQUEST_BARCODE = 1;

    private ProgressBar mProgress;
    private boolean blnShowCP;
    private String filter_fops_id = "";
    private String filter_crew_name = "";
    private String filter_job_type = "";
    /**
     * Dashboard name from the arguments. "PICKUP" switches the trip load and create calls to the
     * _a task variants with a "PICKUP" argument, and keeps crew_id out of the work order request.
     */
    private String CURRENT_DASHBOARD = "";

    String sCrewCode = "";
    String sJobType = "";

    private SwipeRefreshLayout swipeLayout;
    FragmentActivity mContext;
    ListView listView;
    TextView tvStatus;
    boolean blnDoesWorkExist;
    private String return_code;
    private String return_landfillname;
    private String return_lat;
    private String return_long;
    private String return_wait_time;
    ArrayList<String> sFOPSArrayList;
    private ArrayList<String> stringCrewArrayList;
    ArrayList<String> stringCrewNameArrayList;
    ArrayList<String> stringLandfillCodeArrayList;
    ArrayList<String> stringLandfillNameArrayList;
    ArrayList<String> stringLandfillLatArrayList;
    ArrayList<String> stringLandfillLngArrayList;

    ArrayList<String> stringLandfillWaitTimeArrayList;
    Parcelable state;

    /**
     * Landfill chosen for the trip. It starts at "0", is replaced by each trip reply's
     * landfill_id, and is sent with the yard and on-site updates. checkWeight treats "" or "null"
     * as no landfill chosen.
     */
    private String GLOBAL_LANDFILL_ID = "0";
    /**
     * Trip state code that drives btnStartStop. "" means no trip, and the other values compared
     * here are "A", "IR", "OS" and "C". Taps set it locally before an update, and the next trip
     * reload overwrites it from the server.
     */
    private String TRIPSTATUSCODE = "";
    /**
     * Yard state code, "RY" or "SY", toggled by btnYard. A trip reload copies either value here
     * from the trip status and then treats the trip as status "A".
     */
    private String YARDSTATUSCODE = "";
    private LinearLayout LLOFFLINECONTAINER;

    public boolean blnFilterSR;

    /**
     * Request code for the barcode scanner opened from the ticket form. onActivityResult uses it
     * to tell a scanned ticket apart from other returning activities.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    public static Fragment _tempFragment;
    private TextView txtCurrentWeight;

    /**
     * Forwards to the fragment's own startActivityForResult, so the result is delivered to this
     * fragment's onActivityResult.
     */
    @Override
    public void myStartActivityForResult(Intent _iLaunchActivity, int _iRequestCode) {
        startActivityForResult(_iLaunchActivity, _iRequestCode);
    }


    /**
     * A swipe-down refresh reloads only the work order list; the trip state is not re-read.
     */
    @Override
    public void onRefresh() {
        getWorkOrders mTask = new getWorkOrders(getActivity());
        mTask.execute();
    }

    TypedArray menuIcons;
    String[] menutitles;

    /**
     * Reads DEF_MOBILEDASHBOARD and the arguments so the fields are set before onActivityCreated
     * decides what to load. Bundle.getString returns null for a missing key, so a bundle without
     * route_id leaves global_route_id null rather than "".
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        DEF_DASHBOARD = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("DEF_MOBILEDASHBOARD","");

        // Inflate the layout for this fragment
        global_trip_id ="";
        Bundle bundle = getArguments();
        if (bundle != null) {
            global_route_id = bundle.getString("route_id");
            global_crew_id = bundle.getString("crew_id");
            CURRENT_DASHBOARD = bundle.getString("CURRENT_DASHBOARD");
        }

        // Inflated with no parent. The layout must hold android.R.id.list, as ListFragment
        // requires, plus the swipe container, buttons and weight views looked up in
        // onActivityCreated.
        View fragView =  inflater.inflate(R.layout.list_group_main, null, false);
        return fragView;
    }

    /**
     * Wires up the views and then starts the first load. It needs onCreateView to have run, so
     * that getView is non-null and the argument fields are set. db is created here and is used
     * later by getWorkOrders on its background thread.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        blnContinueToRoute = true;
        db = new DatabaseHandler (getActivity());

        LLOFFLINECONTAINER = (LinearLayout) getView().findViewById(R.id.LLOFFLINECONTAINER);
        LLOFFLINECONTAINER.setVisibility(View.GONE);

        // Records CURRENT_FRAGMENT in login_data with commit, which writes synchronously. The
        // saved list filters are then read from the same file.
        SharedPreferences pref = getActivity().getSharedPreferences("login_data", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("CURRENT_FRAGMENT", "ONLINE_NATIVE");
        editor.commit();

        SharedPreferences pref_m = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        pref_m.getString("DEF_MOBILE_FILTER", "");

        blnFilterSR = pref.getBoolean("filter_requests", false);
        blnShowCP = pref.getBoolean("show_completed", false);
        filter_fops_id = pref.getString("filter_fops_id", "");
        filter_crew_name = pref.getString("filter_crew_name", "");
        filter_job_type = pref.getString("filter_job_type", "");

        setBarcodeUI();

        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The list itself is not clickable or focusable. setItemsCanFocus lets controls inside the
        // rows take focus and clicks.
        listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);

        mProgress = (ProgressBar) getView().findViewById(R.id.progressBarUpload);
        mProgress.setVisibility(ProgressBar.INVISIBLE);

        // Applied to the whole inflated tree, so a touch anywhere outside a text box closes the
        // soft keyboard.
        setupOnTouchUI(getView());

        // Resolves the theme's actionBarSize attribute to a dimension resource. That height
        // becomes the end offset of the refresh spinner's pull.
        TypedValue typed_value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        // Apply the offset type
        swipeLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));

        blnContinueToRoute = true;
        btnStartStop = (Button) getView().findViewById(R.id.btnStartStop);

        btnYard = (Button) getView().findViewById(R.id.btnYard);
        btnYard.setOnClickListener(this);

        llWeightContainer = (LinearLayout) getView().findViewById(R.id.llWeightContainer) ;
        llWeightContainer.setVisibility(View.GONE);
        txtCurrentWeight = (TextView) getView().findViewById(R.id.txtCurrentWeight);

        btnStartStop.setOnClickListener(this);

        // A crew id of "0" hides both trip buttons. Any other value, including the default "",
        // leaves them as laid out.
        if ("0".equals(global_crew_id)) {
            btnYard.setVisibility(View.GONE);
            btnStartStop.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so this reads as (route id set and not "0") or the PICKUP
        // dashboard. For example, route "0" on PICKUP still loads the trip through getTrip_PICKUP,
        // while route "0" on any other dashboard goes to the plain work order load.
        if (!"0".equals(global_route_id) && !"".equals(global_route_id) || "PICKUP".equals(CURRENT_DASHBOARD)) {
            if ("PICKUP".equals(CURRENT_DASHBOARD)) {
                btnYard.setVisibility(View.VISIBLE);
                btnStartStop.setVisibility(View.VISIBLE);
                getTrip_PICKUP();
            } else
                getTrip();
        } else {
            getWorkOrders mTask = new getWorkOrders(getActivity());
            mTask.execute();
        }

    }

    /**
     * Returns the first position in sFOPSArrayList whose value equals myString, ignoring case,
     * scanning only up to the spinner's item count. With no match it returns 0, which looks the
     * same as a match on the first item. sFOPID is left holding the last value examined. The list
     * must have at least as many entries as the spinner.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        String [] arrCrewCode = new String[0];

        for (int i = 0; i < spinner.getCount(); i++) {
            arrCrewCode = sFOPSArrayList.toArray(new String[sFOPSArrayList.size()]);
            sFOPID = arrCrewCode[i];
            if (sFOPID.equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Same search over stringCrewNameArrayList: case-insensitive, bounded by the spinner count,
     * and 0 when nothing matches.
     */
    private int getCrewIndex(Spinner spinner, String myString) {
        int index = 0;

        String [] arrCrewCode = new String[0];

        for (int i = 0; i < spinner.getCount(); i++) {
            arrCrewCode = stringCrewNameArrayList.toArray(new String[stringCrewNameArrayList.size()]);
            if (arrCrewCode[i].equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Shows the screen's barcode button only when the membership_data setting DEF_BARCODE_USE is
     * "BOM_CODE" or "ASSET_CODE". Any other value, including a missing one, hides it. The
     * fragment's view must already exist.
     */
    private void setBarcodeUI() {
        SharedPreferences pref4 =
                this.getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String strBarcodeUsage = pref4.getString("DEF_BARCODE_USE", "");

        btnBarcode = (ImageView) getView().findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(this);

        if ("BOM_CODE".equals(strBarcodeUsage) || "ASSET_CODE".equals(strBarcodeUsage))
            btnBarcode.setVisibility(View.VISIBLE);
        else
            btnBarcode.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard for whichever view holds focus; with no focused view it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View f = activity.getCurrentFocus();
        if (null != f)
            inputMethodManager.hideSoftInputFromWindow(f.getWindowToken(), 0);
    }

    /**
     * Walks the view tree depth-first and adds the keyboard-hiding touch listener to every view
     * that is not an EditText. Touching a text box therefore keeps the keyboard open.
     */
    public void setupOnTouchUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and the list still
                    // get their normal touch handling.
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


    /**
     * Without a route id this only reloads work orders, whatever the request. With a route id, a
     * successful barcode scan reopens the ticket form filled with the scanned text. Any other
     * request code reloads the trip with the loader for the current dashboard.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ("0".equals(global_route_id) || "".equals(global_route_id)) {
            getWorkOrders mTask = new getWorkOrders(getActivity());
            mTask.execute();
        } else {
            if (requestCode == RC_BARCODE_CAPTURE) {
                if (resultCode == CommonStatusCodes.SUCCESS) {
                    if (data != null) {
                        // The ticket text is looked up in turn from three places. First the
                        // "BarcodeText" extra read as a parcelable, then the raw value of a
                        // "Barcode" extra, then "BarcodeText" read as a string from the extras
                        // bundle. If all three give nothing, no form is shown.
                        String sBarcodeID = (String) (Object) data.getParcelableExtra("BarcodeText");
                        if ("".equals(sBarcodeID) || sBarcodeID == null) {
                            Barcode barcode = data.getParcelableExtra("Barcode");
                            if (barcode != null) {
                                sBarcodeID = barcode.rawValue;
                            } else {
                                Bundle extras = data.getExtras();
                                if (extras != null)
                                    sBarcodeID = extras.getString("BarcodeText");
                                else
                                    sBarcodeID = "";
                            }
                        }

                        if (!"".equals(sBarcodeID) && sBarcodeID != null)
                            showSWATicketForm (sBarcodeID);
                    }
                }
            } else {
                if ("PICKUP".equals(CURRENT_DASHBOARD))
                    getTrip_PICKUP();
                else
                    getTrip();
            }
        }
    }

    /**
     * Shows or hides the activity's progress indicator, and skips the call when the fragment has
     * no activity.
     */
    private void setIndicator (boolean blnContinueToRoute) {
        if (getActivity() != null)
            getActivity().setProgressBarIndeterminateVisibility(blnContinueToRoute);
    }

    /**
     * Re-reads the saved list filters each time the fragment resumes. getWorkOrders reads the same
     * keys from preferences itself rather than using these fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref_filter = getActivity().getSharedPreferences("login_data", 0);
        blnFilterSR = pref_filter.getBoolean("filter_requests", false);
        blnShowCP = pref_filter.getBoolean("show_completed", false);
        filter_fops_id = pref_filter.getString("filter_fops_id", "");
        filter_crew_name = pref_filter.getString("filter_crew_name", "");
        filter_job_type = pref_filter.getString("filter_job_type", "");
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
    }

    /**
     * Left empty, so an item click reported for a list position does nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Both buttons step a state machine. btnStartStop acts on TRIPSTATUSCODE: "" creates a trip,
     * "A" opens the landfill picker, "IR" moves to "OS", "OS" opens the ticket form, "C" clears
     * the trip in memory, and any other code sends "A". btnYard toggles YARDSTATUSCODE between
     * "RY" and "SY". Text set here is provisional, because each update's callback reloads the trip
     * and sets it again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStartStop) {
            btnYard.setVisibility(View.VISIBLE);
            if ("".equals(TRIPSTATUSCODE)) {
                // START A NEW TRIP
                if ("PICKUP".equals(CURRENT_DASHBOARD))
                    createTrip_PICKUP();
                else
                    createTrip();

                // Set before the create task finishes. If the create reply carries no trip id,
                // nothing reloads, so this text stays while TRIPSTATUSCODE is still "".
                btnStartStop.setText("Go To Landfill");
            } else if ("A".equals(TRIPSTATUSCODE)) {
                // GET THE LOCATION OF THE LANDFILL
                showLandFills();
                btnStartStop.setText("Go To Landfill");
            } else if ("IR".equals(TRIPSTATUSCODE)) {
                // UPDATE HAS BEEN ARRIVED AT DESTINATION
                btnStartStop.setText("Enter SWA Ticket Number");
                // Changed locally first, so another tap before the reload finishes lands in the
                // "OS" branch and opens the ticket form.
                TRIPSTATUSCODE = "OS";
                updateTripStatus("OS", "", GLOBAL_LANDFILL_ID, "", "");
            } else if ("OS".equals(TRIPSTATUSCODE)) {
                // RUN THE PROMPT FOR ENTER in the TICKET NUMBER
                btnStartStop.setText("Enter SWA Ticket Number");
                showSWATicketForm("");
            } else if ("C".equals(TRIPSTATUSCODE)) {
                // START A NEW TRIP...
                btnStartStop.setText("START NEW TRIP");
                // Clears only the fields in memory. Nothing is sent, and the "global_trip_id"
                // preference keeps its value until startNewTrip or getTrip writes it.
                global_trip_id ="";
                TRIPSTATUSCODE = "";
                GLOBAL_LANDFILL_ID = "";
            } else if (!"".equals(TRIPSTATUSCODE)) {
                btnStartStop.setText("Go To Landfill");
                updateTripStatus("A", "","","","");
            }
        } else if (v.getId() == R.id.btnYard) {
            // "RY" here means the previous tap sent "RY". This tap then sends "SY", hides the yard
            // button and resets for a new trip. Any other state, including the initial "", sends
            // "RY".
            if ("RY".equals(YARDSTATUSCODE)) {
                YARDSTATUSCODE = "SY";
                updateTripStatus(YARDSTATUSCODE, "", GLOBAL_LANDFILL_ID, "", "");
                btnYard.setText("RETURN TO YARD");
                btnYard.setVisibility(View.GONE);
                // Runs after updateTripStatus has already built its UpdateTrip with the current
                // global_trip_id. Clearing the id here therefore does not change which trip id
                // goes with "SY". Swapping the two calls would hand UpdateTrip an empty trip id.
                startNewTrip();

                //Start Inspections for Truck
                Utils u = new Utils();
                // Starts a new inspection with the "POST" argument once the yard state becomes
                // "SY".
                u.startNewInspection(getActivity(), "POST");
            } else {
                YARDSTATUSCODE = "RY";
                updateTripStatus(YARDSTATUSCODE, "", GLOBAL_LANDFILL_ID, "", "");
                btnYard.setText("ARRIVED IN YARD");
            }
        }
    }

    /**
     * Resets the trip in memory and stores the empty id under "global_trip_id" in login_data.
     * Anything reading that preference then sees no active trip.
     */
    private void startNewTrip() {
        TRIPSTATUSCODE = "";
        btnStartStop.setText("START NEW TRIP");
        global_trip_id ="";
        SharedPreferences pref =
                this.getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("global_trip_id", global_trip_id);
        editor.commit();
    }

    /**
     * Fetches the trip for global_route_id and rebuilds the trip state from the reply. The reply
     * is wrapped as the value of RouteDetail, so it must be a JSON array, and only its first
     * element is read. A parse failure, including an empty array, is caught and leaves the state
     * as it was.
     */
    private void getTrip() {
        GetTrip mGetTrip = new GetTrip(getActivity(), global_route_id, new GetTrip.FragmentCallback() {
            @Override
            public void onTaskDone(String getTripResult) {
                // The task may finish after the fragment has lost its activity or view. Returning
                // early avoids touching views and preferences that are gone.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject("{'RouteDetail':" + getTripResult + "}");
                    JSONArray j = json.getJSONArray("RouteDetail");
                    String trip_id = j.getJSONObject(0).getString("trip_id");

                    SharedPreferences pref =
                            getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    // trip_id may come back as "", "0" or the text "null"; org.json's getString
                    // turns a JSON null into "null". Any of these means no active trip, so the id
                    // is cleared both in memory and in preferences.
                    if ("null".equals(trip_id) || "".equals(trip_id) || "0".equals(trip_id) || trip_id == null) {
                        btnStartStop.setText("Start New Trip");
                        TRIPSTATUSCODE = "";
                        global_trip_id = "";
                        editor.putString("global_trip_id", global_trip_id);
                        editor.commit();
                    } else {
                        // START TRIP
                        listView.setVisibility(View.VISIBLE);
                        // The status code and landfill id come straight from the reply, replacing
                        // whatever a tap set locally.
                        TRIPSTATUSCODE = j.getJSONObject(0).getString("trip_status_code");
                        GLOBAL_LANDFILL_ID = j.getJSONObject(0).getString("landfill_id");
                        global_trip_id = trip_id;

                        // checkWeight and calculateTotalLoad start here and run alongside the work
                        // order load. Each of them may open the landfill picker independently of
                        // the other.
                        checkWeight();
                        editor.putString("global_trip_id", global_trip_id);
                        editor.commit();
                        blnContinueToRoute = false;
                        blnShowStops = true;

                        // A yard code in the trip status moves into YARDSTATUSCODE, and the trip
                        // is then treated as "A". For example, reply status "SY" gives
                        // YARDSTATUSCODE "SY", TRIPSTATUSCODE "A" and the text "Go To Landfill".
                        if ("RY".equals(TRIPSTATUSCODE) || "SY".equals(TRIPSTATUSCODE)) {
                            // NEW TRIP
                            YARDSTATUSCODE = TRIPSTATUSCODE;
                            TRIPSTATUSCODE = "A";
                        }

                        if ("A".equals(TRIPSTATUSCODE)) {
                            btnStartStop.setText("Go To Landfill");
                        } else if ("IR".equals(TRIPSTATUSCODE)) {
                            btnStartStop.setText("TAP when On Site");
                        } else if ("OS".equals(TRIPSTATUSCODE)) {
                            btnStartStop.setText("Enter SWA Ticket Number");
                            showSWATicketForm("");
                        } else if (!"".equals(TRIPSTATUSCODE)){
                            // Any other code, for example "X", shows "Restart (X)" and hides the
                            // stops. The next tap on btnStartStop then sends status "A".
                            btnStartStop.setText("Restart (" + TRIPSTATUSCODE + ")");
                            blnShowStops = false;
                            listView.setVisibility(View.GONE);
                        }

                        // blnShowStops is still true here for "A", "IR" and "OS", so the list
                        // reloads for those codes but not for a restart code.
                        if (blnShowStops) {
                            listView.setVisibility(View.VISIBLE);
                            getWorkOrders mTask = new getWorkOrders(getActivity());
                            mTask.execute();
                        }

                        // Asks the server about the trip's load. Its reply can hide the list again
                        // and prompt for a landfill.
                        calculateTotalLoad(global_trip_id);
                    }

                } catch (JSONException e) {
                }
            }});
        mGetTrip.execute();
    }

    /**
     * Trip load for the PICKUP dashboard through GetTrip_a. Unlike getTrip, it does not save the
     * trip id to preferences, skips the weight and load checks, and has no restart case. It
     * reloads the work orders whenever the reply has a trip.
     */
    private void getTrip_PICKUP() {
        GetTrip_a mGetTrip = new GetTrip_a(getActivity(), global_route_id, "PICKUP", new GetTrip_a.FragmentCallback() {
            @Override
            public void onTaskDone(String getTripResult_a) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject("{'RouteDetail':" + getTripResult_a + "}");
                    JSONArray j = json.getJSONArray("RouteDetail");
                    String trip_id = j.getJSONObject(0).getString("trip_id");

                    // Same empty-id test as getTrip, but here the cleared id is not written to the
                    // "global_trip_id" preference.
                    if ("null".equals(trip_id) || "".equals(trip_id) || "0".equals(trip_id) || trip_id == null) {
                        btnStartStop.setText("Start New Trip");
                        TRIPSTATUSCODE = "";
                        global_trip_id = "";
                        } else {
                        // START TRIP
                        TRIPSTATUSCODE = j.getJSONObject(0).getString("trip_status_code");
                        GLOBAL_LANDFILL_ID = j.getJSONObject(0).getString("landfill_id");
                        global_trip_id = trip_id;
                        blnContinueToRoute = false;

                        if ("RY".equals(TRIPSTATUSCODE) || "SY".equals(TRIPSTATUSCODE)) {
                            // NEW TRIP
                            YARDSTATUSCODE = TRIPSTATUSCODE;
                            TRIPSTATUSCODE = "A";
                        }

                        if ("A".equals(TRIPSTATUSCODE)) {
                            btnStartStop.setText("Go To Landfill");
                        } else if ("IR".equals(TRIPSTATUSCODE)) {
                            btnStartStop.setText("TAP when On Site");
                        } else if ("OS".equals(TRIPSTATUSCODE)) {
                            btnStartStop.setText("Enter SWA Ticket Number");
                            showSWATicketForm("");
                        }
                        getWorkOrders mTask = new getWorkOrders(getActivity());
                        mTask.execute();
                    }

                } catch (JSONException e) {
                }
            }});
        mGetTrip.execute();
    }

    /**
     * Creates a PICKUP trip through CreateTrip_a. When the reply has a usable trip id, it stores
     * the id, marks the trip "A" and reloads it. An empty, "0" or "null" id changes nothing.
     */
    private void createTrip_PICKUP() {
        CreateTrip_a mCreateTrip = new CreateTrip_a(getActivity(), global_route_id, "PICKUP", new CreateTrip_a.FragmentCallback() {
            @Override
            public void onTaskDone(String createTripResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject("{'RouteDetail':" + createTripResult + "}");
                    JSONArray j = json.getJSONArray("RouteDetail");
                    String trip_id = j.getJSONObject(0).getString("trip_id");

                    if ("null".equals(trip_id) || "".equals(trip_id) || "0".equals(trip_id) || trip_id == null) {
                    } else {
                        global_trip_id = trip_id;
                        // Set Status Code here
                        TRIPSTATUSCODE = "A";
                        getTrip_PICKUP();
                    }
                } catch (JSONException e) {
                }
            }});
        mCreateTrip.execute();
    }

    /**
     * Creates a trip for global_route_id. On success it sets the id and status "A" in memory, then
     * reloads through the dashboard's trip loader, whose reply replaces both. With no usable id in
     * the reply, nothing is reloaded.
     */
    private void createTrip() {
        CreateTrip mCreateTrip = new CreateTrip(getActivity(), global_route_id, new CreateTrip.FragmentCallback() {
            @Override
            public void onTaskDone(String createTripResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject("{'RouteDetail':" + createTripResult + "}");
                    JSONArray j = json.getJSONArray("RouteDetail");
                    String trip_id = j.getJSONObject(0).getString("trip_id");

                    if ("null".equals(trip_id) || "".equals(trip_id) || "0".equals(trip_id) || trip_id == null) {
                    } else {
                        global_trip_id = trip_id;

                        // Set Status Code here
                        TRIPSTATUSCODE = "A";

                        if ("PICKUP".equals(CURRENT_DASHBOARD)) {
                            getTrip_PICKUP();
                        } else {
                            getTrip();
                        }
                    }
                } catch (JSONException e) {
                }
            }});
        mCreateTrip.execute();
    }


    /**
     * Asks the server about the trip's load and reads return_message from the first element.
     * "YES", while the trip is not "IR" or "OS", shows the stops if blnShowStops allows. Any other
     * reply hides the list and, outside "IR" and "OS", prompts for a landfill. For example, status
     * "A" with reply "NO" hides the stops and opens the landfill picker.
     */
    private void calculateTotalLoad (String trip) {
        CalculateTotalLoadByTrip mCreateTotalLoad = new CalculateTotalLoadByTrip(getActivity(),
                trip, new CalculateTotalLoadByTrip.FragmentCallback() {
            @Override
            public void onTaskDone(String createTripTotalLoadResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    // Clears blnDoesWorkExist and points rowItems at a new empty list. The adapter
                    // already set keeps the list object it was built with.
                    blnDoesWorkExist = false;

                    json = new JSONObject("{'RouteDetail':" + createTripTotalLoadResult + "}");
                    JSONArray j = json.getJSONArray("RouteDetail");
                    rowItems = new ArrayList<RowItemGeneral>();

                    String return_description = j.getJSONObject(0).getString("return_message");

                    if ("YES".equals(return_description) && !"IR".equals(TRIPSTATUSCODE) && !"OS".equals(TRIPSTATUSCODE)) {
                        if (blnShowStops) {
                            listView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        if (!"IR".equals(TRIPSTATUSCODE) && !"OS".equals(TRIPSTATUSCODE)) {
                            btnStartStop.setText("Go To Landfill");
                            showLandFills();
                        }
                    }

                } catch (JSONException e) {
                }
            }});
        mCreateTotalLoad.execute();
    }

    /**
     * Opens the ticket dialog for the current trip, pre-filling the ticket number when a scanned
     * value is passed. Submit sends status "C" with the ticket, landfill, net weight and stop
     * count. Other buttons in the layout start a barcode scan, send the trip back to "A", or open
     * the image upload for the trip. Nothing is shown when the fragment has no activity.
     */
    private void showSWATicketForm(String sTickerNumberFromBarcode) {
        if (getActivity() != null) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View textEntryView = inflater.inflate(R.layout.popup_landfill_ticket_number, null);
        final EditText txtTicketNumber = (EditText) textEntryView.findViewById(R.id.txtTicketNumber);

        alertDialogBuilder.setView(textEntryView);
        // Not cancelable by the back key or an outside touch, so the dialog closes only through
        // its buttons.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Submit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Single quotes in each field are replaced by double quotes before
                                // the value is sent.
                                String ticket_number = txtTicketNumber.getText().toString().replaceAll("'", "\"");

                                // The dialog is already cancelled by this point, so a failed check
                                // shows only the alert. Fields are checked in the order ticket,
                                // weight, stops, and the first empty one stops the submit. While
                                // the status is still "OS", a tap on btnStartStop opens a fresh
                                // form.
                                if ("".equals(ticket_number)) {
                                    alertNotification("Oops!", "You must enter a ticket number", getActivity());
                                    return;
                                }

                                EditText txtTripWeight = (EditText) textEntryView.findViewById(R.id.txtTripTotalNetWeight);
                                String total_net_weight = txtTripWeight.getText().toString().replaceAll("'", "\"");

                                if ("".equals(total_net_weight)) {
                                    alertNotification("Oops!", "You must enter total net weight of your trip", getActivity());
                                    return;
                                }

                                EditText txtTripStops = (EditText) textEntryView.findViewById(R.id.txtTripTotalStops);
                                String total_stops = txtTripStops.getText().toString().replaceAll("'", "\"");
                                if ("".equals(total_stops)) {
                                    alertNotification("Oops!", "You must enter total # of stops on your trip", getActivity());
                                    return;
                                }

                                // The reply to this update reloads the trip, so the status and
                                // button text afterwards come from the server.
                                updateTripStatus("C", ticket_number, GLOBAL_LANDFILL_ID, total_net_weight, total_stops);

                                Utils u = new Utils();
                                u.hideKeyboard(getActivity());

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Utils u = new Utils();
                                u.hideKeyboard(getActivity());
                            }
                        });

        // create alert dialog
        dialog = alertDialogBuilder.show();

        // An empty argument, as passed from onClick and getTrip, leaves the ticket field blank.
        if (!"".equals(sTickerNumberFromBarcode))
            txtTicketNumber.setText(sTickerNumberFromBarcode);

        // Closes the form before scanning. A successful scan returns through onActivityResult with
        // RC_BARCODE_CAPTURE and reopens this form filled with the code, provided a route id is
        // set.
        ImageButton btnBarcode = (ImageButton) textEntryView.findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(getActivity(), BarcodeCaptureActivityManualEntry.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("AutoDetect", true);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }
        });


        // Closes the form and sends status "A" with an empty landfill id. After the reload, the
        // next btnStartStop tap falls in the "A" branch and opens the landfill picker.
        Button btnUpload = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btnStartStop.setText("Go To Landfill");
                updateTripStatus("A", "", "", "", "");
            }
        });

        // The same local variable now holds the upload button. It opens UploadActivity for the
        // trip with module "TRIP" and leaves the form open.
        btnUpload = (Button) textEntryView.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;

                i = new Intent(getActivity(), UploadActivity.class);
                Bundle extras = new Bundle();
                extras.putString("trip_id", global_trip_id);
                extras.putString("module", "TRIP");

                i.putExtras(extras);
                getActivity().startActivity(i);
            }
        });

        }
    }

    /**
     * Sends a new status for global_trip_id as it is at the moment of the call, with the ticket,
     * landfill, weight and stop values. Callers pass "" where a value does not apply. When the
     * task finishes and the fragment still has its view, the trip is reloaded without reading the
     * reply.
     */
    private void updateTripStatus(String return_code, String ticket_number, String landfill_id, String total_net_weight, String total_stops) {
        UpdateTrip mUpdateTrip = new UpdateTrip(getActivity(), global_trip_id, return_code, ticket_number, landfill_id, total_net_weight, total_stops,
                new UpdateTrip.FragmentCallback() {
            @Override
            public void onTaskDone(String updateTripResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                if ("PICKUP".equals(CURRENT_DASHBOARD)) {
                    getTrip_PICKUP();
                } else {
                    getTrip();
                }
            }});
        mUpdateTrip.execute();
    }


    /**
     * Fetches the trip's weight and a return_message. Any weight other than the text "null" is
     * shown with the trip id; for example, weight "1250" on trip "87" reads "1250 (trip87)". A
     * message other than "OK" opens the landfill picker, but only while no landfill is set.
     */
    private void checkWeight() {
        CheckTripWeight mCheckWeight = new CheckTripWeight(getActivity(), global_trip_id,
                new CheckTripWeight.FragmentCallback() {
                    @Override
                    public void onTaskDone(String authResult) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json = new JSONObject("{'Trip':" + authResult + "}");
                            JSONArray j = json.getJSONArray("Trip");

                            String blnContinue = j.getJSONObject(0).getString("return_message");
                            String currentWeight = j.getJSONObject(0).getString("weight");

                            if (!"null".equals(currentWeight)) {
                                txtCurrentWeight.setVisibility(View.VISIBLE);
                                llWeightContainer.setVisibility(View.VISIBLE);
                                txtCurrentWeight.setText(currentWeight + " (trip" +global_trip_id +")");
                            } else {
                                txtCurrentWeight.setVisibility(View.GONE);
                                llWeightContainer.setVisibility(View.GONE);
                            }

                            if (!"OK".equals(blnContinue)) {
                                if ("".equals(GLOBAL_LANDFILL_ID) || "null".equals(GLOBAL_LANDFILL_ID)) {
                                    showLandFills();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
        mCheckWeight.execute();
    }

    /**
     * Fetches the landfill list and shows it as a pick list of wait times and names. Picking an
     * entry stores its code in GLOBAL_LANDFILL_ID, sets the trip to "IR" and sends that status
     * with the landfill id.
     */
    private void showLandFills(){
        GetMapData hwLandfills = new GetMapData(getActivity(),"landfills", new GetMapData.FragmentCallback() {
            @Override
            public void onTaskDone(String landfillsFragResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    // The reply must be a JSON array. For each entry, the code, name, latitude,
                    // longitude and wait time go into five parallel lists, at the same index as
                    // the entry's label in landfills.
                    json = new JSONObject("{'MemberData':" + landfillsFragResult + "}");
                    JSONArray j = json.getJSONArray("MemberData");
                    String[] landfills = new String[j.length()];

                    ListView modeList = new ListView(getActivity());

                    stringLandfillCodeArrayList = new ArrayList<String>();
                    stringLandfillNameArrayList  = new ArrayList<String>();
                    stringLandfillLatArrayList  = new ArrayList<String>();
                    stringLandfillLngArrayList  = new ArrayList<String>();
                    stringLandfillWaitTimeArrayList  = new ArrayList<String>();
                    // The shared dialog field is cleared while the list is built and then set to
                    // the new picker. The click handler cancels whatever dialog the field holds at
                    // tap time.
                    dialog = null;

                    for(int i = 0; i < j.length(); i++){
                        return_landfillname = j.getJSONObject(i).getString("description");
                        return_code = j.getJSONObject(i).getString("feature_class_id");
                        return_lat = j.getJSONObject(i).getString("latitude");
                        return_long = j.getJSONObject(i).getString("longitude");
                        return_wait_time = j.getJSONObject(i).getString("rec_source_ref_no");

                        stringLandfillCodeArrayList.add(return_code);
                        stringLandfillNameArrayList.add(return_landfillname);
                        stringLandfillLatArrayList.add(return_lat);
                        stringLandfillLngArrayList.add(return_long);
                        stringLandfillWaitTimeArrayList.add(return_wait_time);

                        // For example, wait time "15" at "North Site" gives the label "Wait
                        // Time:15 at North Site".
                        landfills[i] = "Wait Time:" + return_wait_time + " at " + return_landfillname;

                        // The listener is set again on each pass, so the one from the last pass
                        // remains. It reads only the tapped position, which matches the list index
                        // because the adapter shows landfills in the same order.
                        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }

                                // Copies each list to an array to read the tapped position. The
                                // name, coordinates and wait time land in the return_ fields, and
                                // only the code is sent with the update.
                                String [] arrLandfillCode = stringLandfillCodeArrayList.toArray(new String[stringLandfillCodeArrayList.size()]);
                                return_code = arrLandfillCode[position];
                                GLOBAL_LANDFILL_ID = return_code;

                                String [] arrLandfillName = stringLandfillNameArrayList.toArray(new String[stringLandfillNameArrayList.size()]);
                                return_landfillname = arrLandfillName[position];

                                String [] arrLat = stringLandfillLatArrayList.toArray(new String[stringLandfillLatArrayList.size()]);
                                return_lat = arrLat[position];

                                String [] arrLng = stringLandfillLngArrayList.toArray(new String[stringLandfillLngArrayList.size()]);
                                return_long = arrLng[position];

                                String [] arrWait_Time = stringLandfillWaitTimeArrayList.toArray(new String[stringLandfillWaitTimeArrayList.size()]);
                                return_wait_time = arrWait_Time[position];

                                // UPDATE Trip Here with LandFillID
                                btnStartStop.setText("TAP when On Site");
                                // Set locally, so the button and the next tap act as "IR" until
                                // this update's reload replaces the value.
                                TRIPSTATUSCODE = "IR";

                                updateTripStatus(TRIPSTATUSCODE, "", GLOBAL_LANDFILL_ID, "", "");
                            }
                        });
                    }

                    // Built after the loop, so the adapter gets the full labels array. An empty
                    // reply still shows the dialog, with no rows.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Select a Landfill");

                    modeList.setAdapter( new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, landfills));
                    builder.setView(modeList);
                    dialog = builder.create();
                    dialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});
        hwLandfills.execute();
    }

    /**
     * Shows a non-cancelable message dialog with one OK button. Its handler is empty; the dialog
     * closes because AlertDialog buttons dismiss it by default.
     */
    public static void alertNotification(String title, String alertMsg, final Context cxt)
    {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setTitle(title);
        builder.setMessage(alertMsg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog open= builder.create();
        open.show();
    }


    /**
     * Fetches the "trip_action" items and lists their descriptions in a dialog titled "Submit".
     * Tapping an entry looks up its return_code by position into a local variable and closes the
     * dialog.
     */
    private void getRouteActionItems() {
        GetMemberData mGetMemberData = new GetMemberData(getActivity(), "trip_action", "", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String memberDataResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    // Get References to preferences
                    SharedPreferences pref =
                            getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    json = new JSONObject("{'MemberData':" + memberDataResult + "}");
                    JSONArray j = json.getJSONArray("MemberData");
                    String[] actionItems = new String[j.length()];

                    ListView modeList = new ListView(getActivity());

                    stringCrewArrayList = new ArrayList<String>();
                    dialog = null;

                    for(int i = 0; i < j.length(); i++){
                        String return_code = j.getJSONObject(i).getString("return_code");
                        String return_description = j.getJSONObject(i).getString("return_description");

                        stringCrewArrayList.add(return_code);
                        actionItems[i] = return_description;

                        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String [] arrCrewCode = stringCrewArrayList.toArray(new String[stringCrewArrayList.size()]);
                                String sCrewCode = arrCrewCode[position];

                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }
                        });
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Submit");

                    modeList.setAdapter( new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, actionItems));
                    builder.setView(modeList);
                    dialog = builder.create();
                    dialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});
        mGetMemberData.execute();
    }
    /**
     * Crew id from the arguments. "0" hides the trip buttons. getWorkOrders sends it as crew_id
     * when a trip is active, except on the PICKUP dashboard or when DEF_DASHBOARD is "NB".
     */
    String global_crew_id = "";

    /**
     * Required by StartActivityForResultInterface; calls to it have no effect here.
     */
    @Override
    public void myDataInterface(String data, String module_code, String asset_id_from_map, String lat, String lng) {
    }

    /**
     * Overrides ListFragment's list click with an empty body, so position taps do nothing at the
     * fragment level.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Loads the work order list in the background. onPreExecute starts the refresh spinner.
     * doInBackground posts the request, filters the reply into rowItems and builds the adapter.
     * onPostExecute attaches that adapter and stops the spinner. It uses the fragment's views and
     * fields directly, so the fragment's view must exist while it runs.
     */
    public class getWorkOrders extends AsyncTask<String, Void, String> {

        String results;
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
        String facilityid;

        // constructor
        public getWorkOrders(FragmentActivity context) {
            // Stores the activity in the fragment's shared mContext field. doInBackground uses it
            // for preferences and for building the adapter.
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeLayout.setRefreshing(true);
        }

        String member_id = "";

        /**
         * Returns the raw response text. The parsed rows and the adapter are left in fields for
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            blnDoesWorkExist = false;
            String response = "";

            SharedPreferences pref =
                    mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            SharedPreferences pref_m =
                    mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);

            String member_key = pref.getString("memberKey", null);
            member_id  = pref.getString("memberID", null);
            String user_code = pref.getString("userCode", null);

            String member_url_web = pref_m.getString("member_url_web_services", null);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
            nameValuePairs.add(new BasicNameValuePair("member_request", "map_dashboard_sanitation"));
            nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
            nameValuePairs.add(new BasicNameValuePair("rec_source", "DASHBOARD"));

            // With no active trip, the filter text itself requires a non-null crew_id. With a
            // trip, crew_id is sent as its own parameter instead, except on the PICKUP dashboard
            // or when DEF_DASHBOARD is "NB". Both filters keep tasks due today or earlier, ordered
            // by stop number and then due date.
            if ("".equals(global_trip_id)) {
                nameValuePairs.add(new BasicNameValuePair("member_request_filter", " AND crew_id is not null and " +
                        "convert(datetime,task_due_date,101) <= convert(varchar(10),getdate(),101)   ORDER by stop_number,convert(datetime,task_due_date,101) asc "));
            } else {
                if (!"PICKUP".equals(CURRENT_DASHBOARD) && !"NB".equals(DEF_DASHBOARD))
                    nameValuePairs.add(new BasicNameValuePair("crew_id", global_crew_id));

                nameValuePairs.add(new BasicNameValuePair("member_request_filter", " AND convert(datetime,task_due_date,101) <= convert(varchar(10),getdate(),101)  ORDER by stop_number,convert(datetime,task_due_date,101) asc "));
            }

            HttpClient httpClient = new DefaultHttpClient();
            // Only the connection timeout of 15000 ms is set here; no read timeout is set.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);

            JSONObject holder = new JSONObject();
            try
            {
                HttpPost post = new HttpPost(member_url_web + "hwServices/CISService.svc/MemberDataA");
                // Each name/value pair becomes a field of a single JSON object sent as the POST
                // body. org.json's put with a null value removes the key, so a missing preference
                // leaves that field out.
                for (NameValuePair pair : nameValuePairs) {
                    holder.put(pair.getName(), pair.getValue());
                }

                StringEntity entity = new StringEntity(holder.toString());
                post.setEntity(entity);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                // Execute the POST request and store the results in a String
                HttpResponse responsePost = httpClient.execute(post);
                HttpEntity respEntity = responsePost.getEntity();

                // A response without an entity leaves response as "".
                if (respEntity != null) {
                    response = RestClient.convertStreamToString(respEntity.getContent());
                }
            } catch (JSONException e) {
                // On a JSON or IO failure the response is "". Wrapping "" gives {'MyWork':}, which
                // fails to parse and falls to the placeholder branch below.
                response = "";
            } catch (IOException e) {
                response = "";
            }

            try {
                // deleteAllSoWoActive runs before parsing, so it runs even when the response then
                // fails to parse.
                db.deleteAllSoWoActive();

                JSONObject json = new JSONObject("{'MyWork':" + response + "}");
                JSONArray j = json.getJSONArray("MyWork");

                String return_request_type = "";
                String return_wo_id = "";

                // Filters are read from preferences in this task, so a change saved before the
                // task starts applies even if onResume has not run since.
                boolean blnFilterSR = pref.getBoolean("filter_requests", false);
                boolean blnShowCP = pref.getBoolean("show_completed", false);
                String fops_id = pref.getString("filter_fops_id", "");
                String crew_name = pref.getString("filter_crew_name", "");
                String job_type = pref.getString("filter_job_type", "");

                int intID = 0;
                // A fresh list on each run. The list on screen does not change until onPostExecute
                // sets the new adapter.
                rowItems = new ArrayList<RowItemGeneral>();

                // Holds the previous kept row's work order id, and a row whose id equals it is
                // skipped. A work order's rows therefore collapse only when they are adjacent:
                // with all rows passing, ids 5, 5, 7 give rows for 5 and 7, but 5, 7, 5 gives
                // three rows. A first row with an empty id is skipped too, because old_wo_id
                // starts as "".
                String old_wo_id = "";

                for (intID = 0; intID < j.length(); intID++) {
                    JSONObject jsonObject = j.getJSONObject(intID);
                    return_request_type = jsonObject.getString("return_description6");
                    String strAssignedCrew = j.getJSONObject(intID).getString("return_description4");

                    String strSurveyID = j.getJSONObject(intID).getString("return_description3");
                    j.getJSONObject(intID).getString("return_description22");
                    return_wo_id = j.getJSONObject(intID).getString("return_code");
                    String strCallerName = j.getJSONObject(intID).getString("return_description11");
                    String strCallerPhone = j.getJSONObject(intID).getString("return_description10");
                    j.getJSONObject(intID).getString("return_description10");
                    String strSubject = j.getJSONObject(intID).getString("return_description2");
                    j.getJSONObject(intID).getString("completed");
                    String strStatusCode = j.getJSONObject(intID).getString("return_description21");
                    String service_type_code = j.getJSONObject(intID).getString("service_type_code");
                    String strTitle = j.getJSONObject(intID).getString("return_description10");
                    String strDescription = j.getJSONObject(intID).getString("return_description5");
                    String strPriorityLevel = j.getJSONObject(intID).getString("priority_level");
                    String strRecStatus = j.getJSONObject(intID).getString("rec_status");
                    String strLandmark = j.getJSONObject(intID).getString("return_description23");
                    String strLatitude = j.getJSONObject(intID).getString("latitude");
                    String strLongitude = j.getJSONObject(intID).getString("longitude");
                    String crew_id = j.getJSONObject(intID).getString("return_description16");
                    String crew_name_str = j.getJSONObject(intID).getString("return_description17");
                    String fopsID = j.getJSONObject(intID).getString("return_description13");
                    String stop_number = "";
                    String remediation_status_code = "";
                    String job_type_str = "";

                    // The last four description fields are optional in the reply, and missing ones
                    // stay "".
                    if (j.getJSONObject(intID).has("return_description26"))
                       stop_number = j.getJSONObject(intID).getString("return_description26");
                    if (j.getJSONObject(intID).has("return_description27"))
                        remediation_status_code = j.getJSONObject(intID).getString("return_description27");
                    if (j.getJSONObject(intID).has("return_description28"))
                        j.getJSONObject(intID).getString("return_description28");
                    if (j.getJSONObject(intID).has("return_description29"))
                        job_type_str = j.getJSONObject(intID).getString("return_description29");

                    if (!return_wo_id.equals(old_wo_id)) {
                        // Apply the saved filters
                        boolean blnContinue = false;
                        // The filters apply one after another, and each can only reject. With
                        // filter_requests on, only the types "SR" and "WR" pass. A non-empty fops
                        // id, crew name or job type must then match the row exactly, case
                        // included. For example, a fops filter of "12" rejects a row whose
                        // return_description13 is "13", even when every other filter passes.
                        if (blnFilterSR) {
                            if ("SR".equals(return_request_type) || "WR".equals(return_request_type)) {
                                blnContinue = true;
                            }
                        } else {
                            blnContinue = true;
                        }

                        if (blnContinue) {
                            if (!"".equals(fops_id)) {
                                blnContinue = false;

                                if (fops_id.equals(fopsID))
                                    blnContinue = true;
                            }
                        }

                        if (blnContinue) {
                            if (!"".equals(crew_name)) {
                                blnContinue = false;

                                if (crew_name.equals(strAssignedCrew))
                                    blnContinue = true;
                            }
                        }

                        if (blnContinue) {
                            if (!"".equals(job_type)) {
                                blnContinue = false;

                                if (job_type.equals(job_type_str))
                                    blnContinue = true;
                            }
                        }

                        // Filtered rows are not remembered as the previous work order
                        if (!blnContinue) {
                            continue;
                        }

                        String strLocation;
                        // "WO" and "WR" rows show the asset title and return_description9. Other
                        // types show return_description as a location and drop the caller phone.
                        if ("WO".equals(return_request_type) || "WR".equals(return_request_type)) {
                            strLocation = "Asset: (" + strTitle + ") " + j.getJSONObject(intID).getString("return_description9");
                        } else {
                            strLocation = "Location: " + j.getJSONObject(intID).getString("return_description");
                            strCallerPhone = "";
                        }

                        // With show_completed on, only status codes "CP", "CA", "DA" and "DF" are
                        // kept. Otherwise those codes and "C" are left out. A row with status "C"
                        // therefore appears in neither mode.
                        if (blnShowCP) {
                            if ("CP".equals(strStatusCode) || "CA".equals(strStatusCode) || "DA".equals(strStatusCode) ||  "DF".equals(strStatusCode)) {
                                blnDoesWorkExist = true;
                                RowItemGeneral item = new RowItemGeneral(return_wo_id, return_request_type, service_type_code, intID, strLocation, strSubject, strCallerPhone,
                                        strSurveyID, strStatusCode, strTitle, strAssignedCrew, strDescription,
                                        strPriorityLevel, strRecStatus, strLandmark, strLatitude, strLongitude, strCallerName,
                                        crew_id, crew_name_str, stop_number, remediation_status_code);
                                rowItems.add(item);
                            }
                        } else {
                            if (!"CP".equals(strStatusCode) && !"C".equals(strStatusCode) && !"CA".equals(strStatusCode) && !"DA".equals(strStatusCode) && !"DF".equals(strStatusCode)) {
                                blnDoesWorkExist = true;
                                RowItemGeneral item = new RowItemGeneral(return_wo_id, return_request_type, service_type_code, intID, strLocation, strSubject, strCallerPhone,
                                        strSurveyID, strStatusCode, strTitle, strAssignedCrew, strDescription,
                                        strPriorityLevel, strRecStatus, strLandmark, strLatitude, strLongitude, strCallerName,
                                        crew_id, crew_name_str, stop_number, remediation_status_code);
                                rowItems.add(item);
                            }
                        }
                    }

                    // Reached only by rows that passed the filters, whether or not the status
                    // check added them.
                    old_wo_id = return_wo_id;
                }

                // blnDoesWorkExist is set only when a row is added. With no rows kept, the list
                // becomes a single placeholder row of empty strings, and deleteAllSoWoActive is
                // called again.
                if (!blnDoesWorkExist) {
                    rowItems = new ArrayList<RowItemGeneral>();
                    RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "","","","", "", "","","", "", "", "", "","","", "");
                    rowItems.add(item);

                    db.deleteAllSoWoActive();
                }

                // The adapter is built on the background thread and only attached in
                // onPostExecute. It is given the fragment, the trip and route ids, and the
                // fragment again as its callback.
                adapter = new CustomAdapter_native(mContext, rowItems);
                adapter.setFragment(hwListFragment_native.this);
                adapter.setTripAndRouteID(global_trip_id, global_route_id);
                adapter.setCallback(hwListFragment_native.this);

            } catch (JSONException e) {
                // Any parse failure, including an empty response, gives the single empty
                // placeholder row and an adapter with empty trip and route ids.
                rowItems = new ArrayList<RowItemGeneral>();
                RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "","","", "", "", "","", "", "", "", "", "","", "");
                rowItems.add(item);

                adapter = new CustomAdapter_native(mContext, rowItems);
                adapter.setFragment(hwListFragment_native.this);
                adapter.setTripAndRouteID("", "");
                adapter.setCallback(hwListFragment_native.this);
            }

            return response;
        }

        /**
         * Runs on the main thread. It attaches whichever adapter doInBackground built and ends the
         * refresh spinner started in onPreExecute.
         */
        @Override
        protected void onPostExecute(final String response) {
            listView.setAdapter(adapter);
            swipeLayout.setRefreshing(false);
        }
    }
}
