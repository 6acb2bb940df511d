package com.zalvovik.hiperwebroutes.dashboards;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.PendingIntent;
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
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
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
import com.zalvovik.hiperwebroutes.stops.hwWorkOrderDetailsFragment;
import com.zalvovik.hiperwebroutes.tasks.CalculateTotalLoadByTrip;
import com.zalvovik.hiperwebroutes.tasks.CheckTripWeight;
import com.zalvovik.hiperwebroutes.tasks.CreateTrip;
import com.zalvovik.hiperwebroutes.tasks.GetMapData;
import com.zalvovik.hiperwebroutes.tasks.GetRouteDetailList;
import com.zalvovik.hiperwebroutes.tasks.GetTrip;
import com.zalvovik.hiperwebroutes.tasks.UpdateTrip;
import com.zalvovik.hiperwebroutes.utils.GPSTracker;
import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.RouteDetailAdapter;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;
import com.zalvovik.hiperwebroutes.utils.Utils;
import com.zalvovik.hiperwebroutes.utils.hwmMapUtils;
import com.zalvovik.hiperwebroutes.utils.hwmMarkerContentHelper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives many kinds of callbacks. onMapReady registers it for map clicks, long
 * clicks, camera changes, marker clicks and info-window clicks, and toggleList hands it to the
 * detail fragment, which calls back through onTrigger. The LocationListener and play-services
 * callbacks receive fixes and connection events from the location clients.
 */
