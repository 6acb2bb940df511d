/*
 * Runs a pickup driver's map screen, built on a map fragment, that moves one trip through status
 * codes kept on the server. After onMapReady, getTrip fetches the trip and sets TRIPSTATUSCODE,
 * global_trip_id, the main button label and the weight panel. The main button and the dialogs it
 * opens advance the status from empty through A, IR, OS and C, and each updateTripStatus call ends
 * in another getTrip. Once a trip is active, getMarkers and the call runnable load jobs and
 * landfills as labelled markers, and contentMarkerMap links each marker id to the details that
 * clicks and the info window read. Location fixes that are accurate enough move the camera and,
 * while a trip id is set, are posted to the server.
 */
package com.zalvovik.hiperwebroutes.dashboards;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.vision.barcode.Barcode;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.barcode.BarcodeCaptureActivityManualEntry;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.stops.hwCustomerStopFragment;
import com.zalvovik.hiperwebroutes.stops.hwWorkOrderDetailsFragment;
import com.zalvovik.hiperwebroutes.tasks.CreateTrip_a;
import com.zalvovik.hiperwebroutes.tasks.GetMapData;
import com.zalvovik.hiperwebroutes.tasks.GetMemberData;
import com.zalvovik.hiperwebroutes.tasks.GetRouteDetailList;
import com.zalvovik.hiperwebroutes.tasks.GetTrip_a;
import com.zalvovik.hiperwebroutes.tasks.UpdateTrip;
import com.zalvovik.hiperwebroutes.tasks.UpdateUserLocation;
import com.zalvovik.hiperwebroutes.utils.GPSTracker;
import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.RouteDetailAdapter;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;
import com.zalvovik.hiperwebroutes.utils.Utils;
import com.zalvovik.hiperwebroutes.utils.hwmMapUtils;
import com.zalvovik.hiperwebroutes.utils.hwmMarkerContentHelper;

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
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the listener for map, location, Play services client and child
 * work-order callbacks, so one instance holds all the state those callbacks share. Several of the
 * listener methods near the end of the class have empty bodies, and their events change nothing.
 */
