/*
 * Shows one container stop and lets the driver complete it. onCreateView reads the trip and stop
 * IDs from the fragment arguments, fills the screen through GetRouteStopDetail, and wires the
 * upload, complete, skip and close actions. Complete, and skip as well, ends in completeRouteStop.
 * When the DEF_LOCATION_AWARE_ROUTES preference is "YES", complete first checks the driver's last
 * known position against the container. completeRouteStop fetches a condition list and shows it as
 * a checkable dialog whose adapter writes the shared conditions_list, qand and image_required
 * fields. saveAndClose may confirm through GetImages that a picture exists, then closeStopFinal
 * posts the stop through AddUpdateTripDetail, removes the fragment and reports to the target
 * fragment.
 */
package com.zalvovik.hiperwebroutes.stops;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.tasks.AddUpdateTripDetail;
import com.zalvovik.hiperwebroutes.tasks.CheckDriverLocationToContainer;
import com.zalvovik.hiperwebroutes.tasks.GetImages;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.GetRouteStopDetail;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
import com.zalvovik.hiperwebroutes.tasks.TaskCloseUpdateWork;
import com.zalvovik.hiperwebroutes.utils.GISLayer;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwContainerStopFragment extends Fragment implements View.OnClickListener, StartActivityForResultInterface {


    static Activity activity;
    private ActionBar actionBar;
    private FragmentManager fragmentManager;
    MyInterface mCallback;
    GetMemberData.FragmentCallback mTab1Callback;

    ArrayList<String> stringArrayList;
    ListView listView;
    private EditText edLoadWeight;
    private TextView txtContainerNo;
    private TextView txtContainerSize;
    private TextView txtFacilityName;
    private TextView txtContainerNotes;
    private EditText editComments;
    private Button btnStopCompleted;
    private Button btnSkipStop;

    private ImageView iconClose;
    private static ProgressBar mProgress;
    private static ProgressBar mProgressAttachment;

    MyCustomAdapter dataAdapter = null;
    View v = null;
    private LinearLayout LL;
    private LinearLayout.LayoutParams LOparamsTask;
    private LinearLayout llAssetInfo;
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Each instance keeps its own value, which this fragment's upload button and completion flow
     * send.
     */
    private String route_detail_id;
    /**
     * Static, so it is shared by every instance and read by the static onUpdateCallComplete. Each
     * complete or skip click sets it to false before its flow starts, and it is never set to true
     * in this file.
     */
    private static Boolean blnGoBack;
    private String so_id;
    private String wo_id;
    private String route_id;
    private String sACTION;
    private String lfopComment;
    private String wo_type = "";
    private String module_code1 = "";
    private String service_type_code = "";
    private String rec_source_ref = "";
    /**
     * Comma-separated codes of the checked condition rows. The adapter's click handler builds it,
     * completeRouteStop resets it when the dialog is built, and closeStopFinal sends it.
     */
    private String conditions_list = "";
    /**
     * Separator placed before the next code appended to conditions_list: "" while the list is
     * empty, then ",".
     */
    private String qand = "";
    private String asset_code1;
    private String trip_id = "";
    /**
     * "True" when a checked condition needs a picture. saveAndClose and closeStopFinal read it to
     * decide whether the stop may be closed.
     */
    private String image_required = "";

    /**
     * Loaded from the membership_data preferences in onCreateView. Only the exact value "YES"
     * turns on the distance check in the complete handler.
     */
    private String DEF_LOCATION_AWARE_ROUTES = "";
    private LatLng latLng;
    private FusedLocationProviderClient fusedLocationClient;
    LocationManager locationManager;
    /**
     * Set to "YES" whenever the complete flow goes ahead, including when no position or answer
     * could be had, and to "NO" when the server says the driver is not near the container.
     */
    private String driverNearLocation = "NO";
    /**
     * Request code passed to requestPermissions in getCurrentLocation.
     */
    private static final int REQUEST_LOCATION = 1;

    private Button btnUpload;
    static String[] imageIDs;

    public hwContainerStopFragment() {
        //constructor with no args for the empty fragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView wires the complete button, because that handler calls
        // getLastLocation on it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    }

    //Called to create the content view for this Fragment.
    //The inflated layout should be returned as the root View in this method.
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the field v because setupUI finds every view through it, so setupUI must run
        // after this line and before the listeners below use the buttons.
        v = inflater.inflate(R.layout.fragment_container_stop_detail, null);
        setupUI();

        SharedPreferences membershipData = getActivity().getSharedPreferences("membership_data", 0);
        DEF_LOCATION_AWARE_ROUTES = membershipData.getString("DEF_LOCATION_AWARE_ROUTES", "");

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            trip_id = bundle.getString("trip_id");
            route_detail_id = bundle.getString("route_detail_id");
            route_id = bundle.getString("route_id");
            so_id = bundle.getString("so_id");
            wo_id = bundle.getString("wo_id");
        }

        // The null test runs second because equals on a null argument returns false. When the ID
        // is missing, the error dialog shows and no button listener is wired and no detail is
        // fetched, so only the close icon responds.
        if ("".equals(route_detail_id)||route_detail_id==null) {

            alertDenied("Error", "Invalid Detail ID");

        } else {

            // The upload screen gets the stop and trip IDs with module "TRIP". It is opened with
            // startActivity, so no result comes back to onActivityResult from it.
            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), UploadActivity.class);
                    Bundle bundleUpload = new Bundle();

                    bundleUpload.putString("route_detail_id", route_detail_id);
                    bundleUpload.putString("trip_id", trip_id);
                    bundleUpload.putString("module", "TRIP");
                    intent.putExtras(bundleUpload);

                    getActivity().startActivity(intent);

                }
            });

            btnStopCompleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String sComments = editComments.getText().toString().replaceAll("'", "\"");

                    blnGoBack = false;

                    // Only the location-aware setting adds the distance check. Otherwise the
                    // condition dialog opens at once.
                    if ("YES".equals(DEF_LOCATION_AWARE_ROUTES)){

                        // The container number is read from the on-screen text that
                        // getContainerStopInformation fills, so a click made before that lookup
                        // returns sends whatever the layout shows.
                        String asset_code = txtContainerNo.getText().toString();
                        // Both listeners are registered against the activity, so the Tasks API
                        // drops them when that activity stops. A failed lookup does not block the
                        // driver, because the flow continues as if the driver were near.
                        fusedLocationClient.getLastLocation()
                                .addOnFailureListener(getActivity(),
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                driverNearLocation = "YES";
                                                completeRouteStop();
                                            }
                                        })
                                .addOnSuccessListener(getActivity(),
                                        new OnSuccessListener<Location>() {
                                            @Override
                                            public void onSuccess(Location location) {

                                                if (location != null) {
                                                    double latitude = location.getLatitude();
                                                    double longitude = location.getLongitude();

                                                    latLng = new LatLng(latitude, longitude);

                                                    new CheckDriverLocationToContainer(getActivity(), latLng, asset_code, new CheckDriverLocationToContainer.FragmentCallback() {
                                                        @Override
                                                        public void onTaskDone(String results) {
                                                            // The check runs in the background, and the fragment
                                                            // may have been removed before it returns. Touching
                                                            // dialogs or views then would fail, so the result is
                                                            // dropped.
                                                            if (getActivity() == null || getView() == null) {
                                                                return;
                                                            }
                                                            JSONObject job_detail = new JSONObject();

                                                            try {

                                                                JSONObject jsonObject = new JSONObject(results);
                                                                String return_message = jsonObject.getString("return_message");

                                                                // Only the exact message "NO" blocks completion. Any
                                                                // other message, a missing return_message key or
                                                                // unparsable JSON (the catch below) all continue to
                                                                // completeRouteStop.
                                                                if ("NO".equals(return_message)) {
                                                                    driverNearLocation = "NO";

                                                                    AlertDriverLocation();

                                                                } else {
                                                                    driverNearLocation = "YES";
                                                                    completeRouteStop();
                                                                }
                                                            }
                                                            catch (JSONException e) {
                                                                driverNearLocation = "YES";
                                                                completeRouteStop();
                                                            }

                                                        }
                                                    }
                                                    ).execute();
                                                } else {
                                                    // The success callback can still carry a null
                                                    // location when none is cached, and that case is
                                                    // treated as near.
                                                    driverNearLocation = "YES";
                                                    completeRouteStop();
                                                }
                                            }
                                        });


                    }else {

                        completeRouteStop();
                    }
                }
            });

            btnSkipStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String sACTION = "SKIPPED".replaceAll("'", "\"");
                    blnGoBack = false;

                    completeRouteStop();
                }
            });

            getContainerStopInformation();
        }
        return v;
    }


    /**
     * Returns the GPS provider's last known position, or null. It returns null when GPS is off
     * (after showing the OnGPS prompt), when neither location permission is granted (after
     * requesting it), or when nothing is cached.
     */
    private LatLng getCurrentLocation(){

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            OnGPS();
        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Either permission passes the check above, but only fine location is requested. The
            // request is asynchronous, so this call still returns null.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            Location  locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (locationGPS != null) {
                double latitude = locationGPS.getLatitude();
                double longitude = locationGPS.getLongitude();
                return new LatLng(latitude, longitude);

            }
        }
        return null;
    }

    /**
     * Non-cancelable notice with a single button that only dismisses it. The stop stays open, and
     * the driver must press complete again after moving.
     */
    private void AlertDriverLocation(){

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        builder.setMessage("You are not in the vicinity of this stop. Please make sure location is turned on.")
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void OnGPS() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // "Yes" opens the system location settings, and "No" just dismisses. Neither choice
        // retries the location lookup.
        builder.setMessage("Enable GPS").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void myStartActivityForResult(Intent intent, int code) {
    }

    public interface MyInterface {
         void onTrigger();
    }

    /**
     * Stores the listener and replaces any earlier one.
     */
    public void setListener( MyInterface listener ) {
        mCallback = listener;
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        // resultCode -1 equals Activity.RESULT_OK, and only the request code 12345 is handled. The
        // image count comes from the login_data preferences.
        if (resultCode==-1 && requestCode==12345) {

            String sComments = editComments.getText().toString().replaceAll("'", "\"");


            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", 0);
            int IMAGE_WO_LENGTH = sharedPreferences.getInt("IMAGE_WO_LENGTH", 0);

            // A missing preference reads as 0, so the stop is refused unless at least two images
            // were recorded. For example, 1 shows the NOT ENOUGH IMAGES dialog and 2 sends the
            // close update.
            if (IMAGE_WO_LENGTH >= 2) {

                // Sends the stop ID, module_code1, status "CP" and the comments, with single
                // quotes turned into double quotes.
                new TaskCloseUpdateWork(getActivity(), route_detail_id, module_code1, "CP", sComments, "").execute();

            }else{

                alertDenied("NOT ENOUGH IMAGES", "You must attach 2 or more images in order to complete this job.");

            }


        }

    }

    //-------------------------------------------------------
    //-- Static Functions
    //-------------------------------------------------------
    public static void alertConfirmed(String title, String msg, final Context cxt, final Boolean btnGoBack) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(cxt);
        builder1.setTitle(title);
        builder1.setMessage(msg);

        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int _id) {
                        if (btnGoBack){
                            Intent intent = new Intent(cxt, RoutingMainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP makes an existing RoutingMainActivity come
                            // forward with the activities above it finished, rather than stacking
                            // a new copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            cxt.startActivity(intent);

                        }
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Non-cancelable dialog on the fragment's activity. Its only button is "Go Back", whose
     * handler is empty, so pressing it just closes the dialog, and the caller's flow stops where
     * it showed it.
     */
    public void alertDenied(final String title,final  String msg) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(title);
        builder1.setMessage(msg);

        builder1.setCancelable(false);

        builder1.setNegativeButton(
                "Go Back",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int _id) {
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    //-------------------------------------------------------
    //-- EMBDED CLASSES
    //-------------------------------------------------------
    private class MyCustomAdapter extends ArrayAdapter<GISLayer> {
        /**
         * The adapter keeps its own list of the layers, which the uncheck handler walks to rebuild
         * the selection from each layer's isSelected flag.
         */
        private ArrayList<GISLayer> countryList = new ArrayList<GISLayer>();

        //-------------------------------------------------------
        //-- CONSTRUCTOR
        //-------------------------------------------------------
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<GISLayer> countryList) {
            super(context, textViewResourceId, countryList);
            this.countryList.addAll(countryList);
        }

        private class ViewHolder {
            TextView code;
            CheckBox name;
        }

        //-------------------------------------------------------
        //-- FUNCTIONS
        //-------------------------------------------------------

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // The click listener is attached only when a row is first inflated. Recycled rows keep
            // it and find their current layer through the checkbox tag set at each bind.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.listview_checkbox_row, null);

                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);

                convertView.setTag(holder);

                //ADD OR REMOVE THE CONDITION WHEN THE CHECKBOX IS CLICKED
                holder.name.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {

                        CheckBox cb = (CheckBox) v;
                        // The tag is reset on every getView, so after recycling it points at the
                        // layer now shown in that row.
                        GISLayer lyr = (GISLayer) cb.getTag();

                        if (cb.isChecked()) {

                            Toast.makeText(getActivity(),
                                    "Condition Selections: " + lyr.getCode(), Toast.LENGTH_LONG).show();
                            lyr.setSelected(cb.isChecked());

                            // Appends with the current separator. Checking A and then B gives "A"
                            // and then "A,B".
                            conditions_list = conditions_list + qand + lyr.getCode();

                            qand = ",";
                            // Takes the getURL value of the row just checked, replacing whatever
                            // an earlier check had set.
                            image_required = lyr.getURL();
                        }else{

                            // The list is rebuilt from the rows still selected, so unchecking B
                            // in "A,B,C" gives "A,C". image_required is recomputed from them too.
                            lyr.setSelected(cb.isChecked());
                            conditions_list = "";
                            qand = "";
                            image_required = "";
                            for (GISLayer g : countryList) {
                                if (g.isSelected()) {
                                    conditions_list = conditions_list + qand + g.getCode();
                                    qand = ",";
                                    if ("True".equals(g.getURL())) {
                                        image_required = "True";
                                    }
                                }
                            }
                            Toast.makeText(getActivity(),
                                    "Condition Removed", Toast.LENGTH_LONG).show();

                        }
                    }
                });
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binds the row: the code in parentheses, the name as checkbox text, and the checked
            // state from isSelected, so a recycled row shows its own layer's state.
            GISLayer layer = countryList.get(position);
            holder.code.setText(" (" + layer.getCode() + ")");
            holder.name.setText(layer.getName());
            holder.name.setChecked(layer.isSelected());
            holder.name.setTag(layer);
            return convertView;
        }
    }

    //-------------------------------------------------------
    //-- IMPLIMENTED INTERFACES
    //-------------------------------------------------------
    @Override
    public void onClick(View v) {
    }

    /**
     * Binds the layout's views into fields and wires the close icon. onCreateView relies on these
     * fields being set before it adds the button listeners.
     */
    protected void setupUI() {

        iconClose = (ImageView) v.findViewById(R.id.iconClose);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing removes this fragment with the slide animations and posts nothing to the
                // server.
                fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.remove(hwContainerStopFragment.this).commit();

            }
        });

        txtContainerNo = (TextView) v.findViewById(R.id.txtContainerNo);
        txtContainerSize = (TextView) v.findViewById(R.id.txtContainerSize);
        txtFacilityName = (TextView) v.findViewById(R.id.txtFacilityName);
        txtContainerNotes = (TextView) v.findViewById(R.id.txtContainerNotes);
        edLoadWeight= (EditText) v.findViewById(R.id.edLoadWeight);
        btnUpload = (Button) v.findViewById(R.id.btnUpload);
        editComments = (EditText) v.findViewById(R.id.edComments);
        btnStopCompleted= (Button) v.findViewById(R.id.btnStopCompleted);
        btnSkipStop= (Button) v.findViewById(R.id.btnSkipStop);
    }


    /**
     * Reports the outcome of a work-order update. s must be a JSON array, and only the first
     * element's return_message is used. A parse error is only printed, so no dialog appears.
     */
    public static void onUpdateCallComplete(final Context cxt, final String s) {


        try {
            // Wrapping the response as the value of a key lets a bare JSON array be read through
            // getJSONArray. The org.json parser accepts the single-quoted key.
            JSONObject jsonObject = new JSONObject("{'WorkDetail':" + s + "}");
            JSONArray resArray = jsonObject.getJSONArray("WorkDetail");

            // An empty array shows nothing.
            if (resArray.length() > 0) {

                String return_message = resArray.getJSONObject(0).getString("return_message").toString();
                String complete = "";

                // With blnGoBack true the text says "Completed" and OK returns to the main screen.
                // With false it says "Updated" and the user stays here.
                if (blnGoBack){
                    complete = "Work Order Completed Successfully";
                }else {
                    complete = "Work Order Updated Successfully";
                }


                // On "SUCCESS" the fixed message is shown. Otherwise the server's own
                // return_message is shown to the user.
                if ("SUCCESS".equals(return_message)) {
                    alertConfirmed("", complete, cxt, blnGoBack);
                }else{
                    alertConfirmed("", return_message, cxt, blnGoBack);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void myDataInterface(String wo_id, String module_code, String asset_code, String latitude, String longitude){ }

    /**
     * Shows a non-cancelable dialog on the given context whose only button, "Cancel", dismisses
     * it.
     */
    public void alertNotification(Context context, String title, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setCancelable(false);;


        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }


    /**
     * Fetches the "COMMERCIAL" condition list through GetMemberData. It then builds the "Select
     * Conditions and Close" dialog, with a comments box copied from the screen and one checkbox
     * row per condition.
     */
    private void completeRouteStop(){
        //////////////////////////////
        ///CHECK FOR UPDATED OR NEW CONDITION LIST
        //////////////////////////////
        new GetMemberData(getActivity(), "conditions_list", "COMMERCIAL", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                try {
                    // Same wrapping as in onUpdateCallComplete: the response is expected to be a
                    // bare JSON array.
                    JSONObject jsonObject = new JSONObject("{'Conditions':" + results + "}");
                    JSONArray resArray = jsonObject.getJSONArray("Conditions");

                    stringArrayList = new ArrayList<>();
                    stringArrayList.add("");

                    // The lookup is asynchronous. When the fragment has been detached by the time
                    // it returns, no dialog is built.
                    if(getActivity()!=null){

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.listview_checkbox_custom, null);

                        //EDITBOX
                        final EditText txtComments = dialogView.findViewById(R.id.txtComments);
                        // Prefilled from the screen's comment box. The text edited in the dialog
                        // is what gets sent, and the screen box is not updated.
                        txtComments.setText(editComments.getText().toString());


                        builder.setView(dialogView);
                        builder.setTitle("Select Conditions and Close");
                        builder.setPositiveButton("COMPLETE STOP", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Single quotes become double quotes before the comments reach
                                // saveAndClose.
                                String sComments = txtComments.getText().toString().replaceAll("'", "\"");

                                try {
                                    // Both checked exceptions are only printed, and the dialog is
                                    // closed either way.
                                    saveAndClose(sComments);
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                dialog.cancel();
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        ArrayList<GISLayer> routeStopList = new ArrayList<GISLayer>();
                        GISLayer rt = new GISLayer("A","A","",false);


                        // Each element must have return_description, return_description2 and
                        // return_code. A missing key throws JSONException, the builder is never
                        // shown, and the error dialog below appears instead. The layers are built
                        // with return_code first, then return_description, then
                        // return_description2, all unselected.
                        for (int i = 0; i < resArray.length(); i++) {

                            String str_a = resArray.getJSONObject(i).getString("return_description").toString();
                            String str_a2 = resArray.getJSONObject(i).getString("return_description2").toString();
                            String str_a3 = resArray.getJSONObject(i).getString("return_code").toString();

                            GISLayer rtb = new GISLayer(str_a3, str_a, str_a2, false);
                            routeStopList.add(rtb);
                        }


                        // The new rows all start unchecked, so picks from an earlier opening of
                        // this dialog are cleared to match.
                        conditions_list = "";
                        qand = "";
                        image_required = "";
                        dataAdapter = new MyCustomAdapter(getActivity(), R.layout.listview_checkbox_row,
                                routeStopList);
                        // The list lives inside the dialog's own layout, so a fresh adapter and
                        // fresh rows are made on every opening.
                        listView = (ListView) dialogView.findViewById(R.id.listView1);
                        listView.setAdapter(dataAdapter);

                        builder.show();

                    }

                } catch (JSONException e) {
                    // Covers both unparsable JSON and a missing key in any element, and tells the
                    // driver only when the fragment is still attached.
                    e.printStackTrace();
                    if (getActivity() != null) {
                        alertDenied("Error", "The condition list could not be loaded.");
                    }
                }
            }
        }).execute();
    }

    /**
     * Loads the stop detail for route_detail_id and fills the facility, container number, notes,
     * size and load weight. Only the first row of the response is used.
     */
    private void getContainerStopInformation(){

        new GetRouteStopDetail(getActivity(), route_detail_id, new GetRouteStopDetail.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (getActivity() == null || getView() == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject("{'RouteStopDetail':" + results + "}");
                    JSONArray resArray = jsonObject.getJSONArray("RouteStopDetail");

                    if (resArray.length() > 0) {

                        String facility_address = resArray.getJSONObject(0).getString("facility_address").toString();
                        String facility_name = resArray.getJSONObject(0).getString("facility_name").toString();
                        String asset_code = resArray.getJSONObject(0).getString("asset_code").toString();
                        String notes = resArray.getJSONObject(0).getString("notes").toString();
                        String size = resArray.getJSONObject(0).getString("size").toString();
                        String wt = "";

                        // Besides empty and "0", the text "null" is excluded, which is what
                        // getString yields for a JSON null. This keeps Double.parseDouble away
                        // from it.
                        if (!("".equals(size) || "0".equals(size) || "null".equals(size))){
                            // The load weight is the size times 95. For example, size "4" gives
                            // 380.0, shown as "380.0".
                            wt = String.valueOf(Double.parseDouble(size) * 95);
                        }

                        // An empty result leaves the layout's own weight text in place.
                        if ("".equals(wt) || "0".equals(wt)){
                            //do nothing
                        }else {
                            edLoadWeight.setText(wt);
                        }

                        txtFacilityName.setText(facility_name);
                        txtContainerNo.setText(asset_code);
                        txtContainerNotes.setText(notes);

                        // Blank notes are shown as "N/A".
                        if ("".equals(notes)){
                            txtContainerNotes.setText("N/A");
                        }else {
                            txtContainerNotes.setText(notes);
                        }

                        // This substitution comes after the weight step, so a null size shows as
                        // "2" while the weight field stays unfilled.
                        if ("null".equals(size)) {
                            size = "2";
                        }

                        txtContainerSize.setText(size);

                    }else{

                        // An empty result marks the stop as "Invalid ID" and clears the other
                        // fields.
                        txtFacilityName.setText("Invalid ID");
                        txtContainerNo.setText("");
                        txtContainerNotes.setText("");
                        txtContainerSize.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ).execute();
    }

    /**
     * When a checked condition needs a picture, it asks GetImages whether the stop already has
     * one, and closeStopFinal runs once the answer arrives. Otherwise it calls closeStopFinal at
     * once. The caller returns before the background lookup ends.
     */
    private void saveAndClose(String sComments) throws ExecutionException, InterruptedException {

        if ("True".equals(image_required)){

            // The lookup runs in the background and its callback continues the flow.
            new GetImages(getActivity(), "TRIP", trip_id, "", trip_id, route_detail_id, new GetImages.FragmentCallback() {
                @Override
                public void onTaskDone(String results) {
                    if (getActivity() == null || getView() == null) {
                        return;
                    }

                    JSONObject job_detail = new JSONObject();

                    try {

                        JSONObject jsonObject = new JSONObject("{'Images':" + results + "}");
                        JSONArray resArray = jsonObject.getJSONArray("Images");
                        // Only the first image's URL is checked. An empty result is treated
                        // like "null", so closeStopFinal shows the picture prompt.
                        String image_url = resArray.length() > 0
                                ? resArray.getJSONObject(0).getString("image_url").toString() : "null";

                        // A "null" URL keeps the requirement, and any real URL clears it. This
                        // lets closeStopFinal go ahead.
                        if ("null".equals(image_url) || image_url==null ){
                            image_required = "True";

                        }else{
                            image_required = "";
                        }

                        // Only a parsed response reaches this call. On a JSON error nothing more
                        // happens and the stop stays open.
                        closeStopFinal(sComments);
                    }
                    catch (JSONException e) {
                    }

                }
            }
            ).execute();
        }else{
            closeStopFinal(sComments);
        }


    }

    /**
     * Last step of closing. It refuses while a picture is still required. Otherwise it posts the
     * weight, comments and conditions through AddUpdateTripDetail, and after the server answers it
     * removes this fragment and notifies the target fragment.
     */
    private void closeStopFinal(String sComments){

        if ("True".equals(image_required)){

            alertDenied("Picture Required.","You selected a condition that requires a picuture.");

        }else{

            // Separators and spaces are stripped from the weight, so "1, 250" is sent as "1250".
            String sLoadWeight = edLoadWeight.getText().toString()
                    .replaceAll("," , "")
                    .replaceAll("'" , "")
                    .replaceAll(" " , "");

            // The two empty strings fill positions in AddUpdateTripDetail that this screen does
            // not set. conditions_list is sent as the adapter left it.
            new AddUpdateTripDetail(getActivity(), trip_id, route_detail_id, "", "", sLoadWeight, sComments, conditions_list, so_id,wo_id, new AddUpdateTripDetail.FragmentCallback() {
                @Override
                public void onTaskDone(String result) {
                    // The fragment may already have been closed while the update ran. Going on
                    // would fail on the missing fragment manager.
                    if (getActivity() == null || getView() == null) {
                        return;
                    }


                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    ft.remove( hwContainerStopFragment.this ).commit();

                    // After the removal is queued, the target fragment is told with its own
                    // request code and result code 1, so it can react to the closed stop.
                    getTargetFragment().onActivityResult
                            (getTargetRequestCode(), 1, null);


                }
            }).execute();
        }
    }

}
