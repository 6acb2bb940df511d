/*
 * Shows one work or service order and carries it through to completion. onCreateView reads the
 * order id and its context from the fragment arguments and binds the views in setupUI. It then
 * loads the order's fields asynchronously with GetWorkDetailTask_a and fills the text views. The
 * complete button calls closeTicket, which fetches a list of conditions for the member's default
 * dashboard and shows it as a checkbox dialog backed by MyCustomAdapter. Submit hands the
 * comma-separated selection to saveAndClose, which sends a close request chosen by dashboard_mode
 * and removes the fragment when the task reports back. The text and edit views held in static
 * fields are shared by all instances and point at the views from the most recent setupUI call.
 */
package com.zalvovik.hiperwebroutes.stops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.hwmPopupWebView;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.tasks.AddUpdateTripDetail;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.GetMemberDataB;
import com.zalvovik.hiperwebroutes.tasks.GetWorkDetailTask_a;
import com.zalvovik.hiperwebroutes.tasks.TaskCloseUpdateWork;
import com.zalvovik.hiperwebroutes.tasks.TaskCloseUpdateWork_a;
import com.zalvovik.hiperwebroutes.tasks.TaskCloseUpdateWork_cart;
import com.zalvovik.hiperwebroutes.utils.GISLayer;
import com.zalvovik.hiperwebroutes.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwWorkOrderDetailsFragment extends Fragment {


    static Activity activity;

    private LinearLayout.LayoutParams LOparamsTask;

    private static TextView tvCode;
    private static TextView txtPhotoMsg;
    private static TextView txtAttachmentMsg;
    private static ProgressBar mProgress;
    private static ProgressBar mProgressAttachment;
    /**
     * woid1 is the order id from the "wo_id" argument. The detail fetch, the upload screen and
     * every close task use it, whether the order is a work order or a service order.
     */
    private String woid1, wo_type;
    private String asset_code1;
    private String lfopComment;
    private String sACTION;
    private String trip_id;
    private String route_detail_id;
    private String route_id;
    private TextView txtAddress;
    private TextView txtTaskDesc;
    private static Boolean blnGoBack;
    /**
     * Exactly one of so_id and wo_id holds woid1 and the other is empty, as chosen in onCreateView
     * from the module code.
     */
    private  String so_id;
    private  String wo_id;

    /**
     * Filled from the "action" argument, the same value as sACTION. "SO" selects service-order
     * handling, and the value is passed unchanged to every task.
     */
    private String module_code1 = "";
    private String service_type_code = "";

    private String dashboard_mode;
    private LinearLayout llDeliverySection;
    private LinearLayout llWeightSection;
    private EditText edCartNumber;
    static String[] imageIDs;

    private static HorizontalScrollView scrollview;
    private static HorizontalScrollView scrollviewattach;

    private static EditText editComments;
    private static EditText edLoadWeight;

    private ActionBar actionBar;


    private String rec_source_ref = "";
    /**
     * Record id read from the detail response. closeTicket passes it to the condition lookup, so
     * it stays null until the detail callback has parsed successfully.
     */
    private String wo_rec_id;

    private Button btnStopCompleted;

    ListView listView ;
    MyCustomAdapter dataAdapter = null;
    View rootView = null;
    private boolean doubleBackToExitPressedOnce = false;
    private String latitude="";
    private String longitude="";
    /**
     * Holds the URL of the most recently ticked condition. Unticking a row does not clear it.
     */
    private String image_required="";
    private ImageView icMaterial, icHold;
    private TextView txtWorkOrderNotes;

    /**
     * Condition codes picked in the dialog, joined by qand. qand is empty until the first code is
     * added and is "," after that.
     */
    private String conditions_list = "";
    private String qand = "";

    FragmentManager fragmentManager;

    GetMemberData.FragmentCallback mTab1Callback;

    private ImageView iconClose;

    ArrayList<String> stringArrayList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        // With a null parent, the layout_* attributes on the layout's root element are not applied
        // when inflating.
        rootView = inflater.inflate(R.layout.fragment_work_order_detail_a, null);
        Bundle bundle = this.getArguments();

        // Without arguments nothing is bound. setupUI is skipped, no details are fetched, the
        // complete button gets no listener, and the bare inflated layout is returned.
        if (bundle != null) {
            woid1 = bundle.getString("wo_id");
            wo_type = bundle.getString("wo_type");
            module_code1 = bundle.getString("action");
            service_type_code = bundle.getString("service_type_code");
            asset_code1 = bundle.getString("CODE");
            lfopComment = bundle.getString("NOTES");
            sACTION = bundle.getString("action");
            trip_id=bundle.getString("trip_id");
            route_detail_id=bundle.getString("route_detail_id");
            route_id=bundle.getString("route_id");
            dashboard_mode = bundle.getString("dashboard_mode");
            latitude = bundle.getString("latitude");
            longitude = bundle.getString("longitude");
            // Only "SO" treats the id as a service order. Any other value, including null, treats
            // it as a work order. For example, action "SO" with wo_id "77" gives so_id "77" and
            // wo_id "".
            if ("SO".equals(module_code1)){
                so_id = woid1;
                wo_id = "";
            }else{
                wo_id = woid1;
                so_id = "";
            }

            // setupUI must run before the detail task starts, so the text views and
            // btnStopCompleted are bound when the callback uses them. It also reads
            // dashboard_mode, which is set just above.
            setupUI();

            try {
                // The outer catch only covers creating and starting the task. Parse errors inside
                // the callback are caught by the inner handler.
                new GetWorkDetailTask_a (getActivity(), woid1, module_code1, new GetWorkDetailTask_a.GetWorkOrdersFragmentDetailsCallback() {
                    @Override
                    public void onGetWorkTaskDone(String param2) {
                        // The callback can arrive after the fragment was detached or its view
                        // destroyed. Returning early avoids using a null activity or dead views.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        String wo_code ="";
                        String wo_desc ="";
                        JSONObject jsonObj;

                        try {

                            // The response is expected to be a JSON array, and wrapping it as the
                            // value of "WorkDetail" lets JSONObject parse it. For example,
                            // "[{...}]" becomes "{'WorkDetail':[{...}]}". org.json accepts the
                            // single-quoted key.
                            jsonObj = new JSONObject("{'WorkDetail':" + param2 + "}");
                            JSONArray jsonArray = jsonObj.getJSONArray("WorkDetail");


                            // Only the first element is used. An empty array leaves the views
                            // unchanged but still clears the comments. A missing key throws
                            // partway through, skipping the view updates and the reset, so
                            // rec_source_ref may be set while wo_rec_id is not.
                            if (jsonArray.length() > 0) {
                                // Fields that are not displayed are still read so a missing key fails the parse
                                wo_code =  jsonArray.getJSONObject(0).getString("wo_code").toString();
                                jsonArray.getJSONObject(0).getString("priority").toString();
                                wo_desc =  jsonArray.getJSONObject(0).getString("wo_desc").toString();
                                jsonArray.getJSONObject(0).getString("field_ops").toString();
                                jsonArray.getJSONObject(0).getString("so_wo_status_code").toString();
                                jsonArray.getJSONObject(0).getString("wo_type").toString();
                                jsonArray.getJSONObject(0).getString("full_name").toString();
                                jsonArray.getJSONObject(0).getString("phone").toString();
                                jsonArray.getJSONObject(0).getString("e_mail").toString();
                                jsonArray.getJSONObject(0).getString("request_date").toString();
                                jsonArray.getJSONObject(0).getString("request_time").toString();
                                jsonArray.getJSONObject(0).getString("wo_due_date").toString();
                                jsonArray.getJSONObject(0).getString("completed").toString();
                                jsonArray.getJSONObject(0).getString("complete_date").toString();
                                jsonArray.getJSONObject(0).getString("complete_time").toString();
                                rec_source_ref = jsonArray.getJSONObject(0).getString("rec_source_ref").toString();
                                jsonArray.getJSONObject(0).getString("fop_name").toString();
                                jsonArray.getJSONObject(0).getString("asset_code").toString();
                                jsonArray.getJSONObject(0).getString("asset_id").toString();
                                wo_rec_id =  jsonArray.getJSONObject(0).getString("wo_rec_id").toString();
                                String task_desc =  jsonArray.getJSONObject(0).getString("task_desc").toString();
                                String asset_desc =  jsonArray.getJSONObject(0).getString("asset_desc").toString();


                                // wo_desc goes to the notes view and asset_desc to the address
                                // view. The task description and code fill their own views.
                                txtWorkOrderNotes.setText( wo_desc );
                                txtAddress.setText( asset_desc );
                                txtTaskDesc.setText( task_desc );
                                tvCode.setText( wo_code );
                            }



                            // Reached only when parsing succeeds, so a failed parse keeps whatever
                            // the user typed.
                            editComments.setText("");



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is attached as soon as the fetch starts. A tap before the detail
            // callback finishes sends a null wo_rec_id to the condition lookup.
            btnStopCompleted.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    closeTicket();
                }
            });

        }



        return rootView;
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK with request code 12345 is handled. IMAGE_WO_LENGTH defaults to 0, so an
        // unset count is denied. For example, 1 shows the denial dialog, while 2 closes the order
        // with status "CP" and empty conditions.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12345) {
                // Single quotes are turned into double quotes before the comment text is sent.
                String comments = editComments.getText().toString().replaceAll("'", "\"");
                SharedPreferences myPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                int IMAGE_WO_LENGTH = myPreferences.getInt("IMAGE_WO_LENGTH", 0);

                if(IMAGE_WO_LENGTH >= 2 ){
                    new TaskCloseUpdateWork(getActivity(), woid1, module_code1, "CP", comments, "").execute();
                }else{
                    alertDenied("NOT ENOUGH IMAGES", "You must attach 2 or more images in order to complete this job.");
                }
            }
        }
    }


    /**
     * Static, so it needs a Context passed in. The dialog can't be cancelled. OK with goBack true
     * starts RoutingMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above
     * an existing instance in the task. With false, OK only dismisses.
     */
    public static void alertConfirmed(String title, String msg, final Context me, final Boolean goBack) {
        AlertDialog.Builder alertbx = new AlertDialog.Builder(me);
        alertbx.setTitle(title);
        alertbx.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (goBack) {
                            Intent intent = new Intent(me, RoutingMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            me.startActivity(intent);}
                    }
                });

        AlertDialog alert = alertbx.create();
        alert.show();
    }




    /**
     * Uses getActivity, so it must be called while the fragment is attached. The only button, "Go
     * Back", just dismisses the dialog.
     */
    public void alertDenied(String title, String msg) {
        AlertDialog.Builder alertbx = new AlertDialog.Builder(getActivity());
        alertbx.setTitle(title);
        alertbx.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = alertbx.create();
        alert.show();
    }

    /**
     * Takes the Context explicitly, so it does not depend on the fragment being attached. Cancel
     * is the only way out because back and outside taps are disabled.
     */
    public void alertNotification(Context thiscontext, String title, String msg) {
        AlertDialog.Builder alertbx = new AlertDialog.Builder(thiscontext);
        alertbx.setTitle(title);
        alertbx.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = alertbx.create();
        alert.show();
    }


    /**
     * Binds the views from rootView and wires the buttons. rootView must already be inflated and
     * dashboard_mode set.
     */
    protected void setupUI(){

        llDeliverySection = (LinearLayout) rootView.findViewById(R.id.llDeliverySection);
        llWeightSection = (LinearLayout) rootView.findViewById(R.id.llWeightSection);
        edCartNumber = (EditText)rootView.findViewById(R.id.edCartNumber);
        txtWorkOrderNotes =  (TextView)rootView.findViewById(R.id.txtWorkOrderNotes);
        txtTaskDesc =  (TextView)rootView.findViewById(R.id.txtTaskDesc);
        txtAddress =  (TextView)rootView.findViewById(R.id.txtAddress);

        // "WORK_ORDER" shows the cart section and hides the weight section. Any other mode,
        // including null, does the reverse. This matches saveAndClose, which reads edCartNumber in
        // the first case and edLoadWeight otherwise.
        if ("WORK_ORDER".equals(dashboard_mode)){
            llDeliverySection.setVisibility(View.VISIBLE);
            llWeightSection.setVisibility(View.GONE);
        }else{
            llDeliverySection.setVisibility(View.GONE);
            llWeightSection.setVisibility(View.VISIBLE);
        }




        iconClose = (ImageView) rootView.findViewById(R.id.iconClose);
        iconClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Removal goes through the host activity's support manager, with slide animations.
                // No close request is sent, so the order stays open.
                fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.remove(hwWorkOrderDetailsFragment.this).commit();
            }
        });

        tvCode = (TextView) rootView.findViewById(R.id.txtWorkOrderNumber);
        editComments = (EditText) rootView.findViewById(R.id.edComments);
        edLoadWeight = (EditText) rootView.findViewById(R.id.edLoadWeight);
        btnStopCompleted = (Button) rootView.findViewById(R.id.btnStopCompleted);

        Button btnUpload = (Button) rootView.findViewById(R.id.btnUpload);
        Button btnCustomerInfo = (Button) rootView.findViewById(R.id.btnCustomerInfo);
        Button btnDirections = (Button) rootView.findViewById(R.id.btnDirections);


        // The id and module are passed as "wosoid" and "module". The upload screen is launched
        // with plain startActivity, so its result does not come back to this fragment's
        // onActivityResult.
        btnUpload.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), UploadActivity.class);
                Bundle b = new Bundle();
                b.putString("wosoid", woid1);
                b.putString("module", module_code1);
                intent.putExtras(b);
                getActivity().startActivity(intent);

            }
        });

        btnCustomerInfo.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                SharedPreferences myPreferences;
                String member_url, memberID, employeeID;


                // The base URL comes from "membership_data", and the member and employee ids come
                // from "login_data". Any value that is missing becomes the text "null" in the URL.
                // For work orders so_id is empty, which gives "&soID=&module=...".
                myPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                member_url = myPreferences.getString("member_url", null);

                myPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                myPreferences.getString("userCode", null);
                memberID = myPreferences.getString("memberID", null);
                employeeID = myPreferences.getString("employeeID", null);
                myPreferences.getString("userName", null);

                Intent detailIntent = new Intent(getActivity(), hwmPopupWebView.class);
                Bundle b = new Bundle();
                b.putString("dashboard_mode", "GIS");
                b.putString("requested_job_cost_url", member_url + "hwmCMMS/customerDetails.asp?mbrID=" + memberID + "&empID=" + employeeID + "&soID=" + so_id + "&module=" + module_code1 );
                detailIntent.putExtras(b);
                startActivity(detailIntent);

            }
        });


        btnDirections.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                // daddr carries the destination as "lat,long", and missing arguments appear as
                // "null". Naming the Maps activity class directly means startActivity throws
                // ActivityNotFoundException when that app is not installed.
                String uri = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

    }




    /**
     * Checkbox rows for the condition dialog. The constructor copies the given list into
     * countryList, and getView reads rows from that copy.
     */
    private class MyCustomAdapter extends ArrayAdapter<GISLayer> {


        private ArrayList<GISLayer> countryList = new ArrayList<>();
        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<GISLayer> countryList) {
            super(context, textViewResourceId, countryList);
            this.countryList.addAll(countryList);
        }

        /**
         * Cached in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView code;
            CheckBox name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Each row is inflated and given its click listener once, then recycled. The listener
            // finds its item through the checkbox tag, which every getView call resets, so a
            // recycled row acts on the GISLayer it currently shows.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.listview_checkbox_row, null );

                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);

                holder.name.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v ;
                        GISLayer _gisLayer = (GISLayer) cb.getTag();
                        // The selected flag is stored on the GISLayer, so a row scrolled out and
                        // back shows the right state.
                        if (cb.isChecked()) {
                            Toast.makeText(getActivity(), "Condition Selections: " + _gisLayer.getCode(), Toast.LENGTH_LONG).show();
                            _gisLayer.setSelected(cb.isChecked());
                            // conditions_list is comma-separated. No comma leads while the list
                            // is empty. For example, checking "A" then "B" gives
                            // "A,B".
                            conditions_list = conditions_list + (conditions_list.isEmpty() ? "" : qand) + _gisLayer.getCode();
                            qand = ",";
                            image_required = _gisLayer.getURL();
                        }else{
                            // Only the exact code is removed, together with its separator. For
                            // example, unchecking "B" from "A,B" leaves "A".
                            conditions_list = Utils.removeCode(conditions_list, _gisLayer.getCode());
                            Toast.makeText(getActivity(), "Condition Removed", Toast.LENGTH_LONG).show();
                            _gisLayer.setSelected(cb.isChecked());
                        }

                    }
                });

            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // This binding runs for both new and recycled rows. setChecked does not fire the
            // OnClickListener, so rebinding never changes conditions_list.
            GISLayer gisLayer = countryList.get(position);
            holder.code.setText(" (" +  gisLayer.getCode() + ")");
            holder.name.setText(gisLayer.getName());
            holder.name.setChecked(gisLayer.isSelected());
            holder.name.setTag(gisLayer);

            return convertView;

        }

    }


    /**
     * Maps the member's DEF_MOBILEDASHBOARD code to a dashboard name: NC to COMMERCIAL, NB to
     * BULK, NR to RESIDENTIAL. Anything else, including a missing value read as "", becomes
     * SANITATION. That name and wo_rec_id select the condition list fetched for the dialog.
     */
    private void closeTicket(){
        SharedPreferences myPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String def_mobile_db = myPreferences.getString("DEF_MOBILEDASHBOARD", "");

        if ("NC".equals(def_mobile_db)) {
            def_mobile_db = "COMMERCIAL";
        }else if ("NB".equals(def_mobile_db)){
            def_mobile_db = "BULK";
        }else if ("NR".equals(def_mobile_db)){
            def_mobile_db = "RESIDENTIAL";
        }else {
            def_mobile_db = "SANITATION";
        }


        new GetMemberDataB(getActivity(), "conditions_list", def_mobile_db, wo_rec_id, new GetMemberDataB.FragmentCallback() {
            @Override
            public void onTaskDone(final String conditionsUpdate) {
                JSONObject jsonObj;
                try{
                    // Wrapped the same way as the detail response, so a bare JSON array parses as
                    // the "Conditions" value.
                    jsonObj = new JSONObject("{'Conditions':" + conditionsUpdate +"}" );
                    JSONArray jsonArray = jsonObj.getJSONArray("Conditions");
                    stringArrayList = new ArrayList<>();
                    stringArrayList.add("");

                    // The dialog is built only while attached. conditions_list and qand are reset
                    // first, so choices from an earlier dialog are not carried into this one.
                    if (getActivity() != null) {
                        conditions_list = "";
                        qand = "";
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View convertView = inflater.inflate(R.layout.listview_checkbox_custom, null);
                        alertDialogBuilder.setView(convertView);
                        alertDialogBuilder.setTitle("Select Conditions and Complete");
                        // Submit sends whatever conditions_list holds at that moment. That field
                        // and qand are cleared each time the dialog is built, matching the
                        // unticked rows.
                        alertDialogBuilder.setPositiveButton("Submit.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            saveAndClose();
                                dialog.cancel();
                            }
                        });
                        alertDialogBuilder.setNegativeButton("Cancel.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        ArrayList<GISLayer> countryList = new ArrayList<>();
                        GISLayer gisLayer = new GISLayer("A", "A", "", false);

                        // Each element becomes an unticked row, using return_code as the code and
                        // return_description as the shown name. A missing key throws before the
                        // dialog exists, so nothing is shown. An empty array shows an empty list,
                        // and Submit then closes with no conditions.
                        for (int i = 0; i < jsonArray.length(); i++) {

                                String return_description = jsonArray.getJSONObject(i).getString("return_description").toString();
                                String return_description2 = jsonArray.getJSONObject(i).getString("return_description2").toString();
                                String return_code = jsonArray.getJSONObject(i).getString("return_code").toString();


                                gisLayer = new GISLayer(return_code, return_description, return_description2, false);
                                countryList.add(gisLayer);
                        }


                        // The adapter gets the activity as its context and the row layout id.
                        // getView still inflates listview_checkbox_row itself.
                        dataAdapter = new MyCustomAdapter(getActivity(),
                                R.layout.listview_checkbox_row, countryList);
                        listView = (ListView) convertView.findViewById(R.id.listView1);
                        listView.setAdapter(dataAdapter);

                        alertDialogBuilder.show();


                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).execute();


    }

    /**
     * Sends the close and removes the fragment once the task calls back. mCallback is invoked
     * without a null check, so setListener must be called first wherever onTrigger runs.
     */
    private void saveAndClose(){
        Toast.makeText(getActivity(), "Save Conditions " + conditions_list, Toast.LENGTH_LONG).show();

        String comments = editComments.getText().toString();
        String laWeight;
        comments = comments.replaceAll("'", "\""); // quotes

        // Work orders go through the cart task with status "C", comments, conditions and the cart
        // number. The weight field is ignored on this path.
        if ("WORK_ORDER".equals(dashboard_mode)) {
            String cartNumber = edCartNumber.getText().toString();
            cartNumber = cartNumber.replaceAll("'", "\""); // quotes
            new TaskCloseUpdateWork_cart(getActivity(), woid1, module_code1, "C", comments, conditions_list, cartNumber, new TaskCloseUpdateWork_cart.TaskCloseUpdateWorkCallback() {
                public void onTaskCloseDone(String response) {
                    if (getActivity() == null || getView() == null) {
                        return;
                    }
                    // In this branch onTrigger is always called before the fragment is removed.
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.beginTransaction();
                    mCallback.onTrigger();
                    ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    ft.remove(hwWorkOrderDetailsFragment.this).commit();
                }}).execute();

        }else {

            // Quotes, commas and spaces are stripped. For example, "1, 250" becomes "1250".
            laWeight = edLoadWeight.getText().toString();
            laWeight = laWeight.replaceAll("'", ""); // quotes
            laWeight = laWeight.replaceAll(",", "");
            laWeight = laWeight.replaceAll(" ", "");

            // Closes with status "CP". In "LIST" mode the host is not triggered. Instead the
            // target fragment gets onActivityResult with result code 1 and null data, so
            // setTargetFragment must have been called. Every other mode calls onTrigger.
            new TaskCloseUpdateWork_a (getActivity(), woid1, module_code1, "CP", comments, conditions_list, new TaskCloseUpdateWork_a.TaskCloseUpdateWorkCallback() {
                public void onTaskCloseDone(String param2) {
                    if (getActivity() == null || getView() == null) {
                        return;
                    }
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.beginTransaction();

                    if (!"LIST". equals(dashboard_mode)){
                        mCallback.onTrigger();
                    }

                    ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    ft.remove(hwWorkOrderDetailsFragment.this).commit();

                    if ("LIST".equals(dashboard_mode)) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
                    }
                }}).execute();

            // Starts at the same time as the close task, not after it. It records the weight and
            // comments against the trip and route detail, using so_id and wo_id to name the order.
            // Its callback also removes the fragment, and the null check covers a fragment that is
            // no longer attached to a manager.
            new AddUpdateTripDetail (getActivity(), trip_id, route_detail_id, "", "", laWeight, comments, "", so_id, wo_id , new AddUpdateTripDetail.FragmentCallback() {
                public void onTaskDone(String param2) {
                    FragmentManager fm = getFragmentManager();
                    if (fm == null) return;
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.beginTransaction();
                    ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    ft.remove(hwWorkOrderDetailsFragment.this).commit();
                }}).execute();


        }
    }


    /**
     * Lets the host react after a completed close. It is called on every path except the
     * non-work-order path in "LIST" mode.
     */
    public interface MyInterface{
        public void onTrigger();
    }

    MyInterface mCallback;
    /**
     * Replaces any earlier listener. Passing null makes the later onTrigger calls fail.
     */
    public void setListener(MyInterface listener){
        mCallback = listener;
    }

}
