/*
 * Loads the dashboard work list from the member web service, filters it, and turns it into display
 * rows for a fragment. onPreExecute shows a progress dialog. doInBackground reads the user's
 * filter settings into fields and posts the request. onPostExecute dismisses the dialog and parses
 * the reply as an array. It keeps one row per run of equal return_code values, applies the filters
 * and completion rules, and passes the new list to the callback. The filter fields are shared
 * between the two phases, which AsyncTask runs in order, background first.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;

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

public class GetWorkOrdersGroupByWoID extends AsyncTask<String, Void, String> {

    /**
     * Used both as the dialog's owner and to open preferences, so it must be a live activity when
     * the task starts.
     */
    FragmentActivity mContext;
    private GetWorkOrdersFragmentCallback mFragmentCallback;
    private ProgressDialog progressDialog;
    /**
     * The list given to the constructor is not filled in; onPostExecute replaces it with a new
     * list, and the callback gets that new list.
     */
    List<RowItemGeneral> rowItems;
    String results;

    Paint paint = new Paint();
    Point screenPixelLocation = new Point();
    String facilityid;

    /**
     * Set in doInBackground and read in onPostExecute; their values before the task runs do not
     * matter.
     */
    private boolean blnFilterRequests;
    private boolean blnFilterShowCompleted;
    private String filter_fops_id = "";
    private String filter_crew_name = "";


    public interface GetWorkOrdersFragmentCallback {
        void onGetWorkTaskDone(List<RowItemGeneral> rowItemsU);
    }

    public GetWorkOrdersGroupByWoID(FragmentActivity context, List<RowItemGeneral> rowItemsU, GetWorkOrdersFragmentCallback fragment) {
        this.mContext = context;
        this.mFragmentCallback = fragment;
        this.rowItems = rowItemsU;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before the network call starts, and dismissed again in
        // onPostExecute.
        progressDialog = new ProgressDialog(this.mContext);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        String memberKey = sharedPreferences.getString("memberKey", null);
        String userCode = sharedPreferences.getString("userCode", null);

        // All four filters default to off or empty when the keys are missing, which lets every row
        // through except those dropped by status.
        blnFilterRequests = sharedPreferences.getBoolean("filter_requests", false);
        blnFilterShowCompleted = sharedPreferences.getBoolean("show_completed", false);

        String result = "";
        filter_fops_id = sharedPreferences.getString("filter_fops_id", "");
        filter_crew_name = sharedPreferences.getString("filter_crew_name", "");

        SharedPreferences sharedPreferencesB = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String memberURLAPI = sharedPreferencesB.getString("member_url_web_services", null);

        // Sends {"member_key":..., "member_request":"map_dashboard_all",
        // "member_request_filter":"", "user_code":...}; null values drop their keys.
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("member_key", memberKey));
        postParameters.add(new BasicNameValuePair("member_request", "map_dashboard_all"));
        postParameters.add(new BasicNameValuePair("member_request_filter", ""));
        postParameters.add(new BasicNameValuePair("user_code", userCode));

        HttpClient httpClient = new DefaultHttpClient();
        // 15 000 ms is only the connect limit.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        //HTTP Post
        JSONObject json = new JSONObject();
        try {
            HttpPost request = new HttpPost(memberURLAPI + "hwServices/CISService.svc/MemberDataA");

            for (NameValuePair aPostParameters : postParameters) {
                json.put(aPostParameters.getName(), aPostParameters.getValue());
            }
            StringEntity stringEntity = new StringEntity(json.toString());
            request.setEntity(stringEntity);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String contents;
                contents = RestClient.convertStreamToString(entity.getContent());
                // Read inside the try block because the finally block shuts down the connection
                // manager.
                result = contents;
            }
        } catch (JSONException | IOException e) {
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        // The raw array text, or "" after an exception.
        return result;
    }

    @Override
    protected void onPostExecute(String results) {

        // Dismissed before parsing so the dialog closes even when the reply is not valid JSON.
        progressDialog.dismiss();

        String logTag = "";
        String item_code = "";
        String labelDescription3 = "";
        String labelAssetDescription = "";
        String labelDueDate = "";
        String labelWONumber = "";
        String labelRequestRevocation = "";
        String labelFacility = "";
        String labelAssetCode = "";


        try {
            // Wrapping lets a top-level array be read by key. An empty result gives {'MyWork':},
            // which throws and leads to the placeholder row below.
            JSONObject obj2 = new JSONObject("{'MyWork':" + results + "}");
            JSONArray arr2 = obj2.getJSONArray("MyWork");

            // A fresh list each run, so rows from an earlier run never carry over.
            rowItems = new ArrayList<>();

            // Starts as "", so a first row whose return_code is "" counts as a repeat and is
            // skipped.
            String previousCode = "";

            for (int i = 0; i < arr2.length(); i++) {

                // Module code SR, WR, WO or other drives the request filter and the asset/location
                // label below.
                String request_module_code = arr2.getJSONObject(i).getString("return_description6");
                String crew_name = arr2.getJSONObject(i).getString("return_description4");

                labelDescription3 = arr2.getJSONObject(i).getString("return_description3");
                // read only so that a missing field fails like the others
                arr2.getJSONObject(i).getString("return_description22");

                // The grouping key; only adjacent rows are compared, so the same code recurring
                // later in the array produces a second row.
                item_code = arr2.getJSONObject(i).getString("return_code");

                labelDueDate = arr2.getJSONObject(i).getString("return_description11");

                labelAssetCode = arr2.getJSONObject(i).getString("return_description10");
                arr2.getJSONObject(i).getString("return_description10");

                labelRequestRevocation = arr2.getJSONObject(i).getString("return_description2");
                arr2.getJSONObject(i).getString("completed");
                String labelWorkOrderStatusCode = arr2.getJSONObject(i).getString("return_description21");
                String serviceTypeCode = arr2.getJSONObject(i).getString("service_type_code");
                String labelAssetNumber = arr2.getJSONObject(i).getString("return_description10");
                labelWONumber = arr2.getJSONObject(i).getString("return_description5");
                logTag = arr2.getJSONObject(i).getString("priority_level");
                String recStatus = arr2.getJSONObject(i).getString("rec_status");

                labelFacility = arr2.getJSONObject(i).getString("return_description23");

                String labelLatitude = arr2.getJSONObject(i).getString("latitude");
                String labelLongitude = arr2.getJSONObject(i).getString("longitude");

                String labelFOSCCP = arr2.getJSONObject(i).getString("return_description13");
                String labelMapAtlas = arr2.getJSONObject(i).getString("return_description17");

                String attempt_number = arr2.getJSONObject(i).getString("return_description16");

                String labelFO = "";

                // Optional field; every other field read in this loop is required, and a missing
                // one throws.
                if (arr2.getJSONObject(i).has("return_description26")) {
                    labelFO = arr2.getJSONObject(i).getString("return_description26");
                }

                // Code to ensure groups do not repeat in the List View
                if (!item_code.equals(previousCode)) {

                    // Filtered rows are skipped without becoming the previous code
                    if (blnFilterRequests && !"SR".equals(request_module_code) && !"WR".equals(request_module_code)
                            || !"".equals(filter_fops_id) && !filter_fops_id.equals(labelFOSCCP)
                            || !"".equals(filter_crew_name) && !filter_crew_name.equals(crew_name)) {
                        // Because && binds before ||, a row is skipped if any one test holds. With
                        // filter_requests on, a WO row is skipped; with filter_crew_name "Crew A",
                        // a row for "Crew B" is skipped. Since previousCode stays as it was, the
                        // next row with the same code is tested again and can still be kept.
                        continue;
                    }

                    // WO and WR rows show "Asset: (number) description"; any other module shows a
                    // location line.
                    if (("WO".equals(request_module_code)) || ("WR".equals(request_module_code))) {
                        labelAssetDescription = "Asset: (" + labelAssetNumber + ") " + arr2.getJSONObject(i).getString("return_description9");
                    } else {
                        labelAssetDescription = "Location: " + arr2.getJSONObject(i).getString("return_description");
                        // Cleared so that a non-asset row carries no asset code.
                        labelAssetCode = "";
                    }
                    // When show_completed is on, only rows with status CP, CA, CF, DA or DF are
                    // kept.
                    if (blnFilterShowCompleted) {
                        if ("CP".equals(labelWorkOrderStatusCode) || ("CA".equals(labelWorkOrderStatusCode)) || ("CF".equals(labelWorkOrderStatusCode)) || ("DA".equals(labelWorkOrderStatusCode)) || ("DF".equals(labelWorkOrderStatusCode))) {
                            RowItemGeneral item;
                            // i is the row's position in the server array, not its position in
                            // rowItems.
                            item = new RowItemGeneral(item_code, request_module_code, serviceTypeCode, i, labelAssetDescription, labelRequestRevocation, labelAssetCode, labelDescription3, labelWorkOrderStatusCode, labelAssetNumber, crew_name, labelWONumber, logTag, recStatus, labelFacility, labelLatitude, labelLongitude, labelDueDate, attempt_number, labelMapAtlas, labelFO);
                            rowItems.add(item);
                        }
                    } else {
                        // When show_completed is off, rows with status CP or C are dropped and
                        // every other status is kept.
                        if ("CP".equals(labelWorkOrderStatusCode) || ("C".equals(labelWorkOrderStatusCode))) {

                        } else {
                            RowItemGeneral item;
                            item = new RowItemGeneral(item_code, request_module_code, serviceTypeCode, i, labelAssetDescription, labelRequestRevocation, labelAssetCode, labelDescription3, labelWorkOrderStatusCode, labelAssetNumber, crew_name, labelWONumber, logTag, recStatus, labelFacility, labelLatitude, labelLongitude, labelDueDate, attempt_number, labelMapAtlas, labelFO);
                            rowItems.add(item);
                        }

                    }

                }

                // Updated even when a row was dropped for its status. Rows A(CP) then A(OP), with
                // show_completed off, yield no row for A, because the second row is treated as a
                // repeat.
                previousCode = item_code;

            }


        } catch (JSONException ex) {

            // Any rows parsed before the failure are thrown away, and the list becomes a single
            // blank row.
            rowItems = new ArrayList<>();
            RowItemGeneral item = new RowItemGeneral("", "", "", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            rowItems.add(item);

        }

        // Called with either the filtered rows or the one blank row; an empty list means every row
        // was filtered out.
        if (mFragmentCallback != null) {
            mFragmentCallback.onGetWorkTaskDone(rowItems);
        }

    }

}
