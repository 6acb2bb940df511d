/*
 * Shows a list of work-order rows as cards and decides, for each card, which action icons and
 * status bar appear, based on the row's work-order id, module code, record status and status code.
 * Each icon is wired to its own action: opening directions to the row's coordinates, opening a
 * photo upload screen, adding a details fragment on top of the list, or reporting the row through
 * a callback. The cards always come from filteredBeacons. It starts as the same list object as
 * rowItem and is later replaced by setRowItems or by the filter from getFilter, which always
 * searches rowItem. Before a card is tapped, setCallback, setFragment and setTripAndRouteID supply
 * the listener, the target fragment and the route and trip ids the card actions use. An inner
 * AsyncTask posts a JSON access check for a work order and shows a toast when the reply is not
 * SUCCESS.
 */
package com.zalvovik.hiperwebroutes.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.stops.hwWorkOrderDetailsFragment;
import com.zalvovik.hiperwebroutes.tasks.SaveStatusTask;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
import com.zalvovik.hiperwebroutes.tasks.SubmitMemberData;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filterable lets a search box narrow the shown cards through getFilter; the
 * hwWorkOrderDetailsFragment interface is met by onTrigger.
 */
public class CustomAdapter_native extends BaseAdapter implements hwWorkOrderDetailsFragment.MyInterface, Filterable {

    /**
     * Receives the raw work-order id, module, asset code and coordinates when a card's content
     * area is tapped; it stays null until setCallback is called.
     */
    private StartActivityForResultInterface myInterface;
    /**
     * The platform line separator, read once when the class loads.
     */
    public static String newline = System.getProperty("line.separator");

    private Context context;
    /**
     * The full list given to the constructor; every filter pass searches this list, so it is the
     * source the visible list is rebuilt from.
     */
    private List<RowItemGeneral> rowItem;
    /**
     * The list the adapter actually shows: getCount, getItem and getView all index into it, so
     * positions refer to this list and not to rowItem.
     */
    private List<RowItemGeneral> filteredBeacons;
    /**
     * Route and trip ids from setTripAndRouteID, copied into the details fragment's arguments when
     * its icon is tapped; both are null until that setter runs.
     */
    private String global_route_id;
    private String global_trip_id;
    private EditText txtComments;
    /**
     * Holds whichever row view getView bound most recently; each call overwrites it.
     */
    private View llView;
    private Dialog dialog;
    /**
     * Shared by all rows rather than kept per row, so each getView call overwrites it, and any
     * click listener that reads it at tap time sees the value left by the latest bound row.
     */
    private String sStatusCode;
    private ProgressDialog pDialog;
    private PopupWindow mPopupWindow;

    private ArrayList<String> stringCrewArrayList;
    private ArrayList<String> stringTaskArrayList;
    private ArrayList<String> stringJobTypeArrayList;
    private ArrayList<String> stringMarkerStatusArrayList;
    /**
     * Becomes the target fragment, with request code 1, of each details fragment opened from a
     * card.
     */
    private Fragment mFragment;
    final String DEF_DASHBOARD;

    /**
     * Passed on to the confirmation dialogs opened from a card's status bar.
     */
    private SaveStatusTask.FragmentCallback Tab1Callback;
    private SubmitMemberData.MemberDataFragmentCallback MemberDataTab1Callback;

    /**
     * Implements the hook declared by hwWorkOrderDetailsFragment.MyInterface; it takes no action
     * in this adapter.
     */
    @Override
    public void onTrigger() {
    }

    // to attach our object (model) to interface
    public void setCallback(StartActivityForResultInterface callback) {
        // The content-area click listener in getView calls this without a null check, so it must
        // be set before the first card is tapped.
        this.myInterface = callback;
    }

    /**
     * Checks on the server whether the logged-in employee may open a work order. onPreExecute
     * shows a progress dialog on the UI thread, doInBackground posts the request, and
     * onPostExecute closes the dialog and warns the user unless the reply reports success. Like
     * any AsyncTask, an instance can be executed only once.
     */
    public class TaskCheckWorkOrderAccess extends AsyncTask<String, Void, String> {
        private String wo_id;
        private String module;
        private String crew_id;
        private String member_key;
        private String module_code;
        /**
         * Created in onPreExecute and dismissed in onPostExecute of the same run.
         */
        ProgressDialog progressDialog;

