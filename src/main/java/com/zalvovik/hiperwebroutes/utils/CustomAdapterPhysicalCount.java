/*
 * Shows a list of RowItemGeneral entries as rows of a physical count list and narrows them with a
 * text filter. The full list passed in stays in rowItem, while filteredBeacons holds what the list
 * view currently shows; getCount, getItem and getView all read filteredBeacons. The Filter from
 * getFilter searches the full list, then swaps filteredBeacons and notifies the view. setRowItems
 * can replace the shown list directly. A separate helper pops up a modal alert with only an OK
 * button.
 */
package com.zalvovik.hiperwebroutes.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import androidx.fragment.app.FragmentActivity;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.StartActivityForResultInterface;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterPhysicalCount extends BaseAdapter implements Filterable {
    /**
     * Full source list; filtering starts from it each time, so one search never narrows the result
     * of an earlier one.
     */
    private List<RowItemGeneral> rowItem;
    private FragmentActivity context;
    private View llView;

    /**
     * Rows currently shown; starts as the same list object as rowItem and is replaced, not edited
     * in place, by publishResults or setRowItems.
     */
    private List<RowItemGeneral> filteredBeacons;
    private PopupWindow mPopupWindow;
    private EditText txtComments;
    private GetMemberData.FragmentCallback Tab1Callback;
    private String job_type_code;
    private String sStatusCode;
    private String return_code;
    private ArrayList<String> stringMarkerStatusArrayList;
    private ArrayList<String> stringJobTypeArrayList;
    private ArrayList<String> stringCrewArrayList;
    private ArrayList<String> stringTaskArrayList;
    private ProgressDialog pDialog;
    /**
     * Final, so it is set once in the constructor from shared preferences and cannot change for
     * this adapter.
     */
    final String DEF_DASHBOARD;

    /**
     * Platform line separator, shared by all instances.
     */
    public static String newline = System.getProperty("line.separator");

    private Dialog dialog;
    private EditText inputSearch;

    private StartActivityForResultInterface myInterface;

    public void setCallback(StartActivityForResultInterface callback) {
        this.myInterface = callback;
    }

    /**
     * Both list fields point to the same list at first, so the unfiltered view shows every row;
     * the dashboard setting is read from the membership_data preferences with an empty default.
     */
    public CustomAdapterPhysicalCount(FragmentActivity activity, List<RowItemGeneral> rowItem, GetMemberData.FragmentCallback mTab1Callback) {
        this.context = activity;
        this.rowItem = rowItem;
        this.filteredBeacons = rowItem;
        this.Tab1Callback = mTab1Callback;
        SharedPreferences sharedPref = activity.getSharedPreferences("membership_data", 0);
        DEF_DASHBOARD = sharedPref.getString("DEF_MOBILEDASHBOARD", "");
    }


    @Override
    public int getCount() {
        return filteredBeacons.size();
    }

    @Override
    public Object getItem(int groupPosition) {
        return filteredBeacons.get(groupPosition);
    }

    @Override
    public long getItemId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Replaces only the shown list and leaves rowItem alone, so the next filter run goes back to
     * the full list; the caller must notify the adapter for the view to redraw.
     */
    public void setRowItems(List<RowItemGeneral> results) {
        filteredBeacons = results;
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Looked up in the hosting activity on every bind; findViewById returns null when the
        // activity's current layout has no view with this id.
        inputSearch = (EditText) context.findViewById(R.id.inputSearch);

        SharedPreferences sharedPref = context.getSharedPreferences("login_data", 0);
        final String access_barcode = sharedPref.getString("access_barcode", "");

        // A recycled row is reused when the list view offers one; only a fresh row is inflated,
        // and with a null parent the layout's root params are not applied.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_physical_count_group, null);
        }

        // Keeps only the most recently bound row, overwritten on each getView call.
        llView = convertView;

        RowItemGeneral rowItem = (RowItemGeneral) filteredBeacons.get(groupPosition);

        TextView txtPartDescription = (TextView) convertView.findViewById(R.id.txtPartDescription);
        TextView txtWarehouseName = (TextView) convertView.findViewById(R.id.txtWarehouseName);
        TextView txtCountedQty = (TextView) convertView.findViewById(R.id.txtCountedQty);
        TextView txtCurrentQty = (TextView) convertView.findViewById(R.id.txtCurrentQty);
        EditText edCountedQty = (EditText) convertView.findViewById(R.id.edCountedQty);

        LinearLayout llCountSection = (LinearLayout) convertView.findViewById(R.id.llCountSection);
        LinearLayout llPriority = (LinearLayout) convertView.findViewById(R.id.llPriority);
        ImageView icnBarcode = (ImageView) convertView.findViewById(R.id.icnBarcode);
        FrameLayout flMain = (FrameLayout) convertView.findViewById(R.id.flMain);
        LinearLayout llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
        String title = rowItem.getTitle();
        String txt1 = rowItem.getTxt1();
        String txt2 = rowItem.getTxt2();
        String txt3 = rowItem.getTxt3();
        String txt4 = rowItem.getTxt4();
        String txt5 = rowItem.getTxt5();

        // A row counts as missing when txt1 is empty, the literal text "null", or null; equals is
        // called on the constants, so a null txt1 reaches the final check without throwing.
        if (("".equals(txt1) || "null".equals(txt1)) || txt1 == null) {
            icnBarcode.setVisibility(View.GONE);
            txtPartDescription.setText("data not found.");
            txtWarehouseName.setVisibility(View.GONE);
            txtCountedQty.setVisibility(View.GONE);
            txtCurrentQty.setVisibility(View.GONE);
            llCountSection.setVisibility(View.GONE);
        } else {
            // Visibility is set back to VISIBLE because a recycled row may have been hidden by the
            // missing-data branch; title, txt3, txt4 and txt5 then fill the four texts.
            llPriority.setBackgroundColor(Color.argb(255, 0, 61, 245));
            icnBarcode.setVisibility(View.VISIBLE);
            txtWarehouseName.setVisibility(View.VISIBLE);
            txtCountedQty.setVisibility(View.VISIBLE);
            txtCurrentQty.setVisibility(View.VISIBLE);
            llCountSection.setVisibility(View.VISIBLE);
            txtPartDescription.setText(title);
            txtWarehouseName.setText(txt3);
            txtCountedQty.setText(txt4);
            txtCurrentQty.setText(txt5);
        }
        return convertView;
    }

    /**
     * Builds a non-cancelable dialog, so back presses and outside taps do nothing and only the OK
     * button closes it; it uses the context argument, not the adapter's activity field.
     */
    public void alertNotification(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, and each one reads rowItem and writes filteredBeacons
        // of this adapter.
        return new Filter() {

            // Runs on the filter's worker thread. Matching is a case-insensitive substring test on
            // title or txt1; for example "bolt" keeps a row titled "Hex Bolt M8". A null or empty
            // constraint returns the full list object itself, not a copy.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                List<RowItemGeneral> tempList = new ArrayList<>();

                if (constraint != null && constraint.length() != 0) {
                    for (RowItemGeneral response : rowItem) {
                        if ((response.getTitle().toUpperCase()).contains(constraint.toString().toUpperCase()) ||
                                (response.getTxt1().toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            tempList.add(response);
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;
                    return results;
                } else {
                    results.count = rowItem.size();
                    results.values = rowItem;
                    return results;
                }
            }

            // Runs on the UI thread with the result; an empty match invalidates the list view, and
            // any other result tells it the data changed.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredBeacons = (List<RowItemGeneral>) results.values;
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }
        };
    }
}
