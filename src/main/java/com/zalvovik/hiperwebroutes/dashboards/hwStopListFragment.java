/*
 * Runs a route trip screen. It loads the open trip for a route from the server and keeps a local
 * trip status code in step with it. From that it shows the route's stops, the current load weight
 * and a landfill picker. Button taps and dialog choices send a new status through
 * updateTripStatus, and every reply re-runs getTrip. getTrip is the one place that turns the
 * server's trip record back into button labels, list visibility and follow-up requests
 * (checkWeight, getMyStops, calculateTotalLoad). Each server callback first checks that the
 * fragment still has an activity and a view before it touches widgets or preferences.
 */
package com.zalvovik.hiperwebroutes.dashboards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.barcode.BarcodeCaptureActivityManualEntry;
import com.zalvovik.hiperwebroutes.db.DatabaseHandler;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.tasks.CalculateTotalLoadByTrip;
import com.zalvovik.hiperwebroutes.tasks.CheckTripWeight;
import com.zalvovik.hiperwebroutes.tasks.CreateTrip;
import com.zalvovik.hiperwebroutes.tasks.DeleteOpenRoute;
import com.zalvovik.hiperwebroutes.tasks.GetMapData;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.GetRouteDetailList_A;
import com.zalvovik.hiperwebroutes.tasks.GetTrip;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
import com.zalvovik.hiperwebroutes.tasks.UpdateTrip;
import com.zalvovik.hiperwebroutes.utils.RouteDetailAdapter;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;
import com.zalvovik.hiperwebroutes.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the interface methods, only onClick and myStartActivityForResult do work; onItemClick,
 * onTaskDone and myDataInterface have empty bodies.
 */
public class hwStopListFragment  extends Fragment implements View.OnClickListener, StartActivityForResultInterface, AdapterView.OnItemClickListener, GetMemberData.FragmentCallback {


    private DatabaseHandler dbhand;
    FragmentActivity mContext;
    public static Fragment _tempFragment;
    private String sBatchNo="", sFOPID="";
    private ThemedSpinnerAdapter.Helper mHelper;
    /**
     * blnDoesWorkExist is set by getMyStops when any row survives the duplicate check.
     * blnShowStops is set by getTrip and is false for statuses it does not recognise, which keeps
     * the stop list hidden.
     */
    private boolean blnDoesWorkExist, blnShowStops;
    public boolean blnFilterSR;
    private Handler mHandler = new Handler();
    private String sKeyWordSearch="";
    private String global_route_id="";
    private String global_trip_id="";
    /**
     * Starts as "0". It is replaced by the trip record's landfill_id or by a landfill picked in
     * showLandFills, and cleared to "" when a completed trip is reset. checkWeight treats "" or
     * "null" as no landfill chosen yet.
     */
    private String GLOBAL_LANDFILL_ID="0";
    /**
     * Local trip status that drives the main button. "" means no open trip, and "A", "IR", "OS"
     * and "C" each have their own branch in onClick and getTrip. Any other value, such as a code
     * picked from the trip action list, is shown as "Restart (code)".
     */
    private String TRIPSTATUSCODE="";
    /**
     * Holds "RY" or "SY". It is toggled by the yard button, and getTrip moves a server status of
     * RY or SY here.
     */
    private String YARDSTATUSCODE="";
    private boolean isFirstTimeGetFocused;
    private List<RowItemGeneral> rowItems;
    private static final int REQUEST_BARCODE = 1;
    private boolean blnContinueToRoute;

    RecyclerView listView;
    String[] menutitles;
    TypedArray menuIcons;

    TextView tvStatus;

    Parcelable state;

    private Button btnStartStop, btnYard,btnNewRequest, btnActions;
    private ImageView btnReadBarcode;
    private ProgressBar mProgress;
    private TextView txtCurrentWeight;
    private LinearLayout llWeightContainer;

    RouteDetailAdapter adapter;
    private Handler handler;
    String global_crew_id="";
    private AlertDialog dialog;
    /**
     * Hold the fields of the last landfill row parsed by showLandFills; a click on the picker then
     * overwrites them with the chosen row.
     */
    private String return_code, return_lat, return_long, return_landfillname, return_wait_time;
    /**
     * Holds the status codes of the trip action list in display order, so a clicked position maps
     * back to its code.
     */
    private ArrayList<String> stringCrewArrayList;
    /**
     * The landfill lists are parallel: index i in each one describes the same landfill, in the
     * order the server returned them.
     */
    ArrayList<String> sFOPSArrayList, stringLandfillCodeArrayList, stringLandfillNameArrayList, stringLandfillLatArrayList, stringLandfillLngArrayList, stringLandfillWaitTimeArrayList;

    Runnable mFilterTask = new Runnable() {
        @Override
        public void run() {
            // Hides the keyboard using the fragment view's window token, so both getActivity() and
            // getView() must be non-null when this runs.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    };

    /**
     * Callback used to start activity from fragment
     * */
    @Override
    public void myStartActivityForResult(Intent intent,int requestCode) {
        // Starts the activity from the fragment itself so the result comes back to this fragment's
        // onActivityResult. There, any request code other than RC_BARCODE_CAPTURE re-runs getTrip.
        startActivityForResult(intent,requestCode);
    }

    GetMemberData.FragmentCallback mTab1Callback;

    public void setTargetFragment(int requestCode) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().invalidateOptionsMenu();
        sBatchNo="";
        setHasOptionsMenu(true);

        // Without arguments, global_route_id and global_crew_id keep their "" defaults. A missing
        // key makes Bundle.getString return null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            global_route_id = bundle.getString("route_id");
            global_crew_id = bundle.getString("crew_id");
        }

        View v = inflater.inflate(R.layout.fragment_stop_list, null, false);

        return v;

    }

