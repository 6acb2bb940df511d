/*
 * Shows the signed-in user's cycle counts as a pull-to-refresh list and opens the physical count
 * screen for the row tapped. A background task reads credentials and the service base URL from
 * shared preferences, posts a JSON request and passes the raw reply to the UI thread. There the
 * reply is parsed into JazzArtist rows, stored in mArtists and shown through JazzAdapter. The
 * first load in onActivityCreated and each swipe both start a new task, and each successful parse
 * replaces mArtists, the list onItemClick reads by position.
 */
package com.zalvovik.hiperwebroutes;

import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

/**
 * The fragment is its own refresh and row-click listener, so onActivityCreated wires this one
 * instance to both the swipe layout and the list view.
 */
public class hwCycleCountFragment extends ListFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {


    private static final String TAG = "ZalvoVik";
    private ListView listView;
    /**
     * Rows from the latest successful parse; null until a reply is first parsed, and indexed by
     * list position in onItemClick.
     */
    private ArrayList<JazzArtist> mArtists;
    private JazzAdapter adapter;
    private JazzArtist ja;
    /**
     * Set again by each syncToDoData constructor; doInBackground reads shared preferences through
     * it.
     */
    private Context mContext = getActivity();
    private SwipeRefreshLayout swipeLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the host activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();
        return inflater.inflate(R.layout.fragment_cycle_count,null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


        // Views are looked up here and not in onCreateView because getView() returns the inflated
        // layout only after onCreateView has returned.
        swipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(true);

        // First load; onRefresh runs the same task again on each swipe.
        new syncToDoData(getActivity()).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mArtists, the list the adapter was built from; a 'Nothing found.' row
        // carries no recid, so batch_no is passed as null.
        String batch = mArtists.get(position).recid;

        Bundle args = new Bundle();
        args.putString("batch_no", batch);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = new hwCycleCountPhysicalCount();
        fragment.setArguments(args);
        // Swaps the count screen into the activity's container without a back stack entry; the
        // chosen batch reaches it only through its arguments.
        fragmentTransaction.replace(R.id.container, fragment).commit();

    }

    @Override
    public void onRefresh() {
        new syncToDoData(getActivity()).execute();
    }


    /**
     * Fetches the list off the UI thread and rebuilds the adapter on it; a new instance is created
     * for every load because an AsyncTask can be executed only once.
     */
    private class syncToDoData extends AsyncTask<String, Void, String>{

        public syncToDoData(Context context){
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Show the refresh indicator before sending the http request
            swipeLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... arg0) {

            // A missing preference comes back as null, and a null member key or user code is left
            // out of the request body because JSONObject.put with a null value removes that name.
            SharedPreferences prefs = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String member_key = prefs.getString("memberKey", null);
            String user_code = prefs.getString("userCode", null);

            prefs = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = prefs.getString("member_url_web_services", null);

            // Stays empty when the request throws or the reply has no entity; onPostExecute then
            // fails to parse it and the old list stays on screen.
            String ret = "";
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("member_key", member_key));
            parameters.add(new BasicNameValuePair("member_request", "cycle_count"));
            parameters.add(new BasicNameValuePair("user_code", user_code));

            HttpClient client = new DefaultHttpClient();
            // Only the connect phase is limited, to 15000 ms.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit

