/*
 * Shows work orders as custom markers on a Google map, follows the device location and opens
 * detail screens when a marker is tapped. onCreate builds a fused-location client, onCreateView
 * wraps the map view in the fragment layout and asks for the map, and onMapReady registers
 * listeners, starts the marker fetch and connects the client. syncAddMarkers posts to the web
 * service off the UI thread, then draws one marker per record and stores that record's details in
 * contentMarkerMap under the marker id. The click handlers and the info window read that map, and
 * a shared handler reposts the fetch runnable every minute until it is removed.
 */
package com.zalvovik.hiperwebroutes.dashboards;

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
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.stops.hwCustomerStopFragment;
import com.zalvovik.hiperwebroutes.stops.hwWorkOrderDetailsFragment;
import com.zalvovik.hiperwebroutes.tasks.UpdateUserLocation;
import com.zalvovik.hiperwebroutes.utils.GPSTracker;
import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.RouteDetailAdapter;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;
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
 * One instance is registered with the map, the fused location client and both location listener
 * types as a single callback object; several of the interface methods below are left empty, so
 * those events have no effect.
 */
public class hwMapWorkOrderFragment extends SupportMapFragment
        implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener, OnMapReadyCallback, LocationListener,
        LocationSource, hwWorkOrderDetailsFragment.MyInterface, GoogleMap.OnMyLocationChangeListener,
        com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<com.google.android.gms.common.api.Status> {

    public String tempTasks;

    public static final String SCREEN_LABEL = "Map";

    GPSTracker gps;
    RouteDetailAdapter adapter;
    RecyclerView listView;
    MapFragment mapFragment;


    private static final int VIEW_TYPE_PADDING = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * Copies of the latest accurate fix, written in onLocationChanged only while a trip is active
     * and then sent to the server; locals of the same names there shadow these, hence the this.
     * prefix.
     */
    double latitude;
    double longitude;


    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1;

    /**
     * The most recent fix, written by setMyLocationEnabled and by every onLocationChanged call;
     * route and reRoute read it for the start point, so they need a fix to have arrived before
     * they run.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    Location location;

    /**
     * Route end points: route sets both, and reRoute rebuilds them from the destination saved in
     * login_data and the current fix.
     */
    protected LatLng start;
    protected LatLng end;
    ArrayList<String> stringArrayList;
    ArrayList<String> stringLandfillNameArrayList;
    ArrayList<String> stringLandfillCodeArrayList;
    ArrayList<String> stringLandfillLatArrayList;
    ArrayList<String> stringLandfillLngArrayList;
    ArrayList<String> stringLandfillWaitTimeArrayList;

    private static final int MOSCONE_DEFAULT_LEVEL_INDEX = 1;
    private static final LatLng MOSCONE = new LatLng(37.783107, -122.403789);
    /**
     * With CAMERA_BEARING and CAMERA_ZOOM, the camera target that centerOnLocation builds its
     * default position from.
     */
    private static final LatLng MOSCONE_CAMERA = new LatLng(37.78308931536713, -122.40409433841705);
    private static final float CAMERA_BEARING = 234.2f;
    private static final float CAMERA_ZOOM = 18.19f;
    /**
     * Measurements read by calculatePositionAndZoom to turn a horizontal list's scroll offset into
     * an index into rowItems; itemWidth is the divisor there, so it must be non-zero before that
     * method runs.
     */
    private int itemWidth;
    private List<RowItemGeneral> rowItems;
    private int firstItemWidthDate;
    private int allPixelsDate;
    private int paddingWidthDate = 0;
    private int paddingDate;
    private int finalWidth;
    private int selectedItem = -1;


    /**
     * Set in onCreateView from the membership_data preference DEF_MOBILEDASHBOARD, and "NR" when
     * that key is absent.
     */
    private String DEF_DASHBOARD = "";
    private int paddingWidth = 0;
    /**
     * Set to "WORK_ORDER" in onCreateView and passed as the module argument to
     * hwCustomerStopFragment, replacing the marker's own module code for markers that are neither
     * SO, WO nor LANDFILL.
     */
    private String module = "";
    private String confirmation_id;
    private String GLOBAL_LANDFILL_ID = "0";
    private String return_code, return_lat, return_long, return_landfillname, return_wait_time;
    private String trip_id = "";
    // Geo Fence code
    protected ArrayList<Geofence> mGeofenceList;
    private PendingIntent mGeofencePendingIntent;
    private boolean mGeofencesAdded;

    public static final String TYPE_SESSION = "session";
    public static final String TYPE_PLAIN_SESSION = "plainsession";
    public static final String TYPE_PARTNER = "partner";
    public static final String TYPE_LABEL = "label";

    private static final String[] LOCATION_PERMS_FINE = {
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final String[] LOCATION_PERMS_COARSE = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // the request goes to the activity, whose own handler takes codes 1 and 11
    private static final int REQUEST_FINE_LOCATION = 12;
    /**
     * Log tag shared by the error logs in syncAddMarkers and logSecurityException.
     */
    private static final String TAG = "ZalvoVik";

    /**
     * Fused-location client; onCreate builds it only when Play services report SUCCESS, so it
     * stays null otherwise, which is why the button handlers, onConnected and onDestroy test it.
     * onDestroy sets it back to null.
     */
    private GoogleApiClient locationClient;
    // Location Request
    private LocationRequest locationRequest;
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(2000) // 2 seconds
            .setFastestInterval(16) // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Start and stop toggles for fused location updates; setUpUI keeps exactly one of the two
     * visible.
     */
    private Button btn_start;
    private Button btn_stop;

    String action;
    private String pickup_latitude;
    private String pickup_longitude;
    private final double degreesPerRadian = 180.0 / Math.PI;
    /**
     * Icon for the record currently being drawn in syncAddMarkers.onPostExecute; every branch
     * assigns it before it is copied onto a fresh bitmap, so its value carries no meaning from one
     * record to the next.
     */
    Bitmap mapBitmapDisplay;
    private Timer myTimer;
    String markerID;
    /**
     * Reset to "0" in onCreateView and at the start of each onPostExecute.
     */
    private String global_route_id = "0";
    /**
     * Trip identifier sent as DeviceID and rec_source_ref_no with location uploads and passed as
     * trip_id to detail screens; onLocationChanged uploads only when it is neither empty nor "0".
     */
    private String global_trip_id = "";


    /**
     * doInBackground reads the member key and service URL from shared preferences into locals of
     * the same names rather than into these static fields.
     */
    public static String member_url_web_services;
    public static String usercode;
    public static String memberKey;
    /**
     * The login_data preferences, fetched once in onCreate.
     */
    private SharedPreferences mSharedPreferences;

    private LinearLayout ll;
    private LinearLayout lls;

    public static String defaultModule;
    private String st;
    private boolean blnContinueToRoute;

    /**
     * Labels whose positions are the case numbers in showMapTypeSelectorDialog and the checkItem
     * values it computes, so reordering them means changing both places.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Satellite", "Hybrid", "Terrain"};
    private String TRIPSTATUSCODE = "";

    private static final int INITIAL_FLOOR_COUNT = 3;
    /**
     * Sentinel meaning no floor is shown; as Integer.MIN_VALUE it finds no entry in the
     * floor-keyed arrays, so isValidFloor rejects it.
     */
    private static final int INVALID_FLOOR = Integer.MIN_VALUE;
    /**
     * Starts as, and is reset by onDetach to, the no-op sDummyCallbacks, so calls through it need
     * no null check.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * crew_id from login_data, read in onCreateView; empty when the key is absent.
     */
    private String global_crew_id = "";

    Context context;
    private Dialog dialog;
    private LatLng llLatLng;
    Marker mPositionMarker;
    private Spinner s1;
    TextView snippetAddress;
    TextView snippetCode;
    TextView snippetCrew;
    TextView snippetTask;
    TextView snippetUi;
    TextView titleUi;
    public int tapFlag = 0;
    public int intOnLoad = 0;

    private int[] colors = {R.color.primary_dark, R.color.primary, R.color.primary_light, R.color.accent,
            R.color.primary_dark_material_light};

    // Re-routes when a local broadcast arrives.
    private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // reRoute changes nothing when no destination has been saved; onDestroy unregisters
            // this receiver from LocalBroadcastManager.
            reRoute();
        }
    };


    /**
     * Host-facing hooks, reached through the mCallbacks field.
     */
    public static interface Callbacks {
        /**
         * Callback for when a session room has been selected.
         */
        public void onSessionRoomSelected(String room, String title);

        /**
         * Callback for when the partners should be shown.
         */
        public void onShowPartners();
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onSessionRoomSelected(String room, String title) {
        }

        @Override
        public void onShowPartners() {
        }
    };

    // A structure for storing information about markers
    public static class MarkerModel {
        String id;
        int floor;
        String type;
        String label;
        Marker marker;

        /**
         * Entries live in mMarkers keyed by id; highlightRoom uses floor to switch levels and
         * marker to open and centre the room.
         */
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
     * Cursor column positions for overlay rows; _TOKEN 3 is the loader id that onLoadFinished
     * routes to onOverlayLoaderComplete and that mObserver force-loads, so the three must stay in
     * step.
     */
    private interface OverlayQuery {
        int TILE_FLOOR = 0;
        int TILE_FILE = 1;
        int _TOKEN = 3;
    }

    /**
     * Cursor column positions for marker rows; _TOKEN 1 is the loader id that onLoadFinished
     * routes to onMarkerLoaderComplete and that mObserver force-loads.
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
     * Null until onMapReady stores it; clearMap, setCenterPadding and onDestroy test for null, and
     * the other methods that use it without a check must run after onMapReady.
     */
    private GoogleMap mMap;
    private LocationManager locationManager;
    private String provider;

    /**
     * Tile providers and overlays keyed by floor index; isValidFloor needs an overlay entry for a
     * floor before that floor can be shown.
     */
    private SparseArray<TileProvider> mTileProviders = new SparseArray<>(3);
    private SparseArray<TileOverlay> mTileOverlays = new SparseArray<>(3);
    private HashMap<String, MarkerModel> mMarkers = new HashMap<>();
    /**
     * Markers per floor index, shown and hidden together by setFloorElementsVisible; isValidFloor
     * also needs an entry here.
     */
    private SparseArray<ArrayList<Marker>> mMarkersFloor = new SparseArray<>(3);
    /**
     * Set by the overlay and marker loader completions and cleared by mObserver before it reloads;
     * enableMapElements waits until both are true.
     */
    private boolean mOverlaysLoaded = false;
    private boolean mMarkersLoaded = false;
    /**
     * Pixel offsets stored by setCenterPadding that centerMap adds when it scrolls a point to the
     * centre.
     */
    private int mShiftRight = 0;
    private int mShiftTop = 0;
    /**
     * Map size in pixels; enableMapElements requires both to be positive, and centerMap and
     * setCenterPadding scale by them.
     */
    private int mWidth;
    private int mHeight;
    private AsyncQueryHandler mQueryHandler;
    /**
     * Screen density relative to 160 dpi, so for example 480 dpi gives 3.0.
     */
    private float mDPI = 0f;

    // Keeping track of indoor buildings within the map.
    private IndoorBuilding mMosconeBuilding = null;
    /**
     * Index of the floor whose overlay and markers are showing, or INVALID_FLOOR when none are.
     */
    private int mFloor = INVALID_FLOOR;
    /**
     * While false, showFloorIndex does nothing and showFloorElementsIndex shows the building label
     * instead of floor elements.
     */
    private boolean mAtMoscone = false;
    /**
     * Label marker shown while no floor is shown; showFloorElementsIndex dereferences it without a
     * null check, so it must be set before floors are switched.
     */
    private Marker mMosconeMaker = null;
    private Rect mMapInsets = new Rect();

    /**
     * Takes whatever getActivity returns while the fragment is constructed, before it is attached;
     * each syncAddMarkers constructor overwrites it with its argument, and the icon and density
     * helpers in onPostExecute read it.
     */
    Context mContext = getActivity();
    private HashMap<String, hwMapWorkOrderFragment> markers = new HashMap<String, hwMapWorkOrderFragment>();
    private HashMap<Integer, Marker> nMarkers = new HashMap<Integer, Marker>();
    Boolean blnTraffic = false;
    /**
     * Scratch copies of the tapped marker's details, reset and refilled by onMarkerClick and
     * onInfoWindowClick; syncAddMarkers declares locals and a field with several of these names,
     * which shadow them inside it.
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
     * Marker id to the record details behind that marker; onPostExecute fills it, and
     * onMarkerClick, onInfoWindowClick and the info window adapter look entries up by
     * Marker.getId(). Markers with no entry are ignored by the click handlers.
     */
    private HashMap<String, hwmMarkerContentHelper> contentMarkerMap = new HashMap<String, hwmMarkerContentHelper>();
    /**
     * Set to "WORK_ORDER" in onCreate and again in each doInBackground, and passed to detail
     * screens as dashboard_mode.
     */
    private String sDashboardMode;
    /**
     * Room to open once the building gets focus; onFocusMoscone uses it once and then clears it.
     */
    private String mHighlightedRoom = null;
    private String sRecSourceNo = "";
    String currentaddress;
    private String sTrackingID;
    String sProjecCode;
    /**
     * Set by setMyLocationEnabled when no last GPS fix exists, so the first later fix in
     * onLocationChanged triggers a one-off "CURRENT" marker fetch and clears it.
     */
    private boolean blnFirstTime;
    private Button mapLayers;
    private boolean blnDoesWorkExist;
    private String opand;

    /**
     * First fix seen by onLocationChanged that passes its accuracy check; stored once while the
     * field is null.
     */
    private Location lastLocationloc;

    String service_type, sTaskID;
    boolean canGetLocation = false;
    private ProgressDialog progressDialog;
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;
    LocationManager mLocationManager;
    /**
     * Listener handed to activate and cleared again by deactivate.
     */
    private LocationSource.OnLocationChangedListener mListener;

    // Constructor
    public hwMapWorkOrderFragment() {
    }

    /**
     * Factory equivalent to the constructor; it sets no arguments.
     */
    public static hwMapWorkOrderFragment newInstance() {
        return new hwMapWorkOrderFragment();
    }

    /**
     * Runs before the view exists: opens the preferences, computes density, checks Play services
     * and builds the location client that onMapReady later connects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // polylines is declared near the end of the class and first created here.
        polylines = new ArrayList<Polyline>();
        sDashboardMode = "WORK_ORDER";

        mSharedPreferences = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

        mDPI = getActivity().getResources().getDisplayMetrics().densityDpi / 160f;

        // Check availability of Google Play services before proceeding any further.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        // A non-SUCCESS result shows Play services' own error dialog with request code 1, but
        // setup continues either way.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getActivity());
        //Get Status Code
        if (resultCode != ConnectionResult.SUCCESS) {
            //Display error dialog
            googleApiAvailability.getErrorDialog(getActivity(), resultCode, 1).show();
        }

        // Initializes Maps from Google Play services
        MapsInitializer.initialize(getActivity().getApplicationContext());

        // Builds the client only when services are usable; its connection callbacks go to
        // onConnected, onConnectionSuspended and onConnectionFailed on this fragment.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            locationClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Saves the destination so reRoute can rebuild the route later, then sets end and start. dLat
     * and dLng must parse as doubles or Double.parseDouble throws NumberFormatException, and
     * location must already hold a fix for start.
     */
    public void route(String sLat, String sLng, final String dLat, final String dLng) {

        SharedPreferences settings = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("end_latitude", dLat);
        editor.putString("end_longitude", dLng);
        // commit blocks until the values are written, and reports success as its return value.
        editor.commit();

        end = new LatLng(Double.parseDouble(dLat), Double.parseDouble(dLng));
        start = new LatLng(location.getLatitude(), location.getLongitude());

    }

    /**
     * Rebuilds end and start from the saved destination; with no saved latitude nothing changes.
     * route writes both keys together, so a saved latitude implies a saved longitude.
     */
    public void reRoute() {
        String latitute_temp = "";
        String longitude_temp = "";

        SharedPreferences settings = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        latitute_temp = settings.getString("end_latitude", null);
        longitude_temp = settings.getString("end_longitude", null);
        if (latitute_temp != null) {
            //route to the stored destination
            end = new LatLng(Double.parseDouble(latitute_temp), Double.parseDouble(longitude_temp));
            start = new LatLng(location.getLatitude(), location.getLongitude());
        }

    }

    /**
     * Called once locationClient connects; registers this fragment as the fused LocationListener,
     * so updates arrive in onLocationChanged. If location permission is missing the
     * SecurityException is swallowed and no updates arrive.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (locationClient != null) {
            locationRequest = LocationRequest.create(); //standard GMS LocationRequest

            // Use highest accuracy, update every 20 seconds
            locationRequest.setInterval(20000);
            locationRequest.setFastestInterval(1000); //Update no faster than every second
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            try {
                // Request location updates
                LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
            } catch (java.lang.SecurityException ex) {

            }
        }

    }

    /**
     * Callback from hwWorkOrderDetailsFragment, which toggleList registers this fragment with; it
     * removes every marker from the map and fetches the set again, so the new markers replace the
     * old ones.
     */
    @Override
    public void onTrigger() {
        mMap.clear();
        getMarkers();
    }

    /**
     * Resets the scratch detail fields, fills them from this marker's contentMarkerMap entry and
     * opens the matching screen. Returning true consumes the tap, so the map does not open an info
     * window or move the camera on its own.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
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
        hwmMarkerContentHelper sMarker = contentMarkerMap.get(marker.getId());
        if (sMarker != null) {
            sAddress = sMarker.getAddress();
            sCode = sMarker.getCode();
            sTaskDesc = sMarker.getTaskDesc();
            sCrew = sMarker.getCrew();
            sRecStatus = sMarker.getRecStatus();
            sStatus = sMarker.getStatus();
            sServiceTypeCode = sMarker.getServiceTypeCode();
            sModuleCode = sMarker.getModuleCode();
            route_detail_id = sMarker.getJobReportNo();

            Bundle args = new Bundle();
            // Chooses the action argument: status "A" gives WO when the module code is WO and SO
            // otherwise; other statuses keep SO or WO and fall back to SR. For example status "U"
            // with module "SR" gives SR, while status "A" with module "SR" gives SO.
            if ("A".equals(sRecStatus)) {
                if ("WO".equals(sModuleCode)) {
                    args.putString("action", "WO");
                } else {
                    args.putString("action", "SO");
                }
            } else {
                if ("SO".equals(sModuleCode)) {
                    args.putString("action", "SO");
                } else if ("WO".equals(sModuleCode)) {
                    args.putString("action", "WO");
                } else {
                    args.putString("action", "SR");
                }
            }
            args.putString("rec_status", sRecStatus);
            args.putString("dashboard_mode", sDashboardMode);
            args.putString("service_type_code", sServiceTypeCode);
            args.putString("wo_id", sCode);
            args.putString("task_code", sTaskDesc);
            args.putString("module", sModuleCode);
            args.putString("latitude", String.valueOf(marker.getPosition().latitude));
            args.putString("longitude", String.valueOf(marker.getPosition().longitude));

            // SO and WO records open the work-order detail sheet with a route_detail_id of "0";
            // LANDFILL opens nothing; every other module code opens the stop screen with the
            // record's job report number.
            if ("SO".equals(sModuleCode) || "WO".equals(sModuleCode)) {
                args.putString("route_detail_id", "0");
                args.putString("trip_id", global_trip_id);
                toggleList(args);

            } else if ("LANDFILL".equals(sModuleCode)) {
                // Landfill markers open nothing.
            } else {
                // Overwrites the module put above with this fragment's own module field.
                args.putString("module", module);
                args.putString("route_detail_id", route_detail_id);
                args.putString("trip_id", global_trip_id);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                fragmentManager.beginTransaction();
                hwCustomerStopFragment fragment1 = new hwCustomerStopFragment();
                fragment1.setArguments(args);
                // The four animations cover enter, exit and their back-stack reversals;
                // addToBackStack lets Back remove hwCustomerStopFragment and return to the map.
                transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
                transaction.add(R.id.container, fragment1);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
        return true;


    }


    /**
     * Handler created on the thread that constructs the fragment; Sync and call post the periodic
     * fetch runnable call here, and onPause, onStop, onDestroy and onPostExecute remove it.
     */
    public final Handler handler = new Handler();

    /**
     * Slides hwWorkOrderDetailsFragment into R.id.container on top of the map and adds it to the
     * back stack; registering this fragment as its listener lets that screen call onTrigger to
     * reload markers.
     */
    private void toggleList(Bundle args) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.beginTransaction();
        hwWorkOrderDetailsFragment fragment1 = new hwWorkOrderDetailsFragment();
        fragment1.setArguments(args);
        fragment1.setListener(this);
        transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
        transaction.add(R.id.container, fragment1);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Wraps the map view built by SupportMapFragment in the fragment_map_work_order layout, reads
     * preferences, asks for the map and wires the buttons; the returned layout becomes this
     * fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View viewProduce = inflater.inflate(R.layout.fragment_map_work_order, container,
                false);
        FrameLayout frameLayout = viewProduce
                .findViewById(R.id.container);
        // Add the MapView as the first child so that the mapView isn't placed on top of other
        // elements.
        frameLayout.addView(view, 0);

        SharedPreferences preferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        SharedPreferences login_data = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

        DEF_DASHBOARD = preferences.getString("DEF_MOBILEDASHBOARD", "NR");
        global_crew_id = login_data.getString("crew_id", "");
        global_route_id = "0";
        module = "WORK_ORDER";
        // Asks for the map through whatever fragment the activity holds in R.id.container, cast to
        // this class; that slot must hold a hwMapWorkOrderFragment or the cast throws
        // ClassCastException. onMapReady then runs on this fragment.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ((hwMapWorkOrderFragment) fm.findFragmentById(R.id.container)).getMapAsync(this);

        setUpUI(viewProduce);


        return viewProduce;


    }


    /**
     * Stop starts visible because onMapReady connects the fused client; Start reconnects the
     * client and Stop disconnects it, each swapping which button shows. The layers button opens
     * the map-type dialog through ButtonsClickListener.
     */
    private void setUpUI(final View viewProduce) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
        ButtonsClickListener listener = new ButtonsClickListener();

        btn_start = (Button) viewProduce.findViewById(R.id.btn_START);
        btn_stop = (Button) viewProduce.findViewById(R.id.btn_STOP);
        mapLayers = (Button) viewProduce.findViewById(R.id.mapLayers);

        mapLayers.setOnClickListener(listener);


        btn_start.setVisibility(View.GONE);
        btn_stop.setVisibility(View.VISIBLE);


        btn_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (locationClient != null)
                    locationClient.connect();

                btn_start.setVisibility(View.GONE);
                btn_stop.setVisibility(View.VISIBLE);
            }
        });

        btn_stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                if (locationClient != null)
                    locationClient.disconnect();

                btn_stop.setVisibility(View.GONE);
                btn_start.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Stores the map first, because initDefaultModules starts a fetch whose onPostExecute adds
     * markers to mMap. It then registers this fragment as the map's listeners, shows the hybrid
     * map with the custom info window, turns on location when permission is already granted, and
     * connects the fused client.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        initDefaultModules();
        mMap.getUiSettings();
        mMap.setOnMapLongClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        // checkPermissions returns false after starting a permission request, and
        // onRequestPermissionsResult handles the answer later.
        if (checkPermissions()) {
            setMyLocationEnabled();
        }

        // Connecting leads to onConnected, which starts the fused updates.
        if (!locationClient.isConnected() || !locationClient.isConnecting()) {
            locationClient.connect();
        }
    }

    /**
     * Seeds the map from the last GPS fix: with a fix it enables the my-location layer, jumps to
     * zoom 20, runs the fix through onLocationChanged and disconnects the fused client, which
     * onMapReady reconnects right after this returns. Without a fix it sets blnFirstTime and may
     * send the user to location settings. A SecurityException is swallowed.
     */
    private void setMyLocationEnabled() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        provider = LocationManager.GPS_PROVIDER;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                mMap.setMyLocationEnabled(true);
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));

                onLocationChanged(location);
                blnFirstTime = false;

                if (locationClient != null) {
                    locationClient.disconnect();
                }

            } else {
                blnFirstTime = true;
                openGPSSettings();
            }
        } catch (SecurityException se) {
        }
    }

    /**
     * Creates the LocationManager on first use and reuses it afterwards.
     */
    private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Acts only when the GPS provider is off: it shows a toast and opens the system location
     * settings screen, leaving this fragment; with GPS on it does nothing.
     */
    private void openGPSSettings() {
        if (!getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(getActivity(), "Please turn on GPS", Toast.LENGTH_LONG).show();
            Log.d("device", Build.DEVICE);
            Log.d("handy-model", Build.MODEL.substring(0, 3));
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            startActivity(intent);
            return;
        }

    }


    /**
     * Receives fused updates and the seeding call from setMyLocationEnabled, since both
     * LocationListener interfaces share this signature. A fix with accuracy of 1000 m or worse
     * only replaces location; better ones also move the camera and, during a trip, upload the
     * position.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (location != null) {
            // One-off fetch when the map started without a last known fix; "CURRENT" falls through
            // to the work-order drawing branch in onPostExecute.
            if (blnFirstTime) {
                new syncAddMarkers(getActivity()).execute("CURRENT");
                blnFirstTime = false;
            }

            float accuracy = location.getAccuracy();

            // Accuracy is a radius in metres, so for example 35 passes and 1500 is skipped.
            if (accuracy < 1000) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                if (lastLocationloc == null) {
                    lastLocationloc = location;
                }

                locationToLatLng(lastLocationloc);
                locationToLatLng(location);

                opand = "^";

                // Latitude goes first, matching the order in which gotoMyLocation uses its
                // parameters.
                gotoMyLocation(latitude, longitude, location);

                // Uploads only while a trip is active; the callback ignores the server reply, so a
                // failed upload is not retried here.
                if (!"".equals(global_trip_id) && !"0".equals(global_trip_id)) {
                    this.longitude = location.getLongitude();
                    this.latitude = location.getLatitude();
                    ArrayList<NameValuePair> parameters_send = new ArrayList<NameValuePair>();
                    parameters_send.add(new BasicNameValuePair("Latitude", Double.toString(this.latitude)));
                    parameters_send.add(new BasicNameValuePair("Longitude", Double.toString(this.longitude)));
                    parameters_send.add(new BasicNameValuePair("TaskID", ""));
                    parameters_send.add(new BasicNameValuePair("SvcType", "SANITATION"));
                    parameters_send.add(new BasicNameValuePair("DeviceID", global_trip_id));
                    parameters_send.add(new BasicNameValuePair("ConditionCode", "ON"));
                    parameters_send.add(new BasicNameValuePair("SOConditionCode", ""));
                    parameters_send.add(new BasicNameValuePair("rec_source", "DRIVER"));
                    parameters_send.add(new BasicNameValuePair("rec_source_ref_no", global_trip_id));
                    parameters_send.add(new BasicNameValuePair("member_request", "UPDATE_COORDINATES_CREW"));
                    UpdateUserLocation request = new UpdateUserLocation(getActivity(), parameters_send, new UpdateUserLocation.FragmentCallback() {
                        @Override
                        public void onTaskDone(String results) {
                        }
                    });
                    request.execute();
                }

            }

        }
    }


    /**
     * Called with latitude first, so _longitude holds the latitude and _latitude the longitude,
     * and they are used in that order to build the LatLng. A fix under 50 m accuracy animates to
     * the point at zoom 18; others animate to a position facing from the current camera target
     * toward the point, at zoom 18 and no tilt. E.g. accuracy 20 takes the first path, 200 the
     * second.
     */
    private void gotoMyLocation(double _longitude, double _latitude, Location currentLocation) {
        //Location Direction event
        float headingdirection = bearingBetweenLatLngs(mMap.getCameraPosition().target, new LatLng(_longitude, _latitude));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .bearing(headingdirection)
                .target(new LatLng(_longitude, _latitude))                 // Sets the center of the map to the location
                .zoom(18)                     // Sets the zoom
                .tilt(0)             // Sets the tilt of the camera to 0 degrees
                .build();                    // Creates a CameraPosition from the builder

        CameraUpdate location = CameraUpdateFactory.newCameraPosition(cameraPosition);


        if (currentLocation.getAccuracy() < 50) {
            mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(_longitude, _latitude),  // Sets the new camera position
                            18));
        } else {
            mMap.animateCamera(location);

        }
    }


    /**
     * Location.bearingTo returns degrees east of true north, between -180 and 180; for example a
     * point due east gives 90 and one due west -90.
     */
    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL = convertLatLngToLocation(begin);
        Location endL = convertLatLngToLocation(end);

        return beginL.bearingTo(endL);
    }

    /**
     * Builds a Location holding only latitude and longitude; the provider name is an arbitrary
     * label.
     */
    private Location convertLatLngToLocation(LatLng latLng) {
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Moves and turns marker toward location over 500 ms by linear interpolation, reposting every
     * 16 ms until t reaches 1. For example at 250 ms elapsed t is 0.5, so the marker sits halfway
     * between its start and the target and its rotation halfway between the two angles.
     */
    public void animateMarker(final Marker marker, final Location location) {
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
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;

                float rotation = (float) (t * location.getBearing() + (1 - t) * startRotation);

                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(rotation);

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Returns null for a null location instead of throwing.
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
     * Removing call stops the one-minute refresh while the fragment is not visible.
     */
    @Override
    public void onStop() {

        if (handler != null) {
            handler.removeCallbacks(call);
        }

        super.onStop();
    }

    /**
     * Does nothing before onMapReady has stored the map.
     */
    private void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }

    }

    /**
     * Prepares the map for display: marker and info window taps come to this fragment, onMapLoaded
     * turns on indoor maps, and enter set to true jumps to the default camera position. Zoom
     * controls and the my-location layer are turned off.
     */
    private void setupMap(boolean enter) {

        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMapLoadedCallback(this);

        if (enter == true) {
            centerOnLocation(false);
        }
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMyLocationEnabled(false);
        getArguments();


    }

    /**
     * Runs once the map has finished rendering, registered through setupMap.
     */
    @Override
    public void onMapLoaded() {
        mMap.setIndoorEnabled(true);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reads confirmation_id from login_data, which is null when the key is absent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        blnContinueToRoute = true;
        SharedPreferences settings = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        confirmation_id = settings.getString("confirmation_id", null);


    }

    /**
     * Finds which row sits at the centre of a horizontal list and animates the map to its
     * coordinates. The offset is scroll pixels plus padding minus the first item's width, and
     * integer division by itemWidth truncates before Math.round. Example: 500 + 100 - 200 = 400
     * with itemWidth 100 gives pos 4; with 10 items a pos of 8 or more is reduced by one.
     */
    private void calculatePositionAndZoom(RecyclerView view) {

        int _mampledW = (allPixelsDate + paddingDate - firstItemWidthDate);

        int pos = Math.round(_mampledW / itemWidth);

        // A quotient of -1, e.g. an offset of -150 with itemWidth 100, is moved to the first row.
        if (pos == -1) {
            pos = 0;

        } else {

            if (pos >= view.getAdapter().getItemCount() - 2) {
                pos = pos - 1;
            }

        }
        // Coordinates come from rowItems as strings and must parse as doubles.
        final String str_Lattitude = rowItems.get(pos).getLat();
        final String str_Longitude = rowItems.get(pos).getLng();


        double Latitude = Double.parseDouble(str_Lattitude);
        double Longitude = Double.parseDouble(str_Longitude);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Latitude, Longitude),  // Sets the new camera position
                18));


    }


    /**
     * Code 100 recentres at zoom 18 on the last camera target that onCameraChange saved; if either
     * saved value is missing the camera stays where it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {

            SharedPreferences mshared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            pickup_latitude = mshared.getString("pickup_latitude", null);
            pickup_longitude = mshared.getString("pickup_longitude", null);

            if (pickup_latitude != null && pickup_longitude != null) {
                double dblLatitude = Double.parseDouble(pickup_latitude);
                double dblLongitude = Double.parseDouble(pickup_longitude);


                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(dblLatitude, dblLongitude),  // Sets the new camera position
                        18));
            }


        } else if (requestCode == 300) {


            SharedPreferences settings = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            settings.getString("confirmation_id", null);

        }

    }

    /**
     * Resets the host hooks to the no-op callbacks and stops observing content changes through
     * mObserver.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = sDummyCallbacks;
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
    }

    // Centers the map on the default camera position
    private void centerOnLocation(boolean animated) {
        final CameraUpdate cu = CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder()
                        .bearing(CAMERA_BEARING)
                        .target(MOSCONE_CAMERA)
                        .zoom(CAMERA_ZOOM)
                        .tilt(0f)
                        .build());
        // setupMap passes false, so there the default position is applied instantly rather than
        // animated.
        if (animated) {
            mMap.animateCamera(cu);
        } else {
            mMap.moveCamera(cu);
        }
    }

    /**
     * Switches which floor's overlay and markers are visible: the current floor is hidden, mFloor
     * updated, and the new floor shown only if it is valid and mAtMoscone is true; otherwise the
     * building label is shown. Passing INVALID_FLOOR therefore hides all floor elements, and
     * repeating the current index does nothing.
     */
    private void showFloorElementsIndex(int atIndex) {
        if (mFloor == atIndex) {
            return;
        }
        if (isValidFloor(mFloor)) {
            // Hide the current floor elements!
            setFloorElementsVisible(mFloor, false);
        }
        mFloor = atIndex;

        if (isValidFloor(mFloor) && mAtMoscone) {
            // The camera is close enough, hide the building label
            mMosconeMaker.setVisible(false);

            // Show the new floor elements!
            setFloorElementsVisible(mFloor, true);
        } else {
            // The camera is too far make the MOSCON label visible!
            mMosconeMaker.setVisible(true);
        }
    }

    // Changes the active level in Moscone
    private void showFloorIndex(int atIndex) {
        // Ignores invalid floors and requests made while away from the building.
        if (!isValidFloor(atIndex) || !mAtMoscone) {
            return;
        }
        IndoorBuilding focusedBuilding = mMap.getFocusedBuilding();
        int activeIndex = focusedBuilding.getActiveLevelIndex();
        if (activeIndex == atIndex) {
            // The level is already active, so only the overlays need changing.
            showFloorElementsIndex(atIndex);
        } else {
            // Activate the requested level.
            List<? extends IndoorLevel> levels = focusedBuilding.getLevels();
            // On this path showFloorElementsIndex is not called; only the indoor level is
            // activated.
            IndoorLevel activeLevel = levels.get(atIndex);
            activeLevel.activate();
        }
    }

    /**
     * A floor without an overlay or without a marker list just skips that part instead of failing.
     */
    private void setFloorElementsVisible(int floor, boolean visible) {
        TileOverlay tileOverlay = mTileOverlays.get(floor);
        if (tileOverlay != null) {
            tileOverlay.setVisible(visible);
        }
        ArrayList<Marker> markers = mMarkersFloor.get(floor);
        if (markers == null) {
            return;
        }
        for (Marker m : markers) {
            m.setVisible(visible);
        }
    }

    // Returns whether the floor index is valid
    private boolean isValidFloor(int atIndex) {
        // Requires both per-floor entries and an index within the building's levels; because of
        // the && order mMosconeBuilding is read only once both entries exist, and it must be
        // non-null then.
        return mMarkersFloor.get(atIndex) != null
                && mTileOverlays.get(atIndex) != null
                && atIndex < mMosconeBuilding.getLevels().size();
    }

    // Enables the indoor map once overlays, markers, map size and building are all ready
    private void enableMapElements() {
        // Called after each loader finishes, so whichever finishes last turns on indoor maps,
        // provided the map size and building are known by then; at the building the active level's
        // elements are shown.
        if (mOverlaysLoaded
                && mMarkersLoaded
                && mWidth > 0
                && mHeight > 0
                && mMosconeBuilding != null) {
            // Enable the indoor-enabled controls. This marks the Map elements as being loaded.
            mMap.setIndoorEnabled(true);
            if (mAtMoscone) {
                showFloorIndex(mMosconeBuilding.getActiveLevelIndex());
            }
        }
    }

    private void onDefocusMoscone() {

        // INVALID_FLOOR hides every floor element and shows the building label.
        showFloorElementsIndex(INVALID_FLOOR);
    }

    private void onFocusMoscone() {

        // A pending highlighted room is opened once and then cleared; otherwise the default level
        // is shown.
        if (mHighlightedRoom != null && mMarkers.containsKey(mHighlightedRoom)) {
            highlightRoom(mHighlightedRoom);
            mHighlightedRoom = null;
        } else {
            // Initialize the first floor!
            showFloorIndex(MOSCONE_DEFAULT_LEVEL_INDEX);
        }
    }

    // Centers the map on a particular lat/lng using `animateCamera` a Scroll
    private void centerMap(LatLng latLng) {
        // Scrolls by the distance from the screen centre to the point, plus the stored shifts.
        // Example: a 1080 by 1920 map, a point at (700, 900) and no shift give scrollBy(700 - 540,
        // 900 - 960) = (160, -60).
        Point newCenter = mMap.getProjection().toScreenLocation(latLng);
        newCenter.x = (int) (newCenter.x - Math.round(mWidth * 0.5)) + mShiftRight;
        newCenter.y = (int) (newCenter.y - Math.round(mHeight * 0.5)) + mShiftTop;
        mMap.animateCamera(CameraUpdateFactory.scrollBy(
                newCenter.x,
                newCenter.y));
    }

    // Allows one to set a global x,y shift on the map.
    public void setCenterPadding(float percentHorizontal, float percentVertical) {
        // Stores both shifts as pixels scaled by mWidth and scrolls only by the change, so
        // repeating a call moves nothing. Example: mWidth 1000 with 0.1 and 0.05 gives 100 and 50;
        // a later call with 0.2 and 0.05 scrolls by (100, 0).
        int oldShiftRight = mShiftRight;
        int oldShiftedtop = mShiftTop;

        mShiftRight = Math.round(percentHorizontal * mWidth);
        mShiftTop = Math.round(percentVertical * mWidth);

        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.scrollBy(
                    mShiftRight - oldShiftRight,
                    mShiftTop - oldShiftedtop));
        }
    }

    // Highlights a room by opening an infowindow, and animating the camera to that room.
    private void highlightRoom(String roomId) {
        // Unknown room ids do nothing; for a known room it switches to the room's floor, shows its
        // marker, runs the tap handling in onMarkerClick and centres on it.
        final MarkerModel markerModel = mMarkers.get(roomId);
        if (markerModel != null) {
            showFloorIndex(markerModel.floor);
            markerModel.marker.setVisible(true);
            onMarkerClick(markerModel.marker);
            centerMap(markerModel.marker.getPosition());
        }
    }


    /**
     * Saves the camera target on every camera change as pickup_latitude and pickup_longitude,
     * which onActivityResult reads for request code 100; commit writes synchronously on the UI
     * thread each time.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LatLng ltlg = mMap.getCameraPosition().target;

        if (ltlg != null) {
            SharedPreferences mshared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor localEditor4 = mshared.edit();
            localEditor4.putString("pickup_latitude", Double.toString(ltlg.latitude));
            localEditor4.putString("pickup_longitude", Double.toString(ltlg.longitude));
            localEditor4.commit();
        }


    }

    /**
     * Acts only while attached: clears the map, marks both loads pending and forces loader ids 1
     * and 3, the MarkerQuery and OverlayQuery tokens, to reload; an id with no loader is skipped.
     * onDetach unregisters it.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (!isAdded()) {
                return;
            }
            clearMap();
            // Reload markers and overlays.
            LoaderManager manager = getActivity().getLoaderManager();
            mMarkersLoaded = false;
            mOverlaysLoaded = false;
            Loader<Cursor> loader = manager.getLoader(1);
            if (loader != null) {
                loader.forceLoad();
            }
            loader = manager.getLoader(3);
            if (loader != null) {
                loader.forceLoad();
            }
        }
    };

    /**
     * Shows a modal dialog that only the OK button closes; setCancelable(false) blocks Back and
     * outside taps, and the empty listener relies on the dialog dismissing itself after a button
     * press. cx must be able to show dialogs, such as an activity.
     */
    public static void alertNotification(String sTitle, String sMessage, Context cx) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                cx);

        // set title
        alertDialogBuilder.setTitle(sTitle);

        // set dialog message
        alertDialogBuilder
                .setMessage(sMessage)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * A null or empty cursor returns before mMarkersLoaded is set, so enableMapElements is not
     * reached from here; otherwise each row is read by the MarkerQuery column positions before the
     * flag is set.
     */
    private void onMarkerLoaderComplete(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(MarkerQuery.MARKER_ID);
            int floor = cursor.getInt(MarkerQuery.MARKER_FLOOR);
            float lat = cursor.getFloat(MarkerQuery.MARKER_LATITUDE);
            float lng = cursor.getFloat(MarkerQuery.MARKER_LONGITUDE);
            String type = cursor.getString(MarkerQuery.MARKER_TYPE);
            String label = cursor.getString(MarkerQuery.MARKER_LABEL);
            LatLng position = new LatLng(lat, lng);
            cursor.moveToNext();
        }
        mMarkersLoaded = true;
        enableMapElements();
    }

    /**
     * Unlike the marker handler, a null or empty cursor still marks overlays as loaded.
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
        mOverlaysLoaded = true;
        enableMapElements();
    }


    /**
     * Ignored once detached; the loader id picks the handler, and any other id is ignored.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (getActivity() == null) {
            return;
        }
        int token = loader.getId();
        if (token == OverlayQuery._TOKEN) {
            onOverlayLoaderComplete(data);
        } else if (token == MarkerQuery._TOKEN) {
            onMarkerLoaderComplete(data);
        }
    }

    /**
     * Stops the periodic refresh while paused.
     */
    @Override
    public void onPause() {

        if (handler != null) {
            handler.removeCallbacks(call);
        }

        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Unregisters the broadcast receiver, stops the refresh, removes fused updates before
     * disconnecting when connected, drops the client and request, and clears the map when it
     * exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMsgReceiver);
        if (handler != null) {
            handler.removeCallbacks(call);
        }
        if (locationClient != null) {
            if (locationClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
                locationClient.disconnect();
            }
            locationClient = null;
        }
        locationRequest = null;
        if (mMap != null) {
            mMap.clear();
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        return null;
    }

    /**
     * Starts the first fetch at once and schedules call to run after 60 seconds; call then reposts
     * itself every minute until it is removed.
     */
    public void initDefaultModules() {
        String initNeeded = "";
        boolean bln = false;
        SharedPreferences mshared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        initNeeded = mshared.getString("defaultModule", null);

        bln = mshared.getBoolean("loginValid", true);
        getMarkers();

        Sync sync = new Sync(call, 60000);

    }


    // Refreshes the markers on the UI thread
    private void TimerMethod() {

        // AsyncTask.execute has to be called on the UI thread, so Timer_Tick is handed to
        // runOnUiThread.
        getActivity().runOnUiThread(Timer_Tick);


    }

    /**
     * Fetches the work-order markers once.
     */
    private Runnable Timer_Tick = new Runnable() {

        @Override
        public void run() {

            getMarkers();

        }
    };

    /**
     * Adds a flat arrow marker at each point, rotated from the bearing between consecutive points.
     * The rotation is the bearing rounded to a multiple of 3 and reduced below 120, e.g. bearing
     * 200 gives 201 and then 81. The first pass reads point 1, so the list needs at least two
     * points.
     */
    private void DrawArrowHead(GoogleMap mMap, List<LatLng> directionPoint) {
        // --/ Arrow heads indicate direction of route /--
        double bearing = 0;
        double rotation = 0;
        LatLng firstLatLng = null;
        LatLng secondLatLng = null;
        for (int i = 0; i < directionPoint.size(); i++) {
            if (i == 0) {
                firstLatLng = directionPoint.get(i);
                secondLatLng = directionPoint.get(i + 1);
            } else {
                firstLatLng = secondLatLng;
                secondLatLng = directionPoint.get(i);
            }
            bearing = GetBearing(firstLatLng, secondLatLng);
            rotation = Math.round((bearing / 3)) * 3;
            while (rotation >= 120)
                rotation -= 120;

            // Rotation of the arrow is restricted to [0, 120); the offsets below
            // shift the arrow image depending on the bearing.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Decodes the arrow resource on every pass; when decoding fails no arrow is added for
            // that point.
            Bitmap src = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.arrow_map);

            if (src != null) {
                // The default offset 12, 24 stays for bearings below 22.5 or from 335.5 up; the
                // other sectors pick their own, e.g. bearing 180 gives 12, 0.
                int xtranslate = 12;
                int ytranslate = 24;
                if (bearing >= 292.5 && bearing < 335.5) {
                    xtranslate = 24;
                    ytranslate = 24;
                } else if (bearing >= 247.5 && bearing < 292.5) {
                    xtranslate = 24;
                    ytranslate = 12;
                } else if (bearing >= 202.5 && bearing < 247.5) {
                    xtranslate = 24;
                    ytranslate = 0;
                } else if (bearing >= 157.5 && bearing < 202.5) {
                    xtranslate = 12;
                    ytranslate = 0;
                } else if (bearing >= 112.5 && bearing < 157.5) {
                    xtranslate = 0;
                    ytranslate = 0;
                } else if (bearing >= 67.5 && bearing < 112.5) {
                    xtranslate = 0;
                    ytranslate = 12;
                } else if (bearing >= 22.5 && bearing < 67.5) {
                    xtranslate = 0;
                    ytranslate = 24;
                }

                // Twice the source size leaves room for the shift; the source is drawn into it
                // moved by xtranslate and ytranslate.
                Bitmap arrowBitmap = Bitmap.createBitmap(2 * src.getWidth(),
                        2 * src.getHeight(), src.getConfig());
                Canvas canvas = new Canvas(arrowBitmap);

                Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
                Rect destRect = new Rect(srcRect);
                destRect.offset(xtranslate, ytranslate);
                canvas.drawBitmap(src, srcRect, destRect, null);

                mMap.addMarker(new MarkerOptions().position(secondLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(arrowBitmap))
                        .rotation((float) rotation).flat(true));
            }

        }
        // --/ End arrow head /--
    }

    /**
     * Returns the initial bearing from src to dest in degrees clockwise from north. dLon is taken
     * as Lon1 - Lon2 and the angle negated, which yields the usual forward azimuth. Example: from
     * 0,0 to 0,1 gives y = -sin(1°) and x = 0, so atan2 is -90°, negated to 90°, due east.
     */
    private double GetBearing(LatLng src, LatLng dest) {
        double Lat1 = ((src.latitude * Math.PI) / 180);
        double Lon1 = ((src.longitude * Math.PI) / 180);
        double Lat2 = ((dest.latitude * Math.PI) / 180);
        double Lon2 = ((dest.longitude * Math.PI) / 180);
        double dLon = Lon1 - Lon2;

        double y = Math.sin(dLon) * Math.cos(Lat2);
        double x = Math.cos(Lat1) * Math.sin(Lat2) - Math.sin(Lat1) * Math.cos(Lat2) * Math.cos(dLon);
        double bearing = -Math.atan2(y, x);

        // bearing is in the range (-pi, pi], so if it is negative we
        // add 2pi so it is in the range [0, 2pi)
        if (bearing < 0)
            bearing += 2 * Math.PI;
        return (bearing * (180 / Math.PI));

    }



    /**
     * Draws the arrow resource tinted by color in multiply mode into a new ARGB_8888 bitmap of its
     * intrinsic size; color is a colour value, not a resource id.
     */
    public BitmapDescriptor getEndCapIcon(Context context, int color) {
        Drawable shapeDrawable = ContextCompat.getDrawable(context, R.mipmap.arrow_map);
        shapeDrawable.setBounds(0, 0, shapeDrawable.getIntrinsicWidth(),
                shapeDrawable.getIntrinsicHeight());
        shapeDrawable
                .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Bitmap bitmap = Bitmap.createBitmap(shapeDrawable.getIntrinsicWidth(),
                shapeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        shapeDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Removes any pending post of the runnable before posting it once after timetorun
     * milliseconds, so repeated Syncs leave a single pending run.
     */
    public class Sync {
        Runnable task;

        public Sync(Runnable r, long timetorun) {
            task = r;
            handler.removeCallbacks(task);
            handler.postDelayed(task, timetorun);
        }
    }


    /**
     * Fetches work orders and reposts itself 60 seconds later; the chain ends when removeCallbacks
     * runs in onPause, onStop, onDestroy, or in onPostExecute when records come back.
     */
    private final Runnable call = new Runnable() {

        @Override
        public void run() {
            Log.v("test", "this will run every minute");
            syncAddMarkers markers = new syncAddMarkers(getActivity());
            markers.execute("WORK_ORDERS");
            handler.postDelayed(call, 60000);

        }
    };

    /**
     * Creates a new task each time, since an AsyncTask instance can be executed only once.
     */
    private void getMarkers() {
        syncAddMarkers markers = new syncAddMarkers(getActivity());
        markers.execute("WORK_ORDERS");
    }

    /**
     * Fetches marker records for one request type off the UI thread, then draws them and fills
     * contentMarkerMap in onPostExecute. Markers are added to whatever is already on the map;
     * onTrigger clears the map before fetching.
     */
    private class syncAddMarkers extends AsyncTask<String, Void, String> {
        String markerrequest;
        String results;

        /**
         * Text paint shared by the PILOT, BARHOLE, LEAK_DETECTION, VALVE and INCIDENT branches,
         * set up again before each use.
         */
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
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


        /**
         * Stores the context in the fragment's mContext, which the icon helpers and density lookup
         * later read.
         */
        public syncAddMarkers(Context cx) {
            mContext = cx;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... map) {

            // markerrequest picks the drawing branch in onPostExecute: PILOT, BARHOLE,
            // LEAK_DETECTION, VALVE and INCIDENT have their own, and anything else, such as
            // WORK_ORDERS or CURRENT, uses the work-order branch.
            markerrequest = map[0]; // value passed in
            sDashboardMode = "WORK_ORDER";


            // Credentials and base URL come from preferences; a missing key gives null.
            SharedPreferences mshared = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberKey = mshared.getString("memberKey", null);
            String userCode = mshared.getString("userCode", null);
            SharedPreferences pm = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url_web_services = pm.getString("member_url_web_services", null);


            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("member_request", "map_dashboard_sanitation"));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("rec_source", "DASHBOARD"));
            // The filter text is sent verbatim as the member_request_filter value.
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", " AND crew_id is not null AND convert(datetime,task_due_date,101) <= convert(varchar(10),getdate(),101)   ORDER by stop_number "));

            HttpClient httpclient = new DefaultHttpClient();
            // Sets a 15-second limit on opening the connection.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); // Timeout Limit
            HttpResponse response;
            HttpEntity entity;

            JSONObject json = new JSONObject();

            try {
                HttpPost httppost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberDataA");

                // Each pair becomes a JSON key; JSONObject.put replaces an earlier key of the same
                // name and removes the key when the value is null, so a missing member key or user
                // code is simply absent from the body.
                for (NameValuePair var : nameValuePairs) {
                    json.put(var.getName(),var.getValue());
                }
                httppost.setEntity(new StringEntity(json.toString()));
                httppost.setHeader("Accept","application/json");
                httppost.setHeader("Content-type", "application/json");
                response = httpclient.execute(httppost);

                entity = response.getEntity();
                if (entity != null) {
                    InputStream instream;
                    instream = entity.getContent();
                    // results stays null when there is no entity or an exception is caught;
                    // onPostExecute then parses {'Markers':null}, getJSONArray throws, and its
                    // catch skips drawing.
                    results = RestClient.convertStreamToString(instream);

                }

            } catch (JSONException e1) {
                Log.e(TAG, "JSON parse error: " + e1.toString());
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
            } catch (IOException e) {
                Log.e(TAG, "HttpPost error: " + e.toString());
            }
            return results;
        }

        // Places the markers returned by the server on the map
        @Override
        protected void onPostExecute(String weatherSt) {
            try {
                global_route_id = "0";

                // Wraps the response, expected to be a JSON array, so it can be read as the
                // Markers array; the org.json parser accepts the single quotes. An empty array
                // makes getJSONObject(0) throw, and the catch ends the method without drawing or
                // rescheduling.
                JSONObject obj = new JSONObject("{'Markers':" + weatherSt + "}");
                JSONArray jObject = obj.getJSONArray("Markers");
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // Read first element to see if any records exist.  If return message exists then needs to come out.
                if ("Data Not Found.".equals(jObject.getJSONObject(0).getString("return_message"))) {
                    // The first record must carry return_message, or getString throws and nothing
                    // is drawn; an exact "Data Not Found." message schedules another fetch in a
                    // minute and stops here.
                    Sync sync = new Sync(call, 60000);
                    return;
                } else {
                    // Any other first message cancels the pending fetch, so periodic polling stops
                    // once records arrive.
                    if (handler != null) {
                        handler.removeCallbacks(call);
                    }
                }


                if (jObject.length() > 0) {
                    lCode = jObject.getJSONObject(0).getString("return_code");
                    if (!"".equals(lCode)) {
                        if (lCode != null) {
                            jObject.getJSONObject(0).getString("return_description9");
                            jObject.getJSONObject(0).getString("latitude");
                            jObject.getJSONObject(0).getString("longitude");
                        }
                    }

                }


                // One marker per record whose latitude is neither empty nor "null"; getString
                // turns a JSON null into the text "null", which is why that string is tested.
                for (int i = 0, size = jObject.length(); i < size; i++) {

                    String str_Latitude = jObject.getJSONObject(i).getString("latitude");
                    String str_Longitude = jObject.getJSONObject(i).getString("longitude");


                    if (!"".equals(str_Latitude)) {
                        if (!"null".equals(str_Latitude)) { /// check to make sure latitude exists.
                            // getDouble must succeed; a non-numeric latitude or longitude throws,
                            // and the catch ends the loop, so the records after it are not drawn.
                            double latitude = jObject.getJSONObject(i).getDouble("latitude");
                            double longitude = jObject.getJSONObject(i).getDouble("longitude");
                            LatLng latLng1 = new LatLng(latitude, longitude);
                            String sTaskDesc = "";
                            String sCode = "";
                            String sReturnCode = "";
                            String sJobCode = "";
                            String sRecStatus = "";
                            String sAddress = "";
                            String sServiceTypeCode = "";
                            String sPriorityLevel = "";
                            String sCrew = "";
                            String sStatusDesc = "";
                            String sStatusCode = "";
                            String sTitle = "";
                            String sSourceRefNo = "";
                            String sComments = "";



                            // Reads the icon and extra text per request type; every branch sets
                            // mapBitmapDisplay.
                            if ("PILOT".equals(markerrequest)) {
                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.icn_map_pilot);

                                sComments = jObject.getJSONObject(i).getString("comments");


                            }else if ("BARHOLE".equals(markerrequest) ||"LEAK_DETECTION".equals(markerrequest) ) {
                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.icn_map_pilot);

                                sSourceRefNo = jObject.getJSONObject(i).getString("rec_source_ref_no");
                                sComments = jObject.getJSONObject(i).getString("comments");


                            }else if ("VALVE".equals(markerrequest)) {
                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.icn_map_valve);


                            } else if ("INCIDENT".equals(markerrequest)) {
                                sTaskDesc = jObject.getJSONObject(i).getString("task_desc");
                                String sTaskCode = jObject.getJSONObject(i).getString("task_code");
                                mapBitmapDisplay = hwmMapUtils.getIncidentMapIconBitmap(mContext, sTaskCode);


                            } else {
                                // Work-order records: reads code, task, priority, address, crew
                                // and status fields, then picks the icon and title from
                                // rec_status, service type and completion flag.
                                sCode = jObject.getJSONObject(i).getString("return_description7");
                                sTaskDesc = jObject.getJSONObject(i).getString("return_description6");
                                sPriorityLevel = jObject.getJSONObject(i).getString("priority_level");
                                sReturnCode = jObject.getJSONObject(i).getString("return_code");
                                sJobCode = jObject.getJSONObject(i).getString("job_code");
                                sAddress = jObject.getJSONObject(i).getString("return_description2");
                                sCrew = jObject.getJSONObject(i).getString("return_description");

                                sServiceTypeCode = jObject.getJSONObject(i).getString("service_type_code");
                                sPriorityLevel = jObject.getJSONObject(i).getString("priority_level");
                                sRecStatus = jObject.getJSONObject(i).getString("rec_status");
                                String sProgressCode = jObject.getJSONObject(i).getString("completed");
                                sStatusDesc = jObject.getJSONObject(i).getString("return_description4");
                                jObject.getJSONObject(i).getString("return_description25");

                                // R gives the rejected icon and REJECTED; U a priority icon per
                                // service type and UNASSIGNED; A or P with completed "1" a
                                // completed icon and code CP; other A or P an assigned priority
                                // icon with the address as title; C a completed icon and CLOSED;
                                // any other status the generic priority icon with empty title and
                                // code. E.g. P, completed "0", GAS gives the gas assigned icon and
                                // code A.
                                if ("R".equals(sRecStatus)) {  //Rejected
                                    mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.icn_map_sr_rejected);

                                    sStatusCode = "R";
                                    sTitle = "REJECTED";
                                } else { // non rejected
                                    if ("U".equals(sRecStatus)) {//Unassigned
                                        sStatusCode = "U";
                                        sTitle = "UNASSIGNED";


                                        if ("WATER".equals(sServiceTypeCode)) {
                                            mapBitmapDisplay = hwmMapUtils.getMapIcons_Water(mContext, sPriorityLevel);

                                        } else if ("SEWER".equals(sServiceTypeCode)) {
                                            mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer(mContext, sPriorityLevel);


                                        } else if ("ELECTRIC".equals(sServiceTypeCode)) {
                                            mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric(mContext, sPriorityLevel);


                                        } else if ("GAS".equals(sServiceTypeCode)) {
                                            mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas(mContext, sPriorityLevel);


                                        } else {
                                            mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic(mContext, sPriorityLevel);

                                        }

                                    } else if (("A".equals(sRecStatus) || ("P".equals(sRecStatus)))) { //Assigned
                                        if ("1".equals(sProgressCode)) {
                                            // COMPLETED- PENDING COSTING.
                                            if ("WATER".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_water_completed);
                                            } else if ("SEWER".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_sewer_completed);
                                            } else if ("ELECTRIC".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_electric_completed);
                                            } else if ("GAS".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_gas_completed);

                                            } else {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_generic_wo_completed);


                                            }
                                            sStatusCode = "CP";
                                            sTitle = "COMPLETED - PENDING JOB COSTING";
                                        } else {
                                            if ("WATER".equals(sServiceTypeCode)) {

                                                    mapBitmapDisplay = hwmMapUtils.getMapIcons_Water_Assigned(mContext, sPriorityLevel);

                                            } else if ("SEWER".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = hwmMapUtils.getMapIcons_Sewer_Assigned(mContext, sPriorityLevel);
                                            } else if ("ELECTRIC".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = hwmMapUtils.getMapIcons_Electric_Assigned(mContext, sPriorityLevel);
                                            } else if ("GAS".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = hwmMapUtils.getMapIcons_Gas_Assigned(mContext, sPriorityLevel);
                                            } else {
                                                mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic_Assigned(mContext, sPriorityLevel);

                                            }
                                            sStatusCode = "A";
                                            sTitle = sAddress;
                                        }
                                    }else if ("C".equals(sRecStatus)) { //Closed

                                            if ("WATER".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_water_completed);
                                            } else if ("SEWER".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_sewer_completed);
                                            } else if ("ELECTRIC".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_electric_completed);
                                            } else if ("GAS".equals(sServiceTypeCode)) {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_gas_completed);
                                            } else {
                                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.icn_map_generic_wo_completed);

                                            }
                                            sStatusCode = "C";
                                            sTitle = "CLOSED";
                                        } else {
                                            // any other status gets the plain generic icon, not the last record's
                                            mapBitmapDisplay = hwmMapUtils.getMapIcons_Generic(mContext, sPriorityLevel);
                                        }
                                    }
                                }

                            // Decoded resource bitmaps are immutable by default and Canvas needs a
                            // mutable one, so the icon is copied into a new ARGB_8888 bitmap
                            // before text is drawn on it.
                            if ("PILOT".equals(markerrequest) || "VALVE".equals(markerrequest) || "BARHOLE".equals(markerrequest) || "LEAK_DETECTION".equals(markerrequest) ) {

                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setTextSize(12);
                                paint.setAntiAlias(true);

                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setARGB(255, 0, 0, 0);
                                paint.setColor(Color.BLACK);
                                paint.setStyle(Paint.Style.FILL);
                                paint.setStrokeWidth(8);

                                Bitmap mclone = mapBitmapDisplay;
                                Bitmap mapBitmapMutable = Bitmap.createBitmap(mclone.getWidth(), mclone.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvasclone = new Canvas(mapBitmapMutable);
                                canvasclone.drawBitmap(mapBitmapDisplay, 0, 0, null);
                                if ("PILOT".equals(markerrequest)) {
                                    sTitle = "RELIGHT PILOT";
                                    sComments = "Comments: " + sComments;
                                    // Centre-aligned text at x 20 with its baseline at y 15 on the
                                    // icon.
                                    canvasclone.drawText("OFF", 20, 15, paint);

                                } else if ("BARHOLE".equals(markerrequest)) {
                                    sTitle = "Tap to Remove Barhole";
                                    sSourceRefNo = "Voltage: " + sSourceRefNo;
                                    sComments = "Comments: " + sComments;
                                    canvasclone.drawText("BARHOLE", 20, 15, paint);
                                }else if ("LEAK_DETECTION".equals(markerrequest)) {
                                    sTitle = "Tap to Remove Leak Detection";
                                    sSourceRefNo = "Serial #: " + sSourceRefNo;
                                    sComments = "Comments: " + sComments;
                                    canvasclone.drawText("BARHOLE", 20, 15, paint);
                                } else if ("VALVE".equals(markerrequest)) {
                                    sTitle = "OPEN VALVE";
                                    canvasclone.drawText("CLOSED", 20, 15, paint);
                                }

                                String sFeatureID = jObject.getJSONObject(i).getString("feature_class_id");
                                // The helper stored under the new marker id feeds the info window
                                // and the tap handlers.
                                hwmMarkerContentHelper markerContentHelper = new hwmMarkerContentHelper("", sSourceRefNo, sFeatureID, sComments, "", "", "", "", route_detail_id);
                                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng1).title(sTitle).snippet(jObject.getJSONObject(i).getString("feature_class_id")).icon(BitmapDescriptorFactory.fromBitmap(mapBitmapMutable)));
                                contentMarkerMap.put(marker.getId(), markerContentHelper);
                            } else if ("INCIDENT".equals(markerrequest)) {
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setTextSize(12);
                                paint.setAntiAlias(true);

                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setARGB(255, 0, 0, 0);
                                paint.setColor(Color.BLACK);
                                paint.setStyle(Paint.Style.FILL);
                                paint.setStrokeWidth(8);

                                Bitmap mclone = mapBitmapDisplay;
                                Bitmap mapBitmapMutable = Bitmap.createBitmap(mclone.getWidth(), mclone.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvasclone = new Canvas(mapBitmapMutable);
                                canvasclone.drawBitmap(mapBitmapDisplay, 0, 0, null);
                                canvasclone.drawText("", 20, 15, paint);

                                String sFeatureClassID = jObject.getJSONObject(i).getString("feature_class_id");
                                String anErrorMessage = jObject.getJSONObject(i).getString("description");
                                hwmMarkerContentHelper markerContentHelper = new hwmMarkerContentHelper("", anErrorMessage, sFeatureClassID, "", "", "", "", "INCIDENT", "");
                                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng1).title(sTaskDesc).icon(BitmapDescriptorFactory.fromBitmap(mapBitmapMutable)));
                                contentMarkerMap.put(marker.getId(), markerContentHelper);
                            } else {

                                // Text paint comes from priority and status; the label is centred
                                // horizontally at half the width, with its baseline below half the
                                // height.
                                Paint textPaint = hwmMapUtils.getMapTextPaintColor(sPriorityLevel, sRecStatus);
                                textPaint.setTextAlign(Paint.Align.CENTER);
                                textPaint.setAntiAlias(true);
                                textPaint.setTextAlign(Paint.Align.CENTER);
                                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                textPaint.setStrokeWidth(2);


                                Bitmap clonedBitmap = Bitmap.createBitmap(mapBitmapDisplay.getWidth(), mapBitmapDisplay.getHeight(), Bitmap.Config.ARGB_8888);


                                Canvas canvasclone = new Canvas(clonedBitmap);

                                int mTextWidth = canvasclone.getWidth() / 2;
                                int mTextHeight = canvasclone.getHeight() / 2;


                                // Service requests that already have a job code are labelled as service orders.
                                String label = sTaskDesc;
                                // Only an SR task with a non-empty job code is relabelled, and the
                                // new label also replaces sTaskDesc for the drawn text.
                                if ("SR".equals(sTaskDesc)) {
                                    if (!"".equals(sJobCode)) {
                                        label = "SO";
                                        sTaskDesc = label;
                                    }
                                }


                                canvasclone.drawBitmap(mapBitmapDisplay, 0, 0, null);

                                int myFontSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
                                float textOffsetInDips = 14.67f;

                                final float scale = mContext.getResources().getDisplayMetrics().density;

                                // Convert the dps to pixels, based on density scale
                                int textOffsetInPx = (int) (textOffsetInDips * scale + 0.5f);




                                // Closed records show a 16 px CLOSED 30 px below the centre;
                                // others show the return code followed by the task text, e.g. "12"
                                // and "SO" give "12SO".
                                if ("C".equals(sRecStatus)) {
                                    textPaint.setTextSize(16);
                                    canvasclone.drawText("CLOSED", mTextWidth, mTextHeight + 30, textPaint);

                                } else {
                                    textPaint.setTextSize(myFontSize);
                                    canvasclone.drawText(sReturnCode + sTaskDesc, mTextWidth, mTextHeight + textOffsetInPx, textPaint);
                                }

                                hwmMarkerContentHelper markerContentHelper;
                                // With a job code the helper's third value is the job code,
                                // otherwise the return code.
                                if (!"".equals(sJobCode)) {
                                    markerContentHelper = new hwmMarkerContentHelper(label, sCrew, sJobCode, sAddress, sStatusDesc, sRecStatus, sStatusCode, sServiceTypeCode, sCode);
                                } else {
                                    markerContentHelper = new hwmMarkerContentHelper(label, sCrew, sReturnCode, sAddress, sStatusDesc, sRecStatus, sStatusCode, sServiceTypeCode, sCode);
                                }


                                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng1).title(sTitle).icon(BitmapDescriptorFactory.fromBitmap(clonedBitmap)));
                                contentMarkerMap.put(marker.getId(), markerContentHelper);
                            }


                            //Add the Latitude and longitude to the bounding box map.
                            builder.include(latLng1);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any JSON error stops the whole pass; markers drawn before it stay on the map.
                Log.e(TAG, "JSON parse error: " + e.toString());
            }

        }

    }


    /**
     * Called when a previously created loader is being reset, thus making its data unavailable.
     *
     * @param arg0
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Do nothing.
    }

    @Override
    public void onMapClick(LatLng arg0) {


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }



    /**
     * Routes clicks by view id; only mapLayers is handled.
     */
    private final class ButtonsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.mapLayers) {
                showMapTypeSelectorDialog();
            }
        }
    }

    /**
     * Opens a single-choice list of map types with the current one checked, and applies a choice
     * as soon as it is tapped.
     */
    private void showMapTypeSelectorDialog() {
        // Prepare the dialog by setting up a Builder.
        final String fDialogTitle = "Select Map Type";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // GoogleMap type constants are NORMAL 1, SATELLITE 2, TERRAIN 3 and HYBRID 4, so type
        // minus one fits the first two rows only; hybrid would give 3 and terrain 2, hence the
        // overrides. MAP_TYPE_NONE gives -1, which checks no row.
        builder.setTitle(fDialogTitle);

        // Find the current map type to pre-check the item representing the current state.
        int checkItem = mMap.getMapType()-1;
        // Hybrid and terrain are listed in the opposite order of their map type constants
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            checkItem = 2;
        } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
            checkItem = 3;
        }

        // Add an OnClickListener to the dialog, so that the selection will be handled.
        builder.setSingleChoiceItems(
                MAP_TYPE_ITEMS,
                checkItem,
                new DialogInterface.OnClickListener() {
                    // item is the row index in MAP_TYPE_ITEMS; the dialog closes after each
                    // choice.
                    public void onClick(DialogInterface dialog, int item) {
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
                                break;
                        }
                        dialog.dismiss();
                    }
                }
        );

        AlertDialog dialog = builder.create();
        // Tapping outside closes the dialog and leaves the map type unchanged.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Logs a missing location permission.
     */
    private void logSecurityException(SecurityException securityException) {
        Log.e(TAG, "Invalid location permission. "
                + "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    /**
     * Returns true when fine location is already granted; otherwise starts a request and returns
     * false, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions();


        return false;
    }

    /**
     * Same check and request as checkPermissions.
     */
    private boolean checkLocationPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions();


        return false;
    }

    /**
     * Fragment.requestPermissions sends the answer to this fragment's onRequestPermissionsResult
     * with code 12.
     */
    private void requestPermissions() {
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_FINE_LOCATION);

    }

    /**
     * On a grant only the map's my-location layer is turned on; the camera move in
     * setMyLocationEnabled does not run on this path. When the request comes from onMapReady, mMap
     * is already set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted!
                    mMap.setMyLocationEnabled(true);

                } else {
                    // Permission denied, so request it again while the system still asks the
                    // user; once it answers for them, asking again would never end.
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestPermissions();
                    }


                }
                return;
            }
        }

    }

    /**
     * With these empty, a failed or suspended connection produces no updates and no message.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Status status) {
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


    @Override
    public void onMyLocationChange(Location location) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Created in onCreate.
     */
    private ArrayList<Polyline> polylines;

    @Override
    public void onMapLongClick(LatLng arg0) {

    }

    /**
     * Fills the scratch detail fields from the marker's entry the same way onMarkerClick does, but
     * opens no screen.
     */
    @Override
    public void onInfoWindowClick(Marker arg0) {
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
        hwmMarkerContentHelper sMarker = contentMarkerMap.get(arg0.getId());
        if (sMarker != null) {
            sAddress = sMarker.getAddress();
            sCode = sMarker.getCode();
            sTaskDesc = sMarker.getTaskDesc();
            sCrew = sMarker.getCrew();
            sRecStatus = sMarker.getRecStatus();
            sStatus = sMarker.getStatus();
            sServiceTypeCode = sMarker.getServiceTypeCode();
            sModuleCode = sMarker.getModuleCode();
            route_detail_id = sMarker.getJobReportNo();
        }

    }


    /**
     * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for
     * the inside. One inflated view is reused for every marker, so render must reset each field
     * that an earlier marker may have filled.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mContents;

        CustomInfoWindowAdapter() {
            mContents = getActivity().getLayoutInflater().inflate(R.layout.fragment_stop_list, null);

        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            render(marker, mContents);
            return mContents;
        }

        /**
         * Only titleUi is looked up here; the snippet text views are fields that must already
         * point at views before render runs.
         */
        private void render(Marker marker, View view) {
            String title = marker.getTitle();
            titleUi = view.findViewById(R.id.title);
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

            // Each branch leaves snippetUi hidden, so the marker snippet is not shown.
            String snippet = marker.getSnippet();
            snippetUi.setVisibility(View.GONE);
            if (!"".equals(snippet) && !"null".equals(snippet)) {
                snippetUi.setVisibility(View.GONE);
            } else {
                snippetUi.setText("");
                snippetUi.setVisibility(View.GONE);
            }

            // Each detail row is shown with its text when non-empty and hidden otherwise; crew is
            // prefixed, e.g. crew "7" shows "assigned to 7".
            hwmMarkerContentHelper sMarker = contentMarkerMap.get(marker.getId());
            if (sMarker != null) {
                String address = sMarker.getAddress();
                String code = sMarker.getCode();
                String taskDesc = sMarker.getTaskDesc();
                String crew = sMarker.getCrew();
                if (!"".equals(address)) {
                    snippetAddress.setVisibility(View.VISIBLE);
                    snippetAddress.setText(address);
                } else {
                    snippetAddress.setText("");
                    snippetAddress.setVisibility(View.GONE);
                }
                if (!"".equals(code)) {
                    snippetCode.setVisibility(View.VISIBLE);
                    snippetCode.setText(code);

                } else {
                    snippetCode.setText("");
                    snippetCode.setVisibility(View.GONE);
                }
                if (!"".equals(taskDesc)) {
                    snippetTask.setVisibility(View.VISIBLE);
                    snippetTask.setText(taskDesc);
                } else {
                    snippetTask.setText("");
                    snippetTask.setVisibility(View.GONE);
                }
                if (!"".equals(crew)) {
                    snippetCrew.setVisibility(View.VISIBLE);
                    snippetCrew.setText("assigned to " + crew);
                } else {
                    snippetCrew.setText("");
                    snippetCrew.setVisibility(View.GONE);
                }
            }
        }
    }
}