    /**
     * Adds no items, so the save branch below only runs if the activity's menu already contains
     * R.id.action_save.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The save action only hides the keyboard, and returning true marks the event as handled.
        if (id == R.id.action_save) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        blnContinueToRoute = true;
        // When offline this returns before any view lookup, so listView and the buttons stay null
        // and getTrip is never started. onDestroy's null check on listView depends on this.
        if(!Utils.isOnline(getActivity())){

            FragmentManager fm = getActivity().getSupportFragmentManager();

            return;
        }else{
            // 1. Access the SharedPreferences
            SharedPreferences shared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // Records "ONLINE_NATIVE" as the current fragment in the login_data preferences;
            // commit writes synchronously.
            editor.putString("CURRENT_FRAGMENT", "ONLINE_NATIVE");
            editor.commit();


        }

        SharedPreferences shared = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String stemp = (shared.getString("DEF_MOBILE_FILTER", ""));

        // The stop list starts hidden and non-interactive at the container level; getTrip shows it
        // only once an open trip is found.
        listView = (RecyclerView)getView().findViewById(R.id.listView);
        listView .setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);
        listView.setVisibility(View.GONE);

        btnStartStop = (Button)getView().findViewById(R.id.btnStartStop);
        btnYard = (Button)getView().findViewById(R.id.btnYard);
        btnYard.setOnClickListener(this);

        btnNewRequest = (Button)getView().findViewById(R.id.btnNewRequest);
        btnNewRequest.setOnClickListener(this);
        btnNewRequest.setVisibility(View.VISIBLE);

        llWeightContainer = (LinearLayout)getView().findViewById(R.id.llWeightContainer);
        llWeightContainer.setVisibility(View.GONE);
        txtCurrentWeight = (TextView)getView().findViewById(R.id.txtCurrentWeight);

        btnStartStop.setOnClickListener(this);
        btnActions = (Button)getView().findViewById(R.id.btnActions);
        btnActions.setOnClickListener(this);
        // A crew id of "0" hides the start and yard buttons, so no trip can be advanced from here,
        // while new request and actions stay available.
        if ("0".equals(global_crew_id))  {
            btnYard.setVisibility(View.GONE);
            btnStartStop.setVisibility(View.GONE);
        }

        //Set up touch listener for non-text box views to hide keyboard.
        setupOnTouchUI(getView());

        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);

        // Starts the load chain: getTrip, then depending on the trip record checkWeight,
        // getMyStops and calculateTotalLoad.
        getTrip();

    }


    /**
     * Returns the position of the first entry in sFOPSArrayList equal to myString ignoring case,
     * scanning spinner.getCount() positions, or 0 when none match. As a side effect sFOPID holds
     * each entry examined, so afterwards it is the match or the last entry checked. Example: list
     * ["X","y"] with myString "Y" sets sFOPID to "X" at i=0, matches at i=1 and returns 1 with
     * sFOPID "y". The list needs at least getCount() entries for the array access to stay in
     * range.
     */
    private int getIndex(Spinner spinner, String myString){

        int index = 0;

        for (int i=0;i<spinner.getCount();i++){

            String[] arr = sFOPSArrayList.toArray(new String[sFOPSArrayList.size()]);
            sFOPID = arr[i];

            if (arr[i].equalsIgnoreCase(myString)){
                index = i;
                break;

            }

        }

        return index;

    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v){

        // The main button moves the trip through its statuses. Labels set here are provisional,
        // since each server reply runs getTrip, which sets the label again from the stored record.
        if (v.getId() == R.id.btnStartStop) {

            // Any tap on the main button makes the yard button visible, even if the crew-id check
            // had hidden it.
            btnYard.setVisibility(View.VISIBLE);

            // No open trip, so a new one is created. createTrip sets the id and status "A" only if
            // the server returns a usable trip id.
            if ("".equals(this.TRIPSTATUSCODE)) {

                createTrip();
                btnStartStop.setText("Go To Landfill");

            } else if ("A".equals(this.TRIPSTATUSCODE)) {

                // With an active trip, the landfill picker opens; choosing a landfill there sets
                // status "IR" and sends it.
                showLandFills();

                btnStartStop.setText("Go To Landfill");

            }else if ("IR".equals(this.TRIPSTATUSCODE)) {

                // The local status changes to "OS" before the request goes out, so a second tap
                // before the reply already opens the ticket form through the next branch.
                btnStartStop.setText("Enter SWA Ticket Number");
                this.TRIPSTATUSCODE = "OS";
                updateTripStatus("OS", "",GLOBAL_LANDFILL_ID, "", "");

            } else if ("OS".equals(this.TRIPSTATUSCODE)) {

                // The ticket form's Submit sends status "C" along with the ticket number, net
                // weight and stop count.
                btnStartStop.setText("Enter SWA Ticket Number");
                showSWATicketForm("");

            } else if ("C".equals(this.TRIPSTATUSCODE)) {

                // A completed trip is reset only locally; no request is sent. The next tap sees ""
                // and creates a new trip. The landfill id becomes "" rather than its "0" default.
                btnStartStop.setText("START TRIP");
                // Reset Trip ID
                this.global_trip_id = "";
                this.TRIPSTATUSCODE = "";
                this.GLOBAL_LANDFILL_ID = "";


            } else if (!"".equals(this.TRIPSTATUSCODE)) {

                // Any other status, for example a code chosen from the actions list, is sent back
                // as "A" to resume the trip.
                btnStartStop.setText("Go To Landfill");

                updateTripStatus("A", "", "", "", "");


            }
        } else if (v.getId() == R.id.btnYard) {

            // On the second tap (state "RY") this sends "SY", hides the button, resets the trip
            // and starts a "POST" inspection through Utils; on any other state it sends "RY".
            // updateTripStatus passes global_trip_id to UpdateTrip before startNewTrip clears it,
            // so "SY" is sent for the trip just finished.
            if ("RY".equals(this.YARDSTATUSCODE)) {
                this.YARDSTATUSCODE = "SY";
                updateTripStatus("SY", "",GLOBAL_LANDFILL_ID, "", "");
                btnYard.setText("RETURN TO YARD");
                btnYard.setVisibility(View.GONE);
                startNewTrip();
                Utils u = new Utils();
                u.startNewInspection(getActivity(), "POST");
            } else {
                this.YARDSTATUSCODE = "RY";
                updateTripStatus("RY", "",GLOBAL_LANDFILL_ID, "", "");
                btnYard.setText("ARRIVED IN YARD");
            }

        } else if (v.getId() == R.id.btnNewRequest) {

            // Gathers the photo URL, web-services URL, member key and user code from preferences
            // to hand to the request screen launched below.
            SharedPreferences shared4 = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_photo = (shared4.getString("member_url_photo", null));

            String TYPECODE = "";
            String JSON = "";

            SharedPreferences shared5 = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String sTypeCodeDefault = (shared5.getString("DEF_MOBILEDASHBOARD", ""));

            // Maps the default dashboard type: "NC" gives "16", "NB" and "NP" both give "NB", and
            // "NR" gives "NR". Any other value leaves TYPECODE and JSON empty.
            if ("NC".equals(sTypeCodeDefault)) {

                TYPECODE = "16";
                JSON = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";

            } else if ("NB".equals(sTypeCodeDefault)) {
                TYPECODE = "NB";
                JSON = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
            } else if ("NR".equals(sTypeCodeDefault)) {
                TYPECODE = "NR";
                JSON = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
            } else if ("NP".equals(sTypeCodeDefault)) {
                TYPECODE = "NB";
                JSON = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
            }

            SharedPreferences shared3 = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = (shared3.getString("member_url_web_services", null));

            SharedPreferences shared9 = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberKey = (shared9.getString("memberKey", null));
            String userCode = (shared9.getString("userCode", null));

            Utils u = new Utils();
            // Passes the current trip id, which is "" while no trip is open.
            u.startTrackerApp(getActivity(),"com.zalvovik.hipertrack", "com.zalvovik.hipertrack.RequestActivity",
                    memberKey, userCode, member_url_photo, member_url_web_services, "SANITATION",  "", "",
                    "SR", JSON, TYPECODE, this.global_trip_id);

        } else if (v.getId() == R.id.btnActions) {

            // Opens the trip action list; a choice there becomes the new trip status.
            getRouteActionItems();

        }

    }