public class hwMapFragment extends SupportMapFragment implements
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback,
        LocationListener,
        LocationSource,
        hwWorkOrderDetailsFragment.MyInterface,
        GoogleMap.OnMyLocationChangeListener,
        com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<com.google.android.gms.common.api.Status>
{

    /**
     * The route start and end points. route and reRoute rebuild them: the end comes from the
     * coordinates saved in preferences and the start comes from the current location field.
     */
    protected LatLng start;
    protected LatLng end;

    public String tempTasks;

    public int tapFlag = 0;
    public int intOnLoad = 0;

    private ArrayList<Polyline> polylines;

    /**
     * Shared by onConnected, which builds a 20 s request, and startLocationUpdates, which builds a
     * 120 s request. Whichever of the two runs last leaves its request in this field.
     */
    private LocationRequest locationRequest;

    private LocationManager locationManager;
    /**
     * Every use in this class checks it for null before calling connect or requesting updates, so
     * the connection paths are skipped while it is unset.
     */
    private GoogleApiClient locationClient;
    /**
     * Set to "gps" by setMyLocationEnabled and by the refresh dialog; onResume passes it to
     * LocationManager.requestLocationUpdates.
     */
    private String provider;

    /**
     * Holds the first fix that passed the 1000 m accuracy test in onLocationChanged. It is
     * assigned only while it is still null, so later fixes do not replace it.
     */
    private Location lastLocationloc;

    /**
     * The fused client and its callback are created in onCreate. The callback passes fixes to
     * onLocationChanged only while global_trip_id names a real trip. startLocationUpdates
     * registers it and stopLocationUpdates removes it.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    private LocationCallback locationCallback;

    LocationManager mLocationManager;

    /**
     * Set by activate and cleared by deactivate when the map uses this object as its
     * LocationSource.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;

    /**
     * Labels for the map-type dialog. Positions 0 to 3 must match the switch in
     * showMapTypeSelectorDialog and the index worked out there from the current map type.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS = {
            "Road Map", "Satellite", "Hybrid", "Terrain"};

    public static final String SCREEN_LABEL = "Map";
    public static final String TYPE_SESSION = "session";
    public static final String TYPE_PLAIN_SESSION = "plainsession";
    public static final String TYPE_PARTNER = "partner";
    public static final String TYPE_LABEL = "label";
    private static final String TAG = "ZalvoVik";

    /**
     * The fixed camera that centerOnLocation applies: MOSCONE_CAMERA as target, with this bearing
     * and zoom and a tilt of 0.
     */
    private static final LatLng MOSCONE = new LatLng(37.783107, -122.403789);
    private static final LatLng MOSCONE_CAMERA = new LatLng(37.78308931536713, -122.40409433841705);
    private static final float CAMERA_BEARING = 234.2f;
    private static final float CAMERA_ZOOM = 18.19f;

    /**
     * Per-floor data keyed by floor index. isValidFloor only accepts a floor that has both a tile
     * overlay and a marker list here, and setFloorElementsVisible switches both together.
     */
    private SparseArray<TileProvider> mTileProviders = new SparseArray<TileProvider>(3);
    private SparseArray<TileOverlay> mTileOverlays = new SparseArray<TileOverlay>(3);
    /**
     * Indoor markers keyed by label. highlightRoom and onFocusMoscone use this map to find a
     * room's floor and marker.
     */
    private HashMap<String, MarkerModel> mMarkers = new HashMap<String, MarkerModel>();
    private SparseArray<ArrayList<Marker>> mMarkersFloor = new SparseArray<ArrayList<Marker>>(3);

    /**
     * Each flag is set when its loader finishes and cleared again by mObserver before reloading.
     * enableMapElements waits until both are true, and until the size and building are known,
     * before it turns on indoor display.
     */
    private boolean mOverlaysLoaded = false;
    private boolean mMarkersLoaded = false;
    private int mWidth;
    private int mHeight;
    /**
     * Pixel offsets of the intended map centre, set by setCenterPadding and added to the scroll in
     * centerMap.
     */
    private int mShiftRight = 0;
    private int mShiftTop = 0;
    /**
     * Screen density as a multiple of 160 dpi. For example, densityDpi 480 gives 480 / 160 = 3.0.
     */
    private float mDPI = 0.0f;
    private IndoorBuilding mMosconeBuilding = null;
    /**
     * The floor whose elements are currently shown. It starts at the INVALID_FLOOR value so the
     * first real floor passed to showFloorElementsIndex is never mistaken for the current one.
     */
    private int mFloor = Integer.MIN_VALUE;
    private boolean mAtMoscone = false;
    private Marker mMosconeMaker = null;
    private Rect mMapInsets = new Rect();

    private static final int INITIAL_FLOOR_COUNT = 3;
    // The default index of the floor in the floor list.
    private static final int MOSCONE_DEFAULT_LEVEL_INDEX = 1;

    // Marks that no floor is currently shown.
    private static final int INVALID_FLOOR = Integer.MIN_VALUE;
    private static final String[] LOCATION_PERMS_FINE = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] LOCATION_PERMS_COARSE = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The field initializer runs before the fragment is attached, when getActivity() returns null.
     * onCreate assigns the activity, and the getWorkOrders and syncAddMarkers constructors
     * overwrite this same field with the context they receive.
     */
    Context mContext = getActivity();
    private SharedPreferences mSharedPreferences;
    hwMapFragment item = null;
    String sTaskID;
    String sProjecCode;
    String action;

    MapFragment mapFragment;

    private HashMap<String, hwMapFragment> markers = new HashMap<String, hwMapFragment>();
    private HashMap<Integer, Marker>  nMarkers = new HashMap<Integer, Marker>();

    Boolean blnTraffic = false;

    private String sCode = "";
    private String sAddress = "";
    private String sTaskDesc = "";
    private String sRecStatus = "";
    private String sStatus = "";
    private String sServiceTypeCode = "";
    private String sModuleCode = "";
    private String sJobReportNo = "";
    private String sCrew = "";
    private String sRecSourceNo = "";
    /**
     * Sent to the detail fragment as "dashboard_mode". syncAddMarkers resets it to an empty string
     * at the start of each background run.
     */
    private String sDashboardMode;

    /**
     * Links a map marker id to the details shown and sent for that marker. getMarkers,
     * getWorkOrders and syncAddMarkers fill it as they add markers. onMarkerClick,
     * onInfoWindowClick and the info window adapter read it. getTrip and onTrigger clear it
     * together with mMap.clear(), so no ids of removed markers stay in it.
     */
    private HashMap<String, hwmMarkerContentHelper> contentMarkerMap = new HashMap<String, hwmMarkerContentHelper>();

    Location location;
    double latitude;
    double longitude;
    /**
     * Minimum time and distance values for location updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private static final long MIN_TIME_BW_UPDATES = 1;
    boolean isGPSEnabled;
    boolean isNetworkEnabled;
    boolean canGetLocation = false;

    /**
     * btn_start and btn_stop take turns being visible. gotoMyLocation follows the user only while
     * btn_stop is visible. btnStartStop steps through the trip statuses and btnYard through the
     * yard statuses.
     */
    private Button btn_start,btn_stop,btnStartStop,btnYard;

    private TextView txtCurrentWeight;
    private LinearLayout ll,llWeightContainer;
    GPSTracker gps;

    public static String member_url_web_services;

    private LinearLayout lls;
    private int[] colors = {R.color.primary_dark,R.color.primary,R.color.primary_light,
            R.color.accent,R.color.primary_dark_material_light};

    private AsyncQueryHandler mQueryHandler;

    private LatLng llLatLng;

    Marker mPositionMarker;
    Bitmap mapBitmapDisplay;

    private Spinner s1;
    private Button btnNewRequest;

    private Button mapLayers;

    String markerID;

    ArrayList<String> stringArrayList;

    public static String usercode;
    public static String memberKey;
    public static String defaultModule;

    private Dialog dialog;

    private Display display;

    ArrayList<String> stringLandfillCodeArrayList;
    ArrayList<String> stringLandfillNameArrayList;
    ArrayList<String> stringLandfillLatArrayList;
    ArrayList<String> stringLandfillLngArrayList;
    ArrayList<String> stringLandfillWaitTimeArrayList;

    TextView titleUi;
    TextView snippetUi;
    TextView snippetAddress;
    TextView snippetCode;
    TextView snippetTask;
    TextView snippetCrew;

    private boolean blnDoesWorkExist;

    private boolean blnContinueToRoute;
    /**
     * Details of the landfill last read or picked in showLandFills. opand is set to "^" on each
     * accurate fix in onLocationChanged.
     */
    private String return_code,return_landfillname
            ,return_lat,return_long,return_wait_time,st,opand,confirmation_id;
    /**
     * Landfill id of the current trip. It starts as "0", is overwritten from the "landfill_id"
     * returned by getTrip and by a pick in showLandFills, and is cleared when a completed trip is
     * reset. checkWeight offers the landfill list when it is "" or "null".
     */
    private String GLOBAL_LANDFILL_ID = "0";
    private String pickup_latitude, pickup_longitude;

    /**
     * State for snapping the horizontal stop list. The pre-draw listener in onActivityCreated sets
     * the widths and padding, onScrolled adds each dx to allPixelsDate, and
     * calculatePositionAndZoom turns the total into a row index.
     */
    private int paddingWidth = 0;
    private int paddingWidthDate = 0;
    private int finalWidth;
    private int itemWidth;
    private int paddingDate;
    private int firstItemWidthDate;
    private int selectedItem = -1;
    private int allPixelsDate;

    String service_type;

    /**
     * Request code for the barcode scanner started from the ticket form. onActivityResult matches
     * it to prefill the ticket number.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private String trip_id = "";

    String currentaddress;
    private String sTrackingID;

    /**
     * Local broadcast receiver that rebuilds start and end from the saved route end through
     * reRoute. onDestroy unregisters it.
     */
    private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reRoute();
        }
    };

    protected ArrayList<Geofence> mGeofenceList;

    private PendingIntent mGeofencePendingIntent;
    private boolean mGeofencesAdded;

    /**
     * Trip status as used by the button handler: "" means no trip, "A" active, "IR" on the way to
     * a landfill, "OS" on site, "C" completed. getTrip resets it from the server. YARDSTATUSCODE
     * toggles between "RY" and "SY" for the yard button.
     */
    private String TRIPSTATUSCODE = "";
    private String YARDSTATUSCODE = "";

    // the request is made from this fragment; the activity's own handler takes codes 1 and 11
    private static final int REQUEST_FINE_LOCATION = 12;

    /**
     * Route and crew ids come from the fragment arguments. The trip id comes from the server and
     * is saved under "global_trip_id" in "login_data".
     */
    private String global_crew_id = "";
    private String global_trip_id = "";
    private String global_route_id = "";

    /**
     * Stop rows built by getMarkers, in the same order as the recycler adapter.
     * calculatePositionAndZoom reads a row's coordinates by index.
     */
    private List<RowItemGeneral> rowItems;
    RecyclerView listView;
    RouteDetailAdapter adapter;

    /**
     * True when no last GPS fix was available in setMyLocationEnabled. The next non-null fix in
     * onLocationChanged then starts one syncAddMarkers("CURRENT") load and clears the flag, so the
     * load runs once.
     */
    private boolean blnFirstTime;
    private static final int VIEW_TYPE_PADDING = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * A no-op Callbacks object. mCallbacks starts as this and onDetach restores it, so calls
     * through mCallbacks never need a null check.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onSessionRoomSelected(String sessionId, String roomId) {
        }

        @Override
        public void onShowPartners() {
        }
    };

    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * A room waiting to be highlighted. onFocusMoscone consumes it only once its marker is in
     * mMarkers.
     */
    private String mHighlightedRoom = null;

    public static hwMapFragment newInstance() {
        return new hwMapFragment();
    }

    /**
     * Once the play-services client connects, requests high-accuracy updates every 20 s, at most
     * one per second, delivered to this object's onLocationChanged. It does nothing if the client
     * field is null.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if(locationClient != null) {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(20000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
            } catch (SecurityException e) {
                // location permission is missing; updates are simply not requested
            }
        }
    }

    /**
     * Saves the end point in "login_data" so reRoute can rebuild it after a broadcast, then sets
     * end from the parsed strings and start from the current location field. The start arguments
     * are not read, and location must already hold a fix. Strings that are not numbers make
     * parseDouble throw.
     */
    public void route(String start_Lat,String start_Lng,String end_Lat,String end_Lng)
    {
        //save to shared memory
        SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
        SharedPreferences.Editor editor = sharedPreferences_MemberData.edit();
        editor.putString("end_latitude", end_Lat);
        editor.putString("end_longitude", end_Lng);
        // commit writes the preferences at once, so reRoute reads the new end point even if it
        // runs right after this.
        editor.commit();

        end = new LatLng(Double.parseDouble(end_Lat), Double.parseDouble(end_Lng));
        start = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Rebuilds the route points from the end point saved by route and the current location. If
     * nothing has been saved yet, the stored latitude is null and start and end are left
     * unchanged.
     */
    public void reRoute()
    {
        SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
        String end_Lat = sharedPreferences_MemberData.getString("end_latitude", null);
        String end_Lng  = sharedPreferences_MemberData.getString("end_longitude", null);
        if(end_Lat != null) {
            end = new LatLng(Double.parseDouble(end_Lat), Double.parseDouble(end_Lng));
            start = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }


    /**
     * Constructing a Sync schedules the task: removeCallbacks first drops every pending post of
     * that runnable on the handler, then one delayed post is queued. Creating several Syncs for
     * the same task therefore leaves only one run pending.
     */
    public class Sync{
        Runnable task;

        public Sync(Runnable task, long time){
            this.task = task;
            handler.removeCallbacks(task);
            handler.postDelayed(task, time);
        }
    }

    /**
     * Polls the trip every 60 s: it calls getTrip and queues itself again. onPause, onStop and
     * onDestroy remove it, and so do the marker tasks when the server returns data; they schedule
     * it through Sync when the answer is "Data Not Found.".
     */
    private final Runnable call = new Runnable() {
        @Override
        public void run() {

            Log.v("test", "this will run every minute");
            getTrip();

            handler.postDelayed(call, 60000);
        }
    };

    /**
     * Created in the field initializer, so it is bound to the looper of the thread that builds the
     * fragment. The call runnable and Sync both post to it.
     */
    public final Handler handler = new Handler();

    /**
     * Checks Google Play Services and shows the error dialog when it is missing, but setup
     * continues either way. It then initializes the maps SDK, reads the login preferences and
     * density, and prepares the fused location client and its callback. startLocationUpdates is
     * what registers that callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(getActivity());

        if(status!= ConnectionResult.SUCCESS) { // Google Play Services are not available

            int requestCode = 1;
            Dialog dialog = googleApiAvailability.getErrorDialog(getActivity(), status, requestCode);
            dialog.show();

        }

        // Initialize the maps SDK
        MapsInitializer.initialize(getActivity().getApplicationContext());
        polylines = new ArrayList<Polyline>();

        mContext = getActivity();
        mSharedPreferences = getActivity().getSharedPreferences("login_data", 0);
        mDPI = getActivity().getResources().getDisplayMetrics().densityDpi / 160f;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Fused fixes can arrive in batches; each fix in the batch goes through onLocationChanged
        // in order, so the last one ends up in the location field.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // only follow the location while a trip is active
                if(!"".equals(global_trip_id) && !"0".equals(global_trip_id)) {
                    for (Location location : locationResult.getLocations()) {
                        onLocationChanged(location);
                    }
                }
            }
        };
    }



    /**
     * Wraps the map view from SupportMapFragment in a custom layout. The map view is inserted at
     * index 0 of the container frame so the layout's other children are drawn over it. Route and
     * crew ids come from the arguments when they are present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.fragment_map_closest_route, container, false);

        FrameLayout frame = (FrameLayout)layout.findViewById(R.id.container);
        frame.addView(mapView, 0);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            global_route_id = bundle.getString("route_id");
            global_crew_id = bundle.getString("crew_id");
        }


        // getMapAsync is called on the fragment found under R.id.container in the activity's
        // fragment manager. Map setup continues in onMapReady once the GoogleMap exists.
        hwMapFragment mapFragment = (hwMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.container);
            mapFragment.getMapAsync(this);


        // Kept for the pre-draw listener in onActivityCreated, which reads the screen width from
        // it to size the stop list items.
        display = getActivity().getWindowManager().getDefaultDisplay();

        setUpUI(layout);
        return layout;
    }


    /**
     * Finds the widgets in the inflated layout and wires them. One ButtonsClickListener serves
     * mapLayers, btnNewRequest, btnStartStop and btnYard and tells them apart by view id. The
     * weight bar stays hidden until checkWeight finds a weight.
     */
    private void setUpUI(View v) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        mapLayers = (Button) v.findViewById(R.id.mapLayers);
        // Attach listeners to UI widgets
        ButtonsClickListener listener = new ButtonsClickListener();
        mapLayers.setOnClickListener(listener);


        txtCurrentWeight =   (TextView) v.findViewById(R.id.txtCurrentWeight);

        llWeightContainer =   (LinearLayout) v.findViewById(R.id.llWeightContainer);
            llWeightContainer.setVisibility(View.GONE);

        btnNewRequest = (Button) v.findViewById(R.id.btnNewRequest);
        btnNewRequest.setOnClickListener(listener);

            btnNewRequest.setVisibility(View.VISIBLE);

            //Buttons
            btn_start = (Button) v.findViewById(R.id.btn_START);
            btn_stop  = (Button) v.findViewById(R.id.btn_STOP);
            // Start begins fused updates and swaps to the stop button. btn_stop being visible is
            // the condition gotoMyLocation checks before it moves the camera.
            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startLocationUpdates();
                    btn_start.setVisibility(View.GONE);
                    btn_stop.setVisibility(View.VISIBLE);

                }
            });

            // Stop only swaps the buttons back, which ends camera following. The fused updates
            // stay registered until stopLocationUpdates runs in onDestroy.
            btn_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    btn_stop.setVisibility(View.GONE);
                    btn_start.setVisibility(View.VISIBLE);

                }
            });

            btnStartStop = (Button) v.findViewById(R.id.btnStartStop);
            btnStartStop.setOnClickListener(listener);

            btnYard = (Button) v.findViewById(R.id.btnYard);
            btnYard.setOnClickListener(listener);

    }
    /**
     * Removes the fused callback registered by startLocationUpdates.
     */
    private void stopLocationUpdates() {
        if(mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Requests high-accuracy fused updates every 120 s, at most one per second. They are delivered
     * on the calling thread's looper, which is the main thread when called from the start button.
     * A missing location permission throws SecurityException, which is caught and leaves updates
     * off.
     */
    private void startLocationUpdates() {
        if(mLocationCallback != null) {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(120000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            try {
                mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            } catch (SecurityException e) {
                // location permission is missing; updates are simply not requested
            }
        }
    }


    /**
     * Returns the screen to the no-trip state after the yard return and saves the empty trip id,
     * so other readers of "login_data" also see that no trip is active.
     */
    private void startNewTrip() {
        TRIPSTATUSCODE = "";
        btnStartStop.setText("START TRIP");
        global_trip_id = "";
        //save to shared memory
        SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
        SharedPreferences.Editor editor = sharedPreferences_MemberData.edit();
        editor.putString("global_trip_id", global_trip_id);
        editor.commit();
    }

    /**
     * Null until onMapReady. Most map methods here dereference it directly, so they must only run
     * after the map is ready.
     */
    private GoogleMap mMap;

    /**
     * mMap is assigned before initDefaultModules because the getTrip callback it starts clears and
     * redraws the map. The map opens in hybrid mode with the custom info window. If the location
     * permission is missing, checkPermissions requests it and onRequestPermissionsResult finishes
     * by calling setMyLocationEnabled.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        initDefaultModules();
        mMap.getUiSettings();

        mMap.setOnMapLongClickListener(this);
        //Event that's fired when a user stops dragging the map
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);

        mMap.setOnInfoWindowClickListener(this);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setInfoWindowAdapter(new hwMapFragment.CustomInfoWindowAdapter());

        if(checkPermissions()) {
            setMyLocationEnabled();
        }

    }

    /**
     * Reads the last known GPS fix. With a fix, it turns on the my-location layer, zooms to level
     * 20 on it and passes it through onLocationChanged. Because blnFirstTime is still false by
     * default on the first call, that call does not start the one-time marker load. Without a fix,
     * it sets blnFirstTime so the next real fix loads markers, and sends the user to settings if
     * GPS is off.
     */
    private void setMyLocationEnabled() {
        // Get LocationManager object from System Service LOCATION_SERVICE
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        provider = "gps";


            try {
                Location lastKnownLocation = locationManager.getLastKnownLocation("gps");
                // Getting Current Location
                location = lastKnownLocation;

                if (location != null) {
                    mMap.setMyLocationEnabled(true);
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // Creating a LatLng object for the current location
                    LatLng latLng = new LatLng(latitude, longitude);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
                    onLocationChanged(location);

                    blnFirstTime = false;

                } else {
                    blnFirstTime = true;
                    openGPSSettings();
                }
            } catch (SecurityException e) {
                Toast.makeText(getContext(), "Sorry, application does not have permissions for location.", Toast.LENGTH_SHORT).show();
            }


    }

    /**
     * Creates the LocationManager on first use and returns the same one afterwards.
     */
    private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Only acts when the GPS provider is disabled: it shows a toast, logs device details and opens
     * the system location settings screen.
     */
    private void openGPSSettings() {
        LocationManager locationManager = getLocationManager();
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            Toast.makeText(getActivity(), "Please turn on GPS", Toast.LENGTH_LONG).show();
            Log.d("device", Build.DEVICE);
            Log.d("handy-model", Build.MODEL.substring(0,3));
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Stores every fix in the location field, which route and reRoute read. Fixes with reported
     * accuracy of 1000 m or more are not used to move the camera. Example: accuracy 1500 is stored
     * but ignored for the camera; accuracy 40 goes on to gotoMyLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

        this.location = location;
        if (location != null) {
            if(blnFirstTime) {
                syncAddMarkers iConnect = new syncAddMarkers(getActivity());
                iConnect.execute("CURRENT");
                blnFirstTime = false;
            }

           if(location.getAccuracy() < 1000) {

               double latitude = location.getLatitude();
               double longitude = location.getLongitude();

               if(lastLocationloc == null){
                   lastLocationloc = location;
               }
               LatLng llTemp = locationToLatLng(lastLocationloc);

               LatLng llCurrent = locationToLatLng(location);

               opand = "^";

               gotoMyLocation(latitude, longitude,location);
           }
        }
    }

    /**
     * Moves the camera only while tracking is on. A fix with accuracy under 50 m is centred at
     * zoom 18. A less accurate fix also gets a bearing from the current camera target to the fix,
     * so the map turns toward the direction of movement, with tilt 0.
     */
    private void gotoMyLocation(double latitude,double longitude,Location location) {
        if (btn_stop.getVisibility() == View.VISIBLE) {

            float bearing = bearingBetweenLatLngs(mMap.getCameraPosition().target, new LatLng(latitude, longitude));
            CameraPosition currentPlace = new CameraPosition.Builder().bearing(bearing).target(new LatLng(latitude, longitude)).zoom(18).tilt(0).build();

            if(location.getAccuracy() < 50){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
            } else {
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            }
        }

    }

    /**
     * Uses Location.bearingTo, which returns the initial bearing in degrees east of true north,
     * from -180 to 180. Example: from (0,0) to (0,1) it gives 90.
     */
    private float bearingBetweenLatLngs(LatLng begin,LatLng end) {
        Location beginL= convertLatLngToLocation(begin);
        Location endL= convertLatLngToLocation(end);

        return beginL.bearingTo(endL);
    }

    /**
     * Only latitude and longitude are set; the provider name is just a label that bearingTo does
     * not read.
     */
    private Location convertLatLngToLocation(LatLng latLng)
    {
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }


    /**
     * Moves the marker linearly from its current position and rotation to the fix over 500 ms,
     * posting a new frame every 16 ms. Example: 250 ms after start t is 0.5, so the marker sits
     * halfway between the old and new positions. The last frame runs once t reaches or passes 1.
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
                    // Post again 16ms later. 60 frames per second
                    handler.postDelayed(this, 16);
                }
            }
        });
    }


    /**
     * Returns null for a null location so callers can pass an unset fix through.
     */
    public static LatLng locationToLatLng(Location loc) {
        if (loc == null) {
            return null;
        } else {
            return new LatLng(loc.getLatitude(), loc.getLongitude());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the 60 s trip poll while the fragment is not visible. No code here restarts it on
     * start; the marker tasks schedule it again through Sync when they find no data.
     */
    @Override
    public void onStop() {
        if (handler != null) {
            handler.removeCallbacks(call);
        }
        super.onStop();
    }


    /**
     * Clear the map of all labels/markers/user locations.
     */
    private void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }
    }

    /**
     * Registers marker, info-window and load callbacks. With resetCamera it jumps to the fixed
     * camera from centerOnLocation without animation. Zoom controls and the my-location layer are
     * turned off.
     */
    private void setupMap(boolean resetCamera) {

        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMapLoadedCallback(this);

        if (resetCamera) {
            centerOnLocation(false); // Don't animate, just move camera
        }

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMyLocationEnabled(false);

        getArguments();
    }


    /**
     * Indoor maps are turned on only after the map has finished its first load.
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
     * Builds the horizontal stop list once the view exists, since getView() is needed to find it.
     * The confirmation id is read from "login_data" here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        blnContinueToRoute = true;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login_data", 0);
        confirmation_id = sharedPreferences.getString("confirmation_id", null);


        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        listView = (RecyclerView) getView().findViewById(R.id.listView);
        listView.setLayoutManager(horizontalLayoutManagaer);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);


        // This code is used in order to scroll at the same offset
        ViewTreeObserver vto = listView.getViewTreeObserver();
        // The listener removes itself first, so the measuring runs only once. Item width is the
        // full screen width and the side padding is half the difference from the list width.
        // Example: list 1080 px and screen 1080 px give padding 0. The layout manager is replaced,
        // and the scroll listener below is attached.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                listView.getViewTreeObserver().removeOnPreDrawListener(this);

                finalWidth = listView.getMeasuredWidth();
                Point size = new Point();
                display.getSize(size);
                itemWidth = size.x;


                paddingDate = (finalWidth - itemWidth) / 2;
                firstItemWidthDate = paddingDate;
                allPixelsDate = 0;
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity());
                horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
                listView.setLayoutManager(horizontalLayoutManagaer);

                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // scrolling passes through several states but always ends at SCROLL_STATE_IDLE
                        synchronized (this) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                calculatePositionAndZoom(recyclerView);
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        //dx is all we need. vertical scrolling is irrelevant here.
                        super.onScrolled(recyclerView, dx, dy);
                        // Adds up horizontal scroll in pixels. calculatePositionAndZoom divides
                        // the total by the item width to find which stop is in view.
                        allPixelsDate += dx;
                    }
                });
                return true;
            }
        });
    }

    /**
     * firstItemWidthDate equals paddingDate, so the index reduces to round(allPixelsDate /
     * itemWidth). Example: item width 1080 and 1700 px scrolled give 1.57, so row 2. A result of
     * -1 becomes 0, and a result at or past item count minus 2 is stepped back by one; with 5
     * items, 3 becomes 2. The camera then centres on that row at zoom 18. Any exception, such as a
     * bad index or an unparsable coordinate, is caught and leaves the camera where it was.
     */
    private void calculatePositionAndZoom(RecyclerView recycler) {
        if (recycler != null && recycler.getAdapter() != null) {

            try {
                int roundDown = Math.round((float) (allPixelsDate + paddingDate - firstItemWidthDate) / itemWidth);
                if (roundDown == -1) {
                    roundDown = 0;
                }
                else if (roundDown >= recycler.getAdapter().getItemCount() - 2)
                {
                    roundDown = roundDown - 1;
                }

                String lat = rowItems.get(roundDown).getLat();
                String lng = rowItems.get(roundDown).getLng();

                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lng);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));

            } catch (Exception e){

            }
        }
    }

    /**
     * Handles results by request code. 100 re-centres on the pickup point saved by onCameraChange.
     * 2 reloads the current markers. 1 reloads the trip; toggleList gives the detail fragment
     * target request code 1. A barcode result with result code 0 reopens the ticket form with the
     * scanned text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
            pickup_latitude = sharedPreferences_MemberData.getString("pickup_latitude", null);
            pickup_longitude = sharedPreferences_MemberData.getString("pickup_longitude", null);
            if (pickup_latitude != null && pickup_longitude != null) {
                double latitude = Double.parseDouble(pickup_latitude);
                double longitude = Double.parseDouble(pickup_longitude);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
            }
        } else if (requestCode == 300) {
            getActivity().getSharedPreferences("login_data", 0).getString("confirmation_id", null);
        } else if (requestCode == 2) {
            syncAddMarkers iConnect = new syncAddMarkers(getActivity());
            iConnect.execute("CURRENT");
        } else if (requestCode == 1) {
            getTrip();
        } else if (requestCode == RC_BARCODE_CAPTURE && resultCode == 0 && data != null) {
            // Looks for the ticket text in three places, in order: a parcelable "BarcodeText"
            // extra, then the rawValue of a "Barcode" extra, then a string "BarcodeText" in the
            // extras bundle. If all are missing the text ends up empty and the form is not
            // reopened.
            String sBarcodeText = (String) (Object) data.getParcelableExtra("BarcodeText");
            if ("".equals(sBarcodeText) || sBarcodeText == null) {
                Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                if (barcode != null) {
                    sBarcodeText = barcode.rawValue;
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        sBarcodeText = extras.getString("BarcodeText");
                    } else {
                        sBarcodeText = "";
                    }
                }
            }
            if (!"".equals(sBarcodeText) && sBarcodeText != null) {
                showSWATicketForm(sBarcodeText);
            }
        }
    }

    /**
     * Restores the no-op callbacks and unregisters the content observer.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Applies the fixed camera: target MOSCONE_CAMERA, bearing 234.2, zoom 18.19, tilt 0. It
     * animates only when asked to.
     */
    private void centerOnLocation(boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .bearing(CAMERA_BEARING)
                .target(MOSCONE_CAMERA)
                .zoom(CAMERA_ZOOM)
                .tilt(0)
                .build());

        if (animate) {
            mMap.animateCamera(update);
        } else {
            mMap.moveCamera(update);
        }
    }

    /*
     * Show the floor given by index, hide the floor currently shown and indicated by mFloor if it
     * is valid, then set mFloor.
     */
    private void showFloorElementsIndex(int index) {
        // Returns early when asked for the floor already shown, so showing the same floor twice
        // changes nothing.
        if (mFloor == index) {
            return;
        }

        if (isValidFloor(mFloor)) {
            setFloorElementsVisible(mFloor, false);
        }

        mFloor = index;

        // Floor elements appear only for a valid floor while mAtMoscone is true; otherwise the
        // single mMosconeMaker marker is shown in their place.
        if (isValidFloor(index) && mAtMoscone) {
            mMosconeMaker.setVisible(false);
            setFloorElementsVisible(mFloor, true);
        } else {
            mMosconeMaker.setVisible(true);
        }
    }

    // Change the active floor, needs valid index.
    private void showFloorIndex(int index) {
        if (isValidFloor(index) && mAtMoscone) {
            int activeIndex = mMap.getFocusedBuilding().getActiveLevelIndex();
            if (activeIndex == index) {
                showFloorElementsIndex(index);
            } else {
                mMap.getFocusedBuilding().getLevels().get(index).activate();
            }
        }
    }

    /**
     * Either part may be absent for a floor; each is switched only if it exists.
     */
    private void setFloorElementsVisible(int index, boolean visible) {
        TileOverlay overlay = mTileOverlays.get(index);
        if (overlay != null) {
            overlay.setVisible(visible);
        }

        ArrayList<Marker> markers = mMarkersFloor.get(index);
        if (markers != null) {
            // Show or hide all markers of this floor
            for (Marker m : markers) {
                m.setVisible(visible);
            }
        }
    }

    /**
     * A floor is valid only if it has a marker list and a tile overlay and its index is below the
     * building's level count. INVALID_FLOOR normally has no entries in either array, so it fails
     * the first test.
     */
    private boolean isValidFloor(int index) {
        return mMarkersFloor.get(index) != null && mTileOverlays.get(index) != null
                && index < mMosconeBuilding.getLevels().size();
    }

    /**
     * All conditions must hold together: both loaders finished, a known map size and a known
     * building. Only then are indoor maps enabled, plus the active floor if the user is at the
     * building.
     */
    private void enableMapElements() {
        if (mOverlaysLoaded && mMarkersLoaded && mWidth > 0 && mHeight > 0 && mMosconeBuilding != null) {
            mMap.setIndoorEnabled(true);

            if (mAtMoscone) {
                showFloorIndex(mMosconeBuilding.getActiveLevelIndex());
            }
        }
    }

    private void onDefocusMoscone() {
        // Hide the elements of every floor.
        showFloorElementsIndex(INVALID_FLOOR);
    }

    /**
     * A pending room highlight takes priority over the default floor, but only once that room's
     * marker is loaded; it is then cleared so it runs only once.
     */
    private void onFocusMoscone() {
        if (mHighlightedRoom != null && mMarkers.containsKey(mHighlightedRoom)) {
            // Highlight room only if it is loaded
            highlightRoom(mHighlightedRoom);
            mHighlightedRoom = null;
        } else {
            // Show first floor
            showFloorIndex(MOSCONE_DEFAULT_LEVEL_INDEX);
        }
    }

    /**
     * Scrolls so the point lands at the map centre, moved by the configured shifts. Example: map
     * 1000 × 800, point on screen at (700,300), no shifts: scrollBy(700 - 500, 300 - 400) = (200,
     * -100).
     */
    private void centerMap(LatLng latlng) {
        Point markerPoint = mMap.getProjection().toScreenLocation(latlng);
        markerPoint.x = markerPoint.x - (int) Math.round(mWidth * 0.5) + mShiftRight;
        markerPoint.y = markerPoint.y - (int) Math.round(mHeight * 0.5) + mShiftTop;
        mMap.animateCamera(CameraUpdateFactory.scrollBy(markerPoint.x, markerPoint.y));
    }

    /**
     * Shifts the map center by fractions of the map width and scrolls the camera by the change.
     */
    public void setCenterPadding(float xPercent, float yPercent) {
        int oldShiftRight = mShiftRight;
        int oldShiftTop = mShiftTop;
        // Both shifts are scaled by mWidth. The camera scrolls only by the change from the old
        // shift. Example: width 1000, xPercent going from 0 to 0.1 gives a 100 px shift and a 100
        // px scroll.
        mShiftRight = Math.round(xPercent * mWidth);
        mShiftTop = Math.round(yPercent * mWidth);

        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.scrollBy(
                    mShiftRight - oldShiftRight, mShiftTop - oldShiftTop));
        }
    }


    /**
     * Shows the room's floor and marker, reuses the marker-click path for its details, then
     * centres the map on it. An unknown label does nothing.
     */
    private void highlightRoom(String label) {
        MarkerModel model = mMarkers.get(label);
        if (model != null) {
            showFloorIndex(model.floor);
            model.marker.setVisible(true);

            onMarkerClick(model.marker);

            centerMap(model.marker.getPosition()); // Center map on marker
        }
    }


    /**
     * Saves the camera target on every camera change as "pickup_latitude" and "pickup_longitude"
     * in "login_data". onActivityResult with code 100 reads these back. commit writes
     * synchronously each time.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        LatLng center = mMap.getCameraPosition().target;
        if(center != null){

            SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
            SharedPreferences.Editor editor = sharedPreferences_MemberData.edit();
            editor.putString("pickup_latitude", Double.toString(center.latitude));
            editor.putString("pickup_longitude", Double.toString(center.longitude));
            editor.commit();
        }
    }

    /**
     * Clears the shared detail fields so a marker without details leaves nothing from the previous
     * click, then fills them from the marker's helper. The action sent is chosen like this: rec
     * status "A" gives "WO" for module WO and "SO" otherwise; any other status gives "SO" or "WO"
     * by module and "SR" for the rest. Example: status "P", module "SR" gives "SR".
     */
    @Override
    public boolean onMarkerClick(final Marker markers) {


        markerID = "";
        sCode = "";
        sAddress = "";
        sTaskDesc = "";
        sCrew = "";
        sRecStatus = "";
        sStatus = "";
        sServiceTypeCode = "";
        sModuleCode = "";
        sJobReportNo = "";

        hwmMarkerContentHelper markerUI = contentMarkerMap.get(markers.getId());
        if(markerUI != null){

            sAddress = markerUI.getAddress();
            sCode = markerUI.getCode();
            sTaskDesc = markerUI.getTaskDesc();
            sCrew = markerUI.getCrew();
            sRecStatus = markerUI.getRecStatus();
            sStatus = markerUI.getStatus();
            sServiceTypeCode = markerUI.getServiceTypeCode();
            sModuleCode = markerUI.getModuleCode();
            sJobReportNo = markerUI.getJobReportNo();


            String sWorkOrderCode = sCode;
            String sAction = sTaskDesc;

            Bundle bundleWO = new Bundle();
            if(("A".equals(sRecStatus))){
                if("WO".equals(sModuleCode)) {
                    bundleWO.putString("action", "WO");
                }
                else {
                    bundleWO.putString("action", "SO");
                }
            }
            else if("SO".equals(sModuleCode)){
                bundleWO.putString("action", "SO");
            }
            else if("WO".equals(sModuleCode)){
                bundleWO.putString("action", "WO");
            }
            else {
                bundleWO.putString("action", "SR");
            }
            bundleWO.putString("rec_status", sRecStatus);
            bundleWO.putString("dashboard_mode", sDashboardMode);
            bundleWO.putString("service_type_code", sServiceTypeCode);
            bundleWO.putString("wo_id",sWorkOrderCode);
            bundleWO.putString("task_code", sAction);
            bundleWO.putString("trip_id", global_trip_id);

            toggleList( bundleWO);


        }

       // Returning true consumes the click, so the map does not open its default info window or
       // centre on the marker.
       return true;
    }




    /**
     * Adds the detail fragment on top of the map container with slide animations and puts the
     * transaction on the back stack, so Back removes it. This fragment is its listener for
     * onTrigger and its target with request code 1.
     */
    private void toggleList(Bundle bundle) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentManager.beginTransaction();
        hwWorkOrderDetailsFragment fragmentObject = new hwWorkOrderDetailsFragment();
        fragmentObject.setArguments(bundle);
        fragmentObject.setListener(this);
        fragmentObject.setTargetFragment(this, 1);

        fragmentTransaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);

        fragmentTransaction.add(R.id.container, fragmentObject);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }





    /**
     * A static, non-cancelable message box; OK only closes it. The caller must pass a live
     * context.
     */
    public static void alertNotification( String title, String msg,final Context cxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * When observed data changes, the map is cleared and both loaders are forced to reload. The
     * loaded flags are reset before reloading, so enableMapElements waits for both new results. It
     * does nothing once the fragment is detached.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Restart loaders and recreate markers/labels/overlays to reflect
            // data changes.

            // If the fragment is not added to the activity we should not execute it.
            if (!isAdded()) {
                return;
            }

            clearMap();

            // Restart loaders and recreate labels/markers/overlays
            LoaderManager lm = getActivity().getLoaderManager();
            mMarkersLoaded = false;
            mOverlaysLoaded = false;
            Loader<Cursor> loader = lm.getLoader(MarkerQuery._TOKEN);
            if (loader != null) {
                loader.forceLoad();
            }

            loader = lm.getLoader(OverlayQuery._TOKEN);
            if (loader != null) {
                loader.forceLoad();
            }
        }
    };


    /**
     * Host screens implement this to react to room selection and the partner screen.
     * sDummyCallbacks stands in while no host is set.
     */
    public interface Callbacks {
        void onSessionRoomSelected(String sessionId, String roomId);

        /**
         * Callback to show the partner screen.
         */
        void onShowPartners();
    }


    /**
     * No loader is created here, so onLoadFinished only runs for loaders registered elsewhere
     * under these ids.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (getActivity() == null) {
            // Avoid NPE in case we get invoked after we've been detached from the Activity.
            return;
        }

        // The loader id chooses the handler: MarkerQuery._TOKEN for markers and
        // OverlayQuery._TOKEN for tile overlays.
        switch (loader.getId()) {
            case MarkerQuery._TOKEN:
                onMarkerLoaderComplete(cursor);

                break;
            case OverlayQuery._TOKEN:
                onOverlayLoaderComplete(cursor);
                break;
        }
    }


    /**
     * One indoor marker with its floor, type and label. highlightRoom uses floor to pick the level
     * and marker to show and centre.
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

    /**
     * Cursor column indexes for the marker loader; _TOKEN is the loader id matched in
     * onLoadFinished.
     */
    private interface MarkerQuery {
        int _TOKEN = 0x1;
        int MARKER_ID = 0x0;
        int MARKER_FLOOR = 0x1;
        int MARKER_LATITUDE = 0x2;
        int MARKER_LONGITUDE = 0x3;
        int MARKER_TYPE = 0x4;
        int MARKER_LABEL = 0x5;
    }

    private interface OverlayQuery {
        int _TOKEN = 0x3;
        int TILE_FLOOR = 0x0;
        int TILE_FILE = 0x1;
    }

    private interface SessionAfterQuery {
        int _TOKEN = 0x5;
        int SESSION_TITLE = 0x0;
        int SESSION_START = 0x1;
        int SESSION_END = 0x2;
        int ROOM_NAME = 0x3;
    }

    /**
     * Reads each row's id, floor, position, type and label. mMarkersLoaded is set only when the
     * cursor has rows, so an empty or null result leaves indoor display waiting.
     */
    private void onMarkerLoaderComplete(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            int floor;
            String type;
            String id;
            float latitude;
            float longitude;
            String label;

            while (!cursor.isAfterLast()) {
                id = cursor.getString(MarkerQuery.MARKER_ID);
                floor = cursor.getInt(MarkerQuery.MARKER_FLOOR);
                latitude = cursor.getFloat(MarkerQuery.MARKER_LATITUDE);
                longitude = cursor.getFloat(MarkerQuery.MARKER_LONGITUDE);
                type = cursor.getString(MarkerQuery.MARKER_TYPE);
                label = cursor.getString(MarkerQuery.MARKER_LABEL);

                LatLng position = new LatLng(latitude, longitude);
                if (!TYPE_SESSION.equals(type) && !TYPE_PLAIN_SESSION.equals(type) && !TYPE_PARTNER.equals(type)) {
                    TYPE_LABEL.equals(type);
                }

                cursor.moveToNext();
            }

            mMarkersLoaded = true;
            enableMapElements();

        }
    }

    /**
     * Walks the overlay rows. Unlike the marker loader, it marks overlays loaded even for an empty
     * or null cursor.
     */
    private void onOverlayLoaderComplete(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            int floor;
            String tileFile;

            while (!cursor.isAfterLast()) {
                floor = cursor.getInt(OverlayQuery.TILE_FLOOR);
                tileFile = cursor.getString(OverlayQuery.TILE_FILE);
                cursor.moveToNext();
            }
        }

        mOverlaysLoaded = true;
        enableMapElements();

    }

    /**
     * Stops the trip poll and the LocationManager updates while paused. onResume requests
     * LocationManager updates again.
     */
    @Override
    public void onPause() {
        if (handler != null) {
            handler.removeCallbacks(call);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onPause();
    }

    /**
     * Resumes only once setMyLocationEnabled has created the LocationManager. It then asks for
     * updates from the provider at most every 400 ms or every 1 m, turns on the my-location layer,
     * and may reconnect the play-services client.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (locationManager != null) {
            if (locationClient != null && (!locationClient.isConnected() || !locationClient.isConnecting())) {
                locationClient.connect();
            }
            try {
                mMap.setMyLocationEnabled(true);
                locationManager.requestLocationUpdates(provider, 400, 1, this);
            } catch (SecurityException e) {
                // location permission is missing; updates are simply not requested
            }
        }
    }

    /**
     * Unregisters the broadcast receiver, stops the poll and fused updates, detaches the stop
     * adapter and clears the map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMsgReceiver);
        if (handler != null) {
            handler.removeCallbacks(call);
        }
        stopLocationUpdates();
        listView.setAdapter(null);
        clearMap();
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Trip button steps, by TRIPSTATUSCODE: "" creates a trip; "A" opens the landfill list, where
     * a pick moves to "IR"; "IR" moves to "OS" and saves it; "OS" opens the ticket form, whose
     * submit saves "C"; "C" resets locally to no trip. The server calls end in getTrip, which sets
     * the real status and label from the server's answer.
     */
    private final class ButtonsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View viewClicked) {
            if (viewClicked.getId() == R.id.btnStartStop) {
                btnYard.setVisibility(View.VISIBLE);
                if("".equals(TRIPSTATUSCODE)) {
                    // The play-services client is connected only when it exists; that connection
                    // leads to onConnected and its 20 s updates.
                    if (locationClient != null) {
                        locationClient.connect();
                    }

                    createTrip();
                    btnStartStop.setText("Go To Landfill");
                }
                else if ("A".equals(TRIPSTATUSCODE)){
                    showLandFills();
                    btnStartStop.setText("Go To Landfill");
                }
                else if ("IR".equals(TRIPSTATUSCODE)){
                    btnStartStop.setText("Enter SWA Ticket Number");
                    TRIPSTATUSCODE = "OS";
                    updateTripStatus(TRIPSTATUSCODE,"", GLOBAL_LANDFILL_ID,"","");
                }
                else if ("OS".equals(TRIPSTATUSCODE)){
                    btnStartStop.setText("Enter SWA Ticket Number");
                    showSWATicketForm("");
                }
                else if ("C".equals(TRIPSTATUSCODE)){
                    btnStartStop.setText("START TRIP");
                    global_trip_id = "";
                    TRIPSTATUSCODE = "";
                    GLOBAL_LANDFILL_ID = "";
                }
            }

            if (viewClicked.getId() == R.id.mapLayers) {
                showMapTypeSelectorDialog();
            }

            // Yard button: the first press saves "RY" and relabels the button. A second press
            // saves "SY", hides the button, returns to the no-trip state and starts a "POST"
            // inspection.
            if (viewClicked.getId() == R.id.btnYard) {
                if("RY".equals(YARDSTATUSCODE)){
                    YARDSTATUSCODE = "SY";
                    updateTripStatus(YARDSTATUSCODE,"", GLOBAL_LANDFILL_ID,"","");
                    btnYard.setText("RETURN TO YARD");
                    btnYard.setVisibility(View.GONE);
                    startNewTrip();
                    new Utils().startNewInspection(getActivity(), "POST");
                }
                else {
                    YARDSTATUSCODE = "RY";
                    updateTripStatus(YARDSTATUSCODE,"", GLOBAL_LANDFILL_ID,"","");
                    btnYard.setText("ARRIVED IN YARD");
                }

            }

            else if(viewClicked.getId() == R.id.btnNewRequest){

                SharedPreferences sharedPreferencesMemberData = getActivity().getSharedPreferences("membership_data", 0);
                String member_url_photo = sharedPreferencesMemberData.getString("member_url_photo", null);
                String sMOBILEDASHBOARD = sharedPreferencesMemberData.getString("DEF_MOBILEDASHBOARD", "");
                String member_url_web_services = sharedPreferencesMemberData.getString("member_url_web_services", null);

                SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
                String memberKey = sharedPreferences_MemberData.getString("memberKey", null);
                String userCode = sharedPreferences_MemberData.getString("userCode", null);

                String sTaskCode = "";
                String sModuleCode = "";

                // Chooses module and task codes from the saved dashboard type: "NC" gives module
                // "16", "NB" and "NP" give "NB", "NR" gives "NR". Any other type sends empty
                // codes.
                if ("NC".equals(sMOBILEDASHBOARD)) {
                    sModuleCode = "16";
                    sTaskCode = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
                } else if ("NB".equals(sMOBILEDASHBOARD)) {
                    sModuleCode = "NB";
                    sTaskCode = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
                } else if ("NR".equals(sMOBILEDASHBOARD)) {
                    sModuleCode = "NR";
                    sTaskCode = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
                } else if ("NP".equals(sMOBILEDASHBOARD)) {
                    sModuleCode = "NB";
                    sTaskCode = "SHOW_TASKS_IN_CONDITIONS_LIST_BY_TYPE_ID";
                }

                Utils obj = new Utils();
                obj.startTrackerApp(getActivity(),"com.zalvovik.hipertrack","com.zalvovik.hipertrack.RequestActivity", memberKey, userCode, member_url_photo,member_url_web_services,"SANITATION", "", "", "SR", sTaskCode, sModuleCode,  global_trip_id);


            }
        }
    }

    /**
     * Reads two login settings without keeping them; the step that matters is getTrip, which
     * starts the trip load.
     */
    public void initDefaultModules() {
        // Shared Preferences
        SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
        sharedPreferences_MemberData.getString("defaultModule", null);
        boolean loginValid = sharedPreferences_MemberData.getBoolean("loginValid", true);

        getTrip();

    }

    /**
     * Loads the route's stops. Each stop with a latitude becomes a numbered marker and a row in
     * the stop list, and the camera fits the route. getWorkOrders starts right after this request
     * is sent, without waiting for it, so both sets of markers are added to the map.
     */
    private void getMarkers() {
        new GetRouteDetailList(getActivity(), "ASSET", new GetRouteDetailList.FragmentCallback() {
            @Override
            public void onTaskDone(String authResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                Paint paint = new Paint();
                JSONObject json = new JSONObject();


                try {
                    blnDoesWorkExist = false;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // The service returns a bare array; wrapping it as {'RouteDetail': ...} lets
                    // JSONObject parse it. An empty array makes getJSONObject(0) throw, which
                    // takes the catch path.
                    JSONObject jsonobj = new JSONObject("{'RouteDetail':" + authResult + "}");

                    JSONArray jsonar = jsonobj.getJSONArray("RouteDetail");
                    rowItems = new ArrayList<RowItemGeneral>();
                    // only the first located stop is included in the camera bounds
                    boolean wasCountReached = false;
                    String job_code = jsonar.getJSONObject(0).getString("route_id");
                    // The first row's route id is used only when no route id came from the
                    // arguments.
                    if("".equals(global_route_id)){
                        global_route_id = job_code;
                    }

                    String temp_asset_code = "";
                    for (int i = 0; i < jsonar.length(); i++) {


                        String arrival_time = jsonar.getJSONObject(i).getString("arrival_time");
                        String asset_code = jsonar.getJSONObject(i).getString("asset_code");
                            // Only neighbouring rows with the same asset code are merged. Example:
                            // A, A, B, A gives stops A, B, A. temp_asset_code is updated even when
                            // a row has no position.
                            if (!asset_code.equals(temp_asset_code)) {

                                String asset_desc = jsonar.getJSONObject(i).getString("asset_desc");
                                String asset_id = jsonar.getJSONObject(i).getString("asset_id");
                                String distance = jsonar.getJSONObject(i).getString("distance");
                                String sTaskAddress = jsonar.getJSONObject(i).getString("facility_address");
                                String finish_time = jsonar.getJSONObject(i).getString("finish_time");
                                String sort_order = jsonar.getJSONObject(i).getString("sort_order");
                                String facility_name = jsonar.getJSONObject(i).getString("facility_name");
                                String lat = jsonar.getJSONObject(i).getString("lat");
                                String lng = jsonar.getJSONObject(i).getString("lng");

                                String sRouteID = jsonar.getJSONObject(i).getString("route_id");
                                String sRouteDetailID = jsonar.getJSONObject(i).getString("route_detail_id");

                                String sNotes = jsonar.getJSONObject(i).getString("notes");

                                String service_time = jsonar.getJSONObject(i).getString("service_time");
                                String service_days = jsonar.getJSONObject(i).getString("service_days");
                                String asset_notes = jsonar.getJSONObject(i).getString("asset_notes");
                                String size = jsonar.getJSONObject(i).getString("size");

                                // Only the latitude is checked for "" and "null"; the longitude is
                                // parsed as it is.
                                if (!lat.equals("") && !"null".equals(lat)) {
                                    double latitude = Double.parseDouble(lat);
                                    double longitude = Double.parseDouble(lng);


                                    blnDoesWorkExist = true;
                                    llLatLng = new LatLng(latitude, longitude);


                                    if (!wasCountReached) {
                                        builder.include(llLatLng);
                                    }

                                    RowItemGeneral rowItemGeneral = new RowItemGeneral(sort_order, sRouteID, sRouteDetailID, asset_id, asset_code, asset_desc, sTaskAddress, facility_name, size, arrival_time, finish_time, service_time, sNotes, lat, lng, global_trip_id, service_days, asset_notes);
                                    rowItems.add(rowItemGeneral);

                                    Paint markerPaint;
                                    mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.map_markers_blue_small);

                                    // The resource bitmap is copied into a new ARGB_8888 bitmap so
                                    // text can be drawn on it without touching the decoded
                                    // original.
                                    Bitmap mutableBitmap = Bitmap.createBitmap(mapBitmapDisplay.getWidth(), mapBitmapDisplay.getHeight(),
                                            Bitmap.Config.ARGB_8888);
                                    int iX, iY;
                                    iX = mapBitmapDisplay.getWidth();
                                    iY = mapBitmapDisplay.getHeight();

                                    Point markerPoint = new Point();

                                    markerPaint = hwmMapUtils.getMapTextPaintColor("R", "A");

                                    markerPaint.setTextAlign(Paint.Align.CENTER);
                                    markerPaint.setAntiAlias(true);

                                    markerPaint.setTextAlign(Paint.Align.CENTER);
                                    markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    markerPaint.setStrokeWidth(2);

                                    Canvas tempCanvas = new Canvas(mutableBitmap);

                                    // Draw the marker to a new canvas using normal anti-alias
                                    float x = tempCanvas.getWidth() / 2;
                                    float y = tempCanvas.getHeight() / 2;

                                    tempCanvas.drawBitmap(mapBitmapDisplay, 0, 0, null);
                                    int PIXEL_SIZE = getResources().getDimensionPixelSize(R.dimen.myFontSize);
                                    // Zalvovik - Here we are adjusting the placement of text for mid range markers
                                    int nSmallPoints = (int) (14.67f * getActivity().getResources().getDisplayMetrics().density + 0.5f);
                                    markerPaint.setTextSize(PIXEL_SIZE);
                                    // The stop's sort order is drawn centred, 5 px below the
                                    // middle of the icon; an empty sort order draws nothing
                                    // visible.
                                    if (!"".equals(sort_order)) {
                                        tempCanvas.drawText(sort_order, x, y + 5, markerPaint);

                                    } else {
                                        tempCanvas.drawText("", x, y + nSmallPoints, markerPaint);
                                    }
                                    // The route detail id is stored as the snippet, and the full
                                    // details go into contentMarkerMap under this marker's id.
                                    Marker newMarker = mMap.addMarker(new MarkerOptions()
                                            .position(llLatLng)
                                            .title(sTaskAddress)
                                            .snippet(sRouteDetailID)
                                            .icon(BitmapDescriptorFactory.fromBitmap(mutableBitmap)));


                                    hwmMarkerContentHelper content = new hwmMarkerContentHelper("", sRecSourceNo, asset_id, facility_name, sRouteID, sRouteDetailID, sNotes, "", sRouteDetailID);
                                    contentMarkerMap.put(newMarker.getId(), content);

                                    wasCountReached = true;
                                }
                                temp_asset_code = asset_code;
                            }
                    }


                    // Without any located stop, a placeholder row is built but no adapter is
                    // attached here, so the list keeps its previous adapter.
                    if(!blnDoesWorkExist) {

                        rowItems = new ArrayList<RowItemGeneral>();
                        RowItemGeneral rowItemGeneral = new RowItemGeneral(0, "", "", "", "", "", "", "", "", "");
                        rowItems.add(rowItemGeneral);

                    } else {
                        adapter = new RouteDetailAdapter(mContext, rowItems);
                        adapter.setFragment(hwMapFragment.this);
                        listView.setAdapter(adapter);

                    }

                    // The builder holds only the first located stop, so the bounds are that single
                    // point and the camera centres on it with 70 px padding.
                    if (wasCountReached) {
                        LatLngBounds bounds = builder.build();
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                    }

                } catch (JSONException e) {
                    rowItems = new ArrayList<RowItemGeneral>();
                    RowItemGeneral rowItemGeneral = new RowItemGeneral(0, "", "", "", "", "", "", "", "", "");
                    rowItems.add(rowItemGeneral);
                    adapter = new RouteDetailAdapter(mContext, rowItems);
                    adapter.setFragment(hwMapFragment.this);
                }
            }
        }).execute();


        getWorkOrders iConnect = new getWorkOrders(getActivity());
        iConnect.execute();


    }


    /**
     * getInfoWindow returns null, so the map draws its default frame around the view from
     * getInfoContents. One inflated view is reused for every marker.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mContents;

        CustomInfoWindowAdapter() {
            mContents = getActivity().getLayoutInflater().inflate(R.layout.fragment_stop_list, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null; // If you change this to return a View, you must do your own rendering.
        }

        @Override
        public View getInfoContents(Marker marker) {


            render(marker, mContents);
            return mContents;
        }

        /**
         * Fills the info view from the marker title and from its entry in contentMarkerMap. Each
         * detail line is shown only when its text is not empty, and the crew line reads "assigned
         * to " plus the crew.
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
                titleUi.setText((title));
            } else {
                titleUi.setText("");
            }
            String snippet = marker.getSnippet();
            snippetUi.setVisibility(View.GONE);
            if ((!"".equals(snippet)) && !"null".equals(snippet)) {
                snippetUi.setVisibility(View.GONE);
            }
            else{
                snippetUi.setText("");
                snippetUi.setVisibility(View.GONE);
            }

            // the marker details are kept in contentMarkerMap rather than in the snippet
            hwmMarkerContentHelper markerUI = contentMarkerMap.get(marker.getId());
            if(markerUI != null){
                String sAddress = markerUI.getAddress();
                String sCode = markerUI.getCode();
                String sTaskDesc = markerUI.getTaskDesc();
                String sCrew = markerUI.getCrew();

                if(!"".equals(sAddress)) {
                    snippetAddress.setVisibility(View.VISIBLE);
                    snippetAddress.setText(sAddress);
                }
                else{
                    snippetAddress.setText("");
                    snippetAddress.setVisibility(View.GONE);
                }
                if(!"".equals(sCode)) {
                    snippetCode.setVisibility(View.VISIBLE);
                    snippetCode.setText(sCode);
                }
                else{
                    snippetCode.setText("");
                    snippetCode.setVisibility(View.GONE);
                }
                if(!"".equals(sTaskDesc)) {
                    snippetTask.setVisibility(View.VISIBLE);
                    snippetTask.setText(sTaskDesc);
                }
                else{
                    snippetTask.setText("");
                    snippetTask.setVisibility(View.GONE);
                }
                if(!"".equals(sCrew)) {
                    snippetCrew.setVisibility(View.VISIBLE);
                    snippetCrew.setText("assigned to " + sCrew);
                }
                else{
                    snippetCrew.setText("");
                    snippetCrew.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Refreshes the shared detail fields from the clicked marker's helper. A marker without
     * details leaves them all empty, as in onMarkerClick.
     */
    @Override
    public void onInfoWindowClick(Marker arg0) {
        markerID="";
        sCode = "";
        sAddress = "";
        sTaskDesc = "";
        sCrew = "";
        sRecStatus = "";
        sStatus = "";
        sServiceTypeCode = "";
        sModuleCode = "";
        sJobReportNo = "";


        hwmMarkerContentHelper markerUI = contentMarkerMap.get(arg0.getId());
        if(markerUI != null){


            sAddress = markerUI.getAddress();
            sCode = markerUI.getCode();
            sTaskDesc = markerUI.getTaskDesc();
            sCrew = markerUI.getCrew();
            sRecStatus = markerUI.getRecStatus();
            sStatus = markerUI.getStatus();
            sServiceTypeCode = markerUI.getServiceTypeCode();
            sModuleCode = markerUI.getModuleCode();
            sJobReportNo = markerUI.getJobReportNo();

        }

    }

    /**
     * A warning with two choices. Back only closes it. Refresh zooms to level 20, turns on the
     * my-location layer, resets intOnLoad, and feeds the last GPS fix, if one exists, through
     * onLocationChanged.
     */
    public void alertDialogInvalidCredentials(String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning");
        builder.setMessage(title)
                .setCancelable(false)
                .setPositiveButton("Back",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface cdialog, int id) {
                                cdialog.cancel();
                            }
                        })
                .setNegativeButton("Refresh Location",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mMap.moveCamera(CameraUpdateFactory.zoomTo(20));
                                mMap.setMyLocationEnabled(true);
                                intOnLoad = 0;
                                provider = "gps";
                                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                                if(lastKnownLocation != null){
                                    onLocationChanged(lastKnownLocation);
                                }
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the message with two buttons that only close the dialog.
     */
    public void alertDialogInvalidConfigurationTasks(final Context context, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Invalid Configuration");
        builder.setMessage(title)
                .setCancelable(false)
                .setPositiveButton("Home",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface cdialog, int id) {
                            }
                        })
                .setNegativeButton("Back to Menu",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void alertDialogJobSuccess(final Context context, String title, String returnmsg){

        // Takes the part after the first colon and drops its first and last character. Example:
        // "code:'123'" gives "'123'" and then "123". A colon at position 0 skips this.
        if(returnmsg.indexOf(':') > 0) {
            String[] returnCode = returnmsg.split(":");
            String returnCodee  = returnCode[1].substring(1, returnCode[1].length()-1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Requested Result");
        builder.setMessage(title)
                .setCancelable(false)
                .setPositiveButton("Home",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface cdialog, int id) {
                            }
                        })
                .setNeutralButton("Upload",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface cdialog, int id) {
                            }
                        })
                .setNegativeButton("Back to Menu",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }



    /**
     * Shows the four map types as a single-choice list with the current type checked; a pick sets
     * that type and closes the dialog.
     */
    private void showMapTypeSelectorDialog() {
        // Prepare the dialog by setting up a Builder.
        DialogInterface.OnClickListener selectorDialogListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The 'item' argument contains the index position
                        // of the selected item
                        switch (item) {
                            case 1:
                                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 2:
                                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            case 3:
                                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            default:
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        dialog.dismiss();
                    }
                };

        // The map type constants are NORMAL 1, SATELLITE 2, TERRAIN 3 and HYBRID 4, so subtracting
        // 1 works for the first two. Example: HYBRID gives 4 - 1 = 3, which would check "Terrain",
        // so it is set to 2; TERRAIN would give 2 and is set to 3.
        int currentMapTypeIndex = mMap.getMapType()-1;
        // Hybrid and terrain are listed in the opposite order of their map type constants
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            currentMapTypeIndex = 2;
        } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
            currentMapTypeIndex = 3;
        }
        String title = "Select Map Type";
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setSingleChoiceItems(
                MAP_TYPE_ITEMS, // items
                currentMapTypeIndex, // selected item
                selectorDialogListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    @Override
    public void onMapLongClick(LatLng point) {

    }

    @Override
    public void onMapClick(LatLng point) {

    }

    /**
     * Builds the request from mGeofenceList, which must already hold the geofences.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }


    /**
     * Logs a missing location permission.
     */
    private void logSecurityException(SecurityException securityException) {
        Log.e(TAG, "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    /**
     * Returns true at once when fine location is granted. Otherwise it starts the permission
     * request and returns false; the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Permission is not granted
        requestPermissions();
        return false;
    }

    /**
     * Uses the fragment's own requestPermissions, so the result comes back to this fragment under
     * REQUEST_FINE_LOCATION.
     */
    private void requestPermissions() {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_FINE_LOCATION);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only this fragment's request code is handled. A grant finishes the location setup that
        // onMapReady skipped; a denial leaves the my-location layer off.
        if (requestCode == REQUEST_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                setMyLocationEnabled();
            }
        }
    }


    /**
     * Asks the server for the route's current trip. A trip id other than "null", "" or "0" means
     * an active trip: status, landfill and id are taken from the response, the button and list are
     * updated, and weight, load and markers are refreshed. Otherwise the screen returns to "START
     * TRIP". Either way the trip id is saved for other readers.
     */
    private void getTrip(){

        new GetTrip(getActivity(), global_route_id, new GetTrip.FragmentCallback() {
            @Override
            public void onTaskDone(String authResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                String sTripID;
                try {
                    JSONObject jsonobj = new JSONObject("{'RouteDetail':" + authResult + "}");

                    JSONArray jsonar = jsonobj.getJSONArray("RouteDetail");

                    sTripID = jsonar.getJSONObject(0).getString("trip_id");
                    if (!"null".equals(sTripID) && !"".equals(sTripID) && !"0".equals(sTripID) && null != sTripID) {

                        listView.setVisibility(View.VISIBLE);
                        TRIPSTATUSCODE = jsonar.getJSONObject(0).getString("trip_status_code");
                        GLOBAL_LANDFILL_ID = jsonar.getJSONObject(0).getString("landfill_id");
                        global_trip_id = sTripID;
                        checkWeight();
                        blnContinueToRoute = false;
                        // Yard statuses are folded into the trip flow. The yard code is kept in
                        // YARDSTATUSCODE and the trip is treated as "A", so the trip button shows
                        // "Go To Landfill" while the yard button carries on.
                        if ("RY".equals(TRIPSTATUSCODE) || "SY".equals(TRIPSTATUSCODE)){
                            YARDSTATUSCODE = TRIPSTATUSCODE;
                            TRIPSTATUSCODE = "A";
                        }
                        if("A".equals(TRIPSTATUSCODE)){
                            btnStartStop.setText("Go To Landfill");

                        }
                        else if ("IR".equals(TRIPSTATUSCODE)){
                            btnStartStop.setText("TAP when On Site");
                            listView.setVisibility(View.GONE);
                        }
                        else if ("OS".equals(TRIPSTATUSCODE)){
                            // An on-site trip reopens the ticket form straight away, so reloading
                            // the trip asks for the ticket again.
                            btnStartStop.setText("Enter SWA Ticket Number");
                            listView.setVisibility(View.GONE);
                            showSWATicketForm("");
                        }
                        calculateTotalLoad(global_trip_id);

                        // The map and contentMarkerMap are cleared together before getMarkers
                        // redraws, so the detail map never holds ids of removed markers.
                        mMap.clear();
                        contentMarkerMap.clear();
                        getMarkers();

                    } else {

                        btnStartStop.setText("START TRIP");
                        TRIPSTATUSCODE = "";
                        global_trip_id = "";
                    }
                    //save to shared memory: the stop rows read it
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_data", 0).edit();
                    editor.putString("global_trip_id", global_trip_id);
                    editor.commit();

                } catch (JSONException e) {
                    Log.e(TAG, "Trip parse error: " + e.toString());
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Unable to load the current trip.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }).execute();
    }


    /**
     * Shows the trip's current weight or hides the weight bar when the weight is "null". Example
     * label: weight "1200" on trip 57 reads "1200 (trip57)". If the server's message is not "OK"
     * and no landfill is chosen yet, the landfill list opens.
     */
    private void checkWeight(){
        new CheckTripWeight(getActivity(), global_trip_id, new CheckTripWeight.FragmentCallback() {
            @Override
            public void onTaskDone(String result) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                try {
                    JSONObject jsonobj = new JSONObject("{'Trip':" + result + "}");


                    JSONArray jsonar = jsonobj.getJSONArray("Trip");
                    String return_message = jsonar.getJSONObject(0).getString("return_message");
                    String weight = jsonar.getJSONObject(0).getString("weight");
                    if (!"null".equals(weight)) {
                        txtCurrentWeight.setVisibility(View.VISIBLE);
                        llWeightContainer.setVisibility(View.VISIBLE);
                        txtCurrentWeight.setText(weight + " (trip" + global_trip_id + ")");
                    }
                    else{
                        txtCurrentWeight.setVisibility(View.GONE);
                        llWeightContainer.setVisibility(View.GONE);
                    }

                    // The landfill list opens only for "" or "null"; the initial "0" does not
                    // count as missing.
                    if(!"OK".equals(return_message)){
                        if("".equals(GLOBAL_LANDFILL_ID) || "null".equals(GLOBAL_LANDFILL_ID)) {
                            showLandFills();
                        }
                    }
                }
                catch (JSONException e) {

                }

            }
        }).execute();

    }
    /**
     * The server's "YES" keeps the stop list visible. Any other answer hides it and, unless the
     * trip is already heading to or at a landfill, relabels the button and opens the landfill
     * list. Example: status "A" with "NO" opens the list; status "IR" only hides the stop list.
     */
    private void calculateTotalLoad(String global_trip_id){
        new CalculateTotalLoadByTrip(getActivity(), global_trip_id, new CalculateTotalLoadByTrip.FragmentCallback() {
            @Override
            public void onTaskDone(String results) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    blnDoesWorkExist = false;
                    JSONObject jsonobj = new JSONObject("{'RouteDetail':" + results + "}");
                    JSONArray jsonar = jsonobj.getJSONArray("RouteDetail");
                    rowItems = new ArrayList<RowItemGeneral>();
                    String sReturnMessage = jsonar.getJSONObject(0).getString("return_message");

                    if ("YES".equals(sReturnMessage) && !"IR".equals(TRIPSTATUSCODE) && !"OS".equals(TRIPSTATUSCODE)) {
                        listView.setVisibility(View.VISIBLE);

                    } else {
                        listView.setVisibility(View.GONE);
                        if(!"IR".equals(TRIPSTATUSCODE) && !"OS".equals(TRIPSTATUSCODE)) {
                            btnStartStop.setText("Go To Landfill");
                            showLandFills();
                        }

                    }

                } catch (JSONException e) {

                }
            }
        }).execute();
    }


    /**
     * Asks the server to create a trip for the route. A valid new id is stored with status "A",
     * and getTrip then reloads the full trip state. An empty or invalid id changes nothing.
     */
    private void createTrip(){

        new CreateTrip(getActivity(), global_route_id, new CreateTrip.FragmentCallback() {
            @Override
            public void onTaskDone(String authResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                String sTripID;
                try {
                    JSONObject jsonobj = new JSONObject("{'RouteDetail':" + authResult + "}");

                    JSONArray jsonar = jsonobj.getJSONArray("RouteDetail");

                    sTripID = jsonar.getJSONObject(0).getString("trip_id");
                    if (!"null".equals(sTripID) && !"".equals(sTripID) && !"0".equals(sTripID) && null != sTripID) {

                        global_trip_id = sTripID;
                        TRIPSTATUSCODE = "A";
                        getTrip();

                    }

                } catch (JSONException e) {

                }
            }
        }).execute();

    }


    /**
     * Asks for ticket number, total net weight and stop count. Submit checks them in that order
     * and sends status "C" only when all three are filled; the dialog closes before checking, so a
     * missing field shows a message and the form must be reopened. Apostrophes are replaced by
     * double quotes before sending.
     */
    private void showSWATicketForm(String sTickerNumberFromBarcode){
        if(getActivity() !=  null) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            LayoutInflater li = getActivity().getLayoutInflater();
            final View textEntryView = li.inflate(R.layout.popup_landfill_ticket_number, null);


            final EditText txtTicketNumber = (EditText) textEntryView.findViewById(R.id.txtTicketNumber);
            alert.setView(textEntryView);
            alert.setCancelable(false)
                    .setPositiveButton("Submit",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    String sTicketNumber = txtTicketNumber.getText().toString().replaceAll("'", "\"");
                                    if ("".equals(sTicketNumber)){
                                        alertNotification("Oops!", "You must enter a ticket number", getActivity());
                                    }
                                    else{

                                        EditText txtTripTotalNetWeight = (EditText) textEntryView.findViewById(R.id.txtTripTotalNetWeight);
                                        String sTripTotalNetWeight = txtTripTotalNetWeight.getText().toString().replaceAll("'", "\"");
                                        if("".equals(sTripTotalNetWeight)){
                                            alertNotification("Oops!", "You must enter total net weight of your trip", getActivity());
                                        }
                                        else{
                                            EditText txtTripTotalStops = (EditText) textEntryView.findViewById(R.id.txtTripTotalStops);
                                            String sTripTotalStops = txtTripTotalStops.getText().toString().replaceAll("'", "\"");
                                            if("".equals(sTripTotalStops)){
                                                alertNotification("Oops!", "You must enter total # of stops on your trip", getActivity());
                                            }
                                            else {
                                                updateTripStatus("C", sTicketNumber, GLOBAL_LANDFILL_ID,sTripTotalNetWeight,sTripTotalStops);

                                                Utils.hideKeyboard(getActivity());
                                            }


                                        }
                                    }
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Utils.hideKeyboard(getActivity());
                                }
                            });
            final AlertDialog dialog = alert.show();

            if(!"".equals(sTickerNumberFromBarcode)) {
                txtTicketNumber.setText(sTickerNumberFromBarcode);
            }

            // The barcode button closes the form and starts the scanner. Its result comes back
            // through onActivityResult under RC_BARCODE_CAPTURE, which reopens this form with the
            // scanned number filled in.
            ImageButton btnBarcode = (ImageButton) textEntryView.findViewById(R.id.btnBarcode);
            btnBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // launch barcode activity.
                    Intent intent = new Intent(getActivity(), BarcodeCaptureActivityManualEntry.class);
                    intent.putExtra("AutoFocus", true);
                    intent.putExtra("UseFlash", false);
                    intent.putExtra("AutoDetect", true);

                    startActivityForResult(intent, RC_BARCODE_CAPTURE);
                }
            });

            // Save sets the trip back to "A" without a ticket or landfill, which returns it to the
            // "Go To Landfill" step.
            Button btnSaveStatus = (Button) textEntryView.findViewById(R.id.btnSaveStatus);
            btnSaveStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    btnStartStop.setText("Go To Landfill");
                    updateTripStatus("A","", "","","");
                }
            });

            // Opens the upload screen for this trip with module "TRIP"; the form stays open.
            Button btnUpload = (Button) textEntryView.findViewById(R.id.btnUpload);
            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UploadActivity.class);
                    Bundle extrass = new Bundle();
                    extrass.putString("trip_id", global_trip_id);
                    extrass.putString("module", "TRIP");

                    intent.putExtras(extrass);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * Sends the new status with the ticket, landfill and totals, then reloads the trip with
     * getTrip whatever the response says. Nothing is sent if the screen is gone by then.
     */
    private void updateTripStatus(String status_code, String ticket_number, String landfill_id,String total_weight, String total_stops){
        new UpdateTrip(getActivity(), global_trip_id,status_code,ticket_number,landfill_id, total_weight, total_stops, new UpdateTrip.FragmentCallback() {
            @Override
            public void onTaskDone(String authResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                getTrip();
            }
        }).execute();


    }

    /**
     * Loads the landfills and shows them as a list, each line reading "Wait Time:" + wait + " at "
     * + name. The five lists are kept index-aligned, so a tap at position i reads the code, name,
     * coordinates and wait of landfill i. A pick sets the landfill id and status "IR" and saves
     * both.
     */
    private void showLandFills(){
        new GetMapData(getActivity(), "landfills", new GetMapData.FragmentCallback() {
            @Override
            public void onTaskDone(String authResult) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                try {
                    JSONObject jsonobj = new JSONObject("{'MemberData':" + authResult + "}");

                    JSONArray jsonar = jsonobj.getJSONArray("MemberData");
                    String[] values = new String[jsonar.length()];

                    ListView listView = new ListView(getActivity());
                    stringLandfillCodeArrayList = new ArrayList<String>();
                    stringLandfillNameArrayList = new ArrayList<String>();
                    stringLandfillLatArrayList = new ArrayList<String>();
                    stringLandfillLngArrayList = new ArrayList<String>();
                    stringLandfillWaitTimeArrayList = new ArrayList<String>();
                    // The dialog field is cleared before the list is built and set once the dialog
                    // exists, so a pick can close it.
                    dialog=null;
                    for(int i=0; i<jsonar.length(); i++) {
                        return_landfillname = jsonar.getJSONObject(i).getString("description");
                        return_code = jsonar.getJSONObject(i).getString("feature_class_id");
                        return_lat = jsonar.getJSONObject(i).getString("latitude");
                        return_long = jsonar.getJSONObject(i).getString("longitude");
                        return_wait_time = jsonar.getJSONObject(i).getString("rec_source_ref_no");

                        stringLandfillCodeArrayList.add(return_code);
                        stringLandfillNameArrayList.add(return_landfillname);
                        stringLandfillLatArrayList.add(return_lat);
                        stringLandfillLngArrayList.add(return_long);
                        stringLandfillWaitTimeArrayList.add(return_wait_time);
                        values[i] = "Wait Time:" + return_wait_time + " at " + return_landfillname;


                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                if(dialog != null){
                                    dialog.cancel();
                                }
                                String[] arrayStringCode = stringLandfillCodeArrayList.toArray(new String[stringLandfillCodeArrayList.size()]);
                                return_code  =  arrayStringCode[position];
                                GLOBAL_LANDFILL_ID  = return_code;

                                String[] arrayStringName = stringLandfillNameArrayList.toArray(new String[stringLandfillNameArrayList.size()]);
                                return_landfillname  =  arrayStringName[position];

                                String[] arrayStringLat = stringLandfillLatArrayList.toArray(new String[stringLandfillLatArrayList.size()]);
                                return_lat  =  arrayStringLat[position];

                                String[] arrayStringLng = stringLandfillLngArrayList.toArray(new String[stringLandfillLngArrayList.size()]);
                                return_long  =  arrayStringLng[position];

                                String[] arrayStringWaitTime = stringLandfillWaitTimeArrayList.toArray(new String[stringLandfillWaitTimeArrayList.size()]);
                                return_wait_time  =  arrayStringWaitTime[position];

                                btnStartStop.setText("TAP when On Site");
                                TRIPSTATUSCODE = "IR";
                                updateTripStatus(TRIPSTATUSCODE,"", GLOBAL_LANDFILL_ID,"","");


                            }

                        });


                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Select a Landfill");
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, values);
                    listView.setAdapter(adapter1);
                    builder.setView(listView);
                    dialog = builder.create();
                    dialog.show();


                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).execute();


    }

    /**
     * Connection failures and suspensions of the play-services client are ignored; location then
     * depends on the fused client and LocationManager.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The map's own my-location events are not used; fixes reach the camera through
     * onLocationChanged instead.
     */
    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onResult(com.google.android.gms.common.api.Status status) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Called back by the detail fragment; it clears the map and its detail entries together and
     * redraws the route.
     */
    @Override
    public void onTrigger() {
        mMap.clear();
        contentMarkerMap.clear();
        getMarkers();
    }



    /**
     * Fetches the tasks for service_type and fills spinner s1. Index 0 is a "Select a Task..."
     * entry with an empty id, so stringArrayList lines up with the spinner positions. A task
     * description of "null" shows the configuration warning and stops the list there.
     */
    private class getTasksByServiceType_Spinner extends AsyncTask<String, String, String> {
        Context mContext;
        public getTasksByServiceType_Spinner(Context context)
        {
            mContext = context;
        }

        String results;


        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... arg0) {
            String authResult = "";

            SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
            String memberKey = sharedPreferences_MemberData.getString("memberKey", null);

            SharedPreferences sharedPreferencesMemberData = getActivity().getSharedPreferences("membership_data", 0);
            String member_url_web_services = sharedPreferencesMemberData.getString("member_url_web_services", null);


            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("service_type", service_type));

            JSONObject json = new JSONObject();
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpPost httpPost;

            try
            {
                httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetTaskByServiceType");

                for (NameValuePair nvp : nameValuePairs)
                {
                    json.put(nvp.getName(), nvp.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                if (entity != null)
                {
                    authResult = RestClient.convertStreamToString(entity.getContent());

                    // The reply is wrapped as {'ServiceRequestTasks': ...}; onPostExecute reads
                    // the array under that key.
                    authResult = "{'ServiceRequestTasks':" + authResult + "}";
                }
            } catch (JSONException e) {
                Log.e("ZalvoVik",   "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e1) {
            } catch (ClientProtocolException e1) {
            } catch (IOException e1) {
                Log.e("ZalvoVik",   "HttpPost error: " + e1.toString());
            }

            return authResult;

        }

        @Override
        protected void onPostExecute(String authResult) {
            super.onPostExecute(authResult);



            if (!"".equals(authResult)) {

                try {
                    Log.i("Read from server", authResult);
                    JSONObject jsonObc = new JSONObject(authResult);
                    JSONArray jArr = jsonObc.getJSONArray("ServiceRequestTasks");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            mContext, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    adapter.add("Select a Task...");

                    stringArrayList = new ArrayList<String>();
                    stringArrayList.add("");

                    for(int i=0; i<jArr.length(); i++) {
                        stringArrayList.add(jArr.getJSONObject(i).getString("TaskID").toString());
                        String tempSpinnerData = jArr.getJSONObject(i).getString("TaskDesc").toString();
                        adapter.add(tempSpinnerData);
                        if("null".equals(tempSpinnerData)){

                            alertDialogInvalidConfigurationTasks(mContext,"There are no tasks available for this service type. Please login to ZalvoVik desktop to create tasks.");
                            break;
                        }
                    }


                    s1.setAdapter(adapter);

                    SharedPreferences taskIds_sharePrefs = getActivity().getSharedPreferences("TASK_IDS", 0);
                    SharedPreferences.Editor taskId_editor = taskIds_sharePrefs.edit();
                    taskId_editor.putString("taskids", tempTasks);
                    taskId_editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }


    /**
     * The same task request as the spinner loader, with the service type passed as the first
     * argument and the static memberKey field. It clears lls before filling s1 with the tasks.
     */
    private class getTasks_HorizontalBtns_async extends AsyncTask<String, String, String> {
        Context mContext;
        String authResult;
        String btnsCode;
        JSONObject json;

        public getTasks_HorizontalBtns_async(Context context)
        {
            mContext = context;
        }


        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... arg0) {
            authResult = "";

            btnsCode = arg0[0];
            SharedPreferences sharedPreferencesMemberData = getActivity().getSharedPreferences("membership_data", 0);
            String member_url_web_services = sharedPreferencesMemberData.getString("member_url_web_services", null);
            boolean membershipValid = sharedPreferencesMemberData.getBoolean("membershipValid", false);


            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("service_type", btnsCode));

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            json = new JSONObject();
            HttpPost httpPost;

            try
            {
                httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/GetTaskByServiceType");

                for (NameValuePair nvp : nameValuePairs)
                {
                    json.put(nvp.getName(), nvp.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                if (entity != null)
                {
                    authResult = RestClient.convertStreamToString(entity.getContent());
                }
            } catch (JSONException | IOException e) {
            }

            return authResult;

        }

        @Override
        protected void onPostExecute(String authResult) {
            super.onPostExecute(authResult);



            if (!"".equals(authResult)) {

                try {
                    lls.removeAllViews();
                    JSONObject jsonobj = new JSONObject(authResult);
                    JSONArray jArr = jsonobj.getJSONArray("ServiceRequestTasks");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            mContext, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    adapter.add("Select a Task...");

                    stringArrayList = new ArrayList<String>();
                    stringArrayList.add("");

                    for(int i=0; i<jArr.length(); i++) {
                        stringArrayList.add(jArr.getJSONObject(i).getString("TaskID").toString());
                        String tempSpinnerData = jArr.getJSONObject(i).getString("TaskDesc").toString();
                        adapter.add(tempSpinnerData);
                        if("null".equals(tempSpinnerData)){
                            alertDialogInvalidConfigurationTasks(mContext,"There are no tasks available for this service type. Please login to ZalvoVik desktop to create tasks.");
                            break;
                        }
                    }

                    s1.setAdapter(adapter);

                    SharedPreferences taskIds_sharePrefs = getActivity().getSharedPreferences("TASK_IDS", 0);
                    SharedPreferences.Editor taskId_editor = taskIds_sharePrefs.edit();
                    taskId_editor.putString("taskids", tempTasks);
                    taskId_editor.commit();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Loads work orders and draws one marker per order with a position. The constructor writes the
     * outer fragment's mContext, which the icon helpers use.
     */
    public class getWorkOrders extends AsyncTask<String, Void, String> {

        String results;
        Paint paint = new Paint();
        Point screenPixelLocation = new Point();
        String facilityid;
        String member_id = "";

        public getWorkOrders(FragmentActivity context)
        {
            mContext = context;
        }

        @Override
        protected void onPreExecute(){

        }
        @Override
        protected String doInBackground(String... arg0) {

            // Clears the work-exists flag on the background thread before the request is sent.
            blnDoesWorkExist = false;


            SharedPreferences sharedPreferences_MemberData = mContext.getSharedPreferences("login_data", 0);
            String memberKey = sharedPreferences_MemberData.getString("memberKey", null);
            member_id   = sharedPreferences_MemberData.getString("memberID", null);
            String userCode  = sharedPreferences_MemberData.getString("userCode", null);

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("membership_data", 0);
            String member_url_web_services = sharedPreferences.getString("member_url_web_services", null);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("member_request", "map_dashboard_sanitation"));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("rec_source", "DASHBOARD"));

            String authResult = "";
            // With an active trip, the filter adds the crew and keeps tasks due on or before
            // today, ordered by stop number and due date. Without a trip it keeps only tasks that
            // have a crew.
            if(!"".equals(global_trip_id)){
                nameValuePairs.add(new BasicNameValuePair("crew_id", global_crew_id));
                nameValuePairs.add(new BasicNameValuePair("member_request_filter", " AND convert(datetime,task_due_date,101) <= convert(varchar(10),getdate(),101)  ORDER by stop_number,convert(datetime,task_due_date,101) asc "));
            }
            else {
                nameValuePairs.add(new BasicNameValuePair("member_request_filter", " AND crew_id is not null and convert(datetime,task_due_date,101) <= convert(varchar(10),getdate(),101)   ORDER by stop_number,convert(datetime,task_due_date,101) asc "));
            }

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            JSONObject json = new JSONObject();
            HttpPost httpPost;

            try {
                httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberDataA");

                for (NameValuePair nvp : nameValuePairs) {
                    json.put(nvp.getName(), nvp.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                if (entity != null) {
                    authResult = RestClient.convertStreamToString(entity.getContent());

                }
            } catch (JSONException | IOException e) {
            }

            return authResult;
        }

        @Override
        protected void onPostExecute(String authResult) {
            try {
                JSONObject jsonobj = new JSONObject("{'Markers':" + authResult + "}");
                JSONArray jsonar = jsonobj.getJSONArray("Markers");

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // No data schedules the trip poll through Sync and stops. Data cancels any pending
                // poll. A failed request leaves an empty reply, which fails to parse and is
                // logged.
                if("Data Not Found.".equals(jsonar.getJSONObject(0).getString("return_message")))  {

                    new Sync(call, 60000);
                    return;

                }

                if (handler != null) {
                    handler.removeCallbacks(call);
                }

                for (int i = 0; i < jsonar.length(); i++) {

                    String latitude = jsonar.getJSONObject(i).getString("latitude");

                    String longitude = jsonar.getJSONObject(i).getString("longitude");


                    if (!latitude.equals("") && !"null".equals(latitude)) {

                        LatLng workorderPin = new LatLng(jsonar.getJSONObject(i).getDouble("latitude"), jsonar.getJSONObject(i).getDouble("longitude"));

                        String sRequestor = jsonar.getJSONObject(i).getString("return_description7");
                        String sModuleCode = jsonar.getJSONObject(i).getString("return_description6");
                        String sPriority = jsonar.getJSONObject(i).getString("priority_level");
                        String sTWOIWO = jsonar.getJSONObject(i).getString("return_code");
                        String sJobCode = jsonar.getJSONObject(i).getString("job_code");
                        String sTaskDesc = jsonar.getJSONObject(i).getString("return_description2");
                        String sRecSourceNo = jsonar.getJSONObject(i).getString("return_description");
                        String sServiceTypeCode = jsonar.getJSONObject(i).getString("service_type_code");
                        String sPriorityLevel = jsonar.getJSONObject(i).getString("priority_level");
                        String sRecStatus = jsonar.getJSONObject(i).getString("rec_status");
                        String sCompleted = jsonar.getJSONObject(i).getString("completed");
                        String sCrew = jsonar.getJSONObject(i).getString("return_description4");
                        String sJobReportNo = jsonar.getJSONObject(i).getString("return_description25");

                        String sData = "";
                        String sWOCOMPLETIONSTATUSCODE = "";

                        // Icon and title by rec status. "R" is rejected and "U" unassigned, with a
                        // priority icon per service type. "A" or "P" shows a completed icon when
                        // "completed" is "1", otherwise an assigned priority icon with the task
                        // description as title. "C" is closed. For any other status no branch
                        // assigns mapBitmapDisplay, so the bitmap left from the previous marker is
                        // reused.
                        if("R".equals(sRecStatus)) {
                            mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sr_rejected);
                            sData = "REJECTED";
                            sWOCOMPLETIONSTATUSCODE = "R";
                        }
                        else if("U".equals(sRecStatus))
                        {
                            sData = "UNASSIGNED";
                            sWOCOMPLETIONSTATUSCODE = "U";

                            if("WATER".equals(sServiceTypeCode)) {
                                mapBitmapDisplay =
                                        hwmMapUtils.getMapIcons_Water
                                                (
                                                        mContext,
                                                        sPriorityLevel
                                                );

                            }
                            else
                            if("SEWER".equals(sServiceTypeCode)) {
                                mapBitmapDisplay =
                                        hwmMapUtils.getMapIcons_Sewer
                                                (
                                                        mContext,
                                                        sPriorityLevel
                                                );
                            }
                            else if("ELECTRIC".equals(sServiceTypeCode)) {
                                mapBitmapDisplay =
                                        hwmMapUtils.getMapIcons_Electric
                                                (
                                                        mContext,
                                                        sPriorityLevel
                                                );
                            }
                            else if("GAS".equals(sServiceTypeCode)) {
                                mapBitmapDisplay =
                                        hwmMapUtils.getMapIcons_Gas
                                                (
                                                        mContext,
                                                        sPriorityLevel
                                                );
                            }
                            else {
                                mapBitmapDisplay =
                                        hwmMapUtils.getMapIcons_Generic
                                                (
                                                        mContext,
                                                        sPriorityLevel
                                                );
                            }
                        }
                        else if("A".equals(sRecStatus) || "P".equals(sRecStatus))
                        {

                            sWOCOMPLETIONSTATUSCODE = "A";

                            if("1".equals(sCompleted))
                            {
                                sData = "COMPLETED - PENDING JOB COSTING";
                                sWOCOMPLETIONSTATUSCODE = "CP";
                                if("WATER".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_water_completed);

                                }
                                else
                                if("SEWER".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sewer_completed);
                                }
                                else if("ELECTRIC".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_electric_completed);
                                }
                                else if("GAS".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_gas_completed);
                                }
                                else {
                                    mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_generic_wo_completed);
                                }
                            }
                            else {
                                if("WATER".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Water_Assigned
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );

                                }
                                else
                                if("SEWER".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Sewer_Assigned
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );
                                }
                                else if("ELECTRIC".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Electric_Assigned
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );
                                }
                                else if("GAS".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Gas_Assigned
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );
                                }
                                else {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Generic_Assigned
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );
                                }
                                sData = sTaskDesc;
                            }

                        }
                        else if("C".equals(sRecStatus))
                        {
                            sData = "CLOSED";
                            sWOCOMPLETIONSTATUSCODE = "C";

                            if("WATER".equals(sServiceTypeCode)) {
                                mapBitmapDisplay =
                                        BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_water_completed);

                            }
                            else
                            if("SEWER".equals(sServiceTypeCode)) {
                                mapBitmapDisplay =
                                        BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sewer_completed);
                            }
                            else if("ELECTRIC".equals(sServiceTypeCode)) {
                                mapBitmapDisplay =
                                        BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_electric_completed);
                            }
                            else if("GAS".equals(sServiceTypeCode)) {
                                mapBitmapDisplay =
                                        BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_gas_completed);
                            }
                            else {
                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_generic_wo_completed);
                            }
                        }


                        Bitmap bitmap = Bitmap.createBitmap(
                                mapBitmapDisplay.getWidth(),
                                mapBitmapDisplay.getHeight(),
                                Bitmap.Config.ARGB_8888
                        );
                        int iX = mapBitmapDisplay.getWidth();
                        int iY = mapBitmapDisplay.getHeight();
                        Point markerPoint = new Point();

                        // Zalvovik - Use Custom method for color from Pro.
                        paint = hwmMapUtils.getMapTextPaintColor(sPriority, sRecStatus);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setAntiAlias(true);

                        paint.setTextAlign(Paint.Align.CENTER);

                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setStrokeWidth(2);

                        Canvas tempCanvas = new Canvas(bitmap);

                        // Draw the marker to a new canvas using normal anti-alias
                        float x = tempCanvas.getWidth() / 2;
                        float y = tempCanvas.getHeight() / 2;

                        // a service request that already has a job is shown as a service order
                        if(("SR".equals(sModuleCode))&& !"".equals(sJobCode)) {
                            sModuleCode = "SO";
                        }

                        tempCanvas.drawBitmap(mapBitmapDisplay,0,0,null);
                        int PIXEL_SIZE = getResources().getDimensionPixelSize(R.dimen.myFontSize);
                        // Zalvovik - Here we are adjusting the placement of text for mid range markers
                        int nSmallPoints = (int) (14.67f * mContext.getResources().getDisplayMetrics().density + 0.5f);
                        // Closed orders show "CLOSED" at 16 px, 30 px below the centre. Others
                        // show the code plus module at the dimension font size. Example: code
                        // "1234" with module "SO" draws "1234SO", nSmallPoints px below the
                        // centre.
                        if("C".equals(sRecStatus)) {
                            paint.setTextSize(16);
                            tempCanvas.drawText
                                    (
                                            "CLOSED",
                                            x,
                                            y + 30,
                                            paint
                                    );
                        }
                        else {
                            paint.setTextSize(PIXEL_SIZE);
                            tempCanvas.drawText
                                    (
                                            sTWOIWO + sModuleCode,
                                            x,
                                            y + nSmallPoints,
                                            paint
                                    );
                        }



                        hwmMarkerContentHelper markerUI;
                        // The job code replaces the order code in the stored details when one
                        // exists, so the detail screen opens the job.
                        if(!"".equals(sJobCode)) {
                            markerUI = new hwmMarkerContentHelper(sModuleCode, sRecSourceNo, sJobCode, sTaskDesc, sCrew, sRecStatus, sWOCOMPLETIONSTATUSCODE, sServiceTypeCode, sRequestor);
                        }
                        else {
                            markerUI = new hwmMarkerContentHelper(sModuleCode, sRecSourceNo, sTWOIWO, sTaskDesc, sCrew, sRecStatus, sWOCOMPLETIONSTATUSCODE, sServiceTypeCode, sRequestor);
                        }

                        Marker newMarker = mMap.addMarker(new MarkerOptions()
                                .position(workorderPin)
                                .title(sData)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));


                        contentMarkerMap.put(newMarker.getId(), markerUI);
                        builder.include(workorderPin);

                    }
                }
            } catch (JSONException e) {
                Log.e("ZalvoVik", "JSON parse error: " + e.toString());
            }

        }
    }



