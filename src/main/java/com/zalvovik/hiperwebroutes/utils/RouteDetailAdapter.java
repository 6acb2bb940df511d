/*
 * Shows a route's stops in a RecyclerView, one row per RowItemGeneral, with the facility, times,
 * container details and notes for each stop. Rows with no asset code show a "no route is
 * assigned." placeholder and hide every other view. Other rows get three buttons. Upload opens
 * UploadActivity. Directions opens Google Maps at the stop's coordinates. Arrived slides a
 * hwContainerStopFragment over the list. The list being shown is filteredBeacons: getItemCount and
 * onBindViewHolder both read it, and setRowItems swaps it. The fragment given to setFragment
 * becomes the target of each stop fragment that Arrived opens, so it should be set before any row
 * is tapped.
 */
package com.zalvovik.hiperwebroutes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.stops.hwContainerStopFragment;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;

import java.util.List;
import java.util.Timer;

public class RouteDetailAdapter extends RecyclerView.Adapter<RouteDetailAdapter.rowItemHolder> {
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private StartActivityForResultInterface myInterface;
    Context context;
    ViewGroup parentGroup;
    double[] totalValue;
    String sBatchNo;
    String[] etValArr;
    private Fragment mFragment;

    String[] arrPartID;
    String[] arrWhsID;
    String[] arrCountedQty;
    String[] arrBinLocation;

    private List<RowItemGeneral> rowItem;
    private List<RowItemGeneral> filteredBeacons;

    String[] filteredEtValArr;

    public void setCallback(StartActivityForResultInterface listener) {
        this.myInterface = listener;
    }

    /**
     * Both list fields start as the same list reference. The parallel String arrays are sized once
     * to the starting size, so 5 items give arrays of length 5 filled with nulls, and setRowItems
     * does not resize them.
     */
    public RouteDetailAdapter(Context context, List<RowItemGeneral> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
        this.filteredBeacons = rowItem;

        this.etValArr = new String[rowItem.size()];
        this.arrPartID = new String[this.filteredBeacons.size()];
        this.arrWhsID = new String[this.filteredBeacons.size()];
        this.arrCountedQty = new String[this.filteredBeacons.size()];
        this.arrBinLocation = new String[this.filteredBeacons.size()];
        this.filteredEtValArr = new String[this.filteredBeacons.size()];
    }

    public void setFragment(Fragment f) {
        mFragment = f;
    }

    @NonNull
    @Override
    public rowItemHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Keeps the last parent passed in; it is overwritten on every holder creation.
        this.parentGroup = viewGroup;