    /**
     * Clears the trip status and id and writes the empty id to login_data, so the stored
     * "global_trip_id" no longer names the finished trip. The landfill id and yard status are left
     * unchanged.
     */
    private void startNewTrip() {

        this.TRIPSTATUSCODE = "";
        btnStartStop.setText("START TRIP");
        // Reset Trip ID
        this.global_trip_id = "";

        SharedPreferences shared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("global_trip_id", this.global_trip_id);
        editor.commit();

    }

    /**
     * Fetches the open trip for global_route_id. The reply is wrapped as {'RouteDetail': reply},
     * so it must be JSON array text, and only its first element is read. An empty array or
     * unparsable reply raises a JSONException that is swallowed, which leaves the screen as it
     * was.
     */
    private void getTrip() {

        GetTrip obj = new GetTrip(getActivity(), this.global_route_id,
                new GetTrip.FragmentCallback() {

                    @Override
                    public void onTaskDone(String results) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        JSONArray jsonarray = null;
                        JSONObject jsonobjectReturn = new JSONObject();
                        try {
                            jsonobjectReturn = new JSONObject("{'RouteDetail':" + results + "}");
                            jsonarray = jsonobjectReturn.getJSONArray("RouteDetail");

                            String return_code = jsonarray.getJSONObject(0).getString("trip_id");

                            SharedPreferences shared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = shared.edit();

                            // A trip_id of the text "null", "" or "0" means no open trip: the
                            // screen returns to its start state and the empty id is stored.
                            if ("null".equals(return_code) || "".equals(return_code) || "0".equals(return_code) || return_code == null ) {
                                btnStartStop.setText("START TRIP");
                                TRIPSTATUSCODE = "";
                                global_trip_id = "";
                                editor.putString("global_trip_id", global_trip_id);
                                editor.commit();
                            } else {

                                listView.setVisibility(View.VISIBLE);
                                TRIPSTATUSCODE = jsonarray.getJSONObject(0).getString("trip_status_code");
                                GLOBAL_LANDFILL_ID = jsonarray.getJSONObject(0).getString("landfill_id");
                                // global_trip_id must be assigned before checkWeight is called,
                                // because checkWeight reads that field rather than taking an
                                // argument.
                                global_trip_id = return_code;

                                checkWeight();

                                editor.putString("global_trip_id", global_trip_id);
                                editor.commit();

                                blnContinueToRoute = false;
                                blnShowStops = true;

                                // A yard status from the server is moved to YARDSTATUSCODE and the
                                // trip is then treated as "A". The main button therefore still
                                // offers "Go To Landfill".
                                if ("RY".equals(TRIPSTATUSCODE) || "SY".equals(TRIPSTATUSCODE)) {
                                    YARDSTATUSCODE = TRIPSTATUSCODE;
                                    TRIPSTATUSCODE = "A";
                                }

                                if ("A".equals(TRIPSTATUSCODE)) {

                                    btnStartStop.setText("Go To Landfill");

                                } else if ("IR".equals(TRIPSTATUSCODE)) {
                                    btnStartStop.setText("TAP when On Site");

                                } else if ("OS".equals(TRIPSTATUSCODE)) {
                                    btnStartStop.setText("Enter SWA Ticket Number");
                                    // Each refresh that finds status "OS" opens the ticket form
                                    // again, including the refresh that follows every
                                    // updateTripStatus reply.
                                    showSWATicketForm("");
                                } else if (!"".equals(TRIPSTATUSCODE)) {
                                    // An unrecognised status, such as "BRK", shows "Restart (BRK)"
                                    // and hides the stops. blnShowStops is set to false, so
                                    // getMyStops is skipped; tapping the button then sends "A".
                                    btnStartStop.setText("Restart ("+TRIPSTATUSCODE+")");
                                    blnShowStops = false;
                                    listView.setVisibility(View.GONE);
                                }

                                if (blnShowStops) {
                                    listView.setVisibility(View.VISIBLE);
                                    getMyStops();
                                }

                                // Runs for every open trip, even ones with an unrecognised status.
                                // Its reply can hide the stop list again or open the landfill
                                // picker.
                                calculateTotalLoad(global_trip_id);


                            }

                        } catch (JSONException e) {

                        }

                    }
                });