/**
 * Loads one kind of marker set, chosen by the string passed to execute. Pilot, barhole, leak
 * detection, valve and commercial requests go to the MapData service; all other kinds go to
 * MemberDataA as dashboard requests. The results replace nothing on the map; they add markers and
 * fit the camera to them.
 */
private class syncAddMarkers extends AsyncTask<String, Void, String> {


        String results;
        String markerrequest;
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
         * Writes the outer fragment's mContext, which onPostExecute uses for alerts and icons.
         */
        public syncAddMarkers(Context context)
        {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... arg0) {
            markerrequest = arg0[0];

            String rec_source = "PILOT";
            String member_request_filter = "ON";
            String member_request = "map_dashboard_all";
            String task_code;
            String service_type_code = "WATER";
            // sDashboardMode is reset here, on the background thread, before each load.
            sDashboardMode = "";

            SharedPreferences sharedPreferences_MemberData = getActivity().getSharedPreferences("login_data", 0);
            String memberKey  = sharedPreferences_MemberData.getString("memberKey", null);
            String userCode  = sharedPreferences_MemberData.getString("userCode", null);

            SharedPreferences sharedPreferencesMemberData = getActivity().getSharedPreferences("membership_data", 0);
            String member_url_web_services = sharedPreferencesMemberData.getString("member_url_web_services", null);

            if("PILOT".equals(markerrequest)) {
                service_type_code = "GAS";
                member_request = "active_markers";
                task_code = "ON";
            }
            else if("BARHOLE".equals(markerrequest)) {
                rec_source = "BARHOLE";
                service_type_code = "GAS";
                member_request = "active_markers";
                task_code = "ON";
            }
            else if("LEAK_DETECTION".equals(markerrequest)) {
                rec_source = "LEAK_DETECTION";
                member_request = "active_markers";
                task_code = "ON";
            }
            else if("VALVE".equals(markerrequest)) {
                rec_source = "VALVE";
                member_request = "active_markers";
                task_code = "ON";
            }
            else if("COMMERCIAL".equals(markerrequest)) {
                rec_source = "";
                member_request = "my_route_detail";
                service_type_code = "SANITATION";
                member_request_filter = "COMMERCIAL";
                task_code = "PICKUP";
            }
            else {
                // Dashboard kinds: "PASTDUE", "CURRENT", "FUTURE" and "UNASSIGNED" keep the
                // request "map_dashboard_all"; any other string, "INCIDENT" included, asks for
                // "current". All of them clear the task, service and filter values and use rec
                // source "DASHBOARD".
                if(!"PASTDUE".equals(markerrequest)
                        &&  !"CURRENT".equals(markerrequest)
                        &&  !"FUTURE".equals(markerrequest)
                        &&  !"UNASSIGNED".equals(markerrequest)) {
                    member_request = "current";
                }
                task_code = "";
                service_type_code = "";
                member_request_filter = "";
                rec_source = "DASHBOARD";
            }


            if("DASHBOARD".equals(rec_source)){

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("member_request", member_request));
            nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
            nameValuePairs.add(new BasicNameValuePair("rec_source", rec_source));
            // Dashboard loads always use this fixed filter: tasks not completed and due on or
            // before today, ordered by stop number.
            nameValuePairs.add(new BasicNameValuePair("member_request_filter", " AND completed <> 1 AND convert(datetime,task_due_date,101) <= convert(varchar(10),getdate(),101)  ORDER by stop_number "));

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            JSONObject json = new JSONObject();
            HttpPost httpPost;

            try
            {
                httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MemberDataA");
                for (NameValuePair nvp : nameValuePairs)
                {
                    json.put(nvp.getName(), nvp.getValue());
                }

                StringEntity se = new StringEntity(json.toString());
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                if (entity != null)
                {
                    results = RestClient.convertStreamToString(entity.getContent());
                }
            } catch (JSONException e) {
                Log.e("ZalvoVik",   "JSON parse error: " + e.toString());
            } catch (UnsupportedEncodingException e1) {
            } catch (ClientProtocolException e1) {
            } catch (IOException e1) {
                Log.e("ZalvoVik",   "HttpPost error: " + e1.toString());
            }
            }
            else{
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
                    nameValuePairs.add(new BasicNameValuePair("member_request", member_request));
                    nameValuePairs.add(new BasicNameValuePair("member_request_filter", member_request_filter));
                    nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
                    nameValuePairs.add(new BasicNameValuePair("service_type_code", service_type_code));
                    nameValuePairs.add(new BasicNameValuePair("rec_source", rec_source));
                    nameValuePairs.add(new BasicNameValuePair("task_code", task_code));
                    // A tracking id is added only when it is not the empty string.
                    if(!"".equals(sTrackingID)) {
                        nameValuePairs.add(new BasicNameValuePair("tracking_id", sTrackingID));
                    }

                HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
                JSONObject json = new JSONObject();
                HttpPost httpPost;

                try {
                    httpPost = new HttpPost(member_url_web_services + "hwServices/CISService.svc/MapData");

                    for (NameValuePair nvp : nameValuePairs) {
                        json.put(nvp.getName(), nvp.getValue());
                    }

                    StringEntity se = new StringEntity(json.toString());
                    httpPost.setEntity(se);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    HttpEntity entity = httpClient.execute(httpPost).getEntity();

                    if (entity != null) {
                        results = RestClient.convertStreamToString(entity.getContent());

                    }
                } catch (JSONException e) {
                    Log.e("ZalvoVik", "JSON parse error: " + e.toString());
                } catch (UnsupportedEncodingException e) {
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                    Log.e("ZalvoVik", "HttpPost error: " + e.toString());
                }
            }
            // results stays null when the request fails; onPostExecute then parses
            // "{'Markers':null}", which throws JSONException and is only logged.
            return results;
        }

        @Override
        protected void onPostExecute(String authResult) {
            try {
                JSONObject jsonobj = new JSONObject("{'Markers':" + authResult + "}");
                JSONArray jsonar = jsonobj.getJSONArray("Markers");

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // With no data it tells the user, schedules the trip poll through Sync and stops.
                // With data, any pending poll is cancelled.
                if("Data Not Found.".equals(jsonar.getJSONObject(0).getString("return_message")))  {
                    alertNotification("Alert","No Work Currently Found.",mContext);
                    new Sync(call, 60000);
                    return;

                }

                if (handler != null) {
                    handler.removeCallbacks(call);
                }

                // The first row sets the route end point when it has a return code and a position,
                // so a broadcast can later rebuild the route through reRoute.
                if (jsonar.length() > 0) {
                    lCode = jsonar.getJSONObject(0).getString("return_code");
                    if (!"".equals(lCode) && lCode != null) {
                        String lTask = jsonar.getJSONObject(0).getString("return_description9");

                        String latitude = jsonar.getJSONObject(0).getString("latitude");
                        String longitude = jsonar.getJSONObject(0).getString("longitude");

                        if (!latitude.equals("") && !"null".equals(longitude)) {
                            route("", "", latitude, longitude);

                        }
                    }
                }

                LatLng workorderPin = null;

                for (int i = 0; i < jsonar.length(); i++) {

                    String latitude = jsonar.getJSONObject(i).getString("latitude");

                    String longitude = jsonar.getJSONObject(i).getString("longitude");

                    if (!latitude.equals("") && !"null".equals(latitude)) {


                        workorderPin = new LatLng(jsonar.getJSONObject(i).getDouble("latitude"), jsonar.getJSONObject(i).getDouble("longitude"));


                        String sTOTWIO = "";
                        String sCaptionText = "";
                        String sIncidentTitle = "";
                        String sStatus = "";
                        String sJobCode = "";
                        String sTWOIWO = "";
                        String sPriorityLevel = "";
                        String sRecSourceNo = "";
                        String sTaskDesc = "";
                        String sCrew = "";
                        String sWOCOMPLETIONSTATUSCODE = "";
                        String sServiceTypeCode = "";
                        String sRequestor = "";
                        String sModuleCode = "";
                        String sRecStatus = "";

                        // Pilot and valve markers use fixed icons, barhole and leak detection use
                        // the pilot icon with a serial or voltage value, and incident icons come
                        // from the row's task code. Every other kind reads the full work-order
                        // fields and picks its icon by rec status and service type, as
                        // getWorkOrders does.
                        if ("PILOT".equals(markerrequest)) {
                            mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_pilot);
                            sCaptionText = jsonar.getJSONObject(i).getString("comments");

                        } else if ("BARHOLE".equals(markerrequest) || "LEAK_DETECTION".equals(markerrequest)) {
                            mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_pilot);
                            sTOTWIO = jsonar.getJSONObject(i).getString("rec_source_ref_no");
                            sCaptionText = jsonar.getJSONObject(i).getString("comments");
                        } else if ("VALVE".equals(markerrequest)) {
                            mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_valve);
                        } else if ("INCIDENT".equals(markerrequest)) {

                            sIncidentTitle = jsonar.getJSONObject(i).getString("task_desc");

                            String sMarkerCode = jsonar.getJSONObject(i).getString("task_code");
                            mapBitmapDisplay = hwmMapUtils.getIncidentMapIconBitmap(mContext, sMarkerCode);
                        } else {

                                sRequestor = jsonar.getJSONObject(i).getString("return_description7");
                                sModuleCode = jsonar.getJSONObject(i).getString("return_description6");
                                jsonar.getJSONObject(i).getString("priority_level");
                                sTWOIWO = jsonar.getJSONObject(i).getString("return_code");
                                sJobCode = jsonar.getJSONObject(i).getString("job_code");
                                sTaskDesc = jsonar.getJSONObject(i).getString("return_description2");
                                sRecSourceNo = jsonar.getJSONObject(i).getString("return_description");
                                sServiceTypeCode = jsonar.getJSONObject(i).getString("service_type_code");
                                sPriorityLevel = jsonar.getJSONObject(i).getString("priority_level");
                                sRecStatus = jsonar.getJSONObject(i).getString("rec_status");
                                String sCompleted = jsonar.getJSONObject(i).getString("completed");
                                sCrew = jsonar.getJSONObject(i).getString("return_description4");
                                jsonar.getJSONObject(i).getString("return_description25");

                            if ("R".equals(sRecStatus)) {
                                mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sr_rejected);
                                sStatus = "REJECTED";
                                sWOCOMPLETIONSTATUSCODE = "R";
                            } else if ("U".equals(sRecStatus))
                            {
                                sStatus = "UNASSIGNED";
                                sWOCOMPLETIONSTATUSCODE = "U";

                                if ("WATER".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Water
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );

                                } else if ("SEWER".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Sewer
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );
                                } else if ("ELECTRIC".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Electric
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );
                                } else if ("GAS".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Gas
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );
                                } else {
                                    mapBitmapDisplay =
                                            hwmMapUtils.getMapIcons_Generic
                                                    (
                                                            mContext,
                                                            sPriorityLevel
                                                    );
                                }
                            }

                            else if ("A".equals(sRecStatus) || "P".equals(sRecStatus)) {

                                if ("1".equals(sCompleted)) {
                                    sStatus = "COMPLETED - PENDING JOB COSTING";
                                    sWOCOMPLETIONSTATUSCODE = "CP";
                                    if ("WATER".equals(sServiceTypeCode)) {
                                        mapBitmapDisplay =
                                                BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_water_completed);

                                    } else if ("SEWER".equals(sServiceTypeCode)) {
                                        mapBitmapDisplay =
                                                BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sewer_completed);
                                    } else if ("ELECTRIC".equals(sServiceTypeCode)) {
                                        mapBitmapDisplay =
                                                BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_electric_completed);
                                    } else if ("GAS".equals(sServiceTypeCode)) {
                                        mapBitmapDisplay =
                                                BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_gas_completed);
                                    } else {
                                        mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_generic_wo_completed);
                                    }
                                } else {
                                    if ("WATER".equals(sServiceTypeCode)) {
                                        mapBitmapDisplay =
                                                hwmMapUtils.getMapIcons_Water_Assigned
                                                        (
                                                                mContext,
                                                                sPriorityLevel
                                                        );

                                    } else if ("SEWER".equals(sServiceTypeCode)) {
                                        mapBitmapDisplay =
                                                hwmMapUtils.getMapIcons_Sewer_Assigned
                                                        (
                                                                mContext,
                                                                sPriorityLevel
                                                        );
                                    } else if ("ELECTRIC".equals(sServiceTypeCode)) {
                                        mapBitmapDisplay =
                                                hwmMapUtils.getMapIcons_Electric_Assigned
                                                        (
                                                                mContext,
                                                                sPriorityLevel
                                                        );
                                    } else if ("GAS".equals(sServiceTypeCode)) {
                                        mapBitmapDisplay =
                                                hwmMapUtils.getMapIcons_Gas_Assigned
                                                        (
                                                                mContext,
                                                                sPriorityLevel
                                                        );
                                    } else {
                                        mapBitmapDisplay =
                                                hwmMapUtils.getMapIcons_Generic_Assigned
                                                        (
                                                                mContext,
                                                                sPriorityLevel
                                                        );
                                    }
                                    sStatus = sTaskDesc;
                                    sWOCOMPLETIONSTATUSCODE = "A";
                                }

                            } else if ("C".equals(sRecStatus)) {
                                sStatus = "CLOSED";
                                sWOCOMPLETIONSTATUSCODE = "C";

                                if ("WATER".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_water_completed);

                                } else if ("SEWER".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_sewer_completed);
                                } else if ("ELECTRIC".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_electric_completed);
                                } else if ("GAS".equals(sServiceTypeCode)) {
                                    mapBitmapDisplay =
                                            BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_gas_completed);
                                } else {
                                    mapBitmapDisplay = BitmapFactory.decodeResource(getResources(), R.drawable.icn_map_generic_wo_completed);
                                }
                            }
                        }

                            Bitmap bitmap = Bitmap.createBitmap(
                                    mapBitmapDisplay.getWidth(),
                                    mapBitmapDisplay.getHeight(),
                                    Bitmap.Config.ARGB_8888
                            );


                            hwmMarkerContentHelper markerUI;
                            // Field markers get short black text at a fixed point (20, 15) on the
                            // icon, a status title and captions prefixed "Comments: ". Their
                            // details hold the feature class id, which is also stored as the
                            // snippet.
                            if ("PILOT".equals(markerrequest) || "VALVE".equals(markerrequest) || "BARHOLE".equals(markerrequest) || "LEAK_DETECTION".equals(markerrequest)) {
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setTextSize(12);
                                paint.setAntiAlias(true);
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setARGB(255, 0, 0, 0);
                                paint.setColor(Color.BLACK);
                                paint.setStyle(Paint.Style.FILL);
                                paint.setStrokeWidth(8);

                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawBitmap(mapBitmapDisplay, 0, 0, null);

                                if ("PILOT".equals(markerrequest)) {
                                    sStatus = "RELIGHT PILOT";
                                    sCaptionText = "Comments: " + sCaptionText;
                                    canvas.drawText("OFF", 20, 15, paint);
                                } else if ("BARHOLE".equals(markerrequest)) {
                                    sTOTWIO = "Voltage: " + sTOTWIO;
                                    sCaptionText = "Comments: " + sCaptionText;
                                    canvas.drawText("BARHOLE", 20, 15, paint);
                                    sStatus = "Tap to Remove Barhole";
                                } else if ("LEAK_DETECTION".equals(markerrequest)) {
                                    sTOTWIO = "Serial #: " + sTOTWIO;
                                    sCaptionText = "Comments: " + sCaptionText;
                                    canvas.drawText("BARHOLE", 20, 15, paint);
                                    sStatus = "Tap to Remove Leak Detection";
                                } else if ("VALVE".equals(markerrequest)) {
                                    sStatus = "OPEN VALVE";
                                    canvas.drawText("CLOSED", 20, 15, paint);
                                }

                                String feature_class_id = jsonar.getJSONObject(i).getString("feature_class_id");

                                markerUI = new hwmMarkerContentHelper("", sTOTWIO, feature_class_id, sCaptionText, "", "", "", "", "");

                                Marker newMarker = mMap.addMarker(new MarkerOptions()
                                        .position(workorderPin)
                                        .title(sStatus)
                                        .snippet(jsonar.getJSONObject(i).getString("feature_class_id"))
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

                                contentMarkerMap.put(newMarker.getId(), markerUI);


                            } else if ("INCIDENT".equals(markerrequest)) {
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setTextSize(12);
                                paint.setAntiAlias(true);
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setARGB(255, 0, 0, 0);
                                paint.setColor(Color.BLACK);
                                paint.setStyle(Paint.Style.FILL);
                                paint.setStrokeWidth(8);

                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawBitmap(mapBitmapDisplay, 0, 0, null);

                                canvas.drawText("", 20, 15, paint);


                                String feature_class_id = jsonar.getJSONObject(i).getString("feature_class_id");
                                String description = jsonar.getJSONObject(i).getString("description");

                                // Incident details hold the description and feature class id, with
                                // "INCIDENT" in the service type slot.
                                markerUI = new hwmMarkerContentHelper("", description, feature_class_id, "", "", "", "", "INCIDENT", "");

                                Marker newMarker = mMap.addMarker(new MarkerOptions()
                                        .position(workorderPin)
                                        .title(sIncidentTitle)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));


                                contentMarkerMap.put(newMarker.getId(), markerUI);

                            } else {
                                int iX = mapBitmapDisplay.getWidth();
                                int iY = mapBitmapDisplay.getHeight();
                                Point markerPoint = new Point();

                                // Work-order markers replace the shared paint with the colour
                                // chosen for priority and status, then draw the label the same way
                                // as in getWorkOrders.
                                paint = hwmMapUtils.getMapTextPaintColor(sPriorityLevel, sRecStatus);

                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setAntiAlias(true);

                                paint.setTextAlign(Paint.Align.CENTER);

                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                paint.setStrokeWidth(2);

                                Canvas tempCanvas = new Canvas(bitmap);

                                // Draw the marker to a new canvas using normal anti-alias
                                float x = tempCanvas.getWidth() / 2;
                                float y = tempCanvas.getHeight() / 2;

                                // a service request that already has a job is shown as a service order
                                if (("SR".equals(sModuleCode)) && !"".equals(sJobCode)) {
                                    sModuleCode = "SO";
                                }

                                tempCanvas.drawBitmap(mapBitmapDisplay, 0, 0, null);
                                int PIXEL_SIZE = getResources().getDimensionPixelSize(R.dimen.myFontSize);
                                // Zalvovik - Here we are adjusting the placement of text for mid range markers
                                int nSmallPoints = (int) (14.67f * mContext.getResources().getDisplayMetrics().density + 0.5f);
                                if ("C".equals(sRecStatus)) {
                                    paint.setTextSize(16);
                                    tempCanvas.drawText
                                            (
                                                    "CLOSED",
                                                    x,
                                                    y + 30,
                                                    paint
                                            );
                                } else {
                                    paint.setTextSize(PIXEL_SIZE);
                                    tempCanvas.drawText
                                            (
                                                    sTWOIWO + sModuleCode,
                                                    x,
                                                    y + nSmallPoints,
                                                    paint
                                            );
                                }


                                if (!"".equals(sJobCode)) {
                                    markerUI = new hwmMarkerContentHelper(sModuleCode, sRecSourceNo, sJobCode, sTaskDesc, sCrew, sRecStatus, sWOCOMPLETIONSTATUSCODE, sServiceTypeCode, sRequestor);
                                } else {
                                    markerUI = new hwmMarkerContentHelper(sModuleCode, sRecSourceNo, sTWOIWO, sTaskDesc, sCrew, sRecStatus, sWOCOMPLETIONSTATUSCODE, sServiceTypeCode, sRequestor);
                                }

                                Marker newMarker = mMap.addMarker(new MarkerOptions()
                                        .position(workorderPin)
                                        .title(sStatus)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));


                                contentMarkerMap.put(newMarker.getId(), markerUI);
                            }

                            // Each marker drawn adds its position to the bounds. After the loop,
                            // both values of action fit the camera to all of them with no padding,
                            // when at least one marker was drawn.
                            builder.include(workorderPin);
                    }
                }
                if("DASHBOARD".equals(action)) {

                    if (workorderPin != null) {

                        LatLngBounds bounds = builder.build();
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                    }
                }
                else {
                    if (workorderPin != null) {
                        LatLngBounds bounds = builder.build();
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                    }
                }

            } catch (JSONException e) {
                Log.e("ZalvoVik", "JSON parse error: " + e.toString());
            }

        }
    }



}
