/*
 * Runs the main routing screen. It reads membership and login settings, schedules a repeating
 * broadcast alarm, asks for runtime permissions, and then fills one container with a stop list, a
 * work list or one of several map fragments. The dashboard code DEF_DASHBOARD and the in-memory
 * CURRENT_DASHBOARD decide which map and which titles appear, and route_id and crew_id from the
 * launching intent go to every fragment in a fresh Bundle. Three bottom tabs and the navigation
 * drawer switch fragments by hiding, showing, adding or replacing them. The visibility of each
 * tab's arrow view records which tab is selected. The first fragment is added by goToMapRouting,
 * either at the end of onCreate when the permissions are already held or from
 * onRequestPermissionsResult after the user answers.
 */
package com.zalvovik.hiperwebroutes;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zalvovik.hiperwebroutes.dashboards.hwListFragment_native;
import com.zalvovik.hiperwebroutes.dashboards.hwMapCustomerFragment;
import com.zalvovik.hiperwebroutes.dashboards.hwMapCustomerFragmentESRI;
import com.zalvovik.hiperwebroutes.dashboards.hwMapFragment;
import com.zalvovik.hiperwebroutes.dashboards.hwMapWorkOrderFragment;
import com.zalvovik.hiperwebroutes.dashboards.hwPickupFragment;
import com.zalvovik.hiperwebroutes.dashboards.hwStopListFragment;
import com.zalvovik.hiperwebroutes.db.AlarmReceiver;
import com.zalvovik.hiperwebroutes.login.RouteSelection;
import com.zalvovik.hiperwebroutes.login.TruckSelection;
import com.zalvovik.hiperwebroutes.utils.ImageLoader;
import com.zalvovik.hiperwebroutes.utils.Utils;

/**
 * Implements the drawer listener itself, so every tap in navigationView's menu arrives at
 * onNavigationItemSelected below.
 */
