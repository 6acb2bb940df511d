/*
 * Shows the routes the server returns for the member's default dashboard and opens the chosen
 * route in RoutingMainActivity. GetRouteList fills the adapter field asynchronously, and row taps
 * read rows back from it. A tap first asks CheckOpenRoute whether the route has open stops. If it
 * does, the user picks between resuming them and deleting them with DeleteOpenRoute. Every path
 * writes crew_id and crew_code to login_data, starts RoutingMainActivity with route_id and
 * crew_id, and finishes this screen. Back and the home button only show a prompt, so a route or
 * the skip button is the only way out.
 */
package com.zalvovik.hiperwebroutes.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.tasks.CheckOpenRoute;
import com.zalvovik.hiperwebroutes.tasks.DeleteOpenRoute;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteSelection extends AppCompatActivity {


	ListView listView;

    private Button btnSkip;

	Context mContext               = this;

	private int noofchildsinspected;

	AlertDialog alertDialog;
	private String parent_id;
	private String parent_asset_code;

	private String publicAssetID;
	private String publicWOID;

	private String lWOID;
	private String lCrewName;

	private String lTaskID;
	private String lRecID;

	private String action;

	ListView 					lv;
	/**
	 * Stays null until the GetRouteList callback builds it; row clicks and dialog buttons read
	 * rows from it by position.
	 */
	private JazzAdapter 		adapter;
	private ArrayList<JazzArtist> 			mArtists;
    private String 				conditions_list="";
    private String 				qand="";
    public String 		        tempTasks;

	private static final String TAG = "ZalvoVik";
    private static final int LOG_INSPECTION = 2;
    private static final int TAKE_IMAGE   = 1;
    private Uri imageUri;

	ArrayList<String> stringLocationArrayList;
	ArrayList<String> stringArrayList;
	ArrayList<String> stringTownsCodeArrayList;
	ArrayList<String> stringClassArrayList;

    SubMenu subMenu1;
    TextView stextstatus;
    LinearLayout llStatusBar;
	private String nMemberID;
	private String memberKey;
	private String employeeid;
	ActionBar actionBar;

	/**
	 * DEF_MOBILEDASHBOARD from membership_data, defaulting to "". It must be read before
	 * GetRouteList runs because it is sent with the route request, and it also picks the skip
	 * button's label and target.
	 */
	private String DEF_DASHBOARD;



    @Override
	public void onBackPressed() {

        alertNotification(this,"Route","Please select a route first.");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list);

        // Resets CURRENT_DASHBOARD to "" each time the screen opens, so a value left by an earlier
        // skip does not carry over. Only the skip button sets it again; choosing a route leaves it
        // empty.
        SharedPreferences settingsAppData  = getSharedPreferences("login_data",MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsAppData.edit();
        editor.putString("CURRENT_DASHBOARD","");
        editor.commit();

        ActivityCompat.invalidateOptionsMenu(this);

		SharedPreferences settings2      = getSharedPreferences("login_data", MODE_PRIVATE);
		nMemberID       = settings2.getString("memberID",null);
		memberKey = settings2.getString("memberKey",null);
		employeeid = settings2.getString("employeeID", null);


		SharedPreferences settings3 = getSharedPreferences("membership_data", MODE_PRIVATE);
		DEF_DASHBOARD = settings3.getString("DEF_MOBILEDASHBOARD","");


        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle("Select your Route");


		// The callback calls setAdapter on lv, so lv must be assigned by the time that callback
		// runs.
		GetRouteList();

    	lv = (ListView) findViewById(android.R.id.list);

		btnSkip = (Button) findViewById(R.id.btnSkip);


        // Only these three dashboard codes relabel the button; any other value keeps the label
        // from the layout.
        if("NB".equals(DEF_DASHBOARD)){

            btnSkip.setText("GO TO SPECIAL PICKUPS DASHBOARD");

        } else if("NC".equals(DEF_DASHBOARD)){
            btnSkip.setText("GO TO DELIVERY DASHBOARD");
        } else if("NR".equals(DEF_DASHBOARD)){
            btnSkip.setText("GO TO DELIVERY DASHBOARD");
        }

    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// The row's assetclassid, taken from job_code, is the route id that is sent to the
				// server and later passed on as route_id.
				String sRouteID = adapter.getItem(position).assetclassid;

				new CheckOpenRoute(RouteSelection.this, sRouteID, new CheckOpenRoute.FragmentCallback() {
					@Override
					public void onTaskDone(String results) {

						try {
							// Wrapping the raw reply as the value of a 'results' key lets a bare
							// JSON array be parsed; org.json accepts the single quotes. A reply
							// that is not an array throws JSONException and ends up in the catch
							// below.
							JSONObject data = new JSONObject("{'results':"+results+"}");
							JSONArray Jsonresults = data.getJSONArray("results");

							{

								// True when any element has return_message "YES". In that case the
								// choice is handed to a dialog that cannot be dismissed without
								// choosing.
								if(hasOpenStops(Jsonresults)) {

									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setTitle("Existing incomplete stops found");
									builder.setMessage("Do you want to finish your stops or start a new route?")
											.setCancelable(false)
											.setNegativeButton("Finish Open Route", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();

													// position was captured when the row was tapped, and
													// the row is read again only when the button is
													// pressed. This works because the adapter is built
													// once, in onCreate.
													String assetID = adapter.getItem(position).assetid;
													String assetCode = adapter.getItem(position).assetcode;
													String assetClassID = adapter.getItem(position).assetclassid;
													String assetDesc = adapter.getItem(position).assetdesc;

													SharedPreferences settingsAppData = getSharedPreferences("login_data", MODE_PRIVATE);
													SharedPreferences.Editor editor = settingsAppData.edit();

													// crew_id holds the row's assetid
													// (return_description8) and crew_code its assetcode
													// (return_code).
													editor.putString("crew_id", assetID);
													editor.putString("crew_code", assetCode);
													editor.commit();

													Intent intent = new Intent(RouteSelection.this, RoutingMainActivity.class);
													Bundle bundle = new Bundle();

													bundle.putString("route_id", assetClassID);
													bundle.putString("crew_id", assetID);


													intent.putExtras(bundle);
													startActivity(intent);
													// Finishing removes this screen from the back stack,
													// so back in RoutingMainActivity does not return to
													// the route list.
													RouteSelection.this.finish();

												}
											})
											.setPositiveButton("Start New Route", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();

													new DeleteOpenRoute(RouteSelection.this, sRouteID, new DeleteOpenRoute.FragmentCallback() {
														@Override
														public void onTaskDone(String results) {

															String assetID = adapter.getItem(position).assetid;
															String assetCode = adapter.getItem(position).assetcode;
															String assetClassID = adapter.getItem(position).assetclassid;
															String assetDesc = adapter.getItem(position).assetdesc;

															SharedPreferences settingsAppData = getSharedPreferences("login_data", MODE_PRIVATE);
															SharedPreferences.Editor editor = settingsAppData.edit();

															editor.putString("crew_id", assetID);
															editor.putString("crew_code", assetCode);
															editor.commit();

															Intent intent = new Intent(RouteSelection.this, RoutingMainActivity.class);
															Bundle bundle = new Bundle();

															bundle.putString("route_id", assetClassID);
															bundle.putString("crew_id", assetID);


															intent.putExtras(bundle);
															startActivity(intent);
															RouteSelection.this.finish();

														}
													}).execute();
												}
											});
									AlertDialog alert = builder.create();
									alert.show();
								} else {
									String assetID = adapter.getItem(position).assetid;
									String assetCode = adapter.getItem(position).assetcode;
									String assetClassID = adapter.getItem(position).assetclassid;
									String assetDesc = adapter.getItem(position).assetdesc;

									SharedPreferences settingsAppData  = getSharedPreferences("login_data",MODE_PRIVATE);
									SharedPreferences.Editor editor = settingsAppData.edit();

									editor.putString("crew_id",assetID);
									editor.putString("crew_code", assetCode);
									editor.commit();

									Intent intent = new Intent(RouteSelection.this, RoutingMainActivity.class);
									Bundle bundle = new Bundle();

									bundle.putString("route_id",assetClassID);
									bundle.putString("crew_id",assetID);


									intent.putExtras(bundle);
									startActivity(intent);
									RouteSelection.this.finish();
								}

							}
						} catch(JSONException e) {
							// If the reply cannot be parsed, or an element lacks return_message,
							// the route is opened the same way as when no open stops are found.
							String assetID = adapter.getItem(position).assetid;
							String assetCode = adapter.getItem(position).assetcode;
							String assetClassID = adapter.getItem(position).assetclassid;
							String assetDesc = adapter.getItem(position).assetdesc;

							SharedPreferences settingsAppData  = getSharedPreferences("login_data",MODE_PRIVATE);
							SharedPreferences.Editor editor = settingsAppData.edit();

							editor.putString("crew_id",assetID);
							editor.putString("crew_code", assetCode);
							editor.commit();

							Intent intent = new Intent(RouteSelection.this, RoutingMainActivity.class);
							Bundle bundle = new Bundle();

							bundle.putString("route_id",assetClassID);
							bundle.putString("crew_id",assetID);


							intent.putExtras(bundle);
							startActivity(intent);
							RouteSelection.this.finish();
						}
					}

				}).execute();

    		}

    	  });





           // Skips route selection: it records which dashboard to show and passes "0" for both ids
           // instead of a selected route.
           btnSkip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

               SharedPreferences settingsAppData  = getSharedPreferences("login_data",MODE_PRIVATE);
                SharedPreferences.Editor editor = settingsAppData.edit();

                // Example: DEF_DASHBOARD "NB" stores PICKUP, and "NC" or "NR" stores DELIVERY. Any
                // other code leaves the "" written in onCreate.
                if("NB".equals(DEF_DASHBOARD)){
                    editor.putString("CURRENT_DASHBOARD","PICKUP");
                } else if("NC".equals(DEF_DASHBOARD)){
                    editor.putString("CURRENT_DASHBOARD","DELIVERY");
                } else if("NR".equals(DEF_DASHBOARD)){
                    editor.putString("CURRENT_DASHBOARD","DELIVERY");
                }
                editor.commit();

                Intent intent = new Intent(RouteSelection.this, RoutingMainActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("route_id",String.valueOf(0));
                bundle.putString("crew_id",String.valueOf(0));


                intent.putExtras(bundle);
                startActivity(intent);
                RouteSelection.this.finish();

            }
        });


    }

	/**
	 * Requests "dept_routes" for DEF_DASHBOARD and turns each element of the reply array into a
	 * JazzArtist row. job_code becomes assetclassid, return_code becomes assetcode,
	 * return_description becomes assetdesc, and return_description8 becomes assetid.
	 */
	private void GetRouteList(){
		String memberFunction = "dept_routes";

		new GetMemberData(this, memberFunction, DEF_DASHBOARD, new GetMemberData.FragmentCallback() {
			@Override
			public void onTaskDone(String authResult) {

				try {
					JSONObject data = new JSONObject("{'RouteStopDetail':"+authResult+"}");
					JSONArray Jsonresults = data.getJSONArray("RouteStopDetail");
					mArtists = new ArrayList<JazzArtist>();
					if(Jsonresults.length()>0){

						for(int i = 0; i< Jsonresults.length();i++) {
							// getString throws when any element lacks one of these keys, so a
							// single malformed element makes the whole list fail to load.
							String assetclassid     = Jsonresults.getJSONObject(i).getString("job_code").toString();
							String assetcode        = Jsonresults.getJSONObject(i).getString("return_code").toString();
							String assetdesc        = Jsonresults.getJSONObject(i).getString("return_description").toString();
							String assetid          = Jsonresults.getJSONObject(i).getString("return_description8").toString();

							String allowShow = Jsonresults.getJSONObject(i).getString("return_description10").toString();

							// Only the exact value "NO" hides a route; any other value, including
							// an empty one, shows it.
							if("NO".equals(allowShow)){
								// route is hidden from the list
							} else {
								JazzArtist jazzArtist = new JazzArtist();
								jazzArtist.assetid = assetid;
								jazzArtist.assetcode = assetcode;
								jazzArtist.assetdesc = assetdesc;
								jazzArtist.assetclassid = assetclassid;
								mArtists.add(jazzArtist);
							}

						}
					}

					// An empty reply array still gets an adapter, which shows an empty list rather
					// than the error alert.
					adapter = new JazzAdapter(mArtists);
					lv.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure the adapter stays unset, the list stays empty, and the
					// user sees this alert.
					alertNotification(RouteSelection.this, "Route", "Unable to load the route list.");
				}

			}
		}).execute();
	}




	/**
	 * The up arrow is shown but does not navigate; it gives the same prompt as back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    Boolean			navDrawerVisible = false;
	

	    switch (item.getItemId()) {

		case android.R.id.home:
            alertNotification(this,"Route","Please select a route first.");
		    return true;
		default:

		    return super.onOptionsItemSelected(item);
	    }
	}

    /**
     * Shows a message whose only button is OK. Because it cannot be cancelled, it stays up until
     * OK is tapped.
     */
    public void alertNotification(Context mContext,String title,String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)

                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Builds the same prompt the row tap uses for open stops, but here both buttons only dismiss
	 * it and take no action.
	 */
	public void alertTripNotification(final Context mContext){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Existing incomplete stops found");
		builder.setMessage("Do you want to finish your stops or start a new route?")
				.setCancelable(false)
				.setNegativeButton("Finish Stops", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Start New Route", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}


  /**
   * Holds a row's two TextViews. It is attached to the row view as its tag so that recycled rows
   * skip the lookups.
   */
  public class ViewHolder {
    public TextView crewNameView;
    public TextView crewCodeView;
 }


    	 /**
    	  * ArrayAdapter backed by the route list. The base class inflates
    	  * route_selection_list_item and writes toString (assetdesc) into txtCrewName, and getView
    	  * then sets both text fields itself.
    	  */
    	 public class JazzAdapter extends ArrayAdapter<JazzArtist>{
    		 public JazzAdapter(List<JazzArtist> artists) {

    			 super(RouteSelection.this, R.layout.route_selection_list_item,R.id.txtCrewName, artists);
    		 }
	          @Override
	          public View getView(int position, View convertView, ViewGroup parent) {
	             // ArrayAdapter returns convertView when one is given and inflates a new row only
	             // when it is null.
	             View 		view         = super.getView(position, convertView, parent);

	             String 	assetcode  = getItem(position).assetcode;
	             String 	assetid    = getItem(position).assetid;
			     String 	assetclassid    = getItem(position).assetclassid;
				 String 	assetdesc    = getItem(position).assetdesc;

	             // A newly inflated row gets its holder here. A recycled row already carries the
	             // holder it was given when it was first inflated.
	             if (view != convertView) {
	                if(view!=null){
	                   ViewHolder holder = new ViewHolder();
	                   holder.crewCodeView 	=  (TextView) view.findViewById(R.id.txtCrewCode);
	          	 	   holder.crewNameView 	=  (TextView) view.findViewById(R.id.txtCrewName);

	                   view.setTag(holder);
	                }
	             }

	             
	 			  // Example: on the first pass convertView is null, so a new view is inflated and
	 			  // tagged. On a later pass the same view comes back and its tag is reused.
	 			  ViewHolder holder = (ViewHolder) view.getTag();
	 			  holder.crewCodeView.setText(assetcode);

	 			  holder.crewNameView.setText(assetdesc);

	              return view;
	 	
	          }
	     }
    	 


    		  /**
    		   * One route row. Only assetid, assetcode, assetdesc and assetclassid are filled in,
    		   * by GetRouteList.
    		   */
    		  public class JazzArtist {
    				public String  assetid;

    				public String  assetcode;
    				public String  assetdesc;
    				public String  assetclass;
    				public String  assetclassid;
    				public String  parentassetid;
    				public String  parentassetdesc;
    				public String  lastinspecteddate;

    				
    				public String toString() {
    					// This is what will show up in the adapter.
    					return assetdesc;
    				}
    		  }

	/**
	 * Returns on the first element whose return_message is "YES"; an empty array gives false. An
	 * element without return_message throws, and the caller treats that like no open stops.
	 */
	private boolean hasOpenStops(JSONArray results) throws JSONException {
		for (int i = 0; i < results.length(); i++) {
			if ("YES".equals(results.getJSONObject(i).getString("return_message"))) {
				return true;
			}
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){

	}

	}
