/*
 * Lists parts for cycle counting in a RecyclerView, one row per RowItemGeneral, and saves a typed
 * count for a row through UpdateCycleCountSingle. Binding a row records its part id, warehouse id,
 * txt5 value and bin in parallel arrays indexed by position, then points the holder's text watcher
 * at that position. When the watched text changes to a non-empty value different from the stored
 * one, the watcher reads those arrays and starts the save task. The task's callback parses the
 * JSON reply and shows a Snackbar on the list's parent view, which onCreateViewHolder must have
 * set first.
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
import com.zalvovik.hiperwebroutes.tasks.UpdateCycleCountSingle;

import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartDetailAdapter extends RecyclerView.Adapter<PartDetailAdapter.rowItemHolder> {
    /**
     * Full list as given; the constructor also makes it the shown list.
     */
    private List<RowItemGeneral> rowItem;
    private List<RowItemGeneral> filteredBeacons;
    String sBatchNo;
    Context context;
    /**
     * Per-position arrays, all sized once from the constructor list and never resized, so any list
     * later passed to setRowItems must not have more rows than that one.
     */
    String[] etValArr;
    String[] arrPartID;
    String[] arrWhsID;
    String[] arrCountedQty;
    String[] arrBinLocation;
    String[] filteredEtValArr;

    double[] totalValue;

    /**
     * Set by onCreateViewHolder; the Snackbar in updateCycleCount is anchored to it.
     */
    ViewGroup parentGroup;

    // Pass in the row items into the constructor
    public PartDetailAdapter(Context context, List<RowItemGeneral> rowItem) {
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

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public rowItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stores the RecyclerView for Snackbars; each holder built here gets its own
        // CustomEtListener, which is re-pointed at a position on every bind.
        this.parentGroup = parent;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.list_part_detail, parent, false);
        // Return a new holder instance
        return new rowItemHolder(contactView, new CustomEtListener());
    }


    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final rowItemHolder viewHolder, int position) {
        // Get the data model based on position
        RowItemGeneral rowItemGeneral = filteredBeacons.get(position);
        String title = rowItemGeneral.getTitle();
        String txt1 = rowItemGeneral.getTxt1(); // part_id
        String txt2 = rowItemGeneral.getTxt2(); // warehouse_id
        String txt3 = rowItemGeneral.getTxt3(); // warehouse_name
        String txt4 = rowItemGeneral.getTxt4(); // counted_qty
        String txt5 = rowItemGeneral.getTxt5(); // unit_cost
        String txt6 = rowItemGeneral.getTxt6(); // binlocation
        String txt7 = rowItemGeneral.getTxt7(); // unit_txt
        String txt8 = rowItemGeneral.getTxt8(); // part_code

        // Tells this holder's watcher which row it now serves, so a later text change saves with
        // that row's part and warehouse.
        viewHolder.myCustomEditTextListener.updatePosition(position, viewHolder);
        // Set item views based on your views and data model
        viewHolder.edCountedQty.setTag(position);

        // A row is treated as found only when txt1 is non-empty, not the text "null" and not null;
        // only found rows fill the save arrays with real values.
        if (!"".equals(txt1) && !"null".equals(txt1) && txt1 != null) {


            // arrCountedQty takes txt5, the same value shown as the unit cost below; the watcher
            // compares typed text against it before saving.
            arrPartID[position] = txt1;
            arrWhsID[position] = txt2;
            arrCountedQty[position] = txt5;
            arrBinLocation[position] = txt6;

            viewHolder.txtPartDescription.setText(title);
            viewHolder.txtPartCode.setText(txt8);
            String sTxt3 = "";
            // With txt6 "A3" and txt3 "Main" the label reads "Warehouse: Main; Bin: A3"; an empty
            // or "null" bin drops the bin part.
            if (!"".equals(txt6) && !"null".equals(txt6)) {
                sTxt3 = "Warehouse: " + txt3 + "; Bin: " + txt6;

            } else {
                sTxt3 = "Warehouse: " + txt3;
            }

            viewHolder.txtWarehouseName.setText(sTxt3);

            // An empty txt5 shows as 0, so the label reads "Unit Cost: $0"; a set txt7 is appended
            // after a slash, e.g. "Unit Cost: $0 / EA".
            if ("".equals(txt5)) {
                txt5 = "0";
            }

            if (!"".equals(txt7) && !"null".equals(txt7) && txt7 != null) {
                viewHolder.txtCountedQty.setText("Unit Cost: $" + txt5 + " / " + txt7);
            } else {
                viewHolder.txtCountedQty.setText("Unit Cost: $" + txt5);
            }

            // An empty count becomes "0", and a zero count is not written into the edit field,
            // which keeps whatever text it already has.
            if ("".equals(txt4)) {
                txt4 = "0";
            }

            viewHolder.txtCurrentQty.setVisibility(View.GONE);

            if (!"0".equals(txt4)) {
                viewHolder.edCountedQty.setText(txt4);
            }

        } else {
            // Hides the detail views and blanks the part and warehouse ids for this position;
            // arrCountedQty and arrBinLocation keep their earlier contents.
            viewHolder.txtPartDescription.setText("part not found.");
            viewHolder.txtPartCode.setVisibility(View.GONE);
            viewHolder.txtWarehouseName.setVisibility(View.GONE);
            viewHolder.txtCountedQty.setVisibility(View.GONE);
            viewHolder.txtCurrentQty.setVisibility(View.GONE);
            viewHolder.llCountSection.setVisibility(View.GONE);
            arrPartID[position] = "";
            arrWhsID[position] = "";
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return filteredBeacons.size();
    }

    private void updateCycleCount(String part_id, String whs_id, final String qty, String binlocation) {
        // Runs the save asynchronously, passing sBatchNo as it stands on the adapter when the task
        // is built.
        new UpdateCycleCountSingle(context, sBatchNo, part_id, whs_id, qty, binlocation, new UpdateCycleCountSingle.FragmentCallback() {
            @Override
            public void onTaskDone(String results_str) {
                try {
                    // Wraps the reply in an object under Count so it can be read as a JSON array;
                    // org.json accepts the single-quoted key. For a reply of
                    // [{"return_message":"success"}] the first element's message uppercases to
                    // SUCCESS and the success Snackbar shows; any other message is shown as it is.
                    String data_str = "{'Count':" + results_str + "}";
                    JSONObject object = new JSONObject(data_str);
                    JSONArray array = object.getJSONArray("Count");
                    JSONObject c = array.getJSONObject(0);

                    String return_message = c.getString("return_message").toString();

                    if ("SUCCESS".equals(return_message.toUpperCase())) {
                        Snackbar.make(parentGroup, "Cycle Count Quantity Saved Successfully.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        Snackbar.make(parentGroup, return_message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the user sees no message.
                    e.printStackTrace();
                }


            }
        }).execute();
    }


    @Override
    public long getItemId(int groupPosition) {
        return filteredBeacons.indexOf(groupPosition);
    }

    /**
     * Replaces only the shown list; the caller must notify the adapter, and the per-position
     * arrays keep their original size.
     */
    public void setRowItems(List<RowItemGeneral> results) {
        filteredBeacons = results;
    }

    /**
     * Each position is its own view type, so RecyclerView only recycles a holder into the position
     * it was first bound to.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    // Saves the typed counted quantity of the bound row
    private class CustomEtListener implements TextWatcher {

        /**
         * Row whose array entries this watcher reads; set by updatePosition on each bind.
         */
        private int position;
        private Timer timer;
        private final long DELAY = 1000;
        TextCallBackListener textCallBackListener;
        boolean ignoreChange = false;

        public void updatePosition(int position_param, rowItemHolder textView){
            position = position_param;
            textCallBackListener = textView;
        }

        /**
         * Fires on every keystroke: with a stored value of "5", typing "12" sends one save for "1"
         * and another for "12", while clearing the field sends nothing.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp = s.toString();
            String old_val = arrCountedQty[position];
            String whs_id_val = arrWhsID[position];
            String part_id_val = arrPartID[position];
            String binloc_val = arrBinLocation[position];

            if (!old_val.equals(temp) && !"".equals(temp)) {
                updateCycleCount(part_id_val, whs_id_val, temp, binloc_val);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

                }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
    }

    /**
     * Holds the row's views and its watcher, and lets the count text be set through updateText.
     */
    public class rowItemHolder extends RecyclerView.ViewHolder implements TextCallBackListener {

        EditText etQuantity;
        TextView tvDiscount;
        TextView tvName;
        TextView tvPrice;
        TextView tvTotal;

        public ImageView mImageView;

        /*List_part_detail layout objects - Start*/
        public ImageView ivIconBarcode;
        public TextView txtPartDescription;
        public TextView txtPartCode;
        public TextView txtWarehouseName;
        public TextView txtCountedQty;
        public TextView txtCurrentQty;
        public TextView edCountedQty;
        public LinearLayout llCountSection;
        public LinearLayout llPriority;
        public FrameLayout frameLayout;
        public LinearLayout llContent;
        public CustomEtListener myCustomEditTextListener;
        /*List_part_detail layout - End*/

        public rowItemHolder(View itemView, CustomEtListener myCustomEditTextListener) {
            super(itemView);

            txtPartDescription = (TextView) itemView.findViewById(R.id.txtPartDescription);
            txtPartCode = (TextView) itemView.findViewById(R.id.txtPartCode);
            txtWarehouseName = (TextView) itemView.findViewById(R.id.txtWarehouseName);
            txtCountedQty = (TextView) itemView.findViewById(R.id.txtCountedQty);
            txtCurrentQty = (TextView) itemView.findViewById(R.id.txtCurrentQty);
            edCountedQty = (TextView) itemView.findViewById(R.id.edCountedQty);
            llCountSection = (LinearLayout) itemView.findViewById(R.id.llCountSection);

            llPriority = (LinearLayout) itemView.findViewById(R.id.llPriority);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.flMain);
            llContent = (LinearLayout) itemView.findViewById(R.id.llContent);

            this.myCustomEditTextListener = myCustomEditTextListener;

        }

        /**
         * Writes a value into the count field; updatePosition registers this holder as the
         * watcher's TextCallBackListener.
         */
        @Override
        public void updateText(String val) {
            edCountedQty.setText(val);
        }
    }


}
