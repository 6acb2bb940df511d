/*
 * Shows one route stop to the driver and lets them finish it. onCreateView inflates the layout,
 * and setupUI binds the widgets. The fragment arguments then supply the trip, stop and order ids,
 * and getCustomerStopInformation fills the address, notes and cart text from the server. The
 * stop-completed button fetches a condition list and shows it as a checkbox dialog; each tick
 * edits the comma-separated conditions_list, and saveAndClose sends that list with the weight and
 * comments, then removes the fragment. The static fields blnGoBack and route_id are shared by all
 * instances, so the static onUpdateCallComplete can read blnGoBack without an instance.
 */
package com.zalvovik.hiperwebroutes.stops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.hwmPopupWebView;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.tasks.AddUpdateTripDetail;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.GetRouteStopDetail;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;
import com.zalvovik.hiperwebroutes.tasks.TaskCloseUpdateWork;
import com.zalvovik.hiperwebroutes.utils.GISLayer;
import com.zalvovik.hiperwebroutes.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwCustomerStopFragment extends Fragment implements View.OnClickListener, StartActivityForResultInterface {

    /**
     * Root view inflated in onCreateView. setupUI looks up every widget inside it, so it must be
     * assigned before setupUI runs.
     */
    View v = null;
    static Activity activity;
    private LinearLayout LL;
    private LinearLayout.LayoutParams LOparamsTask;
    private ActionBar actionBar;
    private ImageView iconClose;
    private TextView txtCartList;
    private TextView txtFacilityAddress;
    private TextView txtContainerNotes;
    private EditText edLoadWeight;
    private ProgressBar mProgress;
    private Button btnUpload;
    private EditText editComments;
    private Button btnStopCompleted;
    /**
     * Static so the static onUpdateCallComplete can read it. It stays null until the
     * stop-completed button sets it to false.
     */
    private static Boolean blnGoBack;
    private Button btnCustomerInfo;

    private   static    ProgressBar mProgressAttachment;

    private String route_detail_id;
    private static String route_id;
    private String trip_id = "";
    private String module = "";
    private String so_id = "";
    private String wo_id = "";
    private static String wo_type = "";
    private String service_type_code = "";
    private String module_code1 = "";
    private String rec_source_ref = "";
    private String sACTION;
    private String asset_code1;
    private String lfopComment;
    MyCustomAdapter dataAdapter = null;
    static String[] imageIDs;
    private static LinearLayout llAssetInfo;
    GetMemberData.FragmentCallback mTab1Callback;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * inputs arrive through the arguments bundle instead.
     */
    public hwCustomerStopFragment() { }
    MyInterface mCallback;
    public interface MyInterface {
        void onTrigger();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    boolean       doubleBackToExitPressedOnce = false;
    /**
     * Comma-separated codes of the ticked conditions, built by the checkbox listener in
     * MyCustomAdapter and sent by saveAndClose. qand holds the separator to put before the next
     * code: empty while the list is empty, otherwise a comma.
     */
    private       String     conditions_list  = "";
    private       String     qand = "";
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        v = inflater.inflate(R.layout.fragment_bulkyard_stop_detail, null);

        // Must run before the listeners below are attached, because it assigns btnUpload,
        // btnCustomerInfo and btnStopCompleted.
        setupUI();
        // RETRIEVE ID TRIP
        Bundle bundle = this.getArguments();
        // Without arguments the instance fields keep their defaults. route_id is static, so it
        // keeps whatever an earlier instance stored.
        if (bundle != null) {
            // Bundle.getString returns null for a missing key, so an absent id replaces the ""
            // default with null.
            trip_id       = bundle.getString("trip_id");
            route_detail_id  = bundle.getString("route_detail_id");
            route_id = bundle.getString("route_id");
            module = bundle.getString("module");
            so_id = bundle.getString("so_id");
            wo_id = bundle.getString("wo_id");
        }

        // HANDLES IMAGE UPLOADS
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UploadActivity.class);
                Bundle extras = new Bundle();
                extras.putString("route_detail_id", route_detail_id);
                extras.putString("trip_id", trip_id);
                // The module extra is always the literal "TRIP", whatever module value came in the
                // arguments.
                extras.putString("module", "TRIP");
                intent.putExtras(extras);
                getActivity().startActivity(intent);
            }
        });
        // INVOKE THE WEB FORM IN A POP-UP PANEL FOR CUSTOMER INFORMATION
        btnCustomerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built from two preference files. If member_url is missing, string
                // concatenation puts the text "null" at the start of the URL.
                SharedPreferences mPrefs = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String member_url = mPrefs.getString("member_url", null);

                SharedPreferences rContext = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String userName = rContext.getString("userCode", null);
                String userPWD = rContext.getString("memberID", null);
                String employeeName = rContext.getString("employeeID", null);
                String Role = rContext.getString("userName", null);
                Intent intent = new Intent(getActivity(), hwmPopupWebView.class);
                Bundle extras = new Bundle();
                extras.putString("dashboard_mode", "GIS");
                String wsCall = member_url + "hwmCMMS/customerDetails.asp?mbrID=" + userPWD + "&empID="+employeeName+"&route_detail_id=" + route_detail_id ;
                extras.putString("requested_job_cost_url", wsCall);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        btnStopCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String attachment_ids = editComments.getText().toString().replaceAll("'","\"");
                blnGoBack = false;
                // Sets blnGoBack before any close call can reach onUpdateCallComplete, which
                // unboxes it.
                completeRouteStop();
            }
        });
        // Runs in the background; its callback writes into the text views that setupUI bound
        // above.
        getCustomerStopInformation();
        return v;
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Only a successful result with request code 12345 is handled; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12345) {
                String attachment_ids = editComments.getText().toString().replaceAll("'","\"");
                SharedPreferences mPrefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                int iUploads = mPrefs.getInt("IMAGE_WO_LENGTH",0);
                // IMAGE_WO_LENGTH in login_data is read as the count of uploaded images. A count
                // of 0 or 1 shows the denial dialog; a count of 2 or more starts
                // TaskCloseUpdateWork with status "CP" and the comment text as attachment_ids.
                if (iUploads <2 ){
                    alertDenied("NOT ENOUGH IMAGES", "You must attach 2 or more images in order to complete this job.");
                } else {
                    new TaskCloseUpdateWork(getActivity(), route_detail_id, module_code1, "CP", attachment_ids, "").execute();
                }
            }
        }
    }
    /**
     * Static so onUpdateCallComplete can show it from only a Context. The dialog can't be
     * cancelled; the user must press OK.
     */
    public static void alertConfirmed(String title, String message, final Context context, final Boolean blnGoBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // blnGoBack is unboxed here, so it must be non-null. When true,
                        // RoutingMainActivity is started with CLEAR_TOP, which finishes the
                        // activities stacked above it if one is already in the back stack.
                        if (blnGoBack) {
                            Intent i = new Intent(context, RoutingMainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Informational dialog whose only button closes it; the stop stays open and nothing is sent.
     */
    public void alertDenied(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage((CharSequence) message)
                .setCancelable(false)
                .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    public void setListener(MyInterface listener) {
        mCallback = listener;
    }

    /**
     * Binds the widgets from v, which must already hold the inflated layout.
     */
    protected void setupUI() {
        iconClose = (ImageView) v.findViewById(R.id.iconClose);
        iconClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // END FRAGMENT
                fm.beginTransaction();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                // Removing the fragment with slide animations returns the user to the screen
                // underneath.
                ft.remove(hwCustomerStopFragment.this).commit();
            }
        });
        txtFacilityAddress = (TextView) v.findViewById(R.id.txtFacilityAddress);
        txtContainerNotes = (TextView) v.findViewById(R.id.txtContainerNotes);
        txtCartList = (TextView) v.findViewById(R.id.txtCartList);
        edLoadWeight = (EditText) v.findViewById(R.id.edLoadWeight);
        btnUpload = (Button) v.findViewById(R.id.btnUpload);
        editComments = (EditText) v.findViewById(R.id.edComments);
        btnStopCompleted = (Button) v.findViewById(R.id.btnStopCompleted);
        btnCustomerInfo = (Button) v.findViewById(R.id.btnCustomerInfo);
    }
    /**
     * Handles the reply of a close or update call. The reply must be JSON array text; it is
     * wrapped as the value of a "WorkDetail" key so org.json, which accepts single-quoted keys,
     * can parse it as an object.
     */
    public static void onUpdateCallComplete(Context context, String jsonReturnString){
        try {
            JSONObject jRetObject = new JSONObject("{'WorkDetail':"+jsonReturnString+"}");
            JSONArray jArray = jRetObject.getJSONArray("WorkDetail");
            if(jArray.length()>0) {
                String msg = jArray.getJSONObject(0).getString("return_message").toString();
                // The ternary unboxes the static blnGoBack, so a null value throws before any
                // dialog appears. Only the first array element is read; an empty array shows
                // nothing.
                String success_msg = (blnGoBack) ? "Work Order Completed Successfully":"Work Order Updated Successfully";
                // For example, [{"return_message":"SUCCESS"}] with blnGoBack false shows "Work
                // Order Updated Successfully". Any other message is shown as the server sent it.
                if("SUCCESS".equals(msg)){
                    alertConfirmed("",success_msg,context,blnGoBack);
                } else {
                    alertConfirmed("",msg,context,blnGoBack);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each button gets its own anonymous listener in onCreateView, so clicks on them don't arrive
     * here.
     */
    @Override
    public void onClick(View v) {

    }
    /**
     * Cancelable-only dialog: the single button calls cancel and nothing else.
     */
    public void alertNotification(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Checkbox rows for the condition dialog. It copies the given list into its own countryList,
     * and getView reads rows from that copy.
     */
    private class MyCustomAdapter extends ArrayAdapter<GISLayer> {
        private ArrayList<GISLayer> countryList;
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<GISLayer> countryList) {
            super(context, textViewResourceId, countryList);
            this.countryList = new ArrayList<GISLayer>();
            this.countryList.addAll(countryList);
        }
        private class ViewHolder {
            TextView code;
            CheckBox name;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when there is no view to recycle. The checkbox listener is
            // attached once per inflated row, and the click reads its item from the checkbox tag,
            // so a recycled row acts on whichever item it currently shows.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.listview_checkbox_row, null);
                holder = new ViewHolder();
                holder.code       = (TextView)  convertView.findViewById(R.id.code);
                holder.name       = (CheckBox)  convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);
                holder.name.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v ;
                        // The tag is set in the shared code below, so it always points to the item
                        // that row currently displays.
                        GISLayer country = (GISLayer) cb.getTag();
                        if (cb.isChecked()) {
                            Toast.makeText( getActivity(),"Condition Selections: " + country.getCode(),Toast.LENGTH_LONG).show();
                            country.setSelected( cb.isChecked() );
                            // For example, ticking A then B gives "" + "" + "A" = "A" with qand
                            // now ",", then "A" + "," + "B" = "A,B".
                            conditions_list = conditions_list + qand + country.getCode();
                            qand = ",";

                        } else {
                            // The matching code is removed as a whole entry together with its
                            // separator. For example, unchecking B in "A,B" leaves "A".
                            conditions_list = Utils.removeCode(conditions_list, country.getCode());
                            // When the last code is removed, qand goes back to empty so the next
                            // tick doesn't start the list with a comma.
                            qand = conditions_list.isEmpty() ? "" : ",";
                            Toast.makeText( getActivity(),"Condition Removed",Toast.LENGTH_LONG).show();
                            country.setSelected( cb.isChecked() );
                        }
                    }
                });
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            GISLayer country = countryList.get(position);
            holder.code.setText(" (" + country.getCode() + ")");
            holder.name.setText(country.getName());
            // Restores the tick from the item's selected flag, so a recycled row doesn't keep the
            // previous row's checkbox state.
            holder.name.setChecked(country.isSelected());
            holder.name.setTag(country);

            return convertView;
        }

    }
    private void completeRouteStop() {
        // Fetches the condition choices for the current module, then builds and shows the
        // selection dialog in the callback. Nothing is saved until the user presses COMPLETE STOP.
        new GetMemberData(getActivity(), "conditions_list", module ,new GetMemberData.FragmentCallback() {
            @Override
            public  void onTaskDone(String jsonReturnString) {
                try {
                    // The reply is wrapped under a "Conditions" key so the array text parses as an
                    // object. A parse failure is only printed, and no dialog appears.
                    JSONObject jRetObject = new JSONObject("{'Conditions':" + jsonReturnString + "}");
                    JSONArray jArray = jRetObject.getJSONArray("Conditions");
                    stringArrayList = new ArrayList<String>();
                    stringArrayList.add("");
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.listview_checkbox_custom, null);
                    builderSingle.setView(dialogView);
                    builderSingle.setTitle("Select Conditions and Close");
                    // COMPLETE STOP saves with whatever conditions_list holds when it is pressed;
                    // an empty list is sent as "".
                    builderSingle.setPositiveButton("COMPLETE STOP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveAndClose();
                            dialog.cancel();
                        } });
                    builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    ArrayList<GISLayer> countryList         = new ArrayList<GISLayer>();
                    GISLayer            returnObject        = new GISLayer("A", "A", "", false);
                    String              value               = "";
                    String              code                = "";
                    // Each array element becomes one unticked row, using return_code as the code
                    // and return_description as the label; getString throws if either key is
                    // missing.
                    for (int i = 0; i < jArray.length(); i++) {
                        value = jArray.getJSONObject(i).getString("return_description").toString();
                        code = jArray.getJSONObject(i).getString("return_code").toString();
                        GISLayer country = new GISLayer(code, value, "", false);
                        countryList.add(country);
                    }
                    // A new adapter is built for each dialog, so the checkboxes start unchecked.
                    // conditions_list is reset to match.
                    conditions_list = "";
                    qand = "";
                    dataAdapter = new MyCustomAdapter(getActivity(),R.layout.listview_checkbox_row, countryList);
                    listView = (ListView)dialogView.findViewById(R.id.listView1);
                    // Assign adapter to ListView
                    listView.setAdapter(dataAdapter);
                    // The dialog is shown only after the adapter is attached, so the list is
                    // already filled when it appears.
                    builderSingle.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }
    @Override
    public void myStartActivityForResult(Intent intent, int code) {
    }

    ArrayList<String> stringArrayList;
    ListView listView;

    /**
     * Loads the stop by route_detail_id and fills the three text views; only the first element of
     * the reply is used.
     */
    private void getCustomerStopInformation() {
        new GetRouteStopDetail(getActivity(), route_detail_id ,new GetRouteStopDetail.FragmentCallback() {
            @Override
            public  void onTaskDone(String jsonReturnString) {
                try {
                    JSONObject jRetObject = new JSONObject("{'RouteStopDetail':" + jsonReturnString + "}");
                    JSONArray jArray = jRetObject.getJSONArray("RouteStopDetail");
                    // Six keys are read with getString, which throws JSONException if any one is
                    // missing. In that case nothing is updated and the exception is only printed.
                    if(jArray.length()>0){
                        String facility_address = jArray.getJSONObject(0).getString("facility_address").toString();
                        String facility_name = jArray.getJSONObject(0).getString("facility_name").toString();
                        String asset_code = jArray.getJSONObject(0).getString("asset_code").toString();
                        String container_notes = jArray.getJSONObject(0).getString("notes").toString();
                        String cart_list = jArray.getJSONObject(0).getString("cart_list").toString();
                        String customer_facility_code = jArray.getJSONObject(0).getString("customer_facility_code").toString();
                        txtFacilityAddress.setText(facility_address);
                        // An empty notes or cart_list value is shown as "N/A" so the field never
                        // looks blank.
                        if("".equals(container_notes)){
                            txtContainerNotes.setText("N/A");
                        } else {
                            txtContainerNotes.setText(container_notes);
                        }
                        if("".equals(cart_list)){
                            txtCartList.setText("N/A");
                        } else {
                            txtCartList.setText(cart_list);
                        }
                    }  else {
                        txtFacilityAddress.setText("Invalid ID");
                        txtContainerNotes.setText("");
                        txtCartList.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }
    /**
     * Reads the comments and weight, sends them with conditions_list and the trip, stop, SO and WO
     * ids, and removes the fragment once the call reports back.
     */
    private void saveAndClose(){
        Toast.makeText(getActivity(),"Save Conditions " + conditions_list,Toast.LENGTH_LONG).show();
        String notes = editComments.getText().toString().replaceAll("'","\"");
        // Strips single quotes, commas and spaces from the weight, so "1, 250 " becomes "1250".
        // The comments instead have each single quote turned into a double quote.
        String container_weight = edLoadWeight.getText().toString().replaceAll("'","").replaceAll(",","").replaceAll(" ","");
        new AddUpdateTripDetail(getActivity(), trip_id, route_detail_id, "", "", container_weight, notes, conditions_list, so_id, wo_id, new AddUpdateTripDetail.FragmentCallback() {
            @Override
            public  void onTaskDone(String jsonReturnString) {
                // The fragment is removed only after the save call reports back, whatever the
                // reply contains.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // END FRAGMENT
                fm.beginTransaction();
                ft.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                ft.remove(hwCustomerStopFragment.this).commit();

            }
        }).execute();
    }
    @Override
    public void myDataInterface(String wo_id, String module_code, String asset_code, String latitude, String longitude) {
    }


}