        /**
         * Shadows the adapter's context field; it drives the preference reads, the progress dialog
         * and the toast, so it must be able to host a dialog.
         */
        Context context;

        /**
         * Only the module and work-order id are kept; arguments passed to execute are not read by
         * doInBackground.
         */
        public TaskCheckWorkOrderAccess(Context context, String submit_module, String submit_wo_id) {
            this.context = context;
            this.wo_id = submit_wo_id;
            this.module = submit_module;
        }

        protected void onPreExecute() {
            // An indeterminate dialog with an empty title, shown before the background work
            // starts.
            progressDialog = ProgressDialog.show(context, "", "Checking Access", true);
        }

        /**
         * Gets the member key and employee id from the login_data preferences and the base URL
         * from membership_data, sends them with the module and work-order id as a JSON POST, and
         * returns the raw response body, or an empty string when no body arrives or the request
         * fails.
         */
        @Override
        protected String doInBackground(String... args) {
            String xml = "";
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sharedPreferences = context.getSharedPreferences("login_data", 0);
            String member_key = sharedPreferences.getString("memberKey", null);
            String employee_id = sharedPreferences.getString("employeeID", null);

            SharedPreferences sharedPreferencesMembership = context.getSharedPreferences("membership_data", 0);
            // Has no default value, and the service path is appended directly to it, so the stored
            // URL must end with a slash.
            String local_url_web_services = sharedPreferencesMembership.getString("member_url_web_services", null);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // These pairs only feed the JSON body below. JSONObject.put with a null value removes
            // the key, so a missing member key or employee id is left out of the body rather than
            // sent as null.
            params.add(new BasicNameValuePair("member_key", member_key));
            params.add(new BasicNameValuePair("module", module));
            params.add(new BasicNameValuePair("wo_id", wo_id));
            params.add(new BasicNameValuePair("employee_id", employee_id));

            HttpClient httpclient = new DefaultHttpClient();
            // The connection and socket timeouts are both set here, at 15000 ms (15 s).
            final int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeoutConnection);

            JSONObject jsonObject = new JSONObject();

            try {
                HttpPost httppost = new HttpPost(local_url_web_services + "hwServices/CISService.svc/CheckWorkOrderAccess");
                // Copies each pair into the JSON object; the later pair wins if two share a name.
                for (NameValuePair nvp : params) {
                    jsonObject.put(nvp.getName(), nvp.getValue());
                }
                // The body is the compact JSON text, for example
                // {"member_key":"k","module":"WO","wo_id":"42","employee_id":"7"}.
                HttpEntity en = new StringEntity(jsonObject.toString());
                httppost.setEntity(en);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                // Blocks this background thread until the server answers or the 15 s timeouts
                // expire; a null entity leaves xml empty.
                HttpEntity entity = httpclient.execute(httppost).getEntity();
                if (entity != null) {

                    //Retrieve the String
                    xml = RestClient.convertStreamToString(entity.getContent());
                }
            } catch (JSONException e) {
            } catch (IOException e) {
            } finally {
                // Runs on success and on failure, releasing the client's connections whenever
                // doInBackground ends.
                httpclient.getConnectionManager().shutdown();
            }
            // Both caught exceptions leave xml as the empty string, which onPostExecute then
            // treats as a failed check.
            return xml;
        }