            HttpPost post;
            JSONObject holder = new JSONObject();
            try{
                post = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberDataA");

                // Copies the pairs into one JSON body, e.g. {"member_key":…,
                // "member_request":"cycle_count", "user_code":…}.
                for(NameValuePair p : parameters) {
                    holder.put(p.getName(),p.getValue());
                }

                StringEntity se = new StringEntity(holder.toString());
                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();
                if(entity != null){
                    InputStream instream = entity.getContent();
                    ret = RestClient.convertStreamToString(instream);
                }
            }
            catch(JSONException e)
            {
                Log.e(TAG, "JSON parse error: " + e.toString());
            }
            catch (UnsupportedEncodingException e) {
            }
            catch (ClientProtocolException e) {
            }
            catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            }
            finally {
                // Runs on every path, releasing the client's connections whether the post
                // succeeded or threw.
                client.getConnectionManager().shutdown();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String results)
        {
            try
            {
                // The reply is a bare JSON array; wrapping it as {'CycleCount':[...]} lets
                // getJSONArray read it, and org.json accepts the single-quoted key. An empty reply
                // becomes {'CycleCount':}, which throws and is swallowed below.
                results = "{'CycleCount':" + results + "}";
                JSONObject json = new JSONObject(results);
                JSONArray jArray = json.getJSONArray("CycleCount");

                mArtists = new ArrayList<JazzArtist>();

                for(int i=0;i<jArray.length();i++){
                    String return_code = jArray.getJSONObject(i).getString("return_code");
                    jArray.getJSONObject(i).getString("return_description");
                    String return_description2 = jArray.getJSONObject(i).getString("return_description2");

                    JazzArtist ja = new JazzArtist();
                    // getString turns a JSON null into the text "null", so a null return_code
                    // yields a placeholder row with only an address.
                    if("null".equals(return_code) || return_code == null) {
                        ja.address = "Nothing found.";
                    }
                    else {
                        ja.recid = return_code;
                        ja.address = "Cycle Count #: " + return_code;
                        ja.asset = "Cycle Count #: "  + return_code;
                        // task shows as the date line, asset as the description, and address,
                        // through toString, as the row title.
                        ja.task = "Date:" + return_description2;
                    }

                    mArtists.add(ja);
                }

                // Skips the adapter when the fragment was detached while the request ran, since
                // ArrayAdapter needs the activity as its context.
                if(mArtists != null && getActivity() != null) {
                    adapter = new JazzAdapter(mArtists);
                    setListAdapter(adapter);
                }
            }
            catch(JSONException e)
            {

            }
            // Reached after both a successful parse and a swallowed JSONException, so the spinner
            // stops either way.
            swipeLayout.setRefreshing(false);
        }

    }

    //To hold each row item
    private class ViewHolder {
        /**
         * Cached lookups for one row view, stored as its tag so recycled rows skip findViewById.
         */
        public TextView txtAssetDesc;
        public TextView txtComment;
        public TextView tasksView;
        public TextView todoidView;
    }

    // This is used to store the contents of one row in the cycle count list
    private class JazzArtist {
        public String jobid;
        public String recid;
        public String address;
        public String module;
        public String task;
        public String comment;
        public String asset;

        @Override
        public String toString() {
            // ArrayAdapter writes this value into R.id.artist_name_textview, so address is the row
            // title, including the 'Nothing found.' text.
            return address;
        }
    }

    private class JazzAdapter extends ArrayAdapter<JazzArtist> {

        public JazzAdapter(List<JazzArtist> artists) {
            // Passing the text view id lets the base class fill artist_name_textview with each
            // item's toString().
            super(getActivity(), R.layout.cycle_count_list_item, R.id.artist_name_textview, artists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // The base class inflates a new row when convertView is null and sets its title; a
            // returned view that differs from convertView is fresh and needs a holder.
            v = super.getView(position, v, parent);
            ViewHolder vh;
            if (v != convertView && v != null) {
                vh = new ViewHolder();
                TextView tasksView = (TextView) v.findViewById(R.id.artist_albums_textview);
                TextView todoidView = (TextView) v.findViewById(R.id.txtToDoID);
                TextView txtAssetDesc = (TextView) v.findViewById(R.id.txtAssetDesc);
                TextView txtComment = (TextView) v.findViewById(R.id.txtComment);

                vh.txtAssetDesc = txtAssetDesc;
                vh.txtComment = txtComment;
                vh.tasksView = tasksView;
                vh.todoidView = todoidView;
                v.setTag(vh);
            }

            // Each row view reaching this line carries a holder tag, set when it was first
            // inflated.
            vh = (ViewHolder) v.getTag();
            String strTasks = (getItem(position)).task;
            String strToDoId = (getItem(position)).recid;
            String strAssetDesc = (getItem(position)).asset;
            // Placeholder rows have no asset, so each detail view is hidden and cleared, leaving
            // only the title.
            if(strAssetDesc == null || "null".equals(strAssetDesc)) {
                vh.tasksView.setVisibility(View.GONE);
                vh.todoidView.setVisibility(View.GONE);
                vh.txtAssetDesc.setVisibility(View.GONE);
                vh.txtComment.setVisibility(View.GONE);
                vh.tasksView.setText("");
                vh.todoidView.setText("");
                vh.txtAssetDesc.setText("");
                vh.txtComment.setText("");
            }
            else {
                vh.tasksView.setText(strTasks);
                vh.todoidView.setText(strToDoId);
                vh.txtAssetDesc.setText(strAssetDesc);
                // Comment and id views are hidden for real rows; recid is still written into the
                // hidden id view.
                vh.txtComment.setVisibility(View.GONE);
                vh.todoidView.setVisibility(View.GONE);
            }
            return v;
        }
    }

}
