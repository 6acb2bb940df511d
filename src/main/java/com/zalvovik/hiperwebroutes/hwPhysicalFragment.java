/*
 * Shows a pull-to-refresh list of work-history records for a batch number taken from the host
 * activity's intent extra "batch_no". Once the activity exists, the fragment wires the swipe
 * container and list, then starts syncToDoData. That task posts the member key and batch number as
 * JSON to a web service and turns the returned JSON array into JazzArtist rows. It then installs a
 * new JazzAdapter, which binds each row through a ViewHolder. A pull gesture reruns the same task,
 * and tapping a row starts an activity with that row's record id.
 */
package com.zalvovik.hiperwebroutes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvovik.hiperwebroutes.utils.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwPhysicalFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Stays "" when the intent has no extras, which stops loading; otherwise it is sent to the
     * service as "cycle_count_physical_count".
     */
    private String sBatchNo;
    private JazzAdapter adapter;
    private ListView listView;
    /**
     * Replaced with a fresh list on each successful load; onItemClick indexes into it by list
     * position.
     */
    private ArrayList<JazzArtist> mArtists;
    private SwipeRefreshLayout swipeLayout;
    private JazzArtist ja;
    /**
     * Each syncToDoData constructor overwrites this, so the background task reads preferences
     * through the activity passed at execute time.
     */
    private Context mContext;
    private static final String TAG = "ZalvoVik";

    public hwPhysicalFragment() {
        super();
        mContext = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        this.getActivity().invalidateOptionsMenu();
        return inflator.inflate(R.layout.fragment_cycle_count, null, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

            // Resetting to "" first makes the empty check below catch a launch without extras.
            sBatchNo = "";
        Bundle extras = this.getActivity().getIntent().getExtras();
        if (extras != null) {
            sBatchNo = extras.getString("batch_no");
        }
        // Returning here skips wiring the swipe layout and list, so no request is made for an
        // empty batch number.
        if ("".equals(sBatchNo)) {
            alertDialog("Invalid Batch No. Please go back and try again.");
            return;
        }
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Rows may hold focusable children while the list itself takes no focus, so taps still
        // reach onItemClick.
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(true);

        // Create worker class of asynctask
        new syncToDoData(this.getActivity()).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Rows built from a "Nothing found." entry never set recid, so this yields null for them.
        String sCycleCountNo = mArtists.get(position).recid;
        SharedPreferences memberPref = this.getActivity().getSharedPreferences("membership_data", 0);
        String memberURL = memberPref.getString("member_url", null);

        SharedPreferences loginPref = this.getActivity().getSharedPreferences("login_data", 0);
        String sMemberID = loginPref.getString("memberID", null);

        Intent intent = new Intent(this.getActivity(), hwPhysicalFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("cycle_count_no", sCycleCountNo);
        intent.putExtras(bundle);
        // Started from the host activity with request code 25, so any result comes back to the
        // activity, not to this fragment.
        this.getActivity().startActivityForResult(intent, 25);
    }

    @Override
    public void onRefresh() {
        // Create worker class of asynctask
        new syncToDoData(this.getActivity()).execute();
    }

    public void alertDialog(String sMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Message");
        // Not cancelable by the back key; "Go Back" only dismisses the dialog.
        builder.setMessage(sMessage).setCancelable(false)
                .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs one fetch per execute: onPreExecute shows the spinner, doInBackground returns the raw
     * response body or "" on any caught error, and onPostExecute parses it and always clears the
     * spinner.
     */
    private class syncToDoData extends AsyncTask<String, Void, String> {

        public syncToDoData(Context c) {
            mContext = c;
        }

        protected void onPreExecute() {
            swipeLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences loginPref = mContext.getSharedPreferences("login_data", 0);
            String sMemberKey = loginPref.getString("memberKey", null);

            String sUserCode = loginPref.getString("userCode", null);

            SharedPreferences memberPref = mContext.getSharedPreferences("membership_data", 0);
            // This base URL is joined directly with the service path below, so it must end with a
            // slash.
            String memberURL_WebServices = memberPref.getString("member_url_web_services", null);

            String resultServer = "";

            ArrayList<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", sMemberKey));
            nameValuePairs.add(new BasicNameValuePair("cycle_count_physical_count", sBatchNo));

            HttpClient httpclient = new DefaultHttpClient();
            // Connection attempts give up after 15000 ms; an IOException is then logged and the
            // empty result is returned.
            httpclient.getParams().setIntParameter(
                    HttpConnectionParams.CONNECTION_TIMEOUT, 15000);

            JSONObject jsonObject = new JSONObject();
            HttpPost httppost = null;

            try {
                httppost = new HttpPost(memberURL_WebServices + "hwServices/CISService.svc/SearchWorkHistory");
                // Builds a body like {"member_key":"…","cycle_count_physical_count":"…"} from the
                // pairs above.
                for (NameValuePair nameValuePair : nameValuePairs) {
                    jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
                }

                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                httppost.setEntity(stringEntity);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    resultServer = RestClient.convertStreamToString(instream);
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Encoding error: " + e.toString());
            } catch (ClientProtocolException e) {
                Log.e(TAG, "Protocol error: " + e.toString());
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            } finally {
                // Runs on success and failure alike, so each task's client releases its
                // connections.
                httpclient.getConnectionManager().shutdown();
            }
            return resultServer;
        }

        protected void onPostExecute(String results) {
            try {
                // The response is expected to be a bare JSON array, so it is wrapped into an
                // object to read it by key. An empty result gives "{'WorkHistory':}", which fails
                // to parse; the catch below then leaves the current adapter in place.
                String s = "{'WorkHistory':" + results + "}";
                JSONObject reader = new JSONObject(s);
                JSONArray membermenu = reader.getJSONArray("WorkHistory");

                mArtists = new ArrayList<JazzArtist>();

                hwPhysicalFragment jz;

                for (int i = 0; i < membermenu.length(); i++) {

                    String complete_date = membermenu.getJSONObject(i).getString("complete_date");
                    String so_wo_id = membermenu.getJSONObject(i).getString("so_wo_id");
                    String task_desc = membermenu.getJSONObject(i).getString("task_desc");
                    String asset_desc = membermenu.getJSONObject(i).getString("asset_desc");
                    String module_code = membermenu.getJSONObject(i).getString("module_code");
                    String crew_name = membermenu.getJSONObject(i).getString("crew_name");
                    String crew_comment = membermenu.getJSONObject(i).getString("crew_comment");

                    if (crew_comment == null) {
                        crew_comment = "N/A";
                    }

                    if (asset_desc == null) {
                        asset_desc = "N/A";
                    }

                    if (complete_date == null) {
                        complete_date = "N/A";
                    }

                    if (so_wo_id == null) {
                        so_wo_id = "N/A";
                    }

                    if (task_desc == null) {
                        task_desc = "N/A";
                    }

                    jz = hwPhysicalFragment.this;
                    ja = jz.new JazzArtist();

                    // org.json's getString returns the text "null" for a JSON null, so a record
                    // without a work id becomes a single "Nothing found." row with no detail
                    // fields.
                    if ("null".equals(so_wo_id) || so_wo_id == null) {
                        ja.address = "Nothing found.";
                    }
                    else {
                        // For example, module_code "SO" and so_wo_id "42" give the title "SO:42"
                        // and an asset line starting "Location: "; any other module gets "Asset:
                        // ".
                        ja.address = module_code + ":" + so_wo_id;
                        if ("SO".equals(module_code)) {
                            ja.asset = "Location: " + asset_desc;
                        }
                        else {
                            ja.asset = "Asset: " + asset_desc;
                        }
                        ja.task = "Task: " + task_desc;
                        ja.jobid = "Complete Date: " + complete_date;
                        ja.comment = "Comments: " + crew_comment;
                        ja.recid = so_wo_id;
                        ja.module = module_code;
                    }
                    mArtists.add(ja);
                }

                // Load into array list
                if (mArtists != null) {
                    // A new adapter replaces the previous one on each successful parse, including
                    // when the array is empty.
                    adapter = new JazzAdapter(mArtists);
                    setListAdapter(adapter);
                }
            }
            catch (JSONException e) {

            }
            // Reached after both success and a swallowed parse error, so the spinner never stays
            // on after a completed task.
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Holds the display strings for one list row; toString supplies the title text that
     * ArrayAdapter puts into artist_name_textview.
     */
    private class JazzArtist {
        public String address;
        public String asset;
        public String task;
        public String jobid;
        public String recid;
        public String comment;
        public String module;

        @Override
        public String toString() {
            return address;
        }
    }

    private class JazzAdapter extends ArrayAdapter<JazzArtist> {
        public JazzAdapter(List<JazzArtist> jazzArtists) {
            super(getActivity(), R.layout.cycle_count_list_item, R.id.artist_name_textview, jazzArtists);
        }

        /**
         * The base adapter inflates or reuses the row and sets its title. A freshly inflated row
         * (view differs from convertView) gets a new ViewHolder tag, while a recycled row keeps
         * the tag it already has.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            if (view != convertView) {
                if (view != null) {
                    ViewHolder holder = new ViewHolder();

                    TextView tasksView = (TextView) view.findViewById(R.id.artist_albums_textview);
                    TextView todoidView = (TextView) view.findViewById(R.id.txtToDoID);
                    TextView txtAssetDesc = (TextView) view.findViewById(R.id.txtAssetDesc);
                    TextView txtComment = (TextView) view.findViewById(R.id.txtComment);

                    holder.txtAssetDesc = txtAssetDesc;
                    holder.txtComment = txtComment;
                    holder.tasksView = tasksView;
                    holder.todoidView = todoidView;

                    view.setTag(holder);
                }
            }

            ViewHolder mHolder = (ViewHolder) view.getTag();

            String task = getItem(position).task;
            String jobid = getItem(position).jobid;
            String asset = getItem(position).asset;
            String comment = getItem(position).comment;

            // Only "Nothing found." rows leave asset null, so their four detail views are hidden
            // and only the title shows.
            if (asset == null || "null".equals(asset)) {
                mHolder.tasksView.setVisibility(View.GONE);
                mHolder.todoidView.setVisibility(View.GONE);
                mHolder.txtAssetDesc.setVisibility(View.GONE);
                mHolder.txtComment.setVisibility(View.GONE);

                // Clearing text on hidden views keeps a recycled row from carrying stale details
                // into a later visible state.
                mHolder.tasksView.setText("");
                mHolder.todoidView.setText("");
                mHolder.txtAssetDesc.setText("");
                mHolder.txtComment.setText("");
            }
            else {
                mHolder.tasksView.setVisibility(View.VISIBLE);
                mHolder.todoidView.setVisibility(View.VISIBLE);
                mHolder.txtAssetDesc.setVisibility(View.VISIBLE);
                mHolder.txtComment.setVisibility(View.VISIBLE);

                mHolder.tasksView.setText(task);
                mHolder.todoidView.setText(jobid);
                mHolder.txtAssetDesc.setText(asset);
                mHolder.txtComment.setText(comment);
            }
            return view;
        }
    }

    /**
     * Caches the four detail TextViews of a row so rebinding skips findViewById.
     */
    private class ViewHolder {
        public TextView tasksView;
        public TextView todoidView;
        public TextView txtAssetDesc;
        public TextView txtComment;
    }
}