        /**
         * Runs on the UI thread with the string returned by doInBackground.
         */
        protected void onPostExecute(String xml) {
            super.onPostExecute(xml);
            String sReturnMessage = "";

            // Dismissed before parsing, so the dialog closes even when the reply cannot be read.
            progressDialog.dismiss();

                // wrap the returned JSON array in an object
                xml = "{'CheckAccessResults':" + xml + "}";
                try {

                    // Example: the reply [{"return_message":"Success"}] becomes
                    // {'CheckAccessResults':[{"return_message":"Success"}]}, which org.json
                    // accepts despite the single-quoted key. An empty reply gives
                    // {'CheckAccessResults':}, which fails to parse.
                    JSONObject jsonRoot = new JSONObject(xml);

                    // Reads only the first element of the array; an empty array throws
                    // JSONException here, and sReturnMessage stays empty.
                    sReturnMessage = jsonRoot.getJSONArray("CheckAccessResults").getJSONObject(0).getString("return_message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // The comparison ignores case, so "Success" passes; an empty message, as left by any
            // parse or network failure, shows the warning.
            if (!sReturnMessage.toUpperCase().equals("SUCCESS")) {
                    Toast toast = Toast.makeText(context, "You must close another work order or place a work order on hold before getting access to this work order.", Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }



        }
    }


    /**
     * rowItem and filteredBeacons start as the same list object, so until a filter or setRowItems
     * replaces the shown list, changes the caller makes to its list appear on the next redraw.
     */
    public CustomAdapter_native(Context context, List<RowItemGeneral> rowItem){
        super();
        this.context = context;
        this.rowItem = rowItem;
        this.filteredBeacons = rowItem;
        SharedPreferences sharedPreferencesMembership = context.getSharedPreferences("membership_data", 0);
        DEF_DASHBOARD = sharedPreferencesMembership.getString("DEF_MOBILEDASHBOARD", "");

    }

    /**
     * Must be called before a details icon is tapped, because that tap makes this fragment the
     * target of the new details fragment.
     */
    public void setFragment(Fragment fragment){

        this.mFragment = fragment;

    }

    @Override
    public int getCount(){
        return  filteredBeacons.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredBeacons.get(position);
    }

    @Override
    public long getItemId(int position) {
            // The id is just the position in the filtered list.
            return position;
    }

    @Override
    public boolean hasStableIds() {
            return true;
    }

    /**
     * Replaces only the shown list; rowItem is unchanged, so the next filter pass searches the
     * constructor's list again. No redraw is requested here, so the caller has to call
     * notifyDataSetChanged.
     */
    public void setRowItems(List<RowItemGeneral> rowItem){

        this.filteredBeacons = rowItem;
    }

    /**
     * Note the argument order: the trip id comes first, then the route id.
     */
    public void setTripAndRouteID(String trip_id, String route_id) {
        global_route_id = route_id;
        global_trip_id = trip_id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        final Context mContext = context;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_data", 0);
        // Read for every row, defaulting to an empty string when the preference is missing.
        final String access_barcode = sharedPreferences.getString("access_barcode", "");

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates list_group only when no recycled view is offered. A recycled view keeps the
        // visibility, colours and listeners of the row it showed before, which is why each branch
        // below sets the visibility of the views it uses.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group, null);
        }

        llView = convertView;
        RowItemGeneral rowItemGeneral = filteredBeacons.get(position);

        TextView txtTitle = (TextView)convertView.findViewById(R.id.title);
        TextView txt1 = (TextView)convertView.findViewById(R.id.txt1);
        TextView txt2 = (TextView)convertView.findViewById(R.id.txt2);
        TextView txt3 = (TextView)convertView.findViewById(R.id.txt3);
        TextView txt4 = (TextView)convertView.findViewById(R.id.txt4);
        TextView txt7 = (TextView)convertView.findViewById(R.id.txt7);
        TextView txt8 = (TextView)convertView.findViewById(R.id.txt8);
        TextView txt9 = (TextView)convertView.findViewById(R.id.txt9);
        TextView txtRequestDate = (TextView)convertView.findViewById(R.id.txtRequestDate);
        TextView txtDueDate = (TextView)convertView.findViewById(R.id.txtDueDate);
        LinearLayout llPriority = (LinearLayout)convertView.findViewById(R.id.llPriority);
        LinearLayout llDates = (LinearLayout)convertView.findViewById(R.id.llDates);
        // Always made visible, since a recycled view may come from any earlier row.
        llDates.setVisibility(View.VISIBLE);

        ImageView iconWorker = (ImageView) convertView.findViewById(R.id.iconWorker);
        ImageView iconMagnify = (ImageView) convertView.findViewById(R.id.iconMagnify);
        ImageView iconReject = (ImageView) convertView.findViewById(R.id.iconReject);
        ImageView iconCamera = (ImageView) convertView.findViewById(R.id.iconCamera);
        ImageView iconBarcode = (ImageView) convertView.findViewById(R.id.iconBarcode);
        ImageView iconDetails = (ImageView) convertView.findViewById(R.id.iconDetails);
        ImageView iconLocation = (ImageView) convertView.findViewById(R.id.iconLocation);
        ImageView iconCustomerInfo = (ImageView) convertView.findViewById(R.id.iconCustomerInfo);
        ImageView iconHold = (ImageView) convertView.findViewById(R.id.iconHold);

        FrameLayout flMain = (FrameLayout) convertView.findViewById(R.id.flMain);
        LinearLayout llActions = (LinearLayout) convertView.findViewById(R.id.llActions);
        LinearLayout llStatusBar = (LinearLayout) convertView.findViewById(R.id.llStatusBar);
        LinearLayout llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
         TextView txtstatuscode = (TextView) convertView.findViewById(R.id.txtstatuscode);
        TextView txtstatus = (TextView) convertView.findViewById(R.id.txtstatus);
        View llview = (View) convertView.findViewById(R.id.llview);
        ImageView iconStatus = (ImageView) convertView.findViewById(R.id.iconStatus);
        ImageView iconInfo = (ImageView) convertView.findViewById(R.id.iconInfo);


        // Only CP keeps its value; every other code, null included, is stored as OS. For example,
        // H becomes OS.
        sStatusCode = rowItemGeneral.getTxt5();
        if ("CP".equals(sStatusCode)) {

        } else {
            sStatusCode = "OS";
        }

        String priority = "";
        String rec_status = "";
        String txt6 = "";
        // The task and priority lines carry fixed prefixes, so a null value shows as "Task: null"
        // or "Priority: null".
        String txt2String = "Task: " + rowItemGeneral.getTxt2();
        final String txt4String = "Priority: " + rowItemGeneral.getTxt4();
        String status = rowItemGeneral.getStatus();
        String txt1String = rowItemGeneral.getTxt1();
        final String moduleCode = rowItemGeneral.getModuleCode();
        String title = rowItemGeneral.getTitle();
        final String servicetypecode = rowItemGeneral.getServiceTypeCode();
        final String module = rowItemGeneral.getModuleCode();
        rec_status = rowItemGeneral.getRec_status();
        txt6 = rowItemGeneral.getTxt6();
        String txt7String = rowItemGeneral.getTxt7();
        String txt8String = rowItemGeneral.getTxt8();
        priority = rowItemGeneral.getPriority();
        final String latitude = rowItemGeneral.getLatitude();
        final String longitude = rowItemGeneral.getLongitude();
        // The work-order id is the raw title, taken before the module suffix is added below.
        final String wo_id = rowItemGeneral.getTitle();
        String request_date = rowItemGeneral.getRequest_date();
        String due_date = rowItemGeneral.getDue_date();
        String wo_type = rowItemGeneral.getWo_type();
        String planner_notes = rowItemGeneral.getPlanner_notes();


        // The displayed title gets a suffix chosen by module. For title 1234: SR gives 1234SR, SO
        // gives 1234WO, WO with an empty or null type gives 1234CM, WO with type PM gives 1234PM,
        // WR gives 1234WR, and any other module, null included, gives 1234SO.
        if ("SR".equals(module)) {

            title = rowItemGeneral.getTitle() + "SR";

        } else if ("SO".equals(module)) {

            title = rowItemGeneral.getTitle() + "WO";

        } else if ("WO".equals(module)) {

            if ("".equals(wo_type) || wo_type == null) {
                String lwo_type = "CM";
                title = rowItemGeneral.getTitle() + lwo_type;
            } else {
                title = rowItemGeneral.getTitle() + wo_type;
            }

        } else if ("WR".equals(module)) {
            title = rowItemGeneral.getTitle() + "WR";
        } else {
            title = rowItemGeneral.getTitle() + "SO";
        }

        // Final copies let the anonymous click listeners below capture the row's values at bind
        // time.
        final String moduleCopy = rowItemGeneral.getModuleCode();
        final String lLatitude = latitude;
        final String lLongitude = longitude;
        final String lWOID = wo_id;
        final String lModuleCode = moduleCode;
        final String lServiceTypeCode = servicetypecode;
        final String asset_code = txt6;

        // The date lines appear only when the value is neither null nor empty; otherwise they are
        // removed with GONE so they take no space.
        if (!"".equals(request_date) && request_date != null) {
            txtRequestDate.setVisibility(View.VISIBLE);
            txtRequestDate.setText("Requested: " + request_date);
        } else {
            txtRequestDate.setVisibility(View.GONE);
        }

        if (!"".equals(due_date) && due_date != null) {
            txtDueDate.setVisibility(View.VISIBLE);
            txtDueDate.setText("Due: " + due_date);
        } else {
            txtDueDate.setVisibility(View.GONE);
        }
        // A card counts as a real job only when its id is non-empty, non-null and not the text
        // "null"; otherwise the else branch at the end shows the no-jobs message.
        if (!"".equals(lWOID) && !"null".equals(lWOID) && lWOID != null) {


            // CP rows use one fixed colour for both the priority bar and the priority text,
            // whatever their priority. Other rows are coloured by the priority letters E, P and R,
            // and any other letter sets no colour here.
            if ("CP".equals(sStatusCode)) {
                llPriority.setBackgroundColor(Color.argb(255, 87, 173, 79));
                txt4.setTextColor(Color.argb(255, 87, 173, 79));
            }  else {
                if ("E".equals(priority)) {
                    llPriority.setBackgroundColor(Color.RED);
                    txt4.setTextColor(Color.RED);
                } else if ("P".equals(priority)) {
                    llPriority.setBackgroundColor(Color.argb(255, 255, 204, 51));
                    txt4.setTextColor(Color.argb(255, 255, 204, 51));
                } else if ("R".equals(priority)) {
                    llPriority.setBackgroundColor(Color.argb(255, 0, 61, 245));
                    txt4.setTextColor(Color.argb(255, 0, 61, 245));
                }
            }

            //location icon setup
            if (!"".equals(latitude) && latitude != null) {
                iconLocation.setVisibility(View.VISIBLE);
                iconLocation.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Builds a directions URL with the row's coordinates as the destination,
                        // for example daddr=45.1,-93.2. Naming the class explicitly sends the
                        // intent only to that maps activity, so the app that provides it must be
                        // installed.
                        String navMapsURL = "http://maps.google.com/maps?daddr=" + lLatitude + "," + lLongitude;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(navMapsURL));
                        intent.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        context.startActivity(intent);
                    }
                });
            } else {
                iconLocation.setVisibility(View.GONE);
            }

            // Tapping the card body hands the row's raw id, module, asset code (txt6) and
            // coordinates to the listener registered through setCallback.
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myInterface.myDataInterface(lWOID, lModuleCode, asset_code, lLatitude, lLongitude);
                }
            });


            //status icons
            iconInfo.setVisibility(View.INVISIBLE);

            // SR and WR rows follow the same rules. A rejected row, with rec_status R, hides the
            // action bar and shows the status bar with REJECTED. Any other row shows the action
            // bar with every icon this method controls hidden, except the location icon set above.
            if ("SR".equals(lModuleCode)) {

                //status icons
                if ("R".equals(rec_status)) {

                    llActions.setVisibility(View.GONE);
                    llStatusBar.setVisibility(View.VISIBLE);
                    iconCamera.setVisibility(View.GONE);
                    iconDetails.setVisibility(View.GONE);
                    iconBarcode.setVisibility(View.GONE);
                    iconReject.setVisibility(View.GONE);
                    iconWorker.setVisibility(View.GONE);
                    txtstatus.setVisibility(View.GONE);
                    iconStatus.setVisibility(View.GONE);
                    iconMagnify.setVisibility(View.GONE);

                    txtstatuscode.setText("REJECTED");

                } else {

                    llActions.setVisibility(View.VISIBLE);
                    llStatusBar.setVisibility(View.GONE);
                    iconCamera.setVisibility(View.GONE);
                    iconDetails.setVisibility(View.GONE);
                    iconBarcode.setVisibility(View.GONE);

                    txtstatus.setVisibility(View.GONE);
                    iconStatus.setVisibility(View.GONE);
                    iconCamera.setVisibility(View.GONE);
                    iconHold.setVisibility(View.GONE);
                    iconMagnify.setVisibility(View.GONE);
                    iconWorker.setVisibility(View.GONE);
                    iconReject.setVisibility(View.GONE);

                }

            } else if ("WR".equals(lModuleCode)) {

                //status icons
                if ("R".equals(rec_status)) {

                    llActions.setVisibility(View.GONE);
                    llStatusBar.setVisibility(View.VISIBLE);
                    iconCamera.setVisibility(View.GONE);
                    iconDetails.setVisibility(View.GONE);
                    iconBarcode.setVisibility(View.GONE);
                    iconReject.setVisibility(View.GONE);
                    iconWorker.setVisibility(View.GONE);
                    txtstatus.setVisibility(View.GONE);
                    iconStatus.setVisibility(View.GONE);
                    iconMagnify.setVisibility(View.GONE);

                    txtstatuscode.setText("REJECTED");

                } else {

                    llActions.setVisibility(View.VISIBLE);
                    llStatusBar.setVisibility(View.GONE);
                    iconCamera.setVisibility(View.GONE);
                    iconDetails.setVisibility(View.GONE);
                    iconBarcode.setVisibility(View.GONE);

                    txtstatus.setVisibility(View.GONE);
                    iconStatus.setVisibility(View.GONE);
                    iconCamera.setVisibility(View.GONE);
                    iconHold.setVisibility(View.GONE);
                    iconMagnify.setVisibility(View.GONE);
                    iconWorker.setVisibility(View.GONE);
                    iconReject.setVisibility(View.GONE);

                }

            } else {

                    // For every other module the worker, reject and magnify icons are always
                    // hidden.
                    iconWorker.setVisibility(View.GONE);
                    iconReject.setVisibility(View.GONE);
                    iconMagnify.setVisibility(View.GONE);

                    // After the normalisation above this holds for every row whose code is not CP.
                    // The hold icon then opens the same directions as the location icon, but only
                    // when a latitude is set.
                    if ("IR".equals(sStatusCode) || "OS".equals(sStatusCode)) {
                        iconHold.setVisibility(View.VISIBLE);
                        iconHold.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!"".equals(latitude) && latitude != null) {
                                    String navMapsURL = "http://maps.google.com/maps?daddr=" + lLatitude + "," + lLongitude;
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse(navMapsURL));
                                    intent.setClassName("com.google.android.apps.maps",
                                            "com.google.android.maps.MapsActivity");
                                    context.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        iconHold.setVisibility(View.GONE);

                    }

                    if ("IR".equals(sStatusCode)) {
                        llActions.setVisibility(View.VISIBLE);
                        llStatusBar.setVisibility(View.GONE);
                        iconCamera.setVisibility(View.GONE);
                        iconDetails.setVisibility(View.GONE);
                        iconMagnify.setVisibility(View.GONE);
                        iconBarcode.setVisibility(View.VISIBLE);
                        txtstatus.setVisibility(View.GONE);
                        iconStatus.setVisibility(View.VISIBLE);
                        iconStatus.setImageResource(R.drawable.ic_in_route);
                        iconBarcode.setTag(rowItemGeneral);
                        iconBarcode.setClickable(true);
                        iconBarcode.setFocusable(true);
                        iconBarcode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                    if ("YES".equals(access_barcode)) {

                                    }
                                }

                        });




                    } else if ("OS".equals(sStatusCode) || "AC".equals(sStatusCode) || "CP".equals(sStatusCode)) {

                        llActions.setVisibility(View.VISIBLE);
                        llStatusBar.setVisibility(View.GONE);
                        iconCamera.setVisibility(View.VISIBLE);
                        txtstatus.setVisibility(View.GONE);
                        iconStatus.setVisibility(View.VISIBLE);
                        if ("AC".equals(sStatusCode)) {
                            iconStatus.setImageResource(R.drawable.ic_activated);
                        } else if ("CP".equals(sStatusCode)) {
                            iconStatus.setImageResource(R.drawable.ic_check);
                        } else {
                            iconStatus.setImageResource(R.drawable.ic_on_site);
                        }

                        // Opens the upload screen with the row's id as wosoid and its module, so
                        // uploaded photos can be tied to this work order.
                        iconCamera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent_registration = new Intent(context, UploadActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("wosoid", lWOID);
                                bundle.putString("module", moduleCopy);
                                intent_registration.putExtras(bundle);
                                context.startActivity(intent_registration);

                            }
                        });

                        // The barcode icon is hidden, and the details icon is shown and tagged
                        // with this row.
                        iconBarcode.setVisibility(View.GONE);
                        iconDetails.setVisibility(View.VISIBLE);
                        iconDetails.setTag(rowItemGeneral);
                        iconDetails.setClickable(true);
                        iconDetails.setFocusable(true);
                        // Builds the details fragment's arguments from the captured row values and
                        // the adapter's route and trip ids, then adds the fragment on top of the
                        // list with slide animations.
                        iconDetails.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                Bundle args = new Bundle();
                                args.putString("route_id", global_route_id);
                                args.putString("trip_id", global_trip_id);
                                args.putString("action", moduleCopy);

                                args.putString("service_type_code", lServiceTypeCode);
                                args.putString("wo_id", lWOID);
                                args.putString("module", moduleCopy);
                                args.putString("latitude", lLatitude);
                                args.putString("longitude", lLongitude);
                                // A list card has no route detail, so the id is fixed at "0" and
                                // the mode is marked as LIST.
                                String route_detail_id = "0";
                                args.putString("route_detail_id", route_detail_id);
                                args.putString("dashboard_mode", "LIST");


                                // The card's context must be a FragmentActivity; any other context
                                // makes this cast throw ClassCastException.
                                FragmentActivity activity = (FragmentActivity) (v.getContext());

                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                Fragment selectedFragment;

                                fragmentManager.beginTransaction();
                                selectedFragment = new hwWorkOrderDetailsFragment();

                                // Request code 1 lets mFragment receive the details fragment's
                                // result; mFragment is whatever setFragment last stored.
                                selectedFragment.setTargetFragment(mFragment, 1);

                                selectedFragment.setArguments(args);

                                fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
                                // The fragment is added rather than replacing the list, and
                                // putting it on the back stack lets the back button remove it and
                                // show the list again.
                                fragmentTransaction.add(R.id.container, selectedFragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }
                        });

                    } else if ("C".equals(sStatusCode)) {

                        llActions.setVisibility(View.GONE);
                        llStatusBar.setVisibility(View.GONE);
                        llview.setVisibility(View.GONE);
                        txtstatus.setVisibility(View.GONE);
                        iconStatus.setVisibility(View.VISIBLE);
                        iconStatus.setImageResource(R.drawable.ic_check);

                    } else {
                        txtstatus.setVisibility(View.GONE);
                        iconStatus.setVisibility(View.GONE);
                        llActions.setVisibility(View.GONE);
                        llStatusBar.setVisibility(View.VISIBLE);
                        if ("H".equals(sStatusCode)) {
                            txtstatuscode.setText("ON HOLD");
                        } else {
                            txtstatuscode.setText("TAP when In-Route");
                        }
                        txtstatuscode.setTag(rowItemGeneral);
                        txtstatuscode.setClickable(true);
                        txtstatuscode.setFocusable(true);
                        txtstatuscode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //do not re-enact 're-confirm to In-Route' with button during 'IR' status code
                                if (!"IR".equals(sStatusCode)) {

                                    //offer navigation only when a latitude is available
                                    if (!"".equals(latitude) && latitude != null) {
                                        alertConfirmedandNavigate("Status", "Confirm you are In-Route?", lWOID, moduleCopy, latitude, longitude, Tab1Callback);
                                    } else {
                                        alertConfirmed("Status", "Confirm you are In-Route?", lWOID, moduleCopy, Tab1Callback);
                                    }
                                }
                            }
                        });
                    }
            }



            // The title shown here carries the module suffix, while the click listeners use the
            // raw id.
            txtTitle.setText(title);
            txt1.setText(txt1String);
            txt2.setText(txt2String);
            txt4.setText(txt4String);
            txt3.setVisibility(View.VISIBLE);
            txt3.setText("Status: " + status);


            // An empty value or the text "null" shows the crew as UNASSIGNED.
            if (!"".equals(txt7String) && !"null".equals(txt7String)) {
                txt7.setText("Crew: " + txt7String);

            } else {

                txt7.setText("Crew: UNASSIGNED");

            }

            // The description appears only when it holds real text. Linkify turns any web
            // addresses in it into links, and the movement method makes those links respond to
            // taps.
            if (!"".equals(txt8String) && !"null".equals(txt8String)) {
                txt8.setVisibility(View.VISIBLE);
                txt8.setText("Desc: " + txt8String);
                Linkify.addLinks(txt8, Linkify.WEB_URLS);
                txt8.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                txt8.setVisibility(View.GONE);

            }

            // Planner notes follow the same rule as the description, and a null value also hides
            // the line.
            if (!"".equals(planner_notes) && !"null".equals(planner_notes) && planner_notes != null) {
                txt9.setVisibility(View.VISIBLE);
                txt9.setText("Planner/Delay: " + planner_notes);
            } else {
                txt9.setVisibility(View.GONE);

            }

            return convertView;

        } else {


            // Placeholder row: the action bar and the icons are hidden, and the status bar carries
            // the no-jobs message instead.
            llActions.setVisibility(View.GONE);
            llStatusBar.setVisibility(View.VISIBLE);
            iconCamera.setVisibility(View.GONE);
            iconDetails.setVisibility(View.GONE);
            iconBarcode.setVisibility(View.GONE);

            txtstatus.setVisibility(View.GONE);
            iconStatus.setVisibility(View.GONE);
            iconMagnify.setVisibility(View.GONE);

            txtstatuscode.setText("You have no assigned jobs");

            return convertView;

        }
    }


    /**
     * Shows a message with a single OK button; because the dialog cannot be cancelled, OK is the
     * only way to close it.
     */
    public void alertNotification(final Context context, String Title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * The dialog cannot be cancelled, so back presses and taps outside it do not close it; only
     * its buttons do.
     */
    public void alertConfirmed(String Title, String msg, final String woid, final String lWoType, final SaveStatusTask.FragmentCallback Callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(Title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });

        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Asks the user to confirm the In-Route status with three buttons. Confirm closes the dialog
     * and starts a SaveStatusTask for this work order and module with status code IR and an empty
     * fourth argument. That task's callback has an empty body, so nothing here reacts when it
     * finishes.
     */
    public void alertConfirmedandNavigate(String Title, String msg, final String woid, final String lWoType, final String latitude, final String longitude, SaveStatusTask.FragmentCallback Callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(Title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        // mark the work order as In-Route
                        new SaveStatusTask( context, woid, lWoType, "IR", "", new SaveStatusTask.FragmentCallback(){
                            @Override
                            public void onTaskDone(String ID, String Title, String Year){
                            }
                        }).execute();
                    }
                });

        builder.setNeutralButton("Confirm & Navigate",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();


            }
        });


        // Cancel closes the dialog and saves nothing.
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }






    @Override
    public Filter getFilter() {
        // Each call returns a new Filter. performFiltering runs on a worker thread and
        // publishResults on the UI thread, so the shown list is swapped only on the UI thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces the shown list with the filter's result. Zero matches invalidate the
                // data set, and any other count notifies a change so the cards redraw.
                filteredBeacons = (List<RowItemGeneral>) results.values;

                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<RowItemGeneral> FilteredArrayNames = new ArrayList<>();

                // A null or empty query restores rowItem itself, so every card shows again.
                if (constraint == null || constraint.length() == 0) {
                    FilteredArrayNames = rowItem;
                } else {
                    for (RowItemGeneral rowItemGeneral : rowItem) {
                        // A row matches when any of six fields contains the query, ignoring case:
                        // title, txt1, service type code, crew (txt7), task (txt2) or due date.
                        // For example, the query abc matches the title WO-ABC1. Each of these
                        // getters must return non-null, since toUpperCase is called on each field
                        // checked.
                        if (rowItemGeneral.getTitle().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                rowItemGeneral.getTxt1().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                rowItemGeneral.getServiceTypeCode().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                rowItemGeneral.getTxt7().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                rowItemGeneral.getTxt2().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                rowItemGeneral.getDue_date().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            FilteredArrayNames.add(rowItemGeneral);
                        }
                    }
                }
                // The count set here is what publishResults tests to choose between an invalidated
                // and a changed data set.
                filterResults.count = FilteredArrayNames.size();
                filterResults.values = FilteredArrayNames;
                return filterResults;
            }
        };
    }

    private void showProgressDialog(){
        if (pDialog == null) {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        pDialog.show();
    }

    private void dismissProgressDialog(){
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

}