public class RoutingMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;

    /**
     * Each fragment is kept in a field so later taps can hide, show or reload the same instance.
     * The null and isAdded checks before each use decide whether a new instance must be created
     * and added to R.id.container instead.
     */
    private hwStopListFragment mStopListFragment;
    private hwListFragment_native mWorkListFragment;
    private hwMapFragment mMapFragment;
    private hwMapCustomerFragment mMapCustomerFragment;
    private hwMapCustomerFragmentESRI mMapCustomerFragmentESRI;
    private hwPickupFragment mMapPickupFragment;
    private hwMapWorkOrderFragment mMapWorkOrderFragment;

    private Menu menu;
    /**
     * Assigned at the end of onCreate and again at the start of the Map tab, the Work List tab and
     * onNavigationItemSelected. The Stop List tab and goToMapRouting use it without assigning it,
     * so they rely on the assignment in onCreate having run first.
     */
    private FragmentManager fragmentManager;

    /**
     * Matched as a request code in onRequestPermissionsResult. Its case falls through into case 1.
     */
    private static final int REQUEST_FINE_LOCATION = 11;

    /**
     * Both are copied from the launching intent's extras and stay null when the intent carries
     * none. Every fragment bundle built in this class includes them.
     */
    private String crew_id;
    private String route_id;

    private LinearLayout llStopList;
    private LinearLayout llArrowStopList;
    private LinearLayout llArrowWorkList;
    private LinearLayout llArrowMap;
    private LinearLayout llMap;
    private LinearLayout llWorkList;

    private String DEF_INV_MOBILE_PUTAWAY = "";
    private String DEF_INV_MOBILE_TRANSFER = "";
    private String DEF_INV_MOBILE_PICK = "";
    private String DEF_INV_MOBILE_SEARCH = "";
    private String DEF_IfNV_MOBILE_COUNT = "";
    /**
     * Chooses the layout in onCreate and the branch of onNavigationItemSelected. onCreate sets it
     * to ADVANCED before either choice is made.
     */
    private String DEF_INV_MOBILE_MENU = "";

    /**
     * Dashboard code from membership_data. The code tests NC, NB, NR, NP and the empty string. It
     * sets the titles, which bottom tabs are visible, which drawer items appear and which fragment
     * starts.
     */
    private String DEF_DASHBOARD = "";
    /**
     * DELIVERY or PICKUP after the matching drawer item, empty after the other drawer actions.
     * When set, it overrides DEF_DASHBOARD in the Map tab's choice of map.
     */
    private String CURRENT_DASHBOARD = "";

    /**
     * YES when the login data records a pre-trip inspection. Any other value makes onCreate start
     * one.
     */
    private String PRE_INSPECTION_EXISTS;

    private String truck_asset_id;
    private String truck_asset_code;
    private String truck_asset_desc;

    /**
     * Both are kept after setRecurringAlarm so the alarm and its PendingIntent stay reachable from
     * this activity.
     */
    private AlarmManager alarms;
    private PendingIntent tracking;
    /**
     * Milliseconds between repeats, passed as the interval to setRepeating. The first trigger is
     * at the current time.
     */
    private long UPDATE_INTERVAL = 2000;  // 2 seconds


    /**
     * The order here matters. The permission request goes out first. The settings are read before
     * the layout is chosen. setContentView has to come before the findViewById calls. All views
     * must exist before goToMapRouting changes their titles and colours, which is why that call is
     * the last step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null: the fragments of a recreated screen are not restored, so only the ones that
        // goToMapRouting adds are shown.
        super.onCreate(null);

        // The permission dialog is asynchronous, so the rest of onCreate runs before the user
        // answers. The answer arrives in onRequestPermissionsResult, which then calls
        // goToMapRouting.
        this.GetPermission();

        // Keep screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A key missing from membership_data yields the empty string, never null, so the equals
        // checks below see "" rather than failing.
        SharedPreferences membershipPrefs = getSharedPreferences("membership_data", MODE_PRIVATE);
        // The value read here is overwritten right after, so from this point DEF_INV_MOBILE_MENU
        // holds ADVANCED whatever the preference says.
        DEF_INV_MOBILE_MENU = membershipPrefs.getString("DEF_INV_MOBILE_MENU", "");

        // Alterado para Advanced.
        DEF_INV_MOBILE_MENU = "ADVANCED";

        // An empty or unrecognised code falls into the DELIVERY/WORK setup of the tab colours
        // below.
        DEF_DASHBOARD = membershipPrefs.getString("DEF_MOBILEDASHBOARD", "");

        SharedPreferences loginPrefs = getSharedPreferences("login_data", MODE_PRIVATE);
        // Any value other than YES, including a missing key that reads as "", starts a PRE
        // inspection through Utils before the screen is built.
        PRE_INSPECTION_EXISTS = loginPrefs.getString("PRE", "");

        // Only the drawer's Dashboard item writes this key, and it writes an empty value. The
        // Delivery and Pickup items change CURRENT_DASHBOARD in memory alone, so after the
        // activity is created again the saved value applies.
        CURRENT_DASHBOARD = loginPrefs.getString("CURRENT_DASHBOARD", "");

        // Read once per creation. The inspection and trip history items use these copies, so a
        // truck chosen elsewhere is seen here only after the activity is created again.
        truck_asset_id = loginPrefs.getString("truck_asset_id", "");
        truck_asset_code = loginPrefs.getString("truck_asset_code", "");
        truck_asset_desc = loginPrefs.getString("truck_asset_desc", "");

        if (!"YES".equals(PRE_INSPECTION_EXISTS)) {
            Utils uc = new Utils();
            uc.startNewInspection(getApplicationContext(), "PRE");
        }

        // Must be assigned before setRecurringAlarm, which schedules through this field rather
        // than through its context argument.
        alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        setRecurringAlarm(getBaseContext());

        // Without extras, route_id and crew_id remain null. goToMapRouting then takes its non-"0"
        // branch, because "0".equals(null) is false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.route_id = extras.getString("route_id");
            this.crew_id = extras.getString("crew_id");
        }

        // DEF_INV_MOBILE_MENU was forced to ADVANCED above, so the advanced layout is the one
        // inflated here.
        if ("ADVANCED".equals(DEF_INV_MOBILE_MENU)) {
            setContentView(R.layout.activity_routing_advanced_main);
        } else {
            setContentView(R.layout.activity_routing_main);
        }

        // The setTitle calls later go through getSupportActionBar, which returns this toolbar once
        // it has been installed as the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button is hidden from the start. Its listener only shows a snackbar with no action.
        fab.setVisibility(FloatingActionButton.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // The toggle is registered as the drawer listener so it can animate the toolbar icon as
        // the drawer moves. syncState makes the icon match the drawer's current open or closed
        // state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps go to this activity's onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // NAVIGATION BUTTOM

        llStopList = (LinearLayout) findViewById(R.id.llStopList);
        // The arrow under each tab marks the selected one. Each tab's click handler checks its own
        // arrow and does nothing while that arrow is visible, so these visibilities double as the
        // selection state.
        llArrowStopList = (LinearLayout) findViewById(R.id.llArrowStopList);
        llArrowWorkList = (LinearLayout) findViewById(R.id.llArrowWorkList);
        llArrowWorkList.setVisibility(View.INVISIBLE);
        llArrowMap = (LinearLayout) findViewById(R.id.llArrowMap);
        llArrowMap.setVisibility(View.INVISIBLE);

        llMap = (LinearLayout) findViewById(R.id.llMap);
        llWorkList = (LinearLayout) findViewById(R.id.llWorkList);

        // NC keeps the Stop List tab, hides the map arrow and leaves llArrowStopList as the layout
        // sets it. Every other code removes the Stop List tab with GONE and marks the Map tab as
        // selected.
        if ("NC".equals(DEF_DASHBOARD)) {
            getSupportActionBar().setTitle("COMMERCIAL STOPS");
            llArrowMap.setVisibility(View.INVISIBLE);
            llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        } else if ("NB".equals(DEF_DASHBOARD)) {
            getSupportActionBar().setTitle("BULK YARD");
            llStopList.setVisibility(LinearLayout.GONE);
            llArrowMap.setVisibility(View.VISIBLE);
            llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        } else if ("NR".equals(DEF_DASHBOARD)) {
            getSupportActionBar().setTitle("RESIDENTIAL");
            llStopList.setVisibility(LinearLayout.GONE);
            llArrowMap.setVisibility(View.VISIBLE);
            llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        } else if ("NP".equals(DEF_DASHBOARD)) {
            getSupportActionBar().setTitle("SPECIAL PICKUPS");
            llStopList.setVisibility(LinearLayout.GONE);
            llArrowMap.setVisibility(View.VISIBLE);
            llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        } else {
            getSupportActionBar().setTitle("DELIVERY/WORK");
            llStopList.setVisibility(LinearLayout.GONE);
            llArrowMap.setVisibility(View.VISIBLE);
            llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }

        // Stop List tab. It builds a fresh bundle on every tap, so fragments always receive the
        // current route_id and crew_id.
        llStopList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("route_id", route_id);
                mBundle.putString("crew_id", crew_id);

                // A tap on the tab that is already selected does nothing, because its arrow is
                // visible.
                if (llArrowStopList.getVisibility() != View.VISIBLE) {
                    getSupportActionBar().setTitle("Stop List");
                    llMap.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    llStopList.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    llArrowMap.setVisibility(View.INVISIBLE);
                    llArrowWorkList.setVisibility(View.INVISIBLE);
                    llArrowStopList.setVisibility(View.VISIBLE);
                    // Of the map fragments, only mMapFragment is hidden here. The other map fields
                    // are not touched by this handler.
                    if (mMapFragment != null) {
                        mMapFragment.setArguments(mBundle);
                        getSupportFragmentManager().beginTransaction().hide(mMapFragment).commit();
                    }
                    if (mWorkListFragment != null) {
                        mWorkListFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().hide(mWorkListFragment).commit();
                    }
                    // A fragment that exists but is no longer added, for example after a drawer
                    // replace emptied the container, counts as missing and is replaced by a new
                    // instance.
                    if (mStopListFragment == null || !mStopListFragment.isAdded()) {
                        mStopListFragment = new hwStopListFragment();
                        mStopListFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().add(R.id.container, mStopListFragment).commit();
                    } else {
                        // The new bundle is set before the detach and attach below rebuild the
                        // fragment's view.
                        mStopListFragment.setArguments(mBundle);
                        // The show and the refresh are two transactions, committed in this order,
                        // so the fragment is visible before its view is rebuilt.
                        getSupportFragmentManager().beginTransaction().show(mStopListFragment).commit();

                        // Detach and re-attach to refresh the fragment
                        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
                        fts.detach(mStopListFragment);
                        fts.attach(mStopListFragment);
                        fts.commit();
                    }
                }
            }
        });

        // Map tab. It picks the map from CURRENT_DASHBOARD first and falls back to DEF_DASHBOARD,
        // hiding the stop list and work list beforehand.
        llMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("route_id", route_id);
                mBundle.putString("crew_id", crew_id);

                // Refreshed here because this handler runs long after onCreate.
                fragmentManager = getSupportFragmentManager();

                // Does nothing while the Map tab is already selected.
                if (llArrowMap.getVisibility() != View.VISIBLE) {
                    getSupportActionBar().setTitle("Map");
                    llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    llStopList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    llArrowStopList.setVisibility(View.INVISIBLE);
                    llArrowWorkList.setVisibility(View.INVISIBLE);
                    llArrowMap.setVisibility(View.VISIBLE);
                    if (mStopListFragment != null) {
                        mStopListFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().hide(mStopListFragment).commit();
                    }
                    if (mWorkListFragment != null) {
                        mWorkListFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().hide(mWorkListFragment).commit();
                    }
                    // For example, after the drawer's Delivery item CURRENT_DASHBOARD is DELIVERY,
                    // so this tab reopens the work order map whatever DEF_DASHBOARD says. This
                    // branch also removes the Stop List tab.
                    if ("DELIVERY".equals(CURRENT_DASHBOARD)) {
                        getSupportActionBar().setTitle("DELIVERY/WORK");
                        llStopList.setVisibility(LinearLayout.GONE);
                        llArrowMap.setVisibility(View.VISIBLE);
                        llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                        if (mMapWorkOrderFragment == null || !mMapWorkOrderFragment.isAdded()) {
                            mMapWorkOrderFragment = mMapWorkOrderFragment.newInstance();
                            mMapWorkOrderFragment.setArguments(mBundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
                        } else {
                            // the map already in the container comes back on top and reloads
                            getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).detach(mMapWorkOrderFragment).attach(mMapWorkOrderFragment).commit();
                        }
                    } else if ("PICKUP".equals(CURRENT_DASHBOARD)) {
                        getSupportActionBar().setTitle("SPECIAL PICKUPS");
                        llStopList.setVisibility(LinearLayout.GONE);
                        llArrowMap.setVisibility(View.VISIBLE);
                        llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                        if (mMapPickupFragment == null || !mMapPickupFragment.isAdded()) {
                            mMapPickupFragment = mMapPickupFragment.newInstance();
                            mMapPickupFragment.setArguments(mBundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container, mMapPickupFragment).commit();
                        } else {
                            // the map already in the container comes back on top and reloads
                            getSupportFragmentManager().beginTransaction().show(mMapPickupFragment).detach(mMapPickupFragment).attach(mMapPickupFragment).commit();
                        }
                    } else {
                        // With CURRENT_DASHBOARD empty: NR and NB get the customer map, an empty
                        // code gets the work order map, and NC, NP or any other code gets
                        // mMapFragment. For example, NP with no drawer choice lands on
                        // mMapFragment, not the pickup map.
                        if ("NR".equals(DEF_DASHBOARD) || "NB".equals(DEF_DASHBOARD)) {
                            if (mMapCustomerFragment == null || !mMapCustomerFragment.isAdded()) {
                                mMapCustomerFragment = mMapCustomerFragment.newInstance();
                                mMapCustomerFragment.setArguments(mBundle);
                                getSupportFragmentManager().beginTransaction().add(R.id.container, mMapCustomerFragment).commit();
                            } else {
                                // the map already in the container comes back on top and reloads
                                getSupportFragmentManager().beginTransaction().show(mMapCustomerFragment).detach(mMapCustomerFragment).attach(mMapCustomerFragment).commit();
                            }
                        } else if ("".equals(DEF_DASHBOARD)) {
                            if (mMapWorkOrderFragment == null || !mMapWorkOrderFragment.isAdded()) {
                                mMapWorkOrderFragment = mMapWorkOrderFragment.newInstance();
                                mMapWorkOrderFragment.setArguments(mBundle);
                                getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
                            } else {
                                // the map already in the container comes back on top and reloads
                                getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).detach(mMapWorkOrderFragment).attach(mMapWorkOrderFragment).commit();
                            }
                        } else {
                            if (mMapFragment == null || !mMapFragment.isAdded()) {
                                mMapFragment = mMapFragment.newInstance();
                                mMapFragment.setArguments(mBundle);
                                getSupportFragmentManager().beginTransaction().add(R.id.container, mMapFragment).commit();
                            } else {
                                // the map already in the container comes back on top and reloads
                                getSupportFragmentManager().beginTransaction().show(mMapFragment).detach(mMapFragment).attach(mMapFragment).commit();
                            }
                        }
                    }
                }
            }
        });

        // Work List tab. It is the only tab whose bundle also carries CURRENT_DASHBOARD, so the
        // list can follow the drawer's Delivery or Pickup choice.
        llWorkList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("route_id", route_id);
                mBundle.putString("crew_id", crew_id);
                mBundle.putString("CURRENT_DASHBOARD", CURRENT_DASHBOARD);

                // Refreshed here because the handler runs after onCreate.
                fragmentManager = getSupportFragmentManager();

                // Does nothing while the Work List tab is already selected.
                if (llArrowWorkList.getVisibility() != View.VISIBLE) {
                    getSupportActionBar().setTitle("Work List");
                    llMap.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    llStopList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    llWorkList.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    llArrowStopList.setVisibility(View.INVISIBLE);
                    llArrowMap.setVisibility(View.INVISIBLE);
                    llArrowWorkList.setVisibility(View.VISIBLE);
                    // Each hide is its own transaction. They are queued in this order ahead of the
                    // show or add below.
                    if (mStopListFragment != null) {
                        mStopListFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().hide(mStopListFragment).commit();
                    }
                    if (mMapFragment != null) {
                        mMapFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().hide(mMapFragment).commit();
                    }
                    // The dashboard's, the drawer's and the Map tab's other maps are hidden too.
                    for (Fragment map : fragmentManager.getFragments()) {
                        // The comparison is by reference. The stop list was hidden just above, and
                        // the work list is shown or re-created below, so both are skipped.
                        if (map != mStopListFragment && map != mWorkListFragment) {
                            fragmentManager.beginTransaction().hide(map).commit();
                        }
                    }
                    // the stop list's replace (the drawer's Dashboard) may have removed the work list
                    if (mWorkListFragment == null || !mWorkListFragment.isAdded()) {
                        // A new instance replaces one that a drawer replace removed. Its bundle
                        // includes CURRENT_DASHBOARD like the reuse path.
                        mWorkListFragment = new hwListFragment_native();
                        mWorkListFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().add(R.id.container, mWorkListFragment).commit();
                    } else {
                        mWorkListFragment.setArguments(mBundle);
                        getSupportFragmentManager().beginTransaction().show(mWorkListFragment).commit();

                        // Detach and re-attach to refresh the fragment
                        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
                        fts.detach(mWorkListFragment);
                        fts.attach(mWorkListFragment);
                        fts.commit();
                    }
                }
            }
        });

        // A missing name or photo reads as null. setText(null) leaves the header name empty, and a
        // null photo falls back to the default icon.
        String userName = loginPrefs.getString("userName", null);
        String userPhoto = loginPrefs.getString("userPhoto", null);

        View header = navigationView.getHeaderView(0);
        TextView txtUserName = (TextView) header.findViewById(R.id.txtHeaderUserName);
        txtUserName.setText(userName);

        TextView txtVersionNumber = (TextView) header.findViewById(R.id.txtVersionNumber);
        txtVersionNumber.setText("3.0.16");

        ImageView hearderImage = (ImageView) header.findViewById(R.id.imageView);
        // Both a null and an empty photo value show the platform's default app icon. Only a
        // non-empty value is handed to ImageLoader.
        if (userPhoto == null || "".equals(userPhoto)) {
            hearderImage.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
            ImageLoader il = new ImageLoader(this);
            il.DisplayImage(userPhoto, hearderImage, 70);
        }

        // NC and NR hide the Pickup item. NP and NB hide the Delivery item. An empty or unknown
        // code keeps both.
        Menu subMenu = navigationView.getMenu();  // referring to main menu

        if ("NC".equals(DEF_DASHBOARD)) {
            subMenu.findItem(R.id.nav_pickup).setVisible(false);
        } else if ("NR".equals(DEF_DASHBOARD)) {
            subMenu.findItem(R.id.nav_pickup).setVisible(false);
        } else if ("NP".equals(DEF_DASHBOARD)) {
            subMenu.findItem(R.id.nav_delivery).setVisible(false);
        } else if ("NB".equals(DEF_DASHBOARD)) {
            subMenu.findItem(R.id.nav_delivery).setVisible(false);
        }

        // Must be assigned before goToMapRouting, whose NC branch uses this field directly.
        fragmentManager = getSupportFragmentManager();
        // While the permission dialog is pending, onRequestPermissionsResult adds the fragments.
        if (hasPermission(this, PERMISSIONS)) {
            // When permissions are missing, this call is skipped here. The result callback makes
            // it instead, so the starting fragment is added in only one of the two places.
            goToMapRouting();
        }
    }

    /**
     * The first back press closes an open drawer. Only when the drawer is closed does the
     * activity's normal back handling run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing while menu is null. Otherwise it shows or hides every item in the save group.
     */
    public void showSaveMenu(boolean show) {
        if (menu == null) {
            return;
        }
        menu.setGroupVisible(R.id.action_save, show);
    }

    /**
     * Handles every drawer tap, then closes the drawer and returns true so the tapped item is
     * shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Refreshed here because drawer taps come long after onCreate.
        fragmentManager = getSupportFragmentManager();

        // DEF_INV_MOBILE_MENU is set to ADVANCED in onCreate before this listener is registered,
        // so this branch handles every tap.
        if ("ADVANCED".equals(DEF_INV_MOBILE_MENU)) {
            // Delivery switches the in-memory dashboard only, without saving it. The work order
            // map is added or reloaded on top without hiding other fragments in the container.
            // Later Map tab taps will choose the same map.
            if (id == R.id.nav_delivery) {
                CURRENT_DASHBOARD = "DELIVERY";
                Bundle mBundle = new Bundle();
                mBundle.putString("route_id", route_id);
                mBundle.putString("crew_id", crew_id);
                mBundle.putString("CURRENT_DASHBOARD", CURRENT_DASHBOARD);
                getSupportActionBar().setTitle("DELIVERY/WORK");
                llStopList.setVisibility(LinearLayout.GONE);
                llArrowMap.setVisibility(View.VISIBLE);
                llArrowWorkList.setVisibility(View.INVISIBLE);
                llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                if (mMapWorkOrderFragment == null || !mMapWorkOrderFragment.isAdded()) {
                    mMapWorkOrderFragment = mMapWorkOrderFragment.newInstance();
                    mMapWorkOrderFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).detach(mMapWorkOrderFragment).attach(mMapWorkOrderFragment).commit();
                }
            } else if (id == R.id.nav_pickup) {
                // Pickup mirrors Delivery with the pickup map. It sets CURRENT_DASHBOARD to
                // PICKUP, so the Map and Work List tabs follow it.
                CURRENT_DASHBOARD = "PICKUP";
                Bundle mBundle = new Bundle();
                mBundle.putString("route_id", route_id);
                mBundle.putString("crew_id", crew_id);
                mBundle.putString("CURRENT_DASHBOARD", CURRENT_DASHBOARD);
                getSupportActionBar().setTitle("SPECIAL PICKUPS");
                llStopList.setVisibility(LinearLayout.GONE);
                llArrowMap.setVisibility(View.VISIBLE);
                llArrowWorkList.setVisibility(View.INVISIBLE);
                llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                if (mMapPickupFragment == null || !mMapPickupFragment.isAdded()) {
                    mMapPickupFragment = mMapPickupFragment.newInstance();
                    mMapPickupFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapPickupFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapPickupFragment).detach(mMapPickupFragment).attach(mMapPickupFragment).commit();
                }
            } else if (id == R.id.nav_route_selection) {
                // The code checks are separate ifs, but DEF_DASHBOARD holds one value, so at most
                // one title applies. NC only changes the title and the map arrow before opening
                // RouteSelection.
                CURRENT_DASHBOARD = "";
                if ("NC".equals(DEF_DASHBOARD)) {
                    getSupportActionBar().setTitle("COMMERCIAL STOPS");
                    llArrowMap.setVisibility(View.INVISIBLE);
                }
                if ("NB".equals(DEF_DASHBOARD)) {
                    getSupportActionBar().setTitle("BULK YARD");
                    llStopList.setVisibility(LinearLayout.GONE);
                    llArrowMap.setVisibility(View.VISIBLE);
                    llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                if ("NR".equals(DEF_DASHBOARD)) {
                    getSupportActionBar().setTitle("RESIDENTIAL");
                    llStopList.setVisibility(LinearLayout.GONE);
                    llArrowMap.setVisibility(View.VISIBLE);
                    llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                if ("NP".equals(DEF_DASHBOARD)) {
                    getSupportActionBar().setTitle("SPECIAL PICKUPS");
                    llStopList.setVisibility(LinearLayout.GONE);
                    llArrowMap.setVisibility(View.VISIBLE);
                    llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                // NP stays on this screen and reopens the pickup map. Every other code starts
                // RouteSelection on top of this activity.
                if ("NP".equals(DEF_DASHBOARD)) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("route_id", route_id);
                    mBundle.putString("crew_id", crew_id);
                    if (mMapPickupFragment == null || !mMapPickupFragment.isAdded()) {
                        mMapPickupFragment = mMapPickupFragment.newInstance();
                        mMapPickupFragment.setArguments(mBundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container, mMapPickupFragment).commit();
                    } else {
                        // the map already in the container comes back on top and reloads
                        getSupportFragmentManager().beginTransaction().show(mMapPickupFragment).detach(mMapPickupFragment).attach(mMapPickupFragment).commit();
                    }
                } else {
                    startActivity(new Intent(this, RouteSelection.class));
                }
            } else if (id == R.id.nav_dashboard) {
                // Clears the dashboard in memory and in login_data. commit writes synchronously,
                // so the empty value is saved before goToMapRouting rebuilds the starting
                // fragment.
                CURRENT_DASHBOARD = "";

                // Salvar este CURRENT_DASHBOARD no login_data
                SharedPreferences loginPref = getSharedPreferences("login_data", getApplicationContext().MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = loginPref.edit();
                prefEditor.putString("CURRENT_DASHBOARD", "");
                prefEditor.commit();
                // For NC with an existing stop list this replaces everything in the container. For
                // the other codes the starting map is added or reloaded on top of what is there.
                goToMapRouting();

            } else if (id == R.id.nav_pre_inspection) {
                // With no truck chosen, TruckSelection opens with action PRE to pick one first.
                // Otherwise Utils starts the PRE inspection for the cached truck.
                CURRENT_DASHBOARD = "";
                if ("".equals(truck_asset_id)) {
                    Intent intent = new Intent(this, TruckSelection.class);
                    Bundle b = new Bundle();
                    b.putString("action", "PRE");
                    intent.putExtras(b);
                    // CLEAR_TOP together with SINGLE_TOP reuses a TruckSelection already in the
                    // task and removes the activities above it, rather than stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Utils uc = new Utils();
                    uc.startNewInspection(getApplicationContext(), "PRE");
                }
            } else if (id == R.id.nav_post_inspection) {
                // Same flow as the pre-trip item, but with action POST.
                CURRENT_DASHBOARD = "";
                if ("".equals(truck_asset_id)) {
                    Intent intent = new Intent(this, TruckSelection.class);
                    Bundle b = new Bundle();
                    b.putString("action", "POST");
                    intent.putExtras(b);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Utils uc = new Utils();
                    uc.startNewInspection(getApplicationContext(), "POST");
                }
            } else if (id == R.id.nav_trip_history) {
                // Opens hwmPopupWebView in TRIP_HISTORY mode. The page address is member_url with
                // hwmAsset/hwm_asset_view.asp?assetcode= and the cached truck_asset_code appended.
                // No separator is added, so member_url has to end with one for the path to join.
                CURRENT_DASHBOARD = "";
                SharedPreferences pref = getSharedPreferences("login_data", MODE_PRIVATE);

                String memberKey = pref.getString("memberKey", null);

                String memberID = pref.getString("memberID", null);
                String authCode = pref.getString("userCode", null);
                String employeeID = pref.getString("employeeID", null);

                String userName = pref.getString("userName", null);

                SharedPreferences pref2 = getSharedPreferences("membership_data", MODE_PRIVATE);
                String member_url = pref2.getString("member_url", null);

                Intent intent = new Intent(getApplicationContext(), hwmPopupWebView.class);
                Bundle b = new Bundle();
                b.putString("dashboard_mode", "TRIP_HISTORY");
                b.putString("requested_job_cost_url", member_url + "hwmAsset/hwm_asset_view.asp?assetcode="+truck_asset_code);
                intent.putExtras(b);
                startActivity(intent);

            } else if (id == R.id.nav_new_work_order) {
                // A new work order with no asset: the screen asks for the asset code itself.
                startActivity(new Intent(this, WorkOrderNew.class));
            } else if (id == R.id.nav_cycle_count) {
                // replace removes every fragment in R.id.container, including the tab and map
                // fragments. Their isAdded then turns false, so the next tab tap or goToMapRouting
                // creates new instances.
                getSupportActionBar().setTitle("Cycle Count");
                fragmentManager.beginTransaction().replace(R.id.container, new hwCycleCountFragment()).commit();
            } else if (id == R.id.nav_picking) {
                getSupportActionBar().setTitle("Picking");
                fragmentManager.beginTransaction().replace(R.id.container, new hwPickingFragment()).commit();
            } else if (id == R.id.nav_put_away) {
                getSupportActionBar().setTitle("Put Away");
                fragmentManager.beginTransaction().replace(R.id.container, new hwPutAwayFragment()).commit();
            } else if (id == R.id.nav_transfer) {
                getSupportActionBar().setTitle("Transfer");
                fragmentManager.beginTransaction().replace(R.id.container, new hwTransferFragment()).commit();
            } else if (id == R.id.nav_release) {
                getSupportActionBar().setTitle("Release");
                fragmentManager.beginTransaction().replace(R.id.container, new hwReleaseFragment()).commit();
            } else if (id == R.id.nav_catalog_search) {
                getSupportActionBar().setTitle("Catalog Search");
                fragmentManager.beginTransaction().replace(R.id.container, new hwCatalogSearchFragment()).commit();
            } else if (id == R.id.nav_logout) {
                // Logs out through Utils and finishes this activity.
                this.logout();
            }
        } else {

            // Reached only when DEF_INV_MOBILE_MENU is not ADVANCED. Here only cycle count and
            // logout act; transfer, release and share show a notice.
            if (id == R.id.nav_cycle_count) {
                this.getSupportActionBar().setTitle("Cycle Count");
                hwCycleCountFragment mListFragment = new hwCycleCountFragment();
                fragmentManager.beginTransaction().replace(R.id.container, mListFragment).commit();
            } else if (id == R.id.nav_transfer) {
                // Shows a dialog with an OK button and changes nothing else.
                this.alertNotification(this, "Message", "Coming Soon");
            } else if (id == R.id.nav_release) {
                this.alertNotification(this, "Message", "Coming Soon");
            } else if (id == R.id.nav_share) {
                this.alertNotification(this, "Message", "Coming Soon");
            } else if (id == R.id.nav_logout) {
                this.logout();
            }
        }

        // Runs after every item, including the ones that start another activity, so the drawer is
        // closed when the user comes back.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // SHOW MESSAGE
    public void alertNotification(final Context mContext, String title, String msg) {
        // Built with the framework AlertDialog and the given context. show needs a context that
        // can hold a window, such as this activity.
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(mContext);
        alert.setTitle(title);

        // message
        alert
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // setCancelable(false) means a back press or an outside tap does not close the dialog.
        // Only the OK button, which cancels it, does.
        android.app.AlertDialog alertDialog = alert.create();

        // show it
        alertDialog.show();
    }

    /**
     * Utils.logout runs with the application context before finish ends this activity. Other
     * activities in the task are not finished here.
     */
    private void logout() {
        Utils uc = new Utils();
        uc.logout(getApplicationContext());
        finish();
    }


    /**
     * Asks for the whole PERMISSIONS array with request code 1 when any of them is missing. The
     * answer comes back through case 1 of onRequestPermissionsResult.
     */
    public void GetPermission() {
        if (! hasPermission(this, PERMISSIONS)) {
            // Solicitar Permissoes
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    String[] reqPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * The order matters: for a request made with this array, grantResults holds the results in the
     * same order, and case 1 reads them by index.
     */
    String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * Returns false at the first permission not granted. It returns true below API 23, where
     * permissions are granted at install, and also when the context or the array is null. For
     * example, with camera granted but fine location denied, the loop stops at the second entry
     * and returns false.
     */
    public static boolean hasPermission(Context context, String... PERMISSIONS) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && PERMISSIONS != null) {
            for (String permission: PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when both fine location and external storage read are granted. The other
     * permissions in PERMISSIONS are not checked here.
     */
    private boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True exactly when fine location is granted.
     */
    private boolean checkLocationPermissions() {
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * On API 23 and up it requests PERMISSIONS with code 1 once any entry is denied. On older
     * versions it does nothing.
     */
    private void requestPermissions() {
        // First you need to check Android version, because you want to support older version too
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // <== Build.VERSION_CODES.M == 23

            // SE NAO EXISTIR PERMISSAO
            boolean readyToRequest = false;
            for (int i=0; i < PERMISSIONS.length; i++) {
                // check permission. You might want to do this before
                if (this.checkSelfPermission( PERMISSIONS[i] ) == PackageManager.PERMISSION_DENIED) {
                    readyToRequest = true;
                    // Setting i to the length ends the loop at the first denied permission, since
                    // one denial is enough to request the whole array.
                    i = PERMISSIONS.length;
                }
            }
            if (readyToRequest) {
                // Solicitar Permissoes
                requestPermissions(PERMISSIONS, 1);
            }
            // SE SIM, AVANCAR
        }
    }
    /**
     * Returns true when the permission at idx is granted. Otherwise it requests the whole
     * PERMISSIONS array, not just that entry, and returns false while the user's answer is still
     * pending.
     */
    private boolean requestPermissionsX(int idx) {
        // Check whether permission is granted
        int permissionCheck1 = ContextCompat.checkSelfPermission(this, PERMISSIONS[idx]);

        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Solicitar Permissoes
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        return false;
    }

    /**
     * Receives the answer to the requests made in this class and adds the starting fragment once
     * the dialog has closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request made in this class passes code 1, so answers arrive in case 1.
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay! Do the
                    // location-related task you need to do.
                    this.goToMapRouting();

                } else {
                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                }
                // falls through
            case 1:
                // A request cancelled before the user answers arrives with empty results and skips
                // these reads.
                if (grantResults.length > 0) {
                    final boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    final boolean locationACCESS_FINE_LOCATION = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    final boolean locationREAD_EXTERNAL_STORAGE = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    final boolean locationWRITE_EXTERNAL_STORAGE = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    final boolean locationFOREGROUND_SERVICE = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                }
                // Called whatever the user answered, and also for a cancelled request. So the
                // starting fragment appears even when location or camera access was refused.
                this.goToMapRouting();
            // other 'case' lines to check for other
            // permissions this app might request
        }
    }

    /**
     * Adds the starting fragment. With route_id "0": NC and NR get the work order map, NB gets the
     * pickup map titled "PICKUP", NP the pickup map and an empty value the work order map.
     * With any other route_id, including null: NC gets the stop list, NB and NR the customer map,
     * NP the pickup map and empty the work order map. Unknown DEF_DASHBOARD values add nothing in
     * either case.
     */
    private void goToMapRouting() {

        // A fresh bundle on each call, so a repeated call passes the current route_id and crew_id.
        Bundle mBundle = new Bundle();
        mBundle.putString("route_id", route_id);
        mBundle.putString("crew_id", crew_id);

        // The checks below are independent ifs, but DEF_DASHBOARD holds one value, so at most one
        // of them adds or reloads a fragment per call.
        if ("0".equals(route_id)) {
            // Ser for NC = Delivery/Work
            if ("NC".equals(DEF_DASHBOARD)) {
                getSupportActionBar().setTitle("DELIVERY/WORK");
                llStopList.setVisibility(LinearLayout.GONE);
                llArrowMap.setVisibility(View.VISIBLE);
                llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                if (mMapWorkOrderFragment == null || !mMapWorkOrderFragment.isAdded()) {
                    mMapWorkOrderFragment = mMapWorkOrderFragment.newInstance();
                    mMapWorkOrderFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).detach(mMapWorkOrderFragment).attach(mMapWorkOrderFragment).commit();
                }
            }
            // Ser for NB = Bulk Yard
            if ("NB".equals(DEF_DASHBOARD)) {
                // For NB with route_id "0" the title reads PICKUP and the pickup map starts, not
                // the customer map that other route ids get.
                getSupportActionBar().setTitle("PICKUP");
                llStopList.setVisibility(LinearLayout.GONE);
                llArrowMap.setVisibility(View.VISIBLE);
                llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                if (mMapPickupFragment == null || !mMapPickupFragment.isAdded()) {
                    mMapPickupFragment = mMapPickupFragment.newInstance();
                    mMapPickupFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapPickupFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapPickupFragment).detach(mMapPickupFragment).attach(mMapPickupFragment).commit();
                }
            }
            // Ser for NR = Residential
            if ("NR".equals(DEF_DASHBOARD)) {
                getSupportActionBar().setTitle("DELIVERY/WORK");
                llStopList.setVisibility(LinearLayout.GONE);
                llArrowMap.setVisibility(View.VISIBLE);
                llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                if (mMapWorkOrderFragment == null || !mMapWorkOrderFragment.isAdded()) {
                    mMapWorkOrderFragment = mMapWorkOrderFragment.newInstance();
                    mMapWorkOrderFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).detach(mMapWorkOrderFragment).attach(mMapWorkOrderFragment).commit();
                }
            }
            // Ser for NP = Special Pickup
            if ("NP".equals(DEF_DASHBOARD)) {
                // Unlike NC, NB and NR in this branch, NP leaves the title and the tabs as
                // onCreate set them.
                if (mMapPickupFragment == null || !mMapPickupFragment.isAdded()) {
                    mMapPickupFragment = mMapPickupFragment.newInstance();
                    mMapPickupFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapPickupFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapPickupFragment).detach(mMapPickupFragment).attach(mMapPickupFragment).commit();
                }
            }
            if ("".equals(DEF_DASHBOARD)) {
                if (mMapWorkOrderFragment == null || !mMapWorkOrderFragment.isAdded()) {
                    mMapWorkOrderFragment = mMapWorkOrderFragment.newInstance();
                    mMapWorkOrderFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).detach(mMapWorkOrderFragment).attach(mMapWorkOrderFragment).commit();
                }
            }

        } else {
            // Se for NC = Commercial Stops
            if ("NC".equals(DEF_DASHBOARD)) {
                // Only null is checked here, not isAdded. An instance removed by a replace is
                // reused, and the replace below puts it back in the container.
                if (mStopListFragment == null) {
                    mStopListFragment = new hwStopListFragment();
                    mStopListFragment.setArguments(mBundle);
                    fragmentManager.beginTransaction().add(R.id.container, mStopListFragment).commit();
                } else {
                    mStopListFragment.setArguments(mBundle);
                    // replace removes every fragment in the container before putting the stop list
                    // back, and show undoes a tab's hide.
                    fragmentManager.beginTransaction().replace(R.id.container, mStopListFragment).show(mStopListFragment).commit();
                }
            }
            // Ser for NB = Bulk Yard
            if ("NB".equals(DEF_DASHBOARD)) {
                // NB and NR share the same customer map field, but only one of them can match, so
                // one instance serves either code.
                if (mMapCustomerFragment == null || !mMapCustomerFragment.isAdded()) {
                    mMapCustomerFragment = mMapCustomerFragment.newInstance();
                    mMapCustomerFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapCustomerFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapCustomerFragment).detach(mMapCustomerFragment).attach(mMapCustomerFragment).commit();
                }
            }
            // Ser for NR = Residential
            if ("NR".equals(DEF_DASHBOARD)) {
                if (mMapCustomerFragment == null || !mMapCustomerFragment.isAdded()) {
                    mMapCustomerFragment = mMapCustomerFragment.newInstance();
                    mMapCustomerFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapCustomerFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapCustomerFragment).detach(mMapCustomerFragment).attach(mMapCustomerFragment).commit();
                }
            }
            // Ser for NP = Special Pickup
            if ("NP".equals(DEF_DASHBOARD)) {
                if (mMapPickupFragment == null || !mMapPickupFragment.isAdded()) {
                    mMapPickupFragment = mMapPickupFragment.newInstance();
                    mMapPickupFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapPickupFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapPickupFragment).detach(mMapPickupFragment).attach(mMapPickupFragment).commit();
                }
            }
            // An empty dashboard code starts the work order map for any route id, matching the "0"
            // branch.
            if ("".equals(DEF_DASHBOARD)) {
                if (mMapWorkOrderFragment == null || !mMapWorkOrderFragment.isAdded()) {
                    mMapWorkOrderFragment = mMapWorkOrderFragment.newInstance();
                    mMapWorkOrderFragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
                } else {
                    // the map already in the container comes back on top and reloads
                    getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).detach(mMapWorkOrderFragment).attach(mMapWorkOrderFragment).commit();
                }
            }
        }
    }


    /**
     * Schedules a broadcast to AlarmReceiver that repeats every UPDATE_INTERVAL milliseconds from
     * now. RTC_WAKEUP wakes the device for each trigger.
     */
    private void setRecurringAlarm(Context context) {
        Intent updateServiceIntent = new Intent(context, AlarmReceiver.class);
        Bundle b = new Bundle();
        b.putString("action", "");
        updateServiceIntent.putExtras(b);

        // Pending intent to run updateServiceIntent
        int pendingFlags = Build.VERSION.SDK_INT >= 31
            // O problema é na api 31 do android 12
            // Android 12 (API level 31) permite que você especifique FLAG_IMMUTABLE ou	FLAG_MUTABLE
            //    ao criar um objeto PendingIntent (https://developer.android.com/reference/android/app/PendingIntent).
            ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 0 and an intent to the same receiver match the PendingIntent from an
        // earlier creation. AlarmManager cancels any alarm set with the same PendingIntent before
        // setting the new one, so recreating the activity keeps a single repeating alarm instead
        // of adding another.
        tracking = PendingIntent.getBroadcast(context, 0, updateServiceIntent, pendingFlags);

        // Use an AlarmManager to execute a service intent at the interval
        // speficied by the UPDATE_INTERVAL constant
        alarms.setRepeating( AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), UPDATE_INTERVAL, tracking);
    }
}