        obj.execute();

    }

    /**
     * On a usable trip id, this stores it and sets "A", then calls getTrip to reload the full
     * record instead of trusting local state. On any other reply nothing changes and the label set
     * by onClick remains.
     */
    private void createTrip() {

        CreateTrip obj = new CreateTrip(getActivity(), this.global_route_id,
                new CreateTrip.FragmentCallback() {

                    @Override
                    public void onTaskDone(String results) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        JSONArray jsonarray = null;
                        JSONObject jsonobjectReturn = new JSONObject();
                        try {
                            jsonobjectReturn = new JSONObject("{'RouteDetail':" + results + "}");
                            jsonarray = jsonobjectReturn.getJSONArray("RouteDetail");

                            String return_code = jsonarray.getJSONObject(0).getString("trip_id");

                            if (!"null".equals(return_code) && !"".equals(return_code) && !"0".equals(return_code) && return_code != null ) {


                                global_trip_id = return_code;
                                TRIPSTATUSCODE = "A";
                                getTrip();

                            }


                        } catch (JSONException e) {

                        }

                    }
                });

        obj.execute();


    }

    /**
     * Hides the stop list unless the first element's return_message is "YES" and the status is
     * neither "IR" nor "OS". For statuses other than "IR" and "OS", a non-"YES" answer also
     * relabels the button and opens the landfill picker. A "YES" answer shows the list only when
     * blnShowStops is true.
     */
    private void calculateTotalLoad(String tid){

        CalculateTotalLoadByTrip obj = new CalculateTotalLoadByTrip(getActivity(), tid,
                new CalculateTotalLoadByTrip.FragmentCallback() {

                    @Override
                    public void onTaskDone(String results) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        JSONArray jsonarray = null;
                        JSONObject jsonobjectReturn = new JSONObject();
                        try {
                            blnDoesWorkExist = false;

                            jsonobjectReturn = new JSONObject("{'RouteDetail':" + results + "}");
                            jsonarray = jsonobjectReturn.getJSONArray("RouteDetail");

                            rowItems = new ArrayList<>();

                            if (!"YES".equals(jsonarray.getJSONObject(0).getString("return_message")) || "IR".equals(TRIPSTATUSCODE) || "OS".equals(TRIPSTATUSCODE)){

                                listView.setVisibility(View.GONE);

                                if (!"IR".equals(TRIPSTATUSCODE) && !"OS".equals(TRIPSTATUSCODE) ) {

                                    btnStartStop.setText("Go To Landfill");
                                    showLandFills();
                                }


                            } else {
                                if (blnShowStops){
                                    listView.setVisibility(View.VISIBLE);

                                }


                            }

                        } catch (JSONException e) {

                        }

                    }
                });

        obj.execute();

    }

    /**
     * Shows the landfill ticket form, pre-filled with a scanned ticket number when
     * sTickerNumberFromBarcode is not empty. The dialog is kept in the shared dialog field so the
     * barcode and status buttons inside the form can dismiss it.
     */
    private void showSWATicketForm(String sTickerNumberFromBarcode){

        final EditText txtTicketNumber;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View textEntryView = inflater.inflate(R.layout.popup_landfill_ticket_number, null);
        txtTicketNumber = (EditText) textEntryView.findViewById(R.id.txtTicketNumber);

        builder.setView(textEntryView);
        builder.setCancelable(false)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // The form is cancelled before validation, so if a field is empty the
                        // alert appears with the form already closed and the typed values lost.
                        // While the status is "OS", tapping the main button opens it again.
                        dialog.cancel();

                        // Single quotes are replaced by double quotes in each of the three inputs
                        // before they are sent.
                        final String sTicketNumber = txtTicketNumber.getText().toString().replaceAll("'","\"");

                        if ("".equals(sTicketNumber)) {
                            alertNotification("Oops!",
                                    "You must enter a ticket number", getActivity());
                            return;
                        }

                        EditText txtTripTotalNetWeight = (EditText) textEntryView.findViewById(R.id.txtTripTotalNetWeight);
                        final String sTripTotalNetWeight = txtTripTotalNetWeight.getText().toString().replaceAll("'","\"");

                        if ("".equals(sTripTotalNetWeight)) {
                            alertNotification("Oops!",
                                    "You must enter total net weight of your trip", getActivity());
                            return;
                        }

                        EditText txtTripTotalStops = (EditText) textEntryView.findViewById(R.id.txtTripTotalStops);
                        final String sTripTotalStops = txtTripTotalStops.getText().toString().replaceAll("'","\"");

                        if ("".equals(sTripTotalStops)) {
                            alertNotification("Oops!",
                                    "You must enter total # of stops on your trip", getActivity());
                            return;
                        }

                        // Sends status "C" with the current landfill id, then Utils hides the
                        // keyboard. The getTrip that follows the reply updates the screen.
                        updateTripStatus("C", sTicketNumber, GLOBAL_LANDFILL_ID, sTripTotalNetWeight, sTripTotalStops);

                        Utils.hideKeyboard(getActivity());

                    }

                })

                .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

                        Utils.hideKeyboard(getActivity());

                    }
                });

        dialog = builder.show();

        // The text is set after show(); the EditText was found in textEntryView before the dialog
        // was built, so it can be filled at this point.
        if (!"".equals(sTickerNumberFromBarcode))  txtTicketNumber.setText(sTickerNumberFromBarcode);

        ImageButton imgButton = (ImageButton) textEntryView.findViewById(R.id.btnBarcode);
        imgButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Launch barcode activity.
                dialog.dismiss();

                // The form is dismissed first, so typed values are lost. The scan result comes
                // back in onActivityResult under RC_BARCODE_CAPTURE, which reopens the form with
                // the scanned text in the ticket field.
                Intent intent = new Intent(getActivity(),BarcodeCaptureActivityManualEntry.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("AutoDetect", true);

                startActivityForResult(intent, RC_BARCODE_CAPTURE);

            }

        });

        Button startActionBtn = (Button)textEntryView.findViewById(R.id.btnSaveStatus);
        startActionBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                dialog.dismiss();

                btnStartStop.setText("Go To Landfill");
                // Sends status "A" with an empty landfill id and leaves the local status unchanged
                // until getTrip reads it back after the reply.
                updateTripStatus("A", "", "", "", "");

            }

        });

        Button btnUpload = (Button)textEntryView.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Opens the upload screen for this trip and module "TRIP" with startActivity, not
                // for a result, so returning from it does not trigger getTrip. The form stays
                // open.
                Intent intent = new Intent(getActivity(), UploadActivity.class);
                Bundle b = new Bundle();
                b.putString("trip_id", global_trip_id);
                b.putString("module", "TRIP");
                intent.putExtras(b);
                getActivity().startActivity(intent);

            }

        });

    }

    /**
     * Request code that marks barcode-scan results in onActivityResult; any other code there leads
     * to a trip reload.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Sends status_code for global_trip_id as it is when this method is called. The reply is not
     * parsed: any response leads to getTrip, which resyncs every local state from the server's
     * record.
     */
    private void updateTripStatus(String status_code, String ticket_number, String landfill_id, String total_weight, String total_stops){

        UpdateTrip obj = new UpdateTrip(getActivity(), global_trip_id, status_code, ticket_number, landfill_id, total_weight, total_stops,
                new UpdateTrip.FragmentCallback() {

                    @Override
                    public void onTaskDone(String results) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        getTrip();

                    }
                });

        obj.execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A barcode result is handled only when resultCode is 0 and data is present; otherwise
        // nothing is reopened.
        if (requestCode == RC_BARCODE_CAPTURE) {

            if (resultCode == 0) {

                if (data != null) {
                    String sBarcodeText = (String) (Object) data.getParcelableExtra("BarcodeText");

                    // The ticket text is resolved in order: the "BarcodeText" parcelable extra,
                    // then the raw value of a "Barcode" extra, then a "BarcodeText" string in the
                    // extras. It ends as "" if none of these exist.
                    if ("".equals(sBarcodeText) || sBarcodeText == null) {
                        Barcode barcode = data.getParcelableExtra("Barcode");
                        if (barcode != null) {
                            sBarcodeText = barcode.rawValue;
                        } else {

                            Bundle b = data.getExtras();
                            if (b != null) {
                                sBarcodeText = b.getString("BarcodeText");
                            } else {
                                sBarcodeText = "";
                            }


                        }
                    }

                    if (!"".equals(sBarcodeText) && sBarcodeText != null) {
                        showSWATicketForm(sBarcodeText);
                    }
                }

            }

        } else {

            // Results for any other request code, including those started through
            // myStartActivityForResult, refresh the whole trip.
            getTrip();

        }

    }

    /**
     * Fetches the load weight and a status message for global_trip_id. It shows the weight when
     * present and opens the landfill picker when the message is not "OK" and no landfill is set.
     */
    private void checkWeight(){

        CheckTripWeight obj = new CheckTripWeight(getActivity(), global_trip_id,
                new CheckTripWeight.FragmentCallback() {

                    @Override
                    public void onTaskDone(String results) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        JSONArray jsonarray = null;
                        JSONObject jsonobjectReturn = new JSONObject();

                        try {

                            jsonobjectReturn = new JSONObject("{'Trip':" + results + "}");
                            jsonarray = jsonobjectReturn.getJSONArray("Trip");

                            String return_code = jsonarray.getJSONObject(0).getString("return_message");
                            String weight = jsonarray.getJSONObject(0).getString("weight");

                            // The text "null" hides the weight row. Otherwise the weight is
                            // labelled with the trip id, for example weight "1250" on trip "77"
                            // shows "1250 (trip77)".
                            if (!"null".equals(weight)) {
                                txtCurrentWeight.setVisibility(View.VISIBLE);
                                llWeightContainer.setVisibility(View.VISIBLE);
                                txtCurrentWeight.setText(weight+" (trip"+global_trip_id+")");
                            } else {
                                txtCurrentWeight.setVisibility(View.GONE);
                                llWeightContainer.setVisibility(View.GONE);
                            }

                            // A message other than "OK" opens the picker only when
                            // GLOBAL_LANDFILL_ID is "" or "null"; with a landfill already chosen,
                            // nothing happens.
                            if (!"OK".equals(return_code)) {

                                if ("".equals(GLOBAL_LANDFILL_ID) || "null".equals(GLOBAL_LANDFILL_ID)) {
                                    showLandFills();
                                }

                            }

                        } catch (JSONException e) {

                        }

                    }
                });

        obj.execute();

    }

    /**
     * Returning false from onTouch lets each touch continue to the view's normal handling, so
     * clicks still work after the keyboard is hidden. It only covers views present when called,
     * and it is called once on the root from onActivityCreated, so list rows added later by the
     * adapter are not covered.
     */
    public void setupOnTouchUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupOnTouchUI(innerView);
            }
        }
    }

    /**
     * Toggles the activity's indeterminate progress indicator and does nothing once the fragment
     * is detached.
     */
    private void setIndicator(boolean state) {
        if (getActivity() != null)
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

    /**
     * GetMemberData's callback from the fragment itself is empty; getRouteActionItems passes its
     * own anonymous callback instead.
     */
    @Override
    public void onTaskDone(String results) {

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // listView is never set up when the fragment started offline
        if (listView != null) {
            listView.setAdapter(null);
        }

    }

    /**
     * Required by the implemented interface; this screen takes no action on it.
     */
    @Override
    public void myDataInterface(String wo_id, String module_code, String assetcode, String latitude, String longitude) {
    }

    private void updateCycleCount(){

        // getView() must be non-null when this is called, because Snackbar.make needs a view to
        // attach to.
        Snackbar.make(getView(), "Cycle Count Quantity Saved Successfully.", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();

    }

    /**
     * Loads the "ASSET" stops for the current route and trip and binds them to the RecyclerView
     * through RouteDetailAdapter, which gets this fragment via setFragment. If the route id is
     * still "", the first row's route_id is adopted.
     */
    private void getMyStops() {

        GetRouteDetailList_A obj = new GetRouteDetailList_A(getActivity(), "ASSET",
                this.global_route_id, this.global_trip_id,
                new GetRouteDetailList_A.FragmentCallback() {

                    @Override
                    public void onTaskDone(String results) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        JSONArray jsonarray = null;
                        JSONObject jsonobjectReturn = new JSONObject();

                        try {

                            blnDoesWorkExist = false;

                            jsonobjectReturn = new JSONObject("{'RouteDetail':" + results + "}");
                            jsonarray = jsonobjectReturn.getJSONArray("RouteDetail");

                            rowItems = new ArrayList<>();

                            String sFirstRouteID = jsonarray.getJSONObject(0).getString("route_id");

                            if ("".equals(global_route_id)) {
                                global_route_id = sFirstRouteID;
                            }

                            String sTEMPAssetCode = "";

                            // A "Data Not Found." reply deletes the open route through
                            // DeleteOpenRoute, then calls getMyStops again from that task's
                            // callback.
                            if (!"Data Not Found.".equals(jsonarray.getJSONObject(0).getString("return_message"))) {

                                for (int i = 0; i < jsonarray.length(); ++i) {

                                    String sArrivalTime = jsonarray.getJSONObject(i).getString("arrival_time");
                                    String sAssetCode = jsonarray.getJSONObject(i).getString("asset_code");

                                    // Only consecutive duplicates are dropped, because
                                    // sTEMPAssetCode holds the previous row's code. Codes A, A, B,
                                    // A give rows A, B, A. A first row with code "" is also
                                    // dropped, since the tracker starts as "".
                                    if (sAssetCode.equals(sTEMPAssetCode)) continue;

                                    String sAssetName = jsonarray.getJSONObject(i).getString("asset_desc");
                                    String sAssetID = jsonarray.getJSONObject(i).getString("asset_id");
                                    String sDistance = jsonarray.getJSONObject(i).getString("distance");
                                    String sFacilityAddress = jsonarray.getJSONObject(i).getString("facility_address");
                                    String sFinishTime = jsonarray.getJSONObject(i).getString("finish_time");
                                    String sSortOrder = jsonarray.getJSONObject(i).getString("sort_order");
                                    String sFacilityName = jsonarray.getJSONObject(i).getString("facility_name");
                                    // The "lat" and "lng" fields go into sAssetType and
                                    // sTruckAreaCode and reach RowItemGeneral in those argument
                                    // positions.
                                    String sAssetType = jsonarray.getJSONObject(i).getString("lat");
                                    String sTruckAreaCode = jsonarray.getJSONObject(i).getString("lng");
                                    String sRouteID = jsonarray.getJSONObject(i).getString("route_id");
                                    String sRouteDetailID = jsonarray.getJSONObject(i).getString("route_detail_id");
                                    String sNotes = jsonarray.getJSONObject(i).getString("notes");
                                    String sServiceTime = jsonarray.getJSONObject(i).getString("service_time");
                                    String sCustomerCode = jsonarray.getJSONObject(i).getString("size");
                                    String sFrequency = jsonarray.getJSONObject(i).getString("service_days");
                                    String sAssetNotes = jsonarray.getJSONObject(i).getString("asset_notes");

                                    blnDoesWorkExist = true;

                                    // Rows whose "lat" value is "" or "null" are left out of the
                                    // list but still set blnDoesWorkExist. If every row lacks a
                                    // position, the adapter gets an empty list rather than the
                                    // placeholder row.
                                    if (!"".equals(sAssetType) && !"null".equals(sAssetType)) {


                                        RowItemGeneral item = new RowItemGeneral(sSortOrder,
                                                sRouteID, sRouteDetailID, sAssetID, sAssetCode, sAssetName,
                                                sFacilityAddress, sFacilityName, sCustomerCode, sArrivalTime, sFinishTime,
                                                sServiceTime, sNotes, sAssetType, sTruckAreaCode, global_trip_id, sFrequency, sAssetNotes);

                                        rowItems.add(item);


                                    }

                                    // The tracker advances even for rows left out for missing
                                    // coordinates, so a following row with the same code is still
                                    // treated as a duplicate.
                                    sTEMPAssetCode = sAssetCode;

                                }


                                // blnDoesWorkExist stays false only when every row was skipped as
                                // a duplicate, for example when all asset codes are "". In that
                                // case a single placeholder row built with the short constructor
                                // is shown.
                                if (blnDoesWorkExist == false) {

                                    rowItems = new ArrayList<>();

                                    RowItemGeneral item = new RowItemGeneral( 0,
                                            "", "", "", "", "",
                                            "", "", "", "");

                                    rowItems.add(item);

                                    adapter = new RouteDetailAdapter(getActivity(), rowItems);
                                    adapter.setFragment(hwStopListFragment.this);
                                    listView.setAdapter(adapter);

                                } else {

                                    // isFirstTimeGetFocused is set only when real stops were read.
                                    isFirstTimeGetFocused = true;

                                    adapter = new RouteDetailAdapter(getActivity(), rowItems);
                                    adapter.setFragment(hwStopListFragment.this);
                                    listView.setAdapter(adapter);

                                }

                            } else {

                                new DeleteOpenRoute(getActivity(), global_route_id,
                                        new DeleteOpenRoute.FragmentCallback() {

                                            @Override
                                            public void onTaskDone(String results) {
                                                if (getActivity() == null || getView() == null) {
                                                    return;
                                                }

                                                getMyStops();


                                            }

                                        }).execute();

                            }


                        } catch (JSONException e) {

                            // A parse failure, such as an empty array or a missing field, shows
                            // the same single placeholder row.
                            rowItems = new ArrayList<>();

                            RowItemGeneral item = new RowItemGeneral( 0,
                                    "", "", "", "", "",
                                    "", "", "", "");

                            rowItems.add(item);

                            adapter = new RouteDetailAdapter(getActivity(), rowItems);
                            adapter.setFragment(hwStopListFragment.this);
                            listView.setAdapter(adapter);

                        }

                    }

                });

        obj.execute();

    }

    /**
     * Public so holders of this fragment can force a full refresh; it re-runs getTrip, which
     * reloads status, weight and stops.
     */
    public void reloadStops(){

        getTrip();

    }


    /**
     * Requests "landfills" map data and shows a picker whose rows read "Wait Time:<wait> at
     * <name>", for example "Wait Time:20 at East Site". Choosing a row sets the landfill id, sets
     * status "IR" and sends it; Cancel only dismisses and leaves the status unchanged.
     */
    private void showLandFills(){

        GetMapData obj = new GetMapData(getActivity(), "landfills",
                new GetMapData.FragmentCallback() {

                    @Override
                    public void onTaskDone(String results) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        JSONArray jsonarray = null;
                        JSONObject js = new JSONObject();

                        try{
                            SharedPreferences shared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor =shared.edit();
                            js = new JSONObject("{'MemberData':" + results + "}");
                            jsonarray = js.getJSONArray("MemberData");

                            String[] values = new String[jsonarray.length()];

                            ListView menu = new ListView(getActivity());
                            stringLandfillCodeArrayList = new ArrayList<String>();
                            stringLandfillNameArrayList = new ArrayList<String>();
                            stringLandfillLatArrayList = new ArrayList<String>();
                            stringLandfillLngArrayList = new ArrayList<String>();
                            stringLandfillWaitTimeArrayList = new ArrayList<String>();

                            // The shared dialog field is cleared here and set to this picker after
                            // create(), so the click listener cancels this picker and not an
                            // earlier dialog.
                            dialog = null;

                            for (int i=0; i< jsonarray.length(); i++){

                                return_landfillname = jsonarray.getJSONObject(i).getString("description");
                                return_code = jsonarray.getJSONObject(i).getString("feature_class_id");
                                return_lat = jsonarray.getJSONObject(i).getString("latitude");
                                return_long = jsonarray.getJSONObject(i).getString("longitude");
                                return_wait_time = jsonarray.getJSONObject(i).getString("rec_source_ref_no");

                                stringLandfillCodeArrayList.add(return_code);
                                stringLandfillNameArrayList.add(return_landfillname);
                                stringLandfillLatArrayList.add(return_lat);
                                stringLandfillLngArrayList.add(return_long);
                                stringLandfillWaitTimeArrayList.add(return_wait_time);

                                values[i] = "Wait Time:"+return_wait_time+" at "+return_landfillname;

                                // The listener is reassigned on each pass and the last assignment
                                // stays. It reads the parallel lists by the clicked position,
                                // which here shadows the loop's i.
                                menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                        if (dialog!=null){
                                            dialog.cancel();
                                        }

                                        String[] arr = stringLandfillCodeArrayList.toArray(new String[stringLandfillCodeArrayList.size()]);
                                        return_code = arr[i];
                                        GLOBAL_LANDFILL_ID = return_code;

                                        arr = stringLandfillNameArrayList.toArray(new String[stringLandfillNameArrayList.size()]);
                                        return_landfillname = arr[i];

                                        arr = stringLandfillLatArrayList.toArray(new String[stringLandfillLatArrayList.size()]);
                                        return_lat = arr[i];

                                        arr = stringLandfillLngArrayList.toArray(new String[stringLandfillLngArrayList.size()]);
                                        return_long = arr[i];

                                        arr = stringLandfillWaitTimeArrayList.toArray(new String[stringLandfillWaitTimeArrayList.size()]);
                                        return_wait_time = arr[i];

                                        // The label and local status change before the request;
                                        // the reply's getTrip then reads the stored status back.
                                        btnStartStop.setText("TAP when On Site");

                                        TRIPSTATUSCODE = "IR";

                                        updateTripStatus(TRIPSTATUSCODE,"",GLOBAL_LANDFILL_ID,"", "");

                                    }
                                });

                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Select a Landfill");
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                    dialog.dismiss();

                                }});

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_list_item_1, android.R.id.text1, values);
                            menu.setAdapter(adapter);

                            builder.setView(menu);
                            dialog = builder.create();
                            dialog.show();

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }

                });

        obj.execute();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Static so any context can show a one-button message. The dialog cannot be cancelled by back
     * or an outside tap, so only OK closes it, and OK runs no further action.
     */
    public static void alertNotification(String sTitle, String sMessage, final Context cxt) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cxt);
        alertDialog.setTitle(sTitle);
        alertDialog
                .setMessage(sMessage)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }

                });

        AlertDialog alert = alertDialog.create();

        alert.show();

    }

    /**
     * Requests the "trip_action" list, showing each return_description and keeping its return_code
     * by position. A choice sets that code as the trip status, hides the stops and sends it with
     * the current landfill id. For codes other than A, IR, OS, RY and SY, getTrip then shows
     * "Restart (code)".
     */
    private void getRouteActionItems(){


        GetMemberData obj = new GetMemberData(getActivity(), "trip_action", "",
                new GetMemberData.FragmentCallback() {

                    @Override
                    public void onTaskDone(String results) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        JSONArray jsonarray = null;
                        JSONObject js = new JSONObject();

                        try{
                            SharedPreferences shared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor =shared.edit();
                            js = new JSONObject("{'MemberData':" + results + "}");
                            jsonarray = js.getJSONArray("MemberData");

                            String[] values = new String[jsonarray.length()];

                            ListView menu = new ListView(getActivity());
                            stringCrewArrayList = new ArrayList<String>();
                            // Cleared before the new dialog is created so a click cancels this
                            // list's dialog; it is reassigned after create() below.
                            dialog = null;

                            for (int i=0; i< jsonarray.length(); i++){

                                String return_code = jsonarray.getJSONObject(i).getString("return_code");
                                String return_description = jsonarray.getJSONObject(i).getString("return_description");

                                stringCrewArrayList.add(return_code);
                                values[i] = return_description;

                                menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                        String[] arr = stringCrewArrayList.toArray(new String[stringCrewArrayList.size()]);
                                        String status_code = arr[i];

                                        if (dialog!=null){
                                            dialog.cancel();
                                        }

                                        // The chosen code replaces the local status at once; the
                                        // getTrip after the reply confirms it from the server.
                                        TRIPSTATUSCODE = status_code;

                                        listView.setVisibility(View.GONE);

                                        updateTripStatus(TRIPSTATUSCODE,"",GLOBAL_LANDFILL_ID,"", "");

                                    }
                                });

                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Submit");

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_list_item_1, android.R.id.text1, values);
                            menu.setAdapter(adapter);

                            builder.setView(menu);
                            dialog = builder.create();
                            dialog.show();

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }

                });

        obj.execute();


    }


}
