/*
 * Shows counted parts in a RecyclerView and saves the quantity typed into a row's edit box to the
 * server. onBindViewHolder fills each row's views from a RowItemGeneral and copies its part,
 * warehouse, counted quantity and bin into per-position arrays. Each holder has a CustomEtListener
 * that reads those arrays when the text changes and calls updateCycleCount. updateCycleCount runs
 * UpdateCycleCountSingle and shows the reply in a Snackbar. Binding, the text listener and the
 * save callback share the arrays, sBatchNo and parentGroup, so a row must be bound before edits to
 * it can be saved.
 */
package com.zalvovik.hiperwebroutes.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.hwCycleCountPhysicalCount;
import com.zalvovik.hiperwebroutes.tasks.UpdateCycleCountSingle;

import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.rowItemHolder> {
    /**
     * rowItem keeps the list given to the constructor; filteredBeacons is the list actually shown,
     * and starts as that same list.
     */
    private List<RowItemGeneral> rowItem;
    private List<RowItemGeneral> filteredBeacons;
    hwCycleCountPhysicalCount activity;
    Context context;
    ViewGroup parentGroup;
    /**
     * Batch number of the row bound most recently; every save sends this value.
     */
    String sBatchNo;

    double[] totalValue;
    String etValArr[];
    String filteredEtValArr[];
    /**
     * Parallel arrays indexed by adapter position, sized once from the constructor's list;
     * onBindViewHolder fills them and onTextChanged reads them.
     */
    String[] arrPartID, arrWhsID, arrCountedQty, arrBinLocation;

    public ProductAdapter(Context context, List<RowItemGeneral> rowItem, hwCycleCountPhysicalCount activity) {
        // the physical count screen, from which onTextChanged reads the bin location
        this.activity = activity;
        this.context = context;
        this.rowItem = rowItem;
        this.filteredBeacons = rowItem;

        etValArr = new String[rowItem.size()];

        arrPartID = new String[filteredBeacons.size()];
        arrWhsID = new String[filteredBeacons.size()];
        arrCountedQty = new String[filteredBeacons.size()];
        arrBinLocation = new String[filteredBeacons.size()];

        filteredEtValArr = new String[filteredBeacons.size()];

    }

    @Override
    public long getItemId(int groupPosition) {
        return filteredBeacons.indexOf(groupPosition);
    }

    @Override
    public ProductAdapter.rowItemHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        // Kept so save results can show a Snackbar anchored in the list.
        parentGroup = viewGroup;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_physical_count_group, viewGroup, false);
        // Each holder gets its own listener, which onBindViewHolder points at the bound position.
        return new rowItemHolder(view, new CustomEtListener());
    }


    @Override
    public void onBindViewHolder(final ProductAdapter.rowItemHolder viewHolder, int position) {
        RowItemGeneral rItem = filteredBeacons.get(position);
        String x1 = rItem.getTitle();
        String x2 = rItem.getTxt1();
        String x3 = rItem.getTxt2();
        String x4 = rItem.getTxt3();
        String x5 = rItem.getTxt4();
        String x6 = rItem.getTxt5();
        String x7 = rItem.getTxt6();
        sBatchNo = rItem.getTxt7();
        String x8 = rItem.getTxt8();

        // The listener is moved to this position before the setText below, so the change that
        // setText fires is checked against this row's arrays.
        viewHolder.myCustomEditTextListener.updatePosition(position, viewHolder);
        viewHolder.edCountedQty.setTag(position);

        // Rows whose part id is empty, null or the text "null" are shown as not found, with their
        // details and count section hidden.
        if (!"".equals(x2) && !"null".equals(x2) && x2 != null) {
            arrPartID[position] = x2;
            arrWhsID[position] = x3;
            // The counted quantity is stored before the "0" default below, so an empty value stays
            // empty here. Storing it before setText also makes the echoed text change equal to it,
            // so binding sends no save.
            arrCountedQty[position] = x6;
            arrBinLocation[position] = x7;
            viewHolder.txtPartDescription.setText(x1);
            viewHolder.txtPartCode.setText(x8);
            String combinedTextWithBin;
            // For example, warehouse "Main" and bin "A1" give "Warehouse: Main; Bin: A1"; an empty
            // bin leaves out the bin part.
            if ("".equals(x7)) {
                combinedTextWithBin = "Warehouse: " + x4;
            } else {
                combinedTextWithBin = "Warehouse: " + x4 + "; Bin: " + x7;
            }
            viewHolder.txtWarehouseName.setText(combinedTextWithBin);
            if ("".equals(x6)) {
                x6 = "0";
            }
            viewHolder.txtCountedQty.setText("Counted Qty: " + x6);
            if ("".equals(x5)) {
                x5 = "0";
            }
            viewHolder.txtCurrentQty.setText("Current Qty: " + x5);

            // A zero count leaves the edit box empty so the user types into a blank field.
            if (!"0".equals(x6)) {
                viewHolder.edCountedQty.setText(x6);
            }

        } else {
            viewHolder.txtPartDescription.setText("data not found.");
            viewHolder.txtPartCode.setVisibility(View.GONE);
            viewHolder.txtWarehouseName.setVisibility(View.GONE);
            viewHolder.txtCountedQty.setVisibility(View.GONE);
            viewHolder.txtCurrentQty.setVisibility(View.GONE);
            viewHolder.llCountSection.setVisibility(View.GONE);
            arrPartID[position] = "";
            arrWhsID[position] = "";
        }

    }

    @Override
    public int getItemCount() {
        return filteredBeacons.size();
    }

    /**
     * Sends one row's count together with the batch number in sBatchNo; the reply arrives later in
     * onTaskDone.
     */
    private void updateCycleCount(String part_id, String warehouse_id, String qty, String binlocation) {
        UpdateCycleCountSingle updateCycleCountSingle = new UpdateCycleCountSingle(context, sBatchNo, part_id, warehouse_id, qty, binlocation,
                new UpdateCycleCountSingle.FragmentCallback() {
                    @Override
                    public void onTaskDone(String data) {
                        try {
                            // The reply is expected to be a JSON array, and wrapping it as the
                            // value of Count lets org.json parse it. For example,
                            // [{"return_message":"Success"}] yields that one object.
                            JSONArray arrJson = new JSONObject("{'Count':" + data + "}").getJSONArray("Count");
                            JSONObject item = arrJson.getJSONObject(0);
                            String msg = item.getString("return_message").toString();
                            // The match ignores case; any other message is shown as it came, and a
                            // reply that cannot be parsed only prints a stack trace.
                            if ("SUCCESS".equals(msg.toUpperCase())) {
                                Snackbar.make(parentGroup, "Cycle Count Quantity Saved Successfully.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } else {
                                Snackbar.make(parentGroup, msg, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Starts the request; this method returns before the reply arrives.
        updateCycleCountSingle.execute();
    }

    /**
     * Replaces only the shown list; rowItem and the position arrays stay as they were, and the
     * RecyclerView is not notified of the change.
     */
    public void setRowItems(List<RowItemGeneral> rItems) {
        filteredBeacons = rItems;
    }

    // Each row gets its own view type, so holders are not recycled across positions.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds one row's views; updateText lets a caller set the counted-quantity box.
     */
    public class rowItemHolder extends RecyclerView.ViewHolder implements TextCallBackListener {
        public ImageView mImageView;
        public ImageView ivIconBarcode;
        public TextView txtPartDescription;
        public TextView txtPartCode;
        public TextView txtWarehouseName;
        public TextView txtCountedQty;
        public TextView txtCurrentQty;
        public EditText edCountedQty;
        public LinearLayout llCountSection;
        TextView tvName;
        TextView tvPrice;
        TextView tvDiscount;
        TextView tvTotal;
        EditText etQuantity;
        public LinearLayout llPriority;
        public FrameLayout frameLayout;
        public LinearLayout llContent;
        public CustomEtListener myCustomEditTextListener;

        public rowItemHolder(View v, CustomEtListener myLis) {
            super(v);
            txtPartDescription = (TextView) v.findViewById(R.id.txtPartDescription);
            txtPartCode = (TextView) v.findViewById(R.id.txtPartCode);
            txtWarehouseName = (TextView) v.findViewById(R.id.txtWarehouseName);
            txtCountedQty = (TextView) v.findViewById(R.id.txtCountedQty);
            txtCurrentQty = (TextView) v.findViewById(R.id.txtCurrentQty);
            edCountedQty = (EditText) v.findViewById(R.id.edCountedQty);
            llCountSection = (LinearLayout) v.findViewById(R.id.llCountSection);
            llPriority = (LinearLayout) v.findViewById(R.id.llPriority);
            frameLayout = (FrameLayout) v.findViewById(R.id.flMain);
            llContent = (LinearLayout) v.findViewById(R.id.llContent);

            myCustomEditTextListener = myLis;
            // The listener is attached once per holder and retargeted on each bind.
            edCountedQty.addTextChangedListener(myCustomEditTextListener);
        }


        @Override
        public void updateText(String msg) {
            edCountedQty.setText(msg);
        }
    }


    /**
     * Watches one row's counted-quantity box and saves each new non-empty value for the position
     * it was last given.
     */
    private class CustomEtListener implements TextWatcher {
        private int position;

        TextCallBackListener textCallBackListener;

        public void updatePosition(int position, rowItemHolder rowItemHolder) {
            this.position = position;
            textCallBackListener = rowItemHolder;
        }

        boolean ignoreChange = false;
        /* Timer */

        private Timer timer;
        private final long DELAY = 1000l; // in ms

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String strValue = s.toString();
            // These values come from the arrays filled at bind time, not from the row item.
            String cQty = arrCountedQty[position];
            String whs_id = arrWhsID[position];
            String part_id = arrPartID[position];
            String binlocation = activity.getBinLocationValue();
            // If the activity gives no bin location, the row's own bin is sent.
            if(binlocation == null || "".equals(binlocation)){
                binlocation = arrBinLocation[position];
            }
            // Each change that differs from the stored count is sent at once. Typing 12 into an
            // empty box sends 1 and then 12, while deleting back to empty sends nothing. The
            // stored count is then updated so the same value is not sent again.
            if(!cQty.equals(strValue) && !"".equals(strValue)) {
                updateCycleCount(part_id, whs_id, strValue, binlocation);
                arrCountedQty[position] = strValue;
            }
        }


    }


}