public class hwPickupFragment extends SupportMapFragment implements
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraChangeListener, OnMapReadyCallback, LocationListener, LocationSource,
        hwWorkOrderDetailsFragment.MyInterface,GoogleMap.OnMyLocationChangeListener,
        com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {


    /**
     * Fixed camera pose read by centerOnLocation: zoom 18.19 and bearing 234.2 degrees, aimed at
     * MOSCONE_CAMERA with zero tilt.
     */
    private static final float CAMERA_ZOOM = 18.19f;
    private static final float CAMERA_BEARING = 234.2f;
    private static final LatLng MOSCONE = new LatLng(37.783107, -122.403789);
    private static final LatLng MOSCONE_CAMERA = new LatLng(37.78308931536713, -122.40409433841705);

    public static String defaultModule;
    public static String memberKey;
    public static String member_url_web_services;
    public static String usercode;

    TextView titleUi;
    TextView snippetUi;
    TextView snippetAddress;
    TextView snippetCode;
    TextView snippetTask;
    TextView snippetCrew;
    String sTaskID, sProjecCode;
    String action;
    String service_type;
    public String tempTasks;
    public int tapFlag = 0;
    public int intOnLoad = 0;

    private String opand;
    private String st;

    Context context;
    /**
     * Evaluated when the fragment object is constructed, before it is attached, so it starts as
     * whatever getActivity returns at that moment. The syncAddMarkers constructor overwrites it
     * with the context it is given, and the icon helpers in onPostExecute read it from there.
     */
    Context mContext = getActivity();

    // Constant define
    public static final String TYPE_PARTNER = "partner";
    public static final String TYPE_SESSION = "session";
    public static final String TYPE_PLAIN_SESSION = "plainsession";
    public static final String TYPE_LABEL = "label";
    public static final String SCREEN_LABEL = "Map";

    hwPickupFragment item = null;

    private HashMap<String, hwPickupFragment> markers = new HashMap<String, hwPickupFragment>();
    private HashMap<Integer, Marker> nMarkers = new HashMap<Integer, Marker>();

    private static final String[] LOCATION_PERMS_FINE = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final String[] LOCATION_PERMS_COARSE = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final String TAG = "ZalvoVik";
    // Request code for location permission request (the activity's own handler takes 1 and 11).
    private static final int REQUEST_FINE_LOCATION = 12;
    // Request code for barcode scan
    private static final int RC_BARCODE_CAPTURE = 9001;
    // Number of initial floors
    private static final int INITIAL_FLOOR_COUNT = 3;

    private static final int VIEW_TYPE_PADDING = 1;

    private static final int VIEW_TYPE_ITEM = 2;

    // Constants for floor indices
    private static final int MOSCONE_DEFAULT_LEVEL_INDEX = 1;
    /**
     * Sentinel floor index that means no floor plan is shown. mFloor starts at this value, and
     * onDefocusMoscone passes it so that showFloorElementsIndex hides the last floor and shows the
     * label marker instead. No SparseArray here holds an entry for it, so isValidFloor returns
     * false for it before it reaches the building.
     */
    private static final int INVALID_FLOOR = Integer.MIN_VALUE;

    /**
     * The row order matters: showMapTypeSelectorDialog maps rows 0 to 3 to NORMAL, SATELLITE,
     * HYBRID and TERRAIN, and it picks the preselected row from the same order.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Satellite", "Hybrid", "Terrain"};

    //Color shades
    private int[] colors = {
            R.color.primary_dark, R.color.primary,
            R.color.primary_light, R.color.accent,
            R.color.primary_dark_material_light
    };

    String currentaddress;

    // Landfill
    ArrayList<String> stringLandfillCodeArrayList;
    /**
     * Parallel lists that showLandFills fills in server order. Entry i of each list, together with
     * the entry in stringLandfillCodeArrayList, describes row i of the landfill dialog. They must
     * be rebuilt together, or a clicked row would read another landfill's data.
     */
    ArrayList<String> stringLandfillNameArrayList;
    ArrayList<String> stringLandfillLatArrayList;
    ArrayList<String> stringLandfillLngArrayList;
    ArrayList<String> stringLandfillWaitTimeArrayList;

    private AsyncQueryHandler mQueryHandler;
    /**
     * This flag and mMarkersLoaded must both be true, with a measured view size, before
     * enableMapElements turns on the indoor plan. The content observer resets both flags before it
     * forces a reload.
     */
    private boolean mOverlaysLoaded = false;
    private boolean mMarkersLoaded = false;
    /**
     * Screen density as a multiplier of 160 dpi, set in onCreate: a 480 dpi screen gives 3.0.
     */
    private float mDPI = 0.0f;
    /**
     * mWidth and mHeight must be above zero before enableMapElements acts. centerMap uses half of
     * each to find the screen center, and setCenterPadding scales its fractions by them.
     */
    private int mWidth;
    private int mHeight;
    // For re centering map
    private int mShiftRight = 0;
    /**
     * mShiftRight and mShiftTop are pixel offsets from the view center, set by setCenterPadding.
     * centerMap adds them, so a centered point lands that many pixels left of and above the true
     * center.
     */
    private int mShiftTop = 0;
    /**
     * Tile providers per floor
     */
    private SparseArray<TileProvider> mTileProviders = new SparseArray<TileProvider>(INITIAL_FLOOR_COUNT); //3
    /**
     * Tile overlays per floor
     */
    private SparseArray<TileOverlay> mTileOverlays = new SparseArray<TileOverlay>(INITIAL_FLOOR_COUNT);
    /**
     * Markers by room id
     */
    private HashMap<String, MarkerModel> mMarkers = new HashMap<String, MarkerModel>();
    /**
     * Markers grouped by floor
     */
    private SparseArray<ArrayList<Marker>> mMarkersFloor = new SparseArray<ArrayList<Marker>>(INITIAL_FLOOR_COUNT);

    // Current floor to be shown
    private int mFloor = INVALID_FLOOR;
    // Whether camera is inside Moscone Center
    private boolean mAtMoscone = false;
    // Marker which serves only as a label for Moscone Center
    private Marker mMosconeMaker = null;
    private IndoorBuilding mMosconeBuilding = null;
    private Rect mMapInsets = new Rect();

    /**
     * Handle on the "login_data" preferences, fetched in onCreate. Most methods in this class
     * reopen the same file through getSharedPreferences instead of using this field.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Position of the most recently placed route or landfill marker. The route callback fits the
     * camera to the bounds of its markers only when this field is non-null.
     */
    private LatLng llLatLng;

    ArrayList<String> stringArrayList;

    private ArrayList<String> stringCrewArrayList;

    private Button btnStartStop, btnYard, btnNewRequest, btnActions;
    private Button btn_start, btn_stop;
    private Button mapLayers;
    private Spinner s1;

    private Dialog dialog;

    boolean canGetLocation = false;

    /**
     * Scratch bitmap that every marker-building path shares. Each branch decodes or picks the base
     * icon into it, and the next lines copy it onto a fresh mutable ARGB_8888 bitmap before they
     * draw a label.
     */
    Bitmap mapBitmapDisplay;
    String markerID;
    Marker mPositionMarker;
    MapFragment mapFragment;
    Boolean blnTraffic = false;

    /**
     * The s* fields below and route_detail_id hold the details of the last clicked marker.
     * onMarkerClick and onInfoWindowClick reset them all to "" first, so a marker with no entry in
     * contentMarkerMap leaves them empty.
     */
    private String sCode = "";
    private String sAddress = "";
    private String sTaskDesc = "";
    private String sRecStatus = "";
    private String sStatus = "";
    private String sServiceTypeCode = "";
    private String sModuleCode = "";
    private String route_detail_id = "";
    private String sCrew = "";

    /**
     * Keyed by Marker.getId(). getMarkers and syncAddMarkers add entries, and onMarkerClick,
     * onInfoWindowClick and the info window adapter look them up. A marker with no entry gets no
     * details and no navigation.
     */
    private HashMap<String, hwmMarkerContentHelper> contentMarkerMap = new HashMap<String, hwmMarkerContentHelper>();

    private String sRecSourceNo = "";

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1;

    // Declaring a Location Manager
    private LocationManager locationManager;
    LocationManager mLocationManager;
    /**
     * Built in onCreate only when Play services report SUCCESS, so it can be null. Every use in
     * this class checks it for null first, and onDestroy sets it back to null.
     */
    private GoogleApiClient locationClient;
    /**
     * Built fresh in each onConnected call and cleared in onDestroy. The static REQUEST constant
     * is not the request that onConnected sends.
     */
    private LocationRequest locationRequest;
    private String provider;
    /**
     * Set once, from the first fix with an accuracy under 1000 m, and kept after that.
     */
    private Location lastLocationloc;
    /**
     * Latest fix, written by setMyLocationEnabled and onLocationChanged, even when the fix is
     * null. route and reRoute read its coordinates, so they need a fix to have arrived first.
     */
    Location location; // location
    double latitude; // latitude
    double longitude; // longitude

    // flag for GPS status
    boolean isGPSEnabled;

    // flag for network status
    boolean isNetworkEnabled;

    /**
     * Read by getGeofencingRequest, which passes the whole list to the builder.
     */
    protected ArrayList<Geofence> mGeofenceList;
    private PendingIntent mGeofencePendingIntent;
    private boolean mGeofencesAdded;

    private ArrayList<Polyline> polylines;

    GPSTracker gps;
    private Timer myTimer;
    private int paddingWidth = 0;
    /**
     * Rows that calculatePositionAndZoom indexes by list position, so their order must match the
     * adapter. The route-detail callback in getMarkers replaces this with a new empty list.
     */
    private List<RowItemGeneral> rowItems;
    RouteDetailAdapter adapter;
    RecyclerView listView;
    /**
     * Starts as "0". getTrip sets it from the trip's landfill_id, the landfill dialog sets it to
     * the chosen row's code, and the "C" branch of the main button clears it. It is sent with
     * every status update.
     */
    private String GLOBAL_LANDFILL_ID = "0";
    private String trip_id = "";
    private int selectedItem = -1;
    /**
     * Divisor in calculatePositionAndZoom, so it must be set to a positive pixel width before that
     * runs. At its default of 0 the integer division there would throw ArithmeticException.
     */
    private int itemWidth;
    private int allPixelsDate;
    private int paddingDate;
    private int paddingWidthDate = 0;
    private int firstItemWidthDate;
    /**
     * Cleared to "" at the start of each syncAddMarkers run and passed as "dashboard_mode" in the
     * arguments that marker clicks build.
     */
    private String sDashboardMode;
    private int finalWidth;
    private TextView txtCurrentWeight;
    private LinearLayout llWeightContainer;
    /**
     * True when no last-known GPS fix existed at startup. The next non-null fix in
     * onLocationChanged then starts a "CURRENT" marker load and clears the flag, so that load runs
     * once.
     */
    private boolean blnFirstTime;
    private String confirmation_id;
    /**
     * Reloaded from "login_data" when request code 100 returns. onCameraChange writes the same
     * keys on every camera move, so they hold the last camera target unless the launched activity
     * wrote newer values.
     */
    private String pickup_latitude;
    private String pickup_longitude;
    /**
     * These return_* fields hold the landfill row the driver chose in showLandFills. The loop that
     * builds the list overwrites them first, so before a click they hold the last row.
     */
    private String return_code;
    private String return_landfillname;
    private String return_lat;
    private String return_long;
    private String return_wait_time;

    /**
     * The default mobile dashboard code from "membership_data", with "NR" when the key is absent.
     */
    private String DEF_DASHBOARD = "";
    /**
     * Fixed to "PICKUP" in onCreateView. onMarkerClick passes it as the "module" argument to the
     * stop screen.
     */
    private String module = "";
    /**
     * The value "0" means no route. getMarkers loads route details only when this is not "0", and
     * onCreateView, the route callback and syncAddMarkers.onPostExecute all set it back to "0".
     */
    String global_route_id = "0";
    /**
     * An empty string means no active trip. toggleList refuses to open work orders while it is
     * empty, and getTrip, startNewTrip and createTrip keep it in step with "global_trip_id" in
     * "login_data".
     */
    private String global_trip_id = "";
    private String global_crew_id = "";

    /**
     * Recomputes start and end through reRoute whenever a broadcast is delivered to it. onDestroy
     * unregisters it from LocalBroadcastManager.
     */
    private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reRoute();
        }
    };


    /**
     * Stores a trip's destination and sets start and end for later use. The end coordinates are
     * committed to "login_data" before they are parsed, so reRoute can rebuild end after a
     * restart. Each coordinate must parse as a double, or Double.parseDouble throws
     * NumberFormatException.
     */
    public void route(final String route_start_latitude, final String route_start_longitude, final String route_end_latitude, final String route_end_longitude) {

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
        editor.putString("end_latitude", route_end_latitude);
        editor.putString("end_longitude", route_end_longitude);
        // commit() writes synchronously, so the saved destination is on disk before the parsing
        // below can throw.
        editor.commit();

        end = new LatLng(Double.parseDouble(route_end_latitude), Double.parseDouble(route_end_longitude));
        // start comes from the location field, so this needs a fix from setMyLocationEnabled or
        // onLocationChanged to have been stored first.
        start = new LatLng(location.getLatitude(), location.getLongitude());

    }


    /**
     * Rebuilds start and end from the saved destination and the latest fix. When nothing was saved
     * it returns without touching either point.
     */
    public void reRoute() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        final String route_end_latitude = sharedPreferences.getString("end_latitude", null);
        final String route_end_longitude = sharedPreferences.getString("end_longitude", null);

        // Only the latitude is tested, because route always writes the latitude and longitude keys
        // together.
        if (route_end_latitude != null) {
            end = new LatLng(Double.parseDouble(route_end_latitude), Double.parseDouble(route_end_longitude));
            start = new LatLng(location.getLatitude(), location.getLongitude());
        }

    }

    /**
     * A two-second interval with a 16 ms fastest interval lets a fast source deliver up to about
     * one fix per frame. onConnected builds a separate request with 20 s and 1 s instead of this
     * one.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(2000)         // 2 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    // Callbacks interface that all activities using this fragment must implement
    public interface Callbacks {
        void onSessionRoomSelected(String nRecSourceNo, String roomName);

        void onShowPartners();
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing. Used when this
     * fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onSessionRoomSelected(String nRecSourceNo, String roomName) {
        }

        @Override
        public void onShowPartners() {
        }
    };

    /**
     * The current callbacks
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * The current active room
     */
    private String mHighlightedRoom = null;

    /**
     * The map
     */
    private GoogleMap mMap;

    private LinearLayout ll, lls;
    private boolean blnShowStops, blnContinueToRoute;
    /**
     * Set the first time getTrip finds an active trip whose stops may be shown. It keeps
     * getMarkers and the refresh loop from being started again when getTrip runs repeatedly.
     */
    private boolean blnMarkersShown;
    private String sTrackingID;
    /**
     * Current trip status. An empty string means no trip; "A", "IR", "OS" and "C" each select a
     * branch in the main button handler; getTrip shows any other non-empty code as a "Restart
     * (...)" label and hides stops.
     */
    private String TRIPSTATUSCODE = "";
    /**
     * The yard leg is tracked apart from the trip status. btnYard toggles "RY" and "SY", and
     * getTrip copies either one here while it reports the trip itself as "A".
     */
    private String YARDSTATUSCODE = "";
    private boolean blnDoesWorkExist;

    /**
     * Shows a blocking message with a single OK button that only closes it. setCancelable(false)
     * stops the back key and outside taps from closing it, and cxt must be an Activity context for
     * the dialog window to attach.
     */
    public static void alertNotification(String title, String msg, final Context cxt) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(cxt);
        // Setting Dialog Title
        dialog.setTitle(title);
        dialog.setMessage(msg).setCancelable(
                false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = dialog.create();
        // show alert dialog
        alertDialog.show();
    }
    /**
     * Creates the fragment with no arguments bundle, so setupMap's getArguments would see null.
     */
    public static hwPickupFragment newInstance() {
        return new hwPickupFragment();

    }

    /**
     * Reads preferences and screen density, then starts connecting the fused-location client.
     * onConnected requests updates once the connection completes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        polylines = new ArrayList<>();
        // Get preferences
        mSharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

        // Get DPI of screen
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // densityDpi / 160 gives the density scale: 320 dpi gives 2.0 and 240 dpi gives 1.5.
        mDPI = metrics.densityDpi / 160f;

        // Without Play services, locationClient stays null, fused updates never start, and
        // onLocationChanged is fed only by setMyLocationEnabled.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            // Construct location client
            locationClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // A freshly built client is neither connected nor connecting, so both tests are true
            // and connect() runs.
            if (!locationClient.isConnected() || !locationClient.isConnecting()) {
                locationClient.connect();
            }
        }
    }

    /**
     * Wraps the map view from the superclass in a custom layout and starts the asynchronous map
     * load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mapV = super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_map_customer_route, container, false);
        // add the map fragment to the view
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.container);
        // Inserted at index 0 so the layout's own buttons and panels are drawn above the map.
        frameLayout.addView(mapV, 0);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);


        // The stored code is read here. The new-request button reads the same key again when it is
        // tapped.
        DEF_DASHBOARD = sharedPreferences.getString("DEF_MOBILEDASHBOARD", "NR");

        global_crew_id = sharedPreferences1.getString("crew_id", "");

        global_route_id = "0";
        module = "PICKUP";

        // Looks up the fragment that the activity placed in R.id.container and casts it to this
        // class. The activity must have added a hwPickupFragment there, or the cast or the call
        // fails.
        hwPickupFragment mapFragment = (hwPickupFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.container);
        mapFragment.getMapAsync(this);
        // Must run before this method returns, because getTrip is started from onMapReady and
        // onActivityCreated, and its callback writes to btnStartStop and the weight views.
        setUpUI(rootView);

        return rootView;
    }

    /**
     * Binds the buttons. One shared ButtonsClickListener serves the trip, yard, new-request and
     * map-layer buttons, and the start/stop pair get their own handlers.
     */
    private void setUpUI(View mRootView) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
        // A single listener instance dispatches by view id, so adding a button means adding an id
        // branch in ButtonsClickListener.
        ButtonsClickListener listener = new ButtonsClickListener();
        btn_start = (Button) mRootView.findViewById(R.id.btn_START);
        btn_stop = (Button) mRootView.findViewById(R.id.btn_STOP);

        llWeightContainer = (LinearLayout) mRootView.findViewById(R.id.llWeightContainer);
        // Hidden until checkWeight or getTrip confirms an active trip.
        llWeightContainer.setVisibility(View.GONE);

        txtCurrentWeight = (TextView) mRootView.findViewById(R.id.txtCurrentWeight);

        btnStartStop = (Button) mRootView.findViewById(R.id.btnStartStop);
        btnStartStop.setOnClickListener(listener);

        btnNewRequest = (Button) mRootView.findViewById(R.id.btnNewRequest);
        btnNewRequest.setOnClickListener(listener);

        btnNewRequest.setVisibility(View.VISIBLE);

        btnYard = (Button) mRootView.findViewById(R.id.btnYard);
        btnYard.setOnClickListener(listener);

        mapLayers = (Button) mRootView.findViewById(R.id.mapLayers);
        mapLayers.setOnClickListener(listener);

        // The start and stop buttons swap visibility with each other. Start connects the location
        // client and stop disconnects it, which pauses fused updates without ending the trip.
        btn_start.setVisibility(View.GONE);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (locationClient != null) {
                    locationClient.connect();
                }
                btn_start.setVisibility(View.GONE);
                btn_stop.setVisibility(View.VISIBLE);
            }
        });

        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (locationClient != null) {
                    locationClient.disconnect();
                }
                btn_stop.setVisibility(View.GONE);
                btn_start.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Clears the trip locally and in "login_data", and returns the main button to "START TRIP".
     * With TRIPSTATUSCODE empty, the next tap creates a new trip. The yard button calls this after
     * arrival.
     */
    private void startNewTrip() {
        TRIPSTATUSCODE = "";
        btnStartStop.setText("START TRIP");
        global_trip_id = "";
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
        editor.putString("global_trip_id", global_trip_id);
        editor.commit();
    }

    /**
     * Stores the map, starts a trip lookup, registers this fragment for map events, sets a hybrid
     * map with the custom info window, and shows the device location when permission is already
     * granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // getTrip runs asynchronously and its callback comes back on the main thread after this
        // method returns, so the listeners below are in place before any markers are drawn.
        initDefaultModules();

        mMap.getUiSettings();
        mMap.setOnMapLongClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        // Hybrid is the starting map type, which showMapTypeSelectorDialog preselects as row 2.
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        // When permission is not yet granted, this starts the request instead. The result handler
        // then only turns on the my-location layer, without the camera jump and first fix that
        // setMyLocationEnabled gives.
        if (checkPermissions()) {
            setMyLocationEnabled();
        }

    }

    /**
     * Sends a status change for the current global_trip_id through UpdateTrip. The result text is
     * ignored; the callback re-reads the trip with getTrip, so the button label and panels follow
     * what the server stored.
     */
    private void updateTripStatus(String tripstatuscode, String sTicketNumber, String sLandFillID, String sWeight, String sNetWeight) {
        new UpdateTrip(getActivity(), global_trip_id, tripstatuscode, sTicketNumber, sLandFillID, sWeight, sNetWeight,
                new UpdateTrip.FragmentCallback() {
                    @Override
                    public void onTaskDone(String results) {
                        getTrip();
                    }
                }
        ).execute();
    }


    /**
     * Seeds the map from the GPS provider's last-known fix. With a fix it enables the location
     * layer, jumps the camera and feeds the fix to onLocationChanged. Without one it sets
     * blnFirstTime and may open the GPS settings screen. A SecurityException leaves everything
     * unchanged.
     */
    private void setMyLocationEnabled() {
        // Location manager
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is consulted, so a network-only fix does not count as a last-known
        // location here.
        provider = LocationManager.GPS_PROVIDER;

        try {
            // Getting Current Location
            location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                mMap.setMyLocationEnabled(true);
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);

                // moveCamera jumps without animation to zoom 20. The onLocationChanged call below
                // then animates to zoom 18 at the same point.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20f));


                // blnFirstTime is still false or at its default here, so this call moves the
                // camera and may post the location, but it does not start the "CURRENT" marker
                // load.
                onLocationChanged(location);
                blnFirstTime = false;
            }else {
                // With no cached fix, the first live fix arriving in onLocationChanged starts the
                // marker load instead.
                blnFirstTime = true;
                openGPSSettings();
            }
        } catch (SecurityException se) {

        }


    }

    /**
     * Creates the system location manager on first use and reuses it afterwards.
     */
    private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Sends the user to the system location settings only when the GPS provider is disabled. The
     * user comes back on their own; nothing here waits for a result.
     */
    private void openGPSSettings() {
        boolean isGPSEnabled = getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnabled) {
            Toast.makeText(getActivity(), "Please turn on GPS", Toast.LENGTH_LONG).show();
            Log.d("device", Build.DEVICE);
            Log.d("handy-model", Build.MODEL.substring(0, 3));
            // Started with startActivity rather than for a result, so no callback reports whether
            // GPS was turned on.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }


    /**
     * Both the platform and the fused LocationListener interfaces declare this same signature, so
     * fixes from the location manager and from the fused client both end up here.
     */
    @Override
    public void onLocationChanged(final Location location) {
        // Stored before the null check, so a null fix also clears the location that route and
        // reRoute read.
        this.location = location;
        if (location != null) {
            // The server request does not depend on the argument; only the icon branch chosen in
            // onPostExecute does, and "CURRENT" falls through to its default work-record branch.
            if (blnFirstTime) {
                new syncAddMarkers(getActivity()).execute("CURRENT");
                blnFirstTime = false;
            }

            // Fixes with an accuracy of 1000 m or worse are dropped entirely: the camera does not
            // move and nothing is posted.
            if (location.getAccuracy() < 1000) {

                double lat = location.getLatitude();
                double lng = location.getLongitude();

                // Set only while still null, so it keeps the first accepted fix.
                if (lastLocationloc == null)
                    lastLocationloc = location;

                LatLng old = locationToLatLng(lastLocationloc);
                LatLng current = locationToLatLng(location);

                opand = "^";

                gotoMyLocation(lat, lng, location);

                // Positions are posted only while a trip is active; "" and "0" both mean no trip.
                if (!"".equals(global_trip_id) && !"0".equals(global_trip_id)) {
                    //save user location
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();

                    final ArrayList<NameValuePair> arrUpdateData = new ArrayList<NameValuePair>();
                    arrUpdateData.add(new BasicNameValuePair("Latitude", Double.toString(latitude)));
                    arrUpdateData.add(new BasicNameValuePair("Longitude", Double.toString(longitude)));
                    arrUpdateData.add(new BasicNameValuePair("TaskID", ""));
                    arrUpdateData.add(new BasicNameValuePair("SvcType", "SANITATION"));
                    // The trip id is sent both as the device id and as the record reference, so
                    // the server files the position under the trip.
                    arrUpdateData.add(new BasicNameValuePair("DeviceID", global_trip_id));
                    arrUpdateData.add(new BasicNameValuePair("ConditionCode", "ON"));
                    arrUpdateData.add(new BasicNameValuePair("SOConditionCode", ""));
                    arrUpdateData.add(new BasicNameValuePair("rec_source", "DRIVER"));
                    arrUpdateData.add(new BasicNameValuePair("rec_source_ref_no", global_trip_id));
                    arrUpdateData.add(new BasicNameValuePair("member_request", "UPDATE_COORDINATES_CREW"));

                    // The async task needs an attached Activity. After detachment the fix still
                    // moves the camera but is not posted.
                    if (isAdded()) {
                        new UpdateUserLocation(getActivity(), arrUpdateData, new UpdateUserLocation.FragmentCallback() {
                            @Override
                            public void onTaskDone(String results) {
                            }
                        }).execute();
                    }


                }
            }

        }
    }



    /**
     * Animates the camera to the new fix at zoom 18. A fix with an accuracy under 50 m keeps the
     * current bearing and tilt through newLatLngZoom. A coarser fix rotates the map to the bearing
     * from the current camera target to the fix, with zero tilt.
     */
    private void gotoMyLocation(final double lat, final double lng, final Location currentLocation) {
        if (mMap == null) {
            return;
        }
        LatLng latLngk = new LatLng(lat, lng);

        // The camera target stands in for the previous position, so the bearing measures how far
        // the camera has to travel.
        LatLng myLatLng = mMap.getCameraPosition().target;
        final float bearing = bearingBetweenLatLngs(myLatLng, latLngk);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .bearing(bearing)
                .target(new LatLng(lat, lng))
                .zoom(18)
                .tilt(0)
                .build());
        // Example: an accuracy of 30 m takes the first branch; 120 m takes the second, which for a
        // fix due east of the camera target sets a bearing of about 90 degrees.
        if (currentLocation.getAccuracy() < 50) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18));
        } else {
            mMap.animateCamera(cameraUpdate);
        }

    }

    /**
     * Location.bearingTo returns degrees east of true north in the range -180 to 180: due north
     * gives 0 and due west gives -90.
     */
    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL = convertLatLngToLocation(begin);
        Location endL = convertLatLngToLocation(end);

        return beginL.bearingTo(endL);
    }

    /**
     * Only latitude and longitude are set; the provider name is an arbitrary label that bearingTo
     * does not read.
     */
    private Location convertLatLngToLocation(LatLng latLng) {
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);

        return loc;
    }

    /**
     * Holds the listener the map passes to activate, until deactivate clears it.
     */
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;
    private LocationSource.OnLocationChangedListener mListener;

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Slides a marker to a new position and rotation over 500 ms by posting a frame every 16 ms.
     * Position and rotation are blended linearly: at 250 ms elapsed, t is 0.5 and the marker sits
     * halfway.
     */
    public void animateMarker(final Marker marker, final Location location) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = marker.getPosition();
        final double startRotation = marker.getRotation();
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // LinearInterpolator returns its input unchanged, so t is just elapsed divided by
                // 500.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;
                float rotation = (float) (t * location.getBearing() + (1 - t) * startRotation);

                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(rotation);

                // Frames keep coming until t reaches 1; the frame that reaches it is the last one
                // drawn.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Returns null for a null Location instead of throwing.
     */
    public static LatLng locationToLatLng(Location loc) {
        if (loc != null) {
            return new LatLng(loc.getLatitude(), loc.getLongitude());
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Removing call stops the one-minute marker refresh. onStart and onResume do not post it
     * again, and blnMarkersShown stops getTrip from restarting it.
     */
    @Override
    public void onStop() {
        if (handler != null) {
            handler.removeCallbacks(call);
        }
        if (myTimer != null) {
            myTimer.cancel();
        }
        super.onStop();
    }

    /**
     * Its only work is the trip lookup.
     */
    public void initDefaultModules() {
        getTrip();


    };

    /**
     * Removes markers and overlays from map
     */
    private void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }
    }

    /**
     * Registers marker, info-window and map-loaded listeners, optionally jumps to the fixed camera
     * pose, hides zoom controls and turns the my-location layer off.
     */
    private void setupMap(boolean shouldCenter) {
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMapLoadedCallback(this);

        if (shouldCenter) {
            centerOnLocation(false);
        }

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        mMap.setMyLocationEnabled(false);
        getArguments();
    }

    /**
     * Reached only after setupMap registers this fragment as the map-loaded callback.
     */
    @Override
    public void onMapLoaded() {
        // Activate the indoor plan
        mMap.setIndoorEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Marks that the route may continue and starts another trip lookup. Together with the one from
     * onMapReady this can send two requests; blnMarkersShown keeps the marker load from starting
     * twice.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        blnContinueToRoute = true;
        // getTrip clears blnContinueToRoute when it finds an active trip.
        getTrip();


        if (isAdded())
            confirmation_id = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("confirmation_id", null);

        if ("".equals(confirmation_id)) {
        }
    }

    /**
     * Converts the horizontal list's scroll offset into an item index and animates the map to that
     * row's coordinates at zoom 18.
     */
    private void calculatePositionAndZoom(RecyclerView listView1) {
        // Worked example: allPixelsDate 600, paddingDate 100, firstItemWidthDate 100 and itemWidth
        // 200 give 600 / 200 = 3. Integer division truncates toward zero, so any sum from -199 to
        // 199 gives 0.
        final int rawIndex = (allPixelsDate + (paddingDate) - (firstItemWidthDate)) / (itemWidth);
        int clampedIndex;
        // A raw index of -1 happens when the sum is between -399 and -200, and is lifted to the
        // first row.
        if (rawIndex == -1) {
            clampedIndex = 0;
        } else {
            // Indices at or beyond itemCount - 2 are pulled back by one: with 6 adapter items, a
            // raw 4 becomes 3, while a raw 3 stays 3.
            if (rawIndex >= listView1.getAdapter().getItemCount() - 2) {
                clampedIndex = rawIndex - 1;
            } else {
                clampedIndex = rawIndex;
            }
        }

        // rowItems must have a row at the clamped index, and its strings must parse as doubles.
        String sLat = rowItems.get(clampedIndex).getLat();
        String sLng = rowItems.get(clampedIndex).getLng();

        double lat = Double.parseDouble(sLat);
        double lng = Double.parseDouble(sLng);
        final CameraUpdate cameraUpdatex = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18);
        mMap.animateCamera(cameraUpdatex);
    }




    /**
     * Handles three results: request 100 flies to the saved pickup point, request 300 rereads the
     * confirmation id, and a successful barcode scan reopens the ticket form with the scanned
     * text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 reads the coordinates back from "login_data" rather than from the result
        // intent.
        if (requestCode == 100) {
            if (isAdded()) {

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                pickup_latitude = sharedPreferences.getString("pickup_latitude", null);
                pickup_longitude = sharedPreferences.getString("pickup_longitude", null);
            }
            // If either key is missing, the camera stays where it is.
            if (pickup_latitude != null && pickup_longitude != null) {
                double lat = Double.parseDouble(pickup_latitude);
                double lng = Double.parseDouble(pickup_longitude);
                final CameraUpdate cameraUpdatex = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18);
                mMap.animateCamera(cameraUpdatex);
            }
        } else if (requestCode == 300) {
            if (isAdded()) {
                SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                sharedPreferences1.getString("confirmation_id", null);
            }

        } else if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // Three sources are tried in order: a "BarcodeText" extra, then a Barcode
                    // parcelable's rawValue, then "BarcodeText" from the extras bundle as a
                    // String. Only an empty or null value moves on to the next source.
                    String etBarcode = (String) (Object) data.getParcelableExtra("BarcodeText");

                    // Resetting to "" first means a missing Barcode with no extras ends with an
                    // empty string rather than null.
                    if ("".equals(etBarcode) || etBarcode == null) {
                        etBarcode = "";

                        Barcode barcode = data.getParcelableExtra("Barcode");
                        if (barcode != null) {
                            etBarcode = barcode.rawValue;
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                etBarcode = extras.getString("BarcodeText");
                            }
                        }
                    }

                    // An empty scan does not open the form; a non-empty one opens it with the
                    // ticket field filled in.
                    if (!"".equals(etBarcode) && etBarcode != null) {
                        showSWATicketForm(etBarcode);
                    }
                }
            }

        }
    }

    /**
     * Switches back to the no-op callbacks so nothing reaches an activity that has gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the current callbacks
        mCallbacks = sDummyCallbacks;

        // Unregister the content observer if it has been registered
        if (isAdded()) {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
    }

    /**
     * Allows refreshing data when cursor changes
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        // On a content change, removes every marker and overlay and forces the marker and overlay
        // loaders to reload. It does nothing once the fragment is detached.
        @Override
        public void onChange(boolean selfChange) {
            if (!isAdded()) {
                return;
            }

            clearMap();
            if (isAdded()) {
                LoaderManager lm = getActivity().getLoaderManager();
                // Both flags are cleared before the reload, so enableMapElements waits until both
                // loaders report again.
                mMarkersLoaded = false;
                mOverlaysLoaded = false;
                // A loader that was never created returns null here and is skipped.
                Loader<Cursor> loader = lm.getLoader(MarkerQuery._TOKEN);
                if (loader != null)
                    loader.forceLoad();

                loader = lm.getLoader(OverlayQuery._TOKEN);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };

    /**
     * Re centers the map to the location specified by the coordinates in program configuration
     *
     * @param animate
     */
    private void centerOnLocation(boolean animate) {
        CameraUpdate camUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .bearing(CAMERA_BEARING).target(MOSCONE_CAMERA).zoom(CAMERA_ZOOM).tilt(0).build());


        // Animation is used when asked for; otherwise the camera jumps, as setupMap requests.
        if (animate) {
            mMap.animateCamera(camUpdate);
        } else {
            mMap.moveCamera(camUpdate);
        }
    }

    /**
     * Show the floor plan if it has been loaded
     * Otherwise displays a default marker for Moscone Center
     */
    private void showFloorIndex(int floor) {
        // Acts only for a floor with loaded assets while the camera is at the building. If that
        // level is already active, it shows the floor's elements directly; otherwise it only
        // activates the level, and setFloorElementsVisible is not called on that path.
        if (isValidFloor(floor) && mAtMoscone) {
            int focused = mMap.getFocusedBuilding().getActiveLevelIndex();
            // The index compared is the focused building's active level index, not mFloor.
            if (focused == floor) {
                showFloorElementsIndex(floor);
            } else {
                // The floor index is used directly as an index into the building's level list,
                // which isValidFloor has checked against the list's size.
                IndoorLevel level = mMap.getFocusedBuilding().getLevels().get(floor);
                level.activate();
            }
        }
    }

    /**
     * Show the floor plan for a specific floor, or if floor is invalid
     * show the default marker.
     */
    private void showFloorElementsIndex(int floor) {

        // A repeated call for the floor already shown returns early, so visibility is not toggled
        // twice.
        if (mFloor == floor) {
            // Protect against acting on spurious calls
            return;
        }
        // Hides the previous floor before mFloor changes, since afterwards its index is lost.
        if (isValidFloor(mFloor)) {
            setFloorElementsVisible(mFloor, false);
        }
        mFloor = floor;
        // mMosconeMaker must exist here. An invalid floor or being away from the building shows
        // the label marker; otherwise the floor's overlay and markers are shown.
        if (!isValidFloor(floor) || !mAtMoscone) {
            mMosconeMaker.setVisible(true);
        } else {
            mMosconeMaker.setVisible(false);
            setFloorElementsVisible(mFloor, true);
        }
    }

    /**
     * Show/hide markers and overlays for a given floor level
     */
    private void setFloorElementsVisible(int floorIndex, boolean isVisible) {
        // A floor with no overlay or no marker list simply skips that part.
        TileOverlay floorOverlay = mTileOverlays.get(floorIndex);
        if (floorOverlay != null) {
            floorOverlay.setVisible(isVisible);
        }
        List<Marker> markers = mMarkersFloor.get(floorIndex);
        if (markers != null) {
            for (Marker marker : markers) {
                marker.setVisible(isVisible);
            }
        }
    }

    /**
     * Returns whether the given floor index has floor plan assets.
     */
    private boolean isValidFloor(int floor) {
        // The && short-circuits: a floor with no markers or no overlay returns false before
        // mMosconeBuilding is read. With three levels, floor 2 passes the size check and floor 3
        // fails it.
        return mMarkersFloor.get(floor) != null && mTileOverlays.get(floor) != null
                && floor < mMosconeBuilding.getLevels().size();
    }

    /**
     * Show the floor plan if all conditions for loading floor plan have been met
     */
    private void enableMapElements() {
        // Only enable map elements (indoor plan) when both the markers and overlays have loaded
        // and the screen size has been determined
        if (mOverlaysLoaded && mMarkersLoaded
                && mWidth > 0 && mHeight > 0) {
            // All four conditions must hold together; the first of the two loaders to finish finds
            // the other flag still false and returns.
            if (mMosconeBuilding == null)
                // Can't show indoor plan if Moscone Center is invisible (building not available)
                return;
            // Show indoor plan
            mMap.setIndoorEnabled(true);
            // Indoor display is enabled whether or not the camera is at the building, but floor
            // elements are shown only when it is.
            if (mAtMoscone) {
                showFloorIndex(mMosconeBuilding.getActiveLevelIndex());
            }
        }
    }

    /**
     * Passing INVALID_FLOOR hides the current floor and brings back the building's label marker.
     */
    private void onDefocusMoscone() {
        // When map focuses out from Moscone building, hide the floor overlay and markers, and show
        // the fallback Moscone Center marker
        showFloorElementsIndex(INVALID_FLOOR);
    }

    /**
     * A pending room to highlight takes priority over the default floor; otherwise the floor at
     * MOSCONE_DEFAULT_LEVEL_INDEX is shown.
     */
    private void onFocusMoscone() {
        if (mHighlightedRoom != null && mMarkers.containsKey(mHighlightedRoom)) {
            // Highlight the initially selected room if present.
            String roomCode = mHighlightedRoom;
            // Cleared before highlightRoom runs, so a later focus shows the default floor instead
            // of highlighting the same room again.
            mHighlightedRoom = null;
            highlightRoom(roomCode);
        } else {
            //On focusing into Moscone Center, show the floor plan of the first floor
            showFloorIndex(MOSCONE_DEFAULT_LEVEL_INDEX);
        }
    }

    /**
     * Scrolls the map so that position lands at the view center, offset by the shifts.
     */
    private void centerMap(LatLng position) {
        // Centers map on point
        Point pt = mMap.getProjection().toScreenLocation(position);
        pt.x -= Math.round(mWidth * 0.5); // Translate to center
        pt.x += mShiftRight; // Now correct
        pt.y -= Math.round(mHeight * 0.5); // Translate to center
        pt.y += mShiftTop; // Now correct

        // Example: with mWidth 1080, a point at x 700 and mShiftRight 0, the scroll is 700 - 540 =
        // 160, which brings the point to x 540. With mShiftRight 100 the scroll is 260, and the
        // point ends at x 440.
        mMap.animateCamera(CameraUpdateFactory.scrollBy(pt.x, pt.y));
    }

    /**
     * Takes left and top as fractions of the view size and stores them as pixel shifts. It then
     * scrolls by only the change, so a point that was centered keeps its place relative to the new
     * offset.
     */
    public void setCenterPadding(float left, float top) {

        int oldLeft = mShiftRight;
        int oldTop = mShiftTop;

        // Example: left 0.25 with mWidth 1080 gives 270 px. If mWidth has not been measured yet
        // (0), both shifts become 0.
        mShiftRight = Math.round(left * mWidth);
        mShiftTop = Math.round(top * mHeight);

        if (mMap != null) {
            // Re-center map to point
            mMap.animateCamera(CameraUpdateFactory.scrollBy(mShiftRight - oldLeft, mShiftTop - oldTop));
        }
    }

    /**
     * Selects room and centers it
     *
     * @param roomCode Room name abbreviation
     */
    private void highlightRoom(String roomCode) {
        // Looks up the marker model by room code; an unknown code does nothing.
        MarkerModel parsed = mMarkers.get(roomCode);

        if (parsed != null) {
            // Show correct floor
            showFloorIndex(parsed.floor);

            // Show the corresponding marker onscreen
            parsed.marker.setVisible(true);
            // Reuses the click handler so the selection state matches a tap. For a marker with no
            // contentMarkerMap entry, that handler only clears the selection fields.
            onMarkerClick(parsed.marker);

            // Zoom to marker
            centerMap(parsed.marker.getPosition());
        }
    }

    /**
     * Saves the camera target as the pickup point on every camera change, so request 100 in
     * onActivityResult can return to it.
     */
    @Override
    public void onCameraChange(final CameraPosition position) {
        LatLng ll = mMap.getCameraPosition().target;

        if (ll != null) {
            if (isAdded()) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
                editor.putString("pickup_latitude", Double.toString(ll.latitude));
                editor.putString("pickup_longitude", Double.toString(ll.longitude));
                // commit() writes synchronously, once for each camera change event.
                editor.commit();
            }
        }
    }

    /**
     * Walks the marker cursor using the MarkerQuery column indexes. Only a non-empty cursor sets
     * mMarkersLoaded; an empty or null cursor leaves the indoor plan disabled.
     */
    private void onMarkerLoaderComplete(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sMarkerID = cursor.getString(MarkerQuery.MARKER_ID);
                int mFloor = cursor.getInt(MarkerQuery.MARKER_FLOOR);
                float LatFloat = cursor.getFloat(MarkerQuery.MARKER_LATITUDE);
                float lngFloat = cursor.getFloat(MarkerQuery.MARKER_LONGITUDE);
                String mType = cursor.getString(MarkerQuery.MARKER_TYPE);
                String sMarkerLabel = cursor.getString(MarkerQuery.MARKER_LABEL);
                LatLng latLng = new LatLng(LatFloat, lngFloat);

                // Advancing the cursor is what ends the loop; without it isAfterLast never turns
                // true.
                cursor.moveToNext();


            }
            // Check if map view elements can be enabled
            mMarkersLoaded = true;
            enableMapElements();
        }
    }

    /**
     * Walks the overlay cursor using the OverlayQuery columns. Unlike the marker handler, this one
     * marks overlays as loaded even for an empty or null cursor.
     */
    private void onOverlayLoaderComplete(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int floor = cursor.getInt(OverlayQuery.TILE_FLOOR);
                String tileFile = cursor.getString(OverlayQuery.TILE_FILE);
                cursor.moveToNext();
            }
        }
        // Set outside the null check, so an empty overlay result still counts toward
        // enableMapElements.
        mOverlaysLoaded = true;
        enableMapElements();
    }

    /**
     * Handle loading completion
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor cursor) {
        // Results that arrive after detachment are dropped.
        if (getActivity() == null) {
            return;
        }

        final int token = loader.getId();
        // The loader id is the _TOKEN of the query interface: 1 for markers and 3 for overlays.
        // Any other id is ignored.
        switch (token) {
            case MarkerQuery._TOKEN:
                onMarkerLoaderComplete(cursor);
                break;

            case OverlayQuery._TOKEN:
                onOverlayLoaderComplete(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Stops the one-minute refresh while the fragment is paused.
     */
    @Override
    public void onPause() {
        if (handler != null) {
            handler.removeCallbacks(call);
        }

        super.onPause();
    }

    /**
     * When the client is already connected, calls onConnected again to register for fused updates
     * with a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A client that is still connecting gets its onConnected call from Play services, so only
        // a connected client is handled here.
        if (locationClient != null && locationClient.isConnected()) {
            onConnected(null);
        }
    }

    /**
     * Tears down in order: the broadcast receiver, the refresh loop, location updates, the client,
     * and finally the map's markers and overlays.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Needs an attached Activity for LocalBroadcastManager; once detached, this step is
        // skipped.
        if (isAdded())
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMsgReceiver);

        if (handler != null) {
            handler.removeCallbacks(call);
        }

        if (locationClient != null) {
            if (locationClient.isConnected()) {
                // Updates are removed while the client is still connected, because the fused API
                // calls below need a connected client.
                LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
                locationClient.disconnect();
            }
            locationClient = null;

        }
        // Dropped with the client; onConnected builds a new request if the client reconnects.
        locationRequest = null;
        if (mMap != null) {
            mMap.clear();
        }
    }


    /**
     * Route end points, set by route and reRoute from the saved destination and the latest fix.
     */
    protected LatLng start;
    protected LatLng end;

    /**
     * Computes the initial great-circle bearing from latLng1 to latLng2 in degrees, in the range 0
     * to 360.
     */
    private double GetBearing(LatLng latLng1, LatLng latLng2) {

        double fLat = (latLng1.latitude * Math.PI) / 180;
        double fLong = (latLng1.longitude * Math.PI) / 180;
        double tLat = (latLng2.latitude * Math.PI) / 180;
        double tLong = (latLng2.longitude * Math.PI) / 180;

        // The difference is taken as from minus to, which reverses its sign; negating the atan2
        // result below cancels that out.
        double dL = fLong - tLong;

        // Worked example: from (0,0) to (0,1), dL is -1 degree in radians and the denominator is
        // 0, so atan2 gives -pi/2, and the negation gives pi/2, which is 90 degrees, due east.
        double dBeta = (-Math.atan2(Math.sin(dL) * Math.cos(tLat),
                Math.cos(fLat) * Math.sin(tLat) - Math.sin(fLat)
                        * Math.cos(tLat) * Math.cos(dL))) // beta = initial bearing
                % (2 * Math.PI);

        double ddBeta = (dBeta * 180) / Math.PI;
        // Negative results are moved into range: from (1,0) to (0,0) the result is -180, which
        // becomes 180, due south.
        if (ddBeta < 0) {
            ddBeta = 360 + ddBeta;
        }

        return ddBeta;

    }

    /**
     * Draws R.mipmap.arrow_map at its own size, tinted by multiplying its pixels with intColor,
     * and wraps it as a marker icon. The resource must exist, or getDrawable returns null and
     * setBounds fails.
     */
    public BitmapDescriptor getEndCapIcon(Context context, int intColor) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, R.mipmap.arrow_map);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        // MULTIPLY scales each channel, so white areas of the arrow take the full tint and black
        // areas stay black.
        vectorDrawable.setColorFilter(intColor, PorterDuff.Mode.MULTIPLY);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // Draws an arrow marker at each point, rotated by the bearing from the previous point
    private void DrawArrowHead(GoogleMap mMap, List<LatLng> points) {
        // a trails b by one point: after each pass, b becomes the next pass's start.
        LatLng a = null; // previous point
        LatLng b; // current point

        int i = 0;
        while (i < points.size()) {
            // The first pass reads points 0 and 1, so the list needs at least two points. That
            // arrow is placed at point 1, pointing along the first segment.
            if (i == 0) {
                a = points.get(i);
                b = points.get(i + 1);
            } else {
                b = points.get(i);
            }

            double theta = GetBearing(a, b);

            // Rounds the bearing to a multiple of 3: 100.4 becomes round(33.47) * 3 = 99.
            double bearing = Math.round(theta / 3) * 3;

            // Then reduces it below 120: 250 becomes 130 and then 10, while 99 stays 99.
            while (bearing >= 120) {
                bearing -= 120;
            }

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.arrow_map);
            if (bmp != null) {
                // Default offsets of 12 across and 24 down apply to the ranges no branch below
                // covers: 335.5 to 360 and 0 to 22.5 degrees.
                int offsetW = 12;
                int offsetH = 24;

                // Each 45-degree sector moves the arrow inside its double-size canvas: for
                // example, a bearing of 100 falls in the E sector and gets offsets 0 and 12.
                if (theta >= 292.5 && theta < 335.5) { //NW
                    offsetW = 24;
                } else if (theta >= 247.5 && theta < 292.5) { //W
                    offsetW = 24;
                    offsetH = 12;
                } else if (theta >= 202.5 && theta < 247.5) { //SW
                    offsetW = 24;
                    offsetH = 0;
                } else if (theta >= 157.5 && theta < 202.5) { //S
                    offsetH = 0;
                } else if (theta >= 112.5 && theta < 157.5) { //SE
                    offsetW = 0;
                    offsetH = 0;
                } else if (theta >= 67.5 && theta < 112.5) { //E
                    offsetW = 0;
                    offsetH = 12;
                } else if (theta >= 22.5 && theta < 67.5) { //NE
                    offsetW = 0;
                }

                // Create a new, blank bitmap twice the size of the arrow
                Bitmap b2 = Bitmap.createBitmap(bmp.getWidth() * 2, bmp.getHeight() * 2, bmp.getConfig());

                Canvas canvas = new Canvas(b2);

                Rect source = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                Rect target = new Rect(source);
                // The arrow is drawn at the sector offset inside a canvas twice its size, which
                // shifts where it sits relative to the marker's anchor.
                target.offset(offsetW, offsetH);
                canvas.drawBitmap(bmp, source, target, null);

                // Flat markers lie on the map surface, so the rotation stays fixed to the map when
                // the camera turns.
                mMap.addMarker(
                        new MarkerOptions()
                                .position(b)
                                .icon(BitmapDescriptorFactory.fromBitmap(b2))
                                .rotation((float) bearing)
                                .flat(true)
                );

            }
            i++;
            // The point just drawn becomes the start of the next segment.
            a = b;
        }
    }

    /**
     * Starts up to three independent loads: pickup markers through syncAddMarkers, route stops
     * when a route id is set, and landfills. Each draws onto the map when it completes, in
     * whatever order the replies arrive.
     */
    private void getMarkers() {
        if (isAdded()) {
            // Needs an attached Activity; after detachment nothing is requested.
            new syncAddMarkers(getActivity()).execute("PICKUP");

            // The route-stop load is skipped while global_route_id is "0".
            if (!"0".equals(global_route_id)) {
                new GetRouteDetailList(getActivity(), "CUSTOMER", new GetRouteDetailList.FragmentCallback() {
                    @Override
                    public void onTaskDone(String results) {
                        // The reply can arrive after the view has been destroyed; in that case it
                        // is ignored.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        Paint paint = new Paint();

                        JSONObject key = new JSONObject();
                        try {
                            blnDoesWorkExist = false;

                            LatLngBounds.Builder builder = new LatLngBounds.Builder();

                            // Wraps the raw JSON array in an object under a single-quoted key,
                            // which org.json accepts, so that getJSONArray can read it. A reply of
                            // "[{...}]" becomes "{'RouteDetail':[{...}]}".
                            JSONObject jsonObj = new JSONObject("{" + "'" + "RouteDetail" + "'" + ":" + results + "}");
                            JSONArray mappings = jsonObj.getJSONArray("RouteDetail");

                            rowItems = new ArrayList<RowItemGeneral>();

                            // Reading element 0 throws JSONException on an empty array. The catch
                            // below then ends the whole callback silently, with no markers drawn.
                            final String route_id = mappings.getJSONObject(0).getString("route_id");

                            // The route id is set back to "0" before the trip lookup below reads
                            // it.
                            global_route_id = "0";

                            // Each route load also refreshes the trip and the button state.
                            getTrip();

                            int counter = 0;
                            for (int i = 0; i < mappings.length(); i++) {

                                String arrival_time = mappings.getJSONObject(i).getString("arrival_time");
                                String customer_facility_id = mappings.getJSONObject(i).getString("customer_facility_id");
                                String facility_name = mappings.getJSONObject(i).getString("facility_name");
                                String code = mappings.getJSONObject(i).getString("customer_facility_id");
                                String distance = mappings.getJSONObject(i).getString("distance");
                                String facility_address = mappings.getJSONObject(i).getString("facility_address");
                                String finish_time = mappings.getJSONObject(i).getString("finish_time");
                                String sort_order = mappings.getJSONObject(i).getString("sort_order");
                                String name = mappings.getJSONObject(i).getString("facility_name");
                                String lat = mappings.getJSONObject(i).getString("lat");
                                String lng = mappings.getJSONObject(i).getString("lng");
                                String route_id2 = mappings.getJSONObject(i).getString("route_id");
                                String route_detail_id = mappings.getJSONObject(i).getString("route_detail_id");
                                String notes = mappings.getJSONObject(i).getString("notes");
                                String service_time = mappings.getJSONObject(i).getString("service_time");

                                // org.json returns the text "null" for a JSON null, so both that
                                // and "" mark a stop without coordinates, which is skipped.
                                if (!lat.equals("") && !"null".equals(lat)) {

                                    counter++;
                                    // Icon choice: the first plotted stop is green, the stops at
                                    // the last two array indices are red, and the rest are blue.
                                    // With five rows that all have coordinates: row 0 is green,
                                    // rows 1 and 2 are blue, rows 3 and 4 are red. If row 0 lacks
                                    // coordinates, row 1 becomes green.
                                    if (counter == 1) {
                                        mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.map_markers_green_small);
                                    } else if ((mappings.length() - 1) == i || (mappings.length() - 2) == i) {
                                        mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.map_markers_red_small);
                                    } else {
                                        mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.map_markers_blue_small);
                                    }


                                    blnDoesWorkExist = true;

                                    llLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                                    Marker marker = null;
                                    Bitmap bitmap = null;
                                    // A new mutable bitmap is needed because a bitmap from
                                    // decodeResource is immutable and a Canvas cannot draw on it.
                                    bitmap = Bitmap.
                                            createBitmap(mapBitmapDisplay.getWidth(),
                                                    mapBitmapDisplay.getHeight(),
                                                    Bitmap.Config.ARGB_8888);


                                    int iw = mapBitmapDisplay.getWidth();
                                    int ih = mapBitmapDisplay.getHeight();

                                    Point screenPixelLocation = new Point();
                                    paint = hwmMapUtils.getMapTextPaintColor("R", "A");

                                    paint.setTextAlign(Paint.Align.CENTER);
                                    paint.setAntiAlias(true);
                                    paint.setTextAlign(Paint.Align.CENTER);

                                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    paint.setStrokeWidth(2);

                                    Canvas canvas = new Canvas(bitmap);
                                    // The halves are computed with integer division before the
                                    // float conversion: a width of 45 gives 22.0.
                                    float xPos = (canvas.getWidth() / 2); // keep centered
                                    float yPos = (canvas.getHeight() / 2);

                                    canvas.drawBitmap(mapBitmapDisplay, 0, 0, null);

                                    //Font size in PX
                                    int fontSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
                                    // Converts 14.67 dp to pixels, rounded to the nearest pixel:
                                    // density 2.0 gives 29.34 + 0.5 = 29.84, which truncates to
                                    // 29.
                                    int font2Yunit = (int) (getActivity().getResources().getDisplayMetrics().density * 14.67f + 0.5f);

                                    paint.setTextSize(fontSize);

                                    // The sort order is drawn 5 px below center. The empty-string
                                    // branch draws nothing visible.
                                    if (!"".equals(sort_order)) {
                                        canvas.drawText(sort_order, xPos, yPos + 5, paint);
                                    } else {
                                        canvas.drawText("", xPos, yPos + font2Yunit, paint);
                                    }

                                    // The title carries the address and the snippet carries
                                    // route_detail_id; the info window adapter shows the title.
                                    marker = mMap.addMarker(new MarkerOptions()
                                            .position(llLatLng)
                                            .title(facility_address)
                                            .snippet(route_detail_id)
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                    );
                                    hwmMarkerContentHelper resRecSource = new hwmMarkerContentHelper("", sRecSourceNo, code, facility_name, route_id2, route_detail_id, notes, "", route_detail_id);
                                    // Keyed by the marker's id so that clicks and the info window
                                    // can find these details.
                                    contentMarkerMap.put(marker.getId(), resRecSource);
                                    builder.include(llLatLng);
                                }
                            }

                            boolean doesWorkExist = blnDoesWorkExist;

                            // newLatLngBounds with only a padding needs the map to be laid out;
                            // the 70 px margin keeps edge markers off the screen border.
                            if (llLatLng != null) {
                                LatLngBounds bounds = builder.build();
                                int padding = 70; // offset from edges of the map in pixels
                                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                            }
                        } catch (JSONException e) {
                        }
                    }
                }).execute();
            }

            // Landfills are loaded whether or not a route exists, using the same JSON wrapping as
            // the route reply.
            new GetMapData(getActivity(), "landfills", new GetMapData.FragmentCallback() {
                @Override
                public void onTaskDone(String results) {
                    if (getActivity() == null || getView() == null) {
                        return;
                    }

                    Paint paint = new Paint();

                    JSONObject key = new JSONObject();
                    try {

                        JSONObject jsonObj = new JSONObject("{" + "'" + "RouteDetail" + "'" + ":" + results + "}");
                        JSONArray mappings = jsonObj.getJSONArray("RouteDetail");

                        for (int i = 0; i < mappings.length(); i++) {

                            String feature_class_id = mappings.getJSONObject(i).getString("feature_class_id");
                            String name = mappings.getJSONObject(i).getString("description");
                            String description = mappings.getJSONObject(i).getString("description");
                            String lat = mappings.getJSONObject(i).getString("latitude");
                            String lng = mappings.getJSONObject(i).getString("longitude");
                            String rec_source_ref_no = mappings.getJSONObject(i).getString("rec_source_ref_no");

                            // Rows whose latitude is "" or the text "null" are skipped.
                            if (!lat.equals("") && !"null".equals(lat)) {
                                llLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                                Marker marker = null;
                                Bitmap bitmap = null;

                                // Every landfill uses the same base icon; only the drawn text
                                // differs.
                                mapBitmapDisplay = BitmapFactory.
                                        decodeResource(getResources(),
                                                R.drawable.map_markers_landfill);

                                bitmap = Bitmap.
                                        createBitmap(mapBitmapDisplay.getWidth(),
                                                mapBitmapDisplay.getHeight(),
                                                Bitmap.Config.ARGB_8888);


                                int iw = mapBitmapDisplay.getWidth();
                                int ih = mapBitmapDisplay.getHeight();

                                Point screenPixelLocation = new Point();
                                paint = hwmMapUtils.getMapTextPaintColor("R", "A");

                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setAntiAlias(true);
                                paint.setTextAlign(Paint.Align.CENTER);

                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                paint.setStrokeWidth(2);

                                Canvas canvas = new Canvas(bitmap);
                                float xPos = (canvas.getWidth() / 2); // keep centered
                                float yPos = (canvas.getHeight() / 2);

                                canvas.drawBitmap(mapBitmapDisplay, 0, 0, null);

                                //Font size in PX
                                int fontSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
                                int font2Yunit = (int) (getActivity().getResources().getDisplayMetrics().density * 14.67f + 0.5f);

                                paint.setTextSize(fontSize);

                                // rec_source_ref_no is drawn on the icon, the same value that
                                // showLandFills presents as the wait time.
                                if (!"".equals(rec_source_ref_no)) {
                                    canvas.drawText(rec_source_ref_no, xPos, yPos + 5, paint);
                                } else {
                                    canvas.drawText("", xPos, yPos + font2Yunit, paint);
                                }

                                marker = mMap.addMarker(new MarkerOptions()
                                        .position(llLatLng)
                                        .title(name)
                                        .snippet(feature_class_id)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                );
                                // The helper gets "LANDFILL" as its first argument, and
                                // feature_class_id fills the code and several other slots.
                                hwmMarkerContentHelper resRecSource = new hwmMarkerContentHelper("LANDFILL", sRecSourceNo, feature_class_id, description, feature_class_id, feature_class_id, "", "", feature_class_id);
                                contentMarkerMap.put(marker.getId(), resRecSource);
                            }
                        }


                    } catch (JSONException e) {
                    }
                }
            }).execute();


        }
    }

    /**
     * Shows a blocking two-button dialog when the fragment is attached. Both buttons only close
     * it.
     */
    public void alertDialogInvalidConfigurationTasks(Context cxt, String sMessage) {
        if (isAdded()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            dialog.setTitle("Invalid Configuration");
            dialog.setMessage(sMessage).setCancelable(
                    false).setPositiveButton("Home",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            dialog.setNegativeButton("Back to Menu", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // create alert dialog
            AlertDialog alertDialog = dialog.create();
            // show alert dialog
            alertDialog.show();

        }
    }

    /**
     * Loads the clicked marker's details into the selection fields, the same way onMarkerClick
     * does, but opens nothing.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {


        // Every field is reset first, so a marker with no entry leaves them empty instead of
        // keeping the previous marker's values.
        markerID = "";
        sCode = "";
        sAddress = "";
        sTaskDesc = "";
        sCrew = "";
        sRecStatus = "";
        sStatus = "";
        sServiceTypeCode = "";
        sModuleCode = "";
        route_detail_id = "";

        hwmMarkerContentHelper resRecSource = contentMarkerMap.get(marker.getId());
        if (resRecSource != null) {
            sAddress = resRecSource.getAddress();
            sCode = resRecSource.getCode();
            sTaskDesc = resRecSource.getTaskDesc();
            sCrew = resRecSource.getCrew();
            sRecStatus = resRecSource.getRecStatus();
            sStatus = resRecSource.getStatus();
            sServiceTypeCode = resRecSource.getServiceTypeCode();
            sModuleCode = resRecSource.getModuleCode();
            route_detail_id = resRecSource.getJobReportNo();
        }

    }

    /**
     * Background loader for dashboard records. doInBackground posts a JSON request and returns the
     * raw reply, and onPostExecute parses it on the main thread into markers, choosing icons by
     * the request name passed to execute.
     */
    private class syncAddMarkers extends AsyncTask<String, Void, String> {
        String markerrequest;
        String results;
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
        //Font size in PX
        int mTextSize = 23;
        String markerTitle = "";
        String lTaskDesc = "";
        String lTaskCode = "";
        String lPriorityLevel = "";
        String lCode = "";
        String lTask = "";
        String lDesc = "";
        String lServiceType = "";
        String lRecStatus = "";
        String lCrew = "";
        String sStatus = "";

        public syncAddMarkers(Context context) {
            // This writes the fragment's mContext field, which onPostExecute passes to the icon
            // helpers.
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {
            String memberKey = "";
            String userCode = "";
            String member_url_web_services = "";
            markerrequest = param[0];
            // Runs on the background thread and resets the shared dashboard mode, so marker clicks
            // pass an empty "dashboard_mode".
            sDashboardMode = "";

            // When detached this returns "". onPostExecute then parses "{'Markers':}", which
            // throws a JSONException that is logged.
            if (!isAdded())
                return "";

            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

            memberKey = sharedPreferences.getString("memberKey", null);
            userCode = sharedPreferences.getString("userCode", null);

            SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            member_url_web_services = sharedPreferences2.getString("member_url_web_services", null);

            // The comparison is between two identical literals, so this branch runs on every call.
            if ("DASHBOARD".equals("DASHBOARD")) {

                ArrayList<NameValuePair> arrData = new ArrayList<NameValuePair>();
                arrData.add(new BasicNameValuePair("member_key", memberKey));
                arrData.add(new BasicNameValuePair("member_request", "map_dashboard_sanitation"));
                arrData.add(new BasicNameValuePair("user_code", userCode));
                arrData.add(new BasicNameValuePair("rec_source", "DASHBOARD"));
                // A fixed filter clause is sent as text: records not completed and due on or
                // before today, ordered by stop number.
                arrData.add(new BasicNameValuePair("member_request_filter", " AND completed <> 1 AND   convert(datetime,task_due_date,101) <= convert(varchar(10),getdate(),101)  ORDER by stop_number "));

                HttpResponse response;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;
                // Only a 15-second connection timeout is set; no socket read timeout is set here.
                int timeoutConnection = 15000;
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);

                JSONObject json = new JSONObject();

                try {
                    // The service path is appended directly to the stored base address, so that
                    // base must end with its own separator.
                    httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberDataA");
                    for (NameValuePair nvp : arrData) {
                        // Each pair becomes one field of a flat JSON object. org.json's put
                        // removes the key when the value is null, so a missing memberKey or
                        // userCode is left out of the request.
                        json.put(nvp.getName(), nvp.getValue());
                    }
                    StringEntity se;
                    se = new StringEntity(json.toString());
                    httpPost.setEntity(se);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        // results stays null when there is no entity or an exception was caught;
                        // onPostExecute then fails to find an array and logs a JSON error.
                        results = RestClient.convertStreamToString(instream);
                    }
                } catch (JSONException e) {
                    Log.e("ZalvoVik", "JSON parse error: " + e.toString());
                } catch (UnsupportedEncodingException e) {
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                    Log.e("ZalvoVik", "HttpPost error: " + e.toString());
                }
            }
            else {

                final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
                nameValuePairs.add(new BasicNameValuePair("member_request", "map_dashboard_sanitation"));
                nameValuePairs.add(new BasicNameValuePair("member_request_filter", ""));
                nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
                nameValuePairs.add(new BasicNameValuePair("service_type_code", ""));
                nameValuePairs.add(new BasicNameValuePair("rec_source", "DASHBOARD"));
                nameValuePairs.add(new BasicNameValuePair("task_code", ""));

                if (!"".equals(sTrackingID)) {
                    nameValuePairs.add(new BasicNameValuePair("tracking_id", sTrackingID));
                }

                HttpResponse response;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;
                int timeoutConnection = 15000;
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);

                JSONObject json = new JSONObject();

                try {
                    httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MapData");
                    for (NameValuePair nvp : nameValuePairs) {
                        json.put(nvp.getName(), nvp.getValue());
                    }
                    StringEntity se;
                    se = new StringEntity(json.toString());
                    httpPost.setEntity(se);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        results = RestClient.convertStreamToString(instream);
                    }
                } catch (JSONException e) {
                    Log.e("ZalvoVik", "JSON parse error: " + e.toString());
                } catch (UnsupportedEncodingException e) {
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                    Log.e("ZalvoVik", "HttpPost error: " + e.toString());
                }
            }

            // Returns the raw reply text, or null.
            return results;
        }

        /**
         * Turns the reply into markers, and either cancels or reschedules the one-minute refresh
         * depending on whether the server found data.
         */
        @Override
        protected void onPostExecute(String results) {

            try {
                // Reset on each reply, so getMarkers skips the route-stop load afterwards.
                global_route_id = "0";

                // Wraps the array under a single-quoted key so org.json can read it; a null reply
                // becomes "{'Markers':null}" and getJSONArray throws.
                JSONObject jsonObj = new JSONObject("{" + "'" + "Markers" + "'" + ":" + results + "}");
                JSONArray mappings = jsonObj.getJSONArray("Markers");

                LatLngBounds.Builder builder = new LatLngBounds.Builder();


                // A "Data Not Found." message in the first element schedules another run in 60 s
                // and draws nothing. An empty array throws at getJSONObject(0) and is logged.
                if ("Data Not Found.".equals(mappings.getJSONObject(0).getString("return_message"))) {
                    new Sync(call, 60000);
                    return;
                }


                // With data present, the pending refresh is cancelled. Each run of call posts
                // itself again before its load finishes, so the refresh continues only while the
                // server keeps answering "Data Not Found."
                if (handler != null) {
                    handler.removeCallbacks(call);
                }

                if (mappings.length() > 0) {
                    lCode = mappings.getJSONObject(0).getString("return_code");
                    if (!"".equals(lCode) && lCode != null) {
                        String return_description9 = mappings.getJSONObject(0).getString("return_description9");
                        String latitude = mappings.getJSONObject(0).getString("latitude");
                        String longitude = mappings.getJSONObject(0).getString("longitude");
                    }
                }

                for (int i = 0; i < mappings.length(); i++) {
                    String latitude = mappings.getJSONObject(i).getString("latitude");
                    String longitude = mappings.getJSONObject(i).getString("longitude");

                    // Rows without a usable latitude are skipped; "null" is how org.json renders a
                    // JSON null through getString.
                    if (!latitude.equals("") && !"null".equals(latitude)) {
                        LatLng latLng = new LatLng(mappings.getJSONObject(i).getDouble("latitude"), mappings.getJSONObject(i).getDouble("longitude"));
                        Marker marker = null;

                        String sDescription = "";
                        String sRecStatus = "";
                        String description = "";
                        String priority_level = "";
                        String return_code = "";
                        String return_code2 = "";
                        String return_code4 = "";
                        String return_code5 = "";
                        String return_code6 = "";
                        String return_code7 = "";
                        String return_code8 = "";
                        String return_code9 = "";
                        String return_code25 = "";
                        String completed = "";
                        String rec_status = "";
                        String rec_source_ref_no = "";

                        // The request name picks the icon set and the fields that are read: PILOT,
                        // BARHOLE or LEAK_DETECTION, VALVE, INCIDENT, or the default work-record
                        // branch used for "PICKUP" and "CURRENT".
                        if ("PILOT".equals(markerrequest)) {
                            mapBitmapDisplay = BitmapFactory.
                                    decodeResource(getResources(),
                                            R.drawable.icn_map_pilot);


                            sDescription = mappings.getJSONObject(i).getString("comments");

                        } else if ("BARHOLE".equals(markerrequest) || "LEAK_DETECTION".equals(markerrequest)) {
                            mapBitmapDisplay = BitmapFactory.
                                    decodeResource(getResources(),
                                            R.drawable.icn_map_pilot);


                            rec_source_ref_no = mappings.getJSONObject(i).getString("rec_source_ref_no");
                            sDescription = mappings.getJSONObject(i).getString("comments");

                        } else if ("VALVE".equals(markerrequest)) {
                            mapBitmapDisplay = BitmapFactory.
                                    decodeResource(getResources(),
                                            R.drawable.icn_map_valve);

                        } else if ("INCIDENT".equals(markerrequest)) {
                            // Incidents take their title from task_desc and their icon from
                            // task_code through the helper.
                            markerTitle = mappings.getJSONObject(i).getString("task_desc");

                            String task_code = mappings.getJSONObject(i).getString("task_code");
                            mapBitmapDisplay = hwmMapUtils.getIncidentMapIconBitmap(mContext, task_code);
                        } else {
                            // The default branch reads the work-record fields. Every getString
                            // throws if its key is missing, which ends the whole reply through the
                            // catch.
                            return_code7 = mappings.getJSONObject(i).getString("return_description7");
                            return_code6 = mappings.getJSONObject(i).getString("return_description6");
                            priority_level = mappings.getJSONObject(i).getString("priority_level");
                            return_code = mappings.getJSONObject(i).getString("return_code");
                            return_code2 = mappings.getJSONObject(i).getString("job_code");
                            return_code5 = mappings.getJSONObject(i).getString("return_description2");
                            description = mappings.getJSONObject(i).getString("return_description");
                            return_code8 = mappings.getJSONObject(i).getString("service_type_code");
                            return_code9 = mappings.getJSONObject(i).getString("priority_level");
                            rec_status = mappings.getJSONObject(i).getString("rec_status");
                            completed = mappings.getJSONObject(i).getString("completed");
                            return_code4 = mappings.getJSONObject(i).getString("return_description4");
                            return_code25 = mappings.getJSONObject(i).getString("return_description25");
                            // rec_status selects the look: "R" is rejected, "U" unassigned, "A" or
                            // "P" assigned, "C" closed, and anything else gets the generic icon
                            // with an empty title.
                            if ("R".equals(rec_status)) { //REJECTED
                                mapBitmapDisplay = BitmapFactory.
                                        decodeResource(getResources(),
                                                R.drawable.icn_map_sr_rejected);
                                markerTitle = "REJECTED";
                                sRecStatus = "R";
                            } else if ("U".equals(rec_status)) { //UNASSIGNED

                                sRecStatus = "U";
                                markerTitle = "UNASSIGNED";
                                // Within a status, service_type_code chooses between water, sewer,
                                // electric, gas and generic icon families, with priority_level
                                // passed to the helper.
                                if ("WATER".equals(return_code8)) {
                                    mapBitmapDisplay = hwmMapUtils.getMapIcons_Water(mContext, priority_level);

                                } else if ("SEWER".equals(return_code8)) {
                                    mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer(mContext, priority_level);
                                } else if ("ELECTRIC".equals(return_code8)) {
                                    mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric(mContext, priority_level);
                                } else if ("GAS".equals(return_code8)) {
                                    mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas(mContext, priority_level);
                                } else {
                                    mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic(mContext, priority_level);
                                }

                            } else if ("A".equals(rec_status) || "P".equals(rec_status)) { //ASSIGNED

                                // An assigned record with completed "1" is shown with the
                                // completed icon and recorded as "CP".
                                if ("1".equals(completed)) { //COMPLETED PENDING
                                    sRecStatus = "CP";
                                    markerTitle = "COMPLETED - PENDING JOB COSTING";
                                    if ("WATER".equals(return_code8)) {
                                        mapBitmapDisplay = BitmapFactory.
                                                decodeResource(getResources(),
                                                        R.drawable.icn_map_water_completed);

                                    } else if ("SEWER".equals(return_code8)) {
                                        mapBitmapDisplay = BitmapFactory.
                                                decodeResource(getResources(),
                                                        R.drawable.icn_map_sewer_completed);
                                    } else if ("ELECTRIC".equals(return_code8)) {
                                        mapBitmapDisplay = BitmapFactory.
                                                decodeResource(getResources(),
                                                        R.drawable.icn_map_electric_completed);
                                    } else if ("GAS".equals(return_code8)) {
                                        mapBitmapDisplay = BitmapFactory.
                                                decodeResource(getResources(),
                                                        R.drawable.icn_map_gas_completed);
                                    } else {
                                        mapBitmapDisplay = BitmapFactory.
                                                decodeResource(getResources(),
                                                        R.drawable.icn_map_generic_wo_completed);
                                    }
                                } else {
                                    if ("WATER".equals(return_code8)) {
                                        mapBitmapDisplay = hwmMapUtils.getMapIcons_Water_Assigned(mContext, priority_level);

                                    } else if ("SEWER".equals(return_code8)) {
                                        mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer_Assigned(mContext, priority_level);
                                    } else if ("ELECTRIC".equals(return_code8)) {
                                        mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric_Assigned(mContext, priority_level);
                                    } else if ("GAS".equals(return_code8)) {
                                        mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas_Assigned(mContext, priority_level);
                                    } else {
                                        mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic_Assigned(mContext, priority_level);
                                    }
                                    sRecStatus = "A";
                                    markerTitle = return_code5;
                                }
                            } else if ("C".equals(rec_status)) { //CLOSED
                                // Closed records reuse the completed icons for their service type.
                                if ("WATER".equals(return_code8)) {
                                    mapBitmapDisplay = BitmapFactory.
                                            decodeResource(getResources(),
                                                    R.drawable.icn_map_water_completed);
                                } else if ("SEWER".equals(return_code8)) {
                                    mapBitmapDisplay = BitmapFactory.
                                            decodeResource(getResources(),
                                                    R.drawable.icn_map_sewer_completed);
                                } else if ("ELECTRIC".equals(return_code8)) {
                                    mapBitmapDisplay = BitmapFactory.
                                            decodeResource(getResources(),
                                                    R.drawable.icn_map_electric_completed);
                                } else if ("GAS".equals(return_code8)) {
                                    mapBitmapDisplay = BitmapFactory.
                                            decodeResource(getResources(),
                                                    R.drawable.icn_map_gas_completed);
                                } else {
                                    mapBitmapDisplay = BitmapFactory.
                                            decodeResource(getResources(),
                                                    R.drawable.icn_map_generic_wo_completed);
                                }
                                sRecStatus = "C";
                                markerTitle = "CLOSED";
                            } else {
                                markerTitle = "";
                                // any other status gets the plain generic icon, not the last record's
                                mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic(mContext, priority_level);
                            }
                        }
                        // A mutable copy at the icon's own size is the surface that each branch
                        // below draws its text on.
                        Bitmap bitmapCopy = Bitmap.
                                createBitmap(mapBitmapDisplay.getWidth(),
                                        mapBitmapDisplay.getHeight(),
                                        Bitmap.Config.ARGB_8888);

                        // Fixed-icon requests share one paint setup: black text of size 12 drawn
                        // at (20, 15), plus a helper record keyed by feature_class_id.
                        if ("PILOT".equals(markerrequest) || "VALVE".equals(markerrequest) || "BARHOLE".equals(markerrequest) || "LEAK_DETECTION".equals(markerrequest)) {

                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setTextSize(12);
                            paint.setAntiAlias(true);
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setARGB(255, 0, 0, 0);
                            paint.setColor(Color.BLACK);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setStrokeWidth(8);

                            // The base icon is drawn first so that the text lands on top of it.
                            Canvas canvas = new Canvas(bitmapCopy);
                            canvas.drawBitmap(mapBitmapDisplay, 0, 0, null);
                            if ("PILOT".equals(markerrequest)) {
                                markerTitle = "RELIGHT PILOT";
                                canvas.drawText("OFF", 20, 15, paint);
                                sDescription = "Comments: " + sDescription;

                            } else if ("BARHOLE".equals(markerrequest)) {
                                markerTitle = "Tap to Remove Barhole";
                                canvas.drawText("BARHOLE", 20, 15, paint);
                                rec_source_ref_no = "Voltage: " + rec_source_ref_no;
                                sDescription = "Comments: " + sDescription;

                            } else if ("LEAK_DETECTION".equals(markerrequest)) {
                                markerTitle = "Tap to Remove Leak Detection";
                                canvas.drawText("BARHOLE", 20, 15, paint);
                                rec_source_ref_no = "Serial #: " + rec_source_ref_no;
                                sDescription = "Comments: " + sDescription;

                            } else if ("VALVE".equals(markerrequest)) {
                                markerTitle = "OPEN VALVE";
                                canvas.drawText("CLOSED", 20, 15, paint);
                            }

                            String feature_class_id = mappings.getJSONObject(i).getString("feature_class_id");
                            // For these markers, route_detail_id is whatever the last marker click
                            // left in that field.
                            hwmMarkerContentHelper resFeatureClassRecord = new hwmMarkerContentHelper("", rec_source_ref_no, feature_class_id, sDescription, "", "", "", "", route_detail_id);
                            marker = mMap.addMarker(
                                    new MarkerOptions()
                                            .position(latLng)
                                            .title(markerTitle)
                                            .snippet(mappings.getJSONObject(i).getString("feature_class_id"))
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmapCopy))
                            );
                            // Registered under the marker's id so that clicks can find the record.
                            contentMarkerMap.put(marker.getId(), resFeatureClassRecord);

                        } else if ("INCIDENT".equals(markerrequest)) {
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setTextSize(12);
                            paint.setAntiAlias(true);
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setARGB(255, 0, 0, 0);
                            paint.setColor(Color.BLACK);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setStrokeWidth(8);

                            Canvas canvas = new Canvas(bitmapCopy);
                            canvas.drawBitmap(mapBitmapDisplay, 0, 0, null);
                            canvas.drawText("", 20, 15, paint);

                            String feature_class_id1 = mappings.getJSONObject(i).getString("feature_class_id");
                            String incident_description = mappings.getJSONObject(i).getString("description");

                            // Incident markers store "INCIDENT" in the helper's eighth argument
                            // and carry no snippet.
                            hwmMarkerContentHelper resRecSource = new hwmMarkerContentHelper("", incident_description, feature_class_id1, "", "", "", "", "INCIDENT", "");
                            marker = mMap.addMarker(
                                    new MarkerOptions()
                                            .position(latLng)
                                            .title(markerTitle)
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmapCopy))
                            );
                            contentMarkerMap.put(marker.getId(), resRecSource);
                        } else {

                            screenPixelLocation = new Point();
                            // The text paint comes from the helper, based on priority and status;
                            // the alignment and stroke lines below adjust it afterwards.
                            paint = hwmMapUtils.getMapTextPaintColor(priority_level, rec_status);

                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setAntiAlias(true);
                            paint.setTextAlign(Paint.Align.CENTER);

                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setStrokeWidth(2);

                            Canvas canvas = new Canvas(bitmapCopy);
                            // Center of the icon, computed with integer division as in getMarkers.
                            float xPos = (canvas.getWidth() / 2); // keep centered
                            float yPos = (canvas.getHeight() / 2);

                            // A service request that already has a job code is shown as a service order
                            String moduleCode;
                            // A service request that already has a job code is relabelled as a
                            // service order. Example: return_code "123", return_code6 "SR" and job
                            // code "J9" give the label "123SO" and module "SO".
                            if ("SR".equals(return_code6) && !"".equals(return_code2)) {
                                moduleCode = "SO";
                                return_code6 = "SO";
                            } else {
                                moduleCode = return_code6;
                            }

                            // The base icon goes down before the label, so the label stays
                            // visible.
                            canvas.drawBitmap(mapBitmapDisplay, 0, 0, null);

                            //Font size in PX
                            int fontSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
                            // 14.67 dp in pixels, rounded: density 3.0 gives 44.01 + 0.5, which
                            // truncates to 44.
                            int font2Yunit = (int) (mContext.getResources().getDisplayMetrics().density * 14.67f + 0.5f);

                            // Closed records show "CLOSED" at size 16, 30 px below center, in
                            // place of the code label.
                            if ("C".equals(rec_status)) {
                                paint.setTextSize(16);
                                canvas.drawText("CLOSED", xPos, yPos + 30, paint);
                            } else {
                                paint.setTextSize(fontSize);
                                canvas.drawText(return_code + return_code6, xPos, yPos + font2Yunit, paint);
                            }

                            hwmMarkerContentHelper resRecSource = null;
                            // When a job code exists, it replaces return_code as the record code
                            // that clicks pass on as "wo_id".
                            if (!"".equals(return_code2)) {
                                resRecSource = new hwmMarkerContentHelper(moduleCode, description, return_code2, return_code5, return_code4, rec_status, sRecStatus, return_code8, return_code7);
                            } else {
                                resRecSource = new hwmMarkerContentHelper(moduleCode, description, return_code, return_code5, return_code4, rec_status, sRecStatus, return_code8, return_code7);
                            }

                            // These markers get a title but no snippet.
                            marker = mMap.addMarker(new MarkerOptions().position(latLng).title(markerTitle).icon(BitmapDescriptorFactory.fromBitmap(bitmapCopy)));
                            contentMarkerMap.put(marker.getId(), resRecSource);

                        }
                        // Adds the marker's position to the bounds builder on each pass.
                        builder.include(latLng);

                    }
                }
            } catch (JSONException e) {
                Log.e("ZalvoVik", "JSON parse error: " + e.toString());
            }


        }
    }

    // Requests location updates once the client is connected
    @Override
    public void onConnected(Bundle bundle) {
        // Builds a request with a 20 s interval, a 1 s fastest interval and high accuracy, and
        // registers this fragment for updates. A SecurityException from missing permission is
        // swallowed, so no updates arrive until the next call, such as from onResume.
        if (locationClient != null) {
            locationRequest = LocationRequest.create();
            // Fixes still arrive at least every 1 s when another app requests them faster; 20 s is
            // the target when nothing else does.
            locationRequest.setInterval(20000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Registering again with the same listener, as onResume does, sends the fused API a
            // new request for that listener.
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
            } catch (SecurityException s) {

            }
        }
    }

    /**
     * Called back by the work-order details screen. It removes every marker and reloads them from
     * the server.
     */
    @Override
    public void onTrigger() {
        // clear() removes every marker, the route and landfill markers included, so getMarkers
        // redraws all three sets.
        mMap.clear();
        getMarkers();
    }

    /**
     * Routes a tap: work-order markers open the details screen, landfill markers open nothing, and
     * other known markers open the stop screen. Returning true consumes the tap, so the map does
     * not move the camera or open the default info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {


        // Reset first so that a marker with no record leaves empty selection fields and opens
        // nothing.
        markerID = "";
        sCode = "";
        sAddress = "";
        sTaskDesc = "";
        sCrew = "";
        sRecStatus = "";
        sStatus = "";
        sServiceTypeCode = "";
        sModuleCode = "";
        route_detail_id = "";

        // Everything below runs only for markers that have a record in contentMarkerMap.
        hwmMarkerContentHelper resRecSource = contentMarkerMap.get(marker.getId());
        if (resRecSource != null) {
            sAddress = resRecSource.getAddress();
            sCode = resRecSource.getCode();
            sTaskDesc = resRecSource.getTaskDesc();
            sCrew = resRecSource.getCrew();
            sRecStatus = resRecSource.getRecStatus();
            sStatus = resRecSource.getStatus();
            sServiceTypeCode = resRecSource.getServiceTypeCode();
            sModuleCode = resRecSource.getModuleCode();
            route_detail_id = resRecSource.getJobReportNo();

            String WO_ID = sCode;
            String TASK_CODE = sTaskDesc;

            final Bundle args = new Bundle();
            // Status "A" forces the "SO" action whatever the module; otherwise "SO" modules get
            // "SO" and everything else gets "SR".
            if ("A".equals(sRecStatus)) {
                args.putString("action", "SO");
            } else {


                if ("SO".equals(sModuleCode)) {
                    args.putString("action", "SO");
                } else {
                    args.putString("action", "SR");
                }
            }

            args.putString("rec_status", sRecStatus);
            args.putString("dashboard_mode", sDashboardMode);
            args.putString("service_type_code", sServiceTypeCode);
            args.putString("wo_id", WO_ID);
            args.putString("task_code", TASK_CODE);
            args.putString("module", sModuleCode);


            // SO and WO markers go through toggleList, which requires an active trip;
            // route_detail_id is sent as "0" for them.
            if ("SO".equals(sModuleCode) || "WO".equals(sModuleCode)) {
                args.putString("route_detail_id", "0");
                args.putString("trip_id", global_trip_id);
                toggleList(args);
            } else {
                // Landfill markers stop here, so tapping one only fills the selection fields.
                if (!"LANDFILL".equals(sModuleCode)) {
                    args.putString("module", module);
                    args.putString("route_detail_id", route_detail_id);
                    args.putString("trip_id", global_trip_id);

                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.beginTransaction();

                    final hwCustomerStopFragment someFragment = new hwCustomerStopFragment();
                    someFragment.setArguments(args);

                    fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
                    // add (not replace) keeps the map underneath, and the back stack entry lets
                    // the back key pop the stop screen.
                    fragmentTransaction.add(R.id.container, someFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            }
        }


        // Returned even for markers without a record, so no tap ever falls through to the map's
        // default behaviour.
        return true;
    }

    /**
     * Pairs a map marker with its floor, type and label, so highlightRoom can switch to the right
     * floor and center on it.
     */
    public static class MarkerModel {
        String id;
        int floor;
        String type;
        String label;
        Marker marker;

        public MarkerModel(String id, int floor, String type, String label, Marker marker) {
            this.id = id;
            this.floor = floor;
            this.type = type;
            this.label = label;
            this.marker = marker;
        }
    }

    private interface SessionAfterQuery {
        int SESSION_TITLE = 0;
        int SESSION_START = 1;
        int SESSION_END = 2;
        int ROOM_NAME = 3;
        int _TOKEN = 5;
    }

    /**
     * Column indexes for the overlay cursor and its loader id (3), which onLoadFinished matches
     * against loader.getId().
     */
    private interface OverlayQuery {
        int TILE_FLOOR = 0;
        int TILE_FILE = 1;
        int _TOKEN = 3;
    }

    /**
     * Column indexes for the marker cursor; the cursor's projection must list columns in this
     * order. The loader id is 1.
     */
    private interface MarkerQuery {
        int MARKER_ID = 0;
        int MARKER_FLOOR = 1;
        int MARKER_LATITUDE = 2;
        int MARKER_LONGITUDE = 3;
        int MARKER_TYPE = 4;
        int MARKER_LABEL = 5;
        int _TOKEN = 1;
    }

    /**
     * Opens the work-order details screen over the map, but only during an active trip; without
     * one it shows an alert and returns.
     */
    private void toggleList(Bundle args) {
        // Only the empty string is rejected here; a trip id of "0" would pass this check.
        if ("".equals(global_trip_id)) {
            alertNotification("Invalid Trip", "You must start a trip before accessing the work order.", getActivity());
            return;
        }

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentManager.beginTransaction();
        final hwWorkOrderDetailsFragment someFragment = new hwWorkOrderDetailsFragment();
        someFragment.setArguments(args);

        // Registering this fragment as the listener lets the details screen call onTrigger to
        // reload markers.
        someFragment.setListener(this);

        fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
        fragmentTransaction.add(R.id.container, someFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private final double degreesPerRadian = 180.0 / Math.PI;

    /**
     * Constructing a Sync schedules the runnable on the fragment's handler. new Sync(call, 60000)
     * removes any pending copy of call and posts it to run in 60 s, so at most one copy is queued.
     */
    public class Sync {
        public Sync(Runnable myRunnable, long i) {
            task = myRunnable;
            // Removing first keeps repeated scheduling from stacking several pending copies.
            handler.removeCallbacks(myRunnable);
            handler.postDelayed(myRunnable, i);
        }

        Runnable task;
    }

    /**
     * Each run starts a "PICKUP" marker load and posts itself again in 60 s. onPostExecute either
     * removes that repost when data came back or reschedules it when the server reported no data.
     */
    private final Runnable call = new Runnable() {
        public void run() {
            Log.v("test", "this will run every minute");

            new syncAddMarkers(getActivity()).execute("PICKUP");
            // Posted before the load completes, so onPostExecute has a pending copy to cancel or
            // replace.
            handler.postDelayed(this, 60000);//60000 milliseconds = 1 min
        }
    };

    /**
     * Created when the fragment is constructed, on that thread's Looper, normally the main thread,
     * so marker loads start from it.
     */
    public final Handler handler = new Handler();


    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a single-choice list of map types with the current type preselected, and applies the
     * chosen type immediately.
     */
    private void showMapTypeSelectorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Map Type");

        // Show the map type dialog
        int mapType = mMap.getMapType();
        int msg = mapType - 1; // Offset since Map.MAP_TYPE_* starts at 1
        // Hybrid and terrain are listed in the opposite order of their map type constants
        if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            // MAP_TYPE_HYBRID is 4, so mapType - 1 would give 3, Terrain's row; it is forced to
            // row 2. MAP_TYPE_NONE is 0 and gives -1, which leaves no row checked.
            msg = 2;
        } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
            msg = 3;
        }

        // The list rows follow MAP_TYPE_ITEMS, so row indexes here and in the switch must stay in
        // the same order.
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int item) {
                        switch (item) {
                            case 0:
                                // Normal
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                break;
                            case 1:
                                // Satellite
                                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 2:
                                // Hybrid
                                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            case 3:
                                // Terrain
                                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            default:
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        // The dialog closes right after a choice, so one tap both selects and
                        // applies.
                        dialog.dismiss();
                    }
                }
        );

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        // Wraps mGeofenceList in a monitoring request. The list must be filled first, because the
        // builder rejects a request with no geofences.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a fence the device is already inside fires an enter event as
        // soon as monitoring starts.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Logs a Security Exception.
     */
    private void logSecurityException(SecurityException securityException) {
        // Logs at error level under TAG, with the exception's stack trace attached.
        Log.e(TAG, "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    /**
     * Returns true if Location permissions have been approved
     * If permission has not been approved, then request permission.
     */
    private boolean checkPermissions() {
        // Checks fine location only. When it is not granted, this starts the request and returns
        // false, and the outcome arrives later in onRequestPermissionsResult.
        int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions();
        return false;
    }

    /**
     * Returns true if Location permissions have been approved
     * If permission has not been approved, then request permission.
     */
    private boolean checkLocationPermissions() {
        // Behaves the same as checkPermissions: it returns true when granted and otherwise
        // requests permission and returns false.
        int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
            return false;
        }
    }

    /**
     * Requests Location permissions
     */
    private void requestPermissions() {
        // Uses the fragment's own requestPermissions, so the result comes back to this fragment's
        // onRequestPermissionsResult with code 12.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_FINE_LOCATION);
    }

    /**
     * Callback for Location permissions request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only results for REQUEST_FINE_LOCATION are handled.
        if (requestCode == REQUEST_FINE_LOCATION) {
            // Cancelling the system dialog gives an empty grantResults array, which counts as not
            // granted. A refusal with no rationale due falls through and nothing happens.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                mMap.setMyLocationEnabled(true);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // asked again only while the system still asks the user
                requestPermissions();
            }
        }
    }


    /**
     * Asks the server for the trip on the current route for module "PICKUP" and rebuilds the trip
     * state and button text from the first element of the reply. An active trip may also start the
     * marker load and the refresh loop; no trip resets the state and hides the weight panel.
     */
    private void getTrip() {
        if (getActivity() != null) {
            new GetTrip_a(getActivity(), global_route_id, "PICKUP", new GetTrip_a.FragmentCallback() {
                @Override
                public void onTaskDone(String result) {
                    // Replies after the view is gone are ignored, since the code below writes to
                    // views.
                    if (getActivity() == null || getView() == null) {
                        return;
                    }
                    JSONObject key = new JSONObject();
                    try {
                        // The same single-quoted key wrapping used elsewhere; an empty array
                        // throws at element 0 and is swallowed by the catch.
                        JSONObject jsonObj = new JSONObject("{" + "'" + "RouteDetail" + "'" + ":" + result + "}");
                        JSONArray mappings = jsonObj.getJSONArray("RouteDetail");

                        // A trip id of "null", "" or "0" means there is no active trip.
                        String trip_id = mappings.getJSONObject(0).getString("trip_id");
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
                        // getString does not return null, so in practice the three string tests
                        // decide the branch.
                        if (!"null".equals(trip_id) && !"".equals(trip_id) && !"0".equals(trip_id) && trip_id != null) {
                            TRIPSTATUSCODE = mappings.getJSONObject(0).getString("trip_status_code");
                            GLOBAL_LANDFILL_ID = mappings.getJSONObject(0).getString("landfill_id");
                            global_trip_id = trip_id;

                            // Runs after global_trip_id is assigned, so the panel shows the new
                            // id.
                            checkWeight();

                            editor.putString("global_trip_id", global_trip_id);
                            editor.commit();


                            blnContinueToRoute = false;
                            blnShowStops = true;

                            // A yard leg is kept in YARDSTATUSCODE while the trip itself is
                            // treated as "A", so the main button returns to "Go To Landfill".
                            if ("RY".equals(TRIPSTATUSCODE) || "SY".equals(TRIPSTATUSCODE)) {
                                YARDSTATUSCODE = TRIPSTATUSCODE;
                                TRIPSTATUSCODE = "A";
                            }

                            // Each known code sets the button label for the next action in the
                            // chain A, IR, OS.
                            if ("A".equals(TRIPSTATUSCODE)) {
                                btnStartStop.setText("Go To Landfill");
                            } else if ("IR".equals(TRIPSTATUSCODE)) {
                                btnStartStop.setText("TAP when On Site");
                            } else if ("OS".equals(TRIPSTATUSCODE)) {
                                // Because updateTripStatus always ends in getTrip, reaching "OS"
                                // also pops up the ticket form on its own.
                                btnStartStop.setText("Enter SWA Ticket Number");
                                showSWATicketForm("");
                            } else if (!"".equals(TRIPSTATUSCODE)) {
                                // Any other code, such as one picked in getRouteActionItems, shows
                                // a restart label and hides stops.
                                btnStartStop.setText("Restart (" + TRIPSTATUSCODE + ")");
                                blnShowStops = false;
                            }

                            // Loads markers and starts the one-minute refresh only the first time
                            // a trip that shows stops is found.
                            if (blnShowStops && !blnMarkersShown) {
                                blnMarkersShown = true;
                                getMarkers();
                                // The first refresh runs 60 s after the initial load.
                                new Sync(call, 60 * 1000);
                            }
                        } else {
                            // No active trip: the button goes back to "START TRIP" and the local
                            // status and id are cleared. The saved id in preferences is not
                            // touched here.
                            btnStartStop.setText("START TRIP");
                            TRIPSTATUSCODE = "";
                            global_trip_id = "";

                            txtCurrentWeight.setVisibility(View.GONE);
                            llWeightContainer.setVisibility(View.GONE);

                        }
                    } catch (JSONException e) {
                    }
                }
            }).execute();
        }
    }

    /**
     * Shows the weight panel while a trip id is set and hides it otherwise; the same four values
     * count as no trip as in getTrip.
     */
    private void checkWeight() {
        if (!"null".equals(global_trip_id) && !"".equals(global_trip_id) && !"0".equals(global_trip_id) && global_trip_id != null) {
            txtCurrentWeight.setVisibility(View.VISIBLE);
            llWeightContainer.setVisibility(View.VISIBLE);
            // The label is the trip id with a prefix: id 42 shows as "trip 42".
            txtCurrentWeight.setText("trip " + global_trip_id);
        } else {
            txtCurrentWeight.setVisibility(View.GONE);
            llWeightContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the landfill ticket dialog. Submit requires a ticket number and a net weight and sends
     * status "C"; other buttons open a barcode scanner, set the trip back to "A", or open the
     * photo upload screen.
     */
    private void showSWATicketForm(String sTickerNumberFromBarcode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View textEntryView = getActivity().getLayoutInflater().inflate(R.layout.popup_landfill_ticket_number, null);
        final EditText mEditText  = (EditText)textEntryView.findViewById(R.id.txtTicketNumber);
        builder.setView(textEntryView);

        builder.setCancelable(false).setPositiveButton("Submit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog closes before validation, so a missing field closes the form
                        // and shows an alert; the driver reopens the form from the main button.
                        dialog.cancel();
                        // Single quotes become double quotes: a typed O'Brien is sent as O"Brien.
                        String sTicketNumber = mEditText.getText().toString().replaceAll("'", "\"");

                        if (!"".equals(sTicketNumber)) {

                            sTicketNumber = mEditText.getText().toString().replaceAll("'","\"");

                            EditText mEditText11  = (EditText)textEntryView.findViewById(R.id.txtTripTotalNetWeight);
                            String sWeight = mEditText11.getText().toString().replaceAll("'","\"");
                            // Net weight is required; the stops count may be empty.
                            if ("".equals(sWeight)) {
                                alertNotification("Oops!", "You must enter total net weight of your trip", getActivity());
                                return;
                            }

                            EditText mEditText12  = (EditText)textEntryView.findViewById(R.id.txtTripTotalStops);
                            String sStops = mEditText12.getText().toString().replaceAll("'","\"");

                            // The ticket, the current landfill, the weight and the stops count go
                            // to updateTripStatus in that order, with the stops count as its last
                            // argument.
                            updateTripStatus("C", sTicketNumber, GLOBAL_LANDFILL_ID, sWeight, sStops);

                        } else {
                            alertNotification("Oops!", "You must enter a ticket number", getActivity());
                            return;
                        }
                        Utils util = new Utils();
                        util.hideKeyboard(getActivity());
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Utils util = new Utils();
                        util.hideKeyboard(getActivity());

                    }
                });

        // show() returns the dialog, which the buttons below dismiss.
        final AlertDialog dialog = builder.show();
        // Prefilled only after show(), and only when a barcode value was passed in.
        if (!"".equals(sTickerNumberFromBarcode)) {
        mEditText.setText(sTickerNumberFromBarcode);}

        // The scan result comes back to onActivityResult with RC_BARCODE_CAPTURE, which reopens
        // this form with the code filled in.
        ImageButton btnBarcode = (ImageButton) textEntryView.findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first so a new form opens when the scan returns.
                dialog.dismiss();
                Intent intent = new Intent(getActivity(),  BarcodeCaptureActivityManualEntry.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("AutoDetect", true);

                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }
        });

        // Returns the trip to "A"; the label is set now, and getTrip confirms it after the update.
        Button btnSave = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();
                btnStartStop.setText("Go To Landfill");
                // Status "A" is sent with empty ticket, landfill and weight values.
                updateTripStatus("A", "", "", "", "");
            }
        });

        // Opens the upload screen for this trip while the dialog stays open behind it.
        Button btnUpload = (Button) textEntryView.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), UploadActivity.class);
                final Bundle args2 = new Bundle();
                args2.putString("trip_id", global_trip_id);
                args2.putString("module", "TRIP");
                intent.putExtras(args2);

                getActivity().startActivity(intent);
            }
        });


    }

    /**
     * Asks the server to create a trip for the current route and module "PICKUP". A valid id sets
     * the local state, and getTrip then refreshes the button, the panels and the markers.
     */
    private void createTrip() {
        new CreateTrip_a(getActivity(), global_route_id, "PICKUP", new CreateTrip_a.FragmentCallback() {
            @Override
            public void onTaskDone(String result) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject key = new JSONObject();
                try {
                    JSONObject jsonObj = new JSONObject("{" + "'" + "RouteDetail" + "'" + ":" + result + "}");
                    JSONArray mappings = jsonObj.getJSONArray("RouteDetail");

                    String trip_id = mappings.getJSONObject(0).getString("trip_id");
                    // The same validity test as getTrip; an invalid id leaves the state unchanged.
                    if (!"null".equals(trip_id) && !"".equals(trip_id) && !"0".equals(trip_id) && trip_id != null) {

                        global_trip_id = trip_id;
                        TRIPSTATUSCODE = "A";

                        // getTrip reads the new trip back, so the server's status replaces the "A"
                        // set just above.
                        getTrip();


                    }
                } catch (JSONException e) {
                }
            }
        }).execute();
    }

    /**
     * Loads landfills into a list dialog. Picking a row stores that landfill, sets the trip to
     * "IR" and sends the update.
     */
    private void showLandFills() {

        new GetMapData(getActivity(), "landfills", new GetMapData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (getActivity() == null || getView() == null) {
                    return;
                }

                try {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();

                    JSONObject jsonObj = new JSONObject("{" + "'" + "MemberData" + "'" + ":" + results + "}");
                    JSONArray mappings = jsonObj.getJSONArray("MemberData");
                    String[] landfills = new String[mappings.length()];

                    final ListView m_listView = new ListView(getActivity());
                    stringLandfillCodeArrayList = new ArrayList<>();
                    stringLandfillNameArrayList = new ArrayList<>();
                    stringLandfillLatArrayList = new ArrayList<>();
                    stringLandfillLngArrayList = new ArrayList<>();
                    stringLandfillWaitTimeArrayList = new ArrayList<>();

                    // Cleared before the new dialog is built, so a row click can only cancel the
                    // dialog shown below.
                    dialog = null;
                    for (int i = 0; i < mappings.length(); i++) {

                        return_landfillname = mappings.getJSONObject(i).getString("description");
                        return_code = mappings.getJSONObject(i).getString("feature_class_id");
                        return_lat = mappings.getJSONObject(i).getString("latitude");
                        return_long = mappings.getJSONObject(i).getString("longitude");
                        return_wait_time = mappings.getJSONObject(i).getString("rec_source_ref_no");

                        stringLandfillCodeArrayList.add(return_code);
                        stringLandfillNameArrayList.add(return_landfillname);
                        stringLandfillLatArrayList.add(return_lat);
                        stringLandfillLngArrayList.add(return_long);
                        stringLandfillWaitTimeArrayList.add(return_wait_time);

                        // Row text joins the wait time and the name: a wait of 15 at a landfill
                        // named North gives "Wait Time:15 at North".
                        landfills[i] = "Wait Time:" + return_wait_time + " at " + return_landfillname;

                        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                                // The click can run only after the dialog below is assigned, so
                                // this null check normally passes.
                                if (dialog != null)
                                    dialog.cancel();

                                String stringarray[] = null;
                                // The clicked position indexes every parallel list, since they and
                                // the row array were filled in the same order.
                                stringarray = stringLandfillCodeArrayList.toArray(new String[stringLandfillCodeArrayList.size()]);

                                return_code = stringarray[position];
                                GLOBAL_LANDFILL_ID = return_code;

                                stringarray = stringLandfillNameArrayList.toArray(new String[stringLandfillNameArrayList.size()]);
                                return_landfillname = stringarray[position];

                                stringarray = stringLandfillLatArrayList.toArray(new String[stringLandfillLatArrayList.size()]);
                                return_lat = stringarray[position];

                                stringarray = stringLandfillLngArrayList.toArray(new String[stringLandfillLngArrayList.size()]);
                                return_long = stringarray[position];

                                stringarray = stringLandfillWaitTimeArrayList.toArray(new String[stringLandfillWaitTimeArrayList.size()]);
                                return_wait_time = stringarray[position];

                                // The label changes before the server confirms; getTrip sets it
                                // again after the update.
                                btnStartStop.setText("TAP when On Site");

                                TRIPSTATUSCODE = "IR";

                                // The chosen landfill's code is sent with the "IR" status.
                                updateTripStatus(TRIPSTATUSCODE, "", GLOBAL_LANDFILL_ID, "", "");
                            }
                        });

                    }


                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle("Select a Landfill");
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, android.R.id.text1, landfills);


                    m_listView.setAdapter(arrayAdapter);
                    builder.setView(m_listView);
                    dialog = builder.create();
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Loads trip action codes into a list dialog. The chosen code becomes TRIPSTATUSCODE and is
     * sent as the new status.
     */
    private void getRouteActionItems() {

        new GetMemberData(getActivity(), "trip_action", "", new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                try {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();

                    JSONObject jsonObj = new JSONObject("{" + "'" + "MemberData" + "'" + ":" + results + "}");
                    JSONArray mappings = jsonObj.getJSONArray("MemberData");
                    String[] landfills = new String[mappings.length()];

                    final ListView m_listView = new ListView(getActivity());
                    stringCrewArrayList = new ArrayList<>();

                    dialog = null;
                    for (int i = 0; i < mappings.length(); i++) {

                        String return_code = mappings.getJSONObject(i).getString("return_code");
                        String return_description = mappings.getJSONObject(i).getString("return_description");

                        // Codes are stored in row order, so the clicked position maps straight to
                        // its code.
                        stringCrewArrayList.add(return_code);

                        landfills[i] = return_description;

                        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                                String stringarray[] = null;
                                stringarray = stringCrewArrayList.toArray(new String[stringCrewArrayList.size()]);
                                String crew_ID = stringarray[position];

                                if (dialog != null)
                                    dialog.cancel();
                                // A code outside A, IR, OS and C makes getTrip show "Restart
                                // (code)" and hide stops.
                                TRIPSTATUSCODE = crew_ID;
                                updateTripStatus(TRIPSTATUSCODE, "", GLOBAL_LANDFILL_ID, "", "");
                            }
                        });

                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle("Submit");
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, android.R.id.text1, landfills);


                    m_listView.setAdapter(arrayAdapter);
                    builder.setView(m_listView);
                    dialog = builder.create();
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onResult(Status status) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private ProgressDialog progressDialog;

    /**
     * One click handler for the trip, yard, new-request and map-layer buttons, dispatched by view
     * id.
     */
    private final class ButtonsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The trip button advances the status by one step for each tap, starting from whatever
            // getTrip last set.
            if (v.getId() == R.id.btnStartStop) {
                // The yard button is shown on any tap of the trip button, whatever the status.
                btnYard.setVisibility(View.VISIBLE);
                // With no trip, the location client connects and a trip is created; the label is
                // set before the server replies and getTrip sets it again afterwards.
                if ("".equals(TRIPSTATUSCODE)) {
                    if (locationClient != null) {
                        locationClient.connect();
                    }
                    createTrip();
                    // Set before createTrip's reply, which may replace it.
                    btnStartStop.setText("Go To Landfill");
                } else if ("A".equals(TRIPSTATUSCODE)) {
                    // Opens the landfill picker; nothing changes on the server until a row is
                    // tapped.
                    showLandFills();
                    btnStartStop.setText("Go To Landfill");
                } else if ("IR".equals(TRIPSTATUSCODE)) {
                    // Arriving on site sends "OS"; the getTrip that follows opens the ticket form.
                    btnStartStop.setText("Enter SWA Ticket Number");
                    // Set locally first, so a quick second tap already takes the "OS" branch.
                    TRIPSTATUSCODE = "OS";
                    updateTripStatus(TRIPSTATUSCODE, "", GLOBAL_LANDFILL_ID, "", "");
                } else if ("OS".equals(TRIPSTATUSCODE)) {
                    btnStartStop.setText("Enter SWA Ticket Number");
                    showSWATicketForm("");
                } else if ("C".equals(TRIPSTATUSCODE)) {
                    // Completion is reset locally only; no request is sent, and the next tap
                    // creates a new trip.
                    btnStartStop.setText("START TRIP");
                    global_trip_id = "";
                    TRIPSTATUSCODE = "";
                    GLOBAL_LANDFILL_ID = "";
                }
            } else if (v.getId() == R.id.btnYard) {
                // The first yard tap sends "RY" and changes the label. The second sends "SY",
                // hides the button, clears the trip and starts a post-trip inspection.
                if ("RY".equals(YARDSTATUSCODE)) {
                    YARDSTATUSCODE = "SY";
                    updateTripStatus(YARDSTATUSCODE, "", GLOBAL_LANDFILL_ID, "", "");
                    btnYard.setText("RETURN TO YARD");
                    btnYard.setVisibility(View.GONE);
                    // Local trip state is cleared right after the "SY" update is sent, so that
                    // update's getTrip reply may find no trip.
                    startNewTrip();
                    new Utils().startNewInspection(getActivity(), "POST");
                } else {
                    // Any value other than "RY", including empty, starts the yard leg.
                    YARDSTATUSCODE = "RY";
                    updateTripStatus(YARDSTATUSCODE, "", GLOBAL_LANDFILL_ID, "", "");
                    btnYard.setText("ARRIVED IN YARD");
                }
            } else if (v.getId() == R.id.btnNewRequest) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String member_url_photo = sharedPreferences.getString("member_url_photo", null);
                String def_dashboard = sharedPreferences.getString("DEF_MOBILEDASHBOARD", "");
                String member_url_web_services = sharedPreferences.getString("member_url_web_services", null);
                SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String memberKey = sharedPreferences1.getString("memberKey", null);
                String userCode = sharedPreferences1.getString("userCode", null);
                String conditionType;
                String conditionRequest;
                // Maps the dashboard code to the request: "NC" gives type "16", "NB" and "NP" both
                // give "NB", "NR" gives "NR", and any other code gives empty strings.
                if ("NC".equals(def_dashboard)) {
                    conditionType = "16";
                    conditionRequest = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
                } else if ("NB".equals(def_dashboard)) {
                    conditionType = "NB";
                    conditionRequest = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
                } else if ("NR".equals(def_dashboard)) {
                    conditionType = "NR";
                    conditionRequest = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
                } else if ("NP".equals(def_dashboard)) {
                    conditionType = "NB";
                    conditionRequest = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
                } else {
                    conditionRequest = "";
                    conditionType = "";
                }
                // Launches another app with the stored credentials, the service and module codes,
                // and the current trip id.
                new Utils().startTrackerApp(getActivity(), "com.zalvovik.hipertrack",
                        "com.zalvovik.hipertrack.RequestActivity", memberKey, userCode, member_url_photo, member_url_web_services,
                        "SANITATION", "", "", "SR", conditionRequest, conditionType, global_trip_id);
            }
            // A separate if rather than else if; since the ids differ, one tap still matches at
            // most one branch.
            if (v.getId() == R.id.mapLayers) {
                showMapTypeSelectorDialog();
            }
        }
    }

    /**
     * Custom info window that keeps the map's default frame and fills one reused content view with
     * the title and the record fields.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mContents;


        CustomInfoWindowAdapter() {
            // Inflated once; the same view is reused for every marker, so render must reset each
            // field it sets.
            mContents = getActivity().getLayoutInflater().inflate(R.layout.fragment_stop_list, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here makes the map call getInfoContents and draw the default frame
            // around it.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The returned view is drawn once into the window, so later changes to it do not show
            // until the window is reopened.
            render(marker, mContents);
            return mContents;
        }

        /**
         * Fills the shared view for one marker: title first, then the record fields from
         * contentMarkerMap. Empty fields are hidden.
         */
        private void render(Marker marker, View view) {


            String title = marker.getTitle();
            titleUi = ((TextView) view.findViewById(R.id.title));

            snippetUi.setText("");
            snippetAddress.setText("");
            snippetCode.setText("");
            snippetTask.setText("");
            snippetCrew.setText("");


            if (title != null) {
                titleUi.setText(title);

            } else {
                titleUi.setText("");
            }


            String snippet = marker.getSnippet();

            snippetUi.setVisibility(View.GONE);
            if ("".equals(snippet) || "null".equals(snippet)) {
                snippetUi.setText("");
                snippetUi.setVisibility(View.GONE);
            } else {
                snippetUi.setVisibility(View.GONE);
            }

            // A marker with no record keeps the cleared fields from above.
            hwmMarkerContentHelper resRecSource = contentMarkerMap.get(marker.getId());
            if (resRecSource != null) {
                String sAddress = resRecSource.getAddress();
                String sCode = resRecSource.getCode();
                String sTaskDesc = resRecSource.getTaskDesc();
                String sCrew = resRecSource.getCrew();

                // Each field is shown only when non-empty, so earlier markers leave no stale rows
                // behind.
                if (!"".equals(sAddress)) {
                    snippetAddress.setVisibility(View.VISIBLE);
                    snippetAddress.setText(sAddress);
                } else {
                    snippetAddress.setText("");
                    snippetAddress.setVisibility(View.GONE);
                }

                if (!"".equals(sCode)) {
                    snippetCode.setVisibility(View.VISIBLE);
                    snippetCode.setText(sCode);
                } else {
                    snippetCode.setText("");
                    snippetCode.setVisibility(View.GONE);
                }

                if (!"".equals(sTaskDesc)) {
                    snippetTask.setVisibility(View.VISIBLE);
                    snippetTask.setText(sTaskDesc);
                } else {
                    snippetTask.setText("");
                    snippetTask.setVisibility(View.GONE);
                }

                if (!"".equals(sCrew)) {
                    snippetCrew.setVisibility(View.VISIBLE);
                    // The crew name is shown with a prefix: a crew value of B7 appears as
                    // "assigned to B7".
                    snippetCrew.setText("assigned to " + sCrew);
                } else {
                    snippetCrew.setText("");
                    snippetCrew.setVisibility(View.GONE);
                }
            }
        }
    }

}