        // viewType is not read here, so both view types inflate the same row layout. attachToRoot
        // is false because RecyclerView attaches the returned view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_route_detail, viewGroup, false);
        // Each holder gets its own TextWatcher instance, so the position stored in one listener
        // cannot leak into another row.
        CustomEtListener myLis = new CustomEtListener();
        return new rowItemHolder(v, myLis);
    }


    @Override
    public void onBindViewHolder(@NonNull final rowItemHolder viewHolder, int position) {

        // This local shadows the rowItem field. The row is taken from filteredBeacons, the same
        // list that getItemCount sizes from.
        final RowItemGeneral rowItem = filteredBeacons.get(position);

        String arrival_time = rowItem.getArrival_time();
        final String driver_id = rowItem.getAsset_id();
        final String route_id = rowItem.getRoute_id();
        String distance = rowItem.getDistance();
        String service_time = rowItem.getService_time();
        String finish_time = rowItem.getFinish_time();

        String facility_address = rowItem.getFacility_address();
        String facility_name = rowItem.getFacility_name();
        final String lat = rowItem.getLat();
        final String lng = rowItem.getLng();
        String asset_code = rowItem.getAsset_code();
        String sort_order = rowItem.getSort_order();

        final String trip_id = rowItem.getTrip_id();
        String service_days = rowItem.getService_days();
        String asset_notes = rowItem.getAsset_notes();

        final String route_detail_id = rowItem.getRoute_detail_id();

        // The two equals calls are written constant-first, so a null asset_code falls through them
        // without a NullPointerException and is caught by the last test. A missing code, an empty
        // string or the literal text "null" all produce the placeholder row.
        if ("".equals(asset_code) || "null".equals(asset_code) || asset_code == null){
            viewHolder.txtFacilityName.setText("no route is assigned.");

            viewHolder.txtArrivalTime.setVisibility(View.GONE);
            viewHolder.txtFacilityAddress.setVisibility(View.GONE);
            viewHolder.txtFinishTime.setVisibility(View.GONE);
            viewHolder.txtContainerNo.setVisibility(View.GONE);
            viewHolder.txtContainerSize.setVisibility(View.GONE);
            viewHolder.btnArrived.setVisibility(View.GONE);
            viewHolder.btnUpload.setVisibility(View.GONE);
            viewHolder.btnSkip.setVisibility(View.GONE);
            viewHolder.btnDirections.setVisibility(View.GONE);
            viewHolder.txtStopNumber.setVisibility(View.GONE);
            viewHolder.txtServiceDays.setVisibility(View.GONE);
            viewHolder.txtAssetNotes.setVisibility(View.GONE);

        } else {

            viewHolder.txtFacilityName.setText(facility_name);
            viewHolder.txtFacilityAddress.setText(facility_address);
            viewHolder.txtArrivalTime.setText("Arrival Time: " + arrival_time);
            viewHolder.txtFinishTime.setText("Finish Time: " + finish_time);
            viewHolder.txtContainerNo.setText("Container #: " + asset_code);
            // The distance value is shown as the container size, followed by the unit " CYs".
            viewHolder.txtContainerSize.setText("Size: " + distance + " CYs");

            viewHolder.txtStopNumber.setText(sort_order);
            viewHolder.txtServiceDays.setText("Service Days: " + service_days);
            // Only an exactly empty string hides the notes. Because the view is set back to
            // VISIBLE otherwise, a recycled row that hid its notes shows them again for a stop
            // that has some.
            if ("".equals(asset_notes))
                viewHolder.txtAssetNotes.setVisibility(View.GONE);
            else {
                viewHolder.txtAssetNotes.setVisibility(View.VISIBLE);
                viewHolder.txtAssetNotes.setText("Notes: " + asset_notes);
            }

            viewHolder.btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The trip id is read from the "login_data" preferences at the moment of the
                    // click, so it reflects the current global trip rather than the row's own
                    // trip_id. The local variable shadows the one captured from the row. The cast
                    // assumes the row's context is an Activity.
                    SharedPreferences readPrefs = ((Activity) view.getContext()).getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    String trip_id = readPrefs.getString("global_trip_id", null);
                    // The route_detail_id captured at bind time and the fixed module "TRIP" travel
                    // to UploadActivity in the extras bundle.
                    Intent resultIntent = new Intent(context, UploadActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("route_detail_id", route_detail_id);
                    bundle.putString("trip_id", trip_id);
                    bundle.putString("module", "TRIP");

                    resultIntent.putExtras(bundle);

                    context.startActivity(resultIntent);
                }
            });

            viewHolder.btnDirections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //google maps
                    String uri = "http://maps.google.com/maps?daddr=" + lat + "," + lng;
                    // The destination is built from the row's lat and lng strings, for example lat
                    // 40.1 and lng -75.2 give daddr=40.1,-75.2.
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Pinning the class name sends the intent only to the Google Maps activity.
                    // startActivity throws ActivityNotFoundException when that activity is not
                    // installed.
                    mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    context.startActivity(mapIntent);
                }
            });

            viewHolder.btnArrived.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Bundle bundle = new Bundle();

                    // As with Upload, the trip id comes from shared preferences at click time. The
                    // route ids come from the values captured when the row was bound.
                    SharedPreferences readPrefs = ((Activity) view.getContext()).getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    String trip_id = readPrefs.getString("global_trip_id", null);

                    bundle.putString("route_id", route_id);
                    bundle.putString("trip_id", trip_id);
                    bundle.putString("route_detail_id", route_detail_id);

                    FragmentManager fm1 = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction1 = fm1.beginTransaction();

                    // The cast requires the row's context to be a FragmentActivity, since the
                    // support fragment manager is used.
                    FragmentManager fm = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();

                    hwContainerStopFragment hwFragment = new hwContainerStopFragment();
                    // Request code 1 links the new fragment to mFragment so it can report back. If
                    // setFragment was never called, the target is null.
                    hwFragment.setTargetFragment(mFragment, 1);
                    hwFragment.setArguments(bundle);
                    // The four animations cover enter, exit, pop-enter and pop-exit. They must be
                    // set before add to apply to this transaction.
                    fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);

                    // add rather than replace keeps the list fragment underneath in
                    // R.id.container. addToBackStack(null) lets Back remove the stop fragment and
                    // reveal the list again.
                    fragmentTransaction.add(R.id.container, hwFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count follows whatever list setRowItems last installed, not the list given to the
        // constructor.
        return filteredBeacons.size();
    }

    @Override
    public long getItemId(int position) {
        return filteredBeacons.indexOf( position);
    }

    /**
     * Only swaps the reference. The RecyclerView sees the new rows once the caller invokes one of
     * the notify methods.
     */
    public void setRowItems(List<RowItemGeneral> rowItem) {
        filteredBeacons = rowItem;
    }

    /**
     * Caches the row's views once per inflated layout so binding does no lookups. updateText is an
     * empty implementation of the callback interface.
     */
    public class rowItemHolder extends RecyclerView.ViewHolder implements TextCallBackListener {
        EditText etQuantity;
        TextView tvPrice;
        TextView tvTotal;
        TextView tvName;
        TextView tvDiscount;
        public TextView txtArrivalTime, txtFinishTime, txtContainerNo;
        public TextView txtCountedQty, txtContainerSize, txtServiceDays, txtAssetNotes, txtFacilityAddress, txtFacilityName, txtStopNumber;

        public LinearLayout llCountSection;

        public Button btnUpload, btnDirections, btnArrived, btnSkip;

        public LinearLayout llContent;
        public LinearLayout llPriority;
        public FrameLayout frameLayout;
        public ImageView mImageView;
        public ImageView ivIconBarcode;

        public CustomEtListener myCustomEditTextListener;

        @Override
        public void updateText(String val) {
        }

        public rowItemHolder(View itemView, CustomEtListener myCustomEditTextListener) {
            super(itemView);

            txtArrivalTime = (TextView) itemView.findViewById(R.id.txtArrivalTime);
            txtFinishTime = (TextView) itemView.findViewById(R.id.txtFinishTime);
            txtContainerNo = (TextView) itemView.findViewById(R.id.txtContainerNo);
            txtContainerSize = (TextView) itemView.findViewById(R.id.txtContainerSize);
            txtServiceDays = (TextView) itemView.findViewById(R.id.txtServiceDays);
            txtAssetNotes = (TextView) itemView.findViewById(R.id.txtAssetNotes);
            txtFacilityAddress = (TextView) itemView.findViewById(R.id.txtFacilityAddress);
            txtFacilityName = (TextView) itemView.findViewById(R.id.txtFacilityName);
            txtStopNumber = (TextView) itemView.findViewById(R.id.txtStopNumber);
            btnUpload = (Button) itemView.findViewById(R.id.btnUpload);
            btnDirections = (Button) itemView.findViewById(R.id.btnDirections);
            btnArrived = (Button) itemView.findViewById(R.id.btnArrived);
            btnSkip = (Button) itemView.findViewById(R.id.btnSkip);

            // The skip button is hidden at creation, and binding never makes it visible again.
            btnSkip.setVisibility(View.GONE);

            frameLayout = (FrameLayout) itemView.findViewById(R.id.flMain);
            llContent = (LinearLayout) itemView.findViewById(R.id.llContent);

            this.myCustomEditTextListener = myCustomEditTextListener;
        }
    }

    /**
     * Each instance belongs to one holder. updatePosition records which adapter position and
     * holder it currently serves, and onTextChanged uses that position to index the parallel
     * arrays.
     */
    private class CustomEtListener implements TextWatcher {
        private int position;
        boolean ignoreChange = false;
        TextCallBackListener textCallBackListener;
        private Timer timer;
        /**
         * DELAY is one second in milliseconds, kept alongside the Timer field.
         */
        private final long DELAY = 1000;

        private CustomEtListener() {
        }

        public void updatePosition(int position, rowItemHolder holder) {
            this.position = position;
            textCallBackListener = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                String sCurrentCountedQty = s.toString();

                // The original counted quantity, warehouse, part and bin location are read from
                // the arrays at the stored position. The position must be below the array length
                // fixed in the constructor.
                String sOriginalCountedQty = arrCountedQty[position];
                String mWhsID = arrWhsID[position];
                String mPartID = arrPartID[position];
                String sBinLocation = arrBinLocation[position];

            // The two inner branches only run when the typed text differs from the original
            // quantity. They then split on whether the field is empty or not.
            if (!sOriginalCountedQty.equals(sCurrentCountedQty)) {
                if (!"".equals(sCurrentCountedQty)){

                } else {

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 fall through to TYPE_ONE, and every later position, such as 3 or
        // 10, gets TYPE_TWO.
        switch (position) {
            case 0:
            case 1:
            case 2:
                return TYPE_ONE;
            default:
                return TYPE_TWO;
        }
    }
}
