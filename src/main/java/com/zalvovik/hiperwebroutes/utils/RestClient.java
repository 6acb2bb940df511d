/*
 * Holds the server endpoint paths, image and request constants used across the app, plus static
 * helpers for a connectivity check, JSON POST requests and window screenshots. A request starts as
 * a list of name/value pairs, is turned into a flat JSON object, and is POSTed with a 15-second
 * connection timeout. convertStreamToString then reads the response body back as text.
 * getMemberData also stores its response in the shared static authResult field. The screenshot
 * helpers copy the window's decor view drawing cache, write it as a JPEG at quality 90 and ask the
 * media scanner to index the file.
 */
package com.zalvovik.hiperwebroutes.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RestClient {

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance hands
     * out this one object. Only sendJson needs an instance; the other helpers are static.
     */
    private static RestClient instance = new RestClient();
    /**
     * Shared static result of getMemberData. It starts null and changes only when a member-data
     * response body arrives. A later call that fails or gets no entity leaves the previous value
     * in place, and returns that value.
     */
    public static String authResult;
    /**
     * Log tag passed to Log.e by the request helpers when they report errors.
     */
    public static final String TAG = "ZalvoVik";
    Context mContext;

    /**
     * Most endpoint constants are paths relative to a server base URL the caller supplies.
     * getMemberData joins its base argument directly to such a path with no separator, so the base
     * must end with a slash. For example, a base ending in "/" plus this path gives
     * ".../hwServices/CISService.svc/RegistrationDetail". MEMBERSHIP_URL and REQUEST_LOGIN are
     * already absolute and can go straight to sendJson.
     */
    public static final String  REGISTRATION_URL = "hwServices/CISService.svc/RegistrationDetail";
    public static final String  LOGIN_URL = "hwServices/CISService.svc/LoginDetail";
    public static final String  MEMBERSHIP_URL = "https://api.example/hwServices/CISService.svc/MobileRegistration";
    public static final String  REQUEST_LOGIN = "https://api.example/hwServices/CISService.svc/RegisterRequestDemo";
    public static final String  GPSURL = "hwServices/CISService.svc/GPSTracker";
    public static final String  MAP_DATA = "hwServices/CISService.svc/MapData";
    public static final String  JOB_COST_SUMMARY = "hwServices/CISService.svc/JobCostSummary";
    public static final String  MEMBER_DATA = "hwServices/CISService.svc/MemberData";
    public static final String  MEMBER_DATA_CSR = "hwServices/CISService.svc/updateCSRMemberData";
    public static final String  MEMBER_DATA_A = "hwServices/CISService.svc/MemberDataA";
    public static final String  ASSET_ASSIGN_BARCODE = "hwServices/CISService.svc/AssetAssignBarcode";
    public static final String  UPDATE_INVENTORY = "hwServices/CISService.svc/UpdateInventoryData";
    public static final String  UPDATE_DEVICE_ID = "hwServices/CISService.svc/UpdateZalvoVikUserDeviceID";

    public static final String  COMPLETE_ROUTE_STOP = "hwServices/CISService.svc/CompleteRouteStop";

    public static final String  GET_USER_PROFILE = "hwServices/CISService.svc/UserDefaultValues";
    public static final String  GET_SYSTEM_CONFIG = "hwServices/CISService.svc/GetSystemConfig";

    public static final String  GET_WORK_ORDERS = "hwServices/CISService.svc/GetWorkOrders";
    public static final String  SEARCH_WORK_HISTORY = "hwServices/CISService.svc/SearchWorkHistory";
    public static final String  GET_ASSETS = "hwServices/CISService.svc/GetAssets";
    public static final String  GET_ASSETS_PAVEMENT = "hwServices/CISService.svc/GetPavementAssets";
    public static final String  GET_ASSET_CONDIIONS = "hwServices/CISService.svc/GetAssetConditions";
    public static final String  GET_ASSET_CLASS = "hwServices/CISService.svc/GetAssetClass";
    public static final String  GET_ASSET_INSPECTION_RESULTS = "hwServices/CISService.svc/GetAssetInspectionResults";
    public static final String  SAVE_ASSET_CONDITION = "hwServices/CISService.svc/saveConditionsByAssetList";
    public static final String  SAVE_ASSET_CONDITION_PAVEMENT  = "hwServices/CISService.svc/saveConditionsByAssetListPavement";
    public static final String  TAG_ASSETS = "hwServices/CISService.svc/TagAssets";
    public static final String  SAVE_SORT_ORDER_LIST = "hwServices/CISService.svc/SaveSortOrderList";
    public static final String  GET_INSPECTIONS  = "hwServices/CISService.svc/getInspections";
    public static final String  GET_INSPECTION_QUESTIONS  = "hwServices/CISService.svc/getInspectionQuestions";
    public static final String  GET_INSPECTION_RESPONSES  = "hwServices/CISService.svc/getInspectionResponses";
	public static final String  SEND_MESSAGES = "hwServices/CISService.svc/SendMessages";
	public static final String  GET_MESSAGES = "hwServices/CISService.svc/GetMessages";

    public static final String  CREATE_WORK_ORDER = "hwServices/CISService.svc/CreateWorkOrder";
    public static final String  GET_WORK_ORDER_DETAIL = "hwServices/CISService.svc/GetWorkOrderDetail";
    public static final String  UPDATE_WORK_ORDER_DETAIL = "hwServices/CISService.svc/UpdateWorkOrderDetail";

    public static final String  GET_LAST_INSPECTED_DATE = "hwServices/CISService.svc/LastInspectedDate";
    public static final String  VERIFY_WORK_ACCESS = "hwServices/CISService.svc/VerifyAsset";

    public static final String  GET_FEATURE_LAYERS = "hwServices/CISService.svc/GetGISLayers";
    public static final String  GET_GIS_SETUP = "hwServices/CISService.svc/GetGISSetup";
    public static final String  GET_GIS_DYNAMIC_DATA = "hwServices/CISService.svc/GetDynamicData";
    public static final String  GET_GIS_ASSET_QUERY = "hwServices/CISService.svc/GetGISAssetQuery";
    public static final String  SAVE_GIS_CONDITION = "hwServices/CISService.svc/SaveConditionsGIS";
    public static final String  SAVE_JSA = "hwServices/CISService.svc/SaveJSA";
    public static final String  SAVE_CONDITIONS_LIST = "hwServices/CISService.svc/SaveConditionsList";

    public static final String  GET_PARTS = "hwServices/CISService.svc/GetParts";
    public static final String  SAVE_STATUS = "hwServices/CISService.svc/SaveStatusLog";
    public static final String  POST_PARTS_BARCODE_SCAN = "hwServices/CISService.svc/AddPartsToWorkOrderBarcodeScan";
    public static final String  GET_PICKED_PARTS = "hwServices/CISService.svc/GetPickedParts";
    public static final String  DELETE_PICKED_PART = "hwServices/CISService.svc/DeletePickedPart";
    public static final String  POST_LABOR_REALTIME = "hwServices/CISService.svc/AddLaborToWorkOrderRealtime";
    public static final String  GET_ASSIGNED_PARTS = "hwServices/CISService.svc/GetAssignedParts";
    public static final String  POST_PARTS = "hwServices/CISService.svc/AddPartsToWorkOrder";

    public static final String  DOES_INSPECTION_EXIST = "hwServices/CISService.svc/DoesInspectionExist";
    public static final String  CALCULATE_TOTAL_LOAD_WEIGHT = "hwServices/CISService.svc/CalculateTotalLoadWeight";
    public static final String  CHECK_TRIP_WEIGHT = "hwServices/CISService.svc/CheckTripWeight";
    public static final String  DELETE_VALUES = "hwServices/CISService.svc/DeleteValues";

    public static final String  CREATE_TRIP = "hwServices/CISService.svc/CreateTrip";
    public static final String  ADD_UPDATE_TRIP_DETAIL = "hwServices/CISService.svc/AddUpdateTripDetail";
    public static final String  GET_TRIP = "hwServices/CISService.svc/GetTrip";
    public static final String  UPDATE_TRIP = "hwServices/CISService.svc/UpdateTrip";
    public static final String  UPDATE_TRIP_A = "hwServices/CISService.svc/UpdateTripA";

    public static final String  UPDATE_ASSET_STATUS = "hwServices/CISService.svc/UpdateAssetStatus";


    public static final String   CREATE_SERVICE_REQUEST = "hwServices/CISService.svc/ServiceRequest";


    public static final String  DELETE_OPEN_ROUTE = "hwServices/CISService.svc/DeleteOpenStops";
    public static final String  REGISTER_PROPERTYOWNER = "hwServices/CISService.svc/RegisterPropertyOwner";
    public static final String  CHECK_DRIVER_LOCATION = "hwServices/CISService.svc/CheckDriverLocation";
    public static final String  GET_ODOMETER_READING = "hwServices/CISService.svc/GetOdometerReading";
    public static final String  SAVE_ODOMETER_READING = "hwServices/CISService.svc/SaveOdometerReading";
    public static final String  CHECK_OPEN_ROUTE = "hwServices/CISService.svc/CheckOpenRoute";

    public static final String  GET_ROUTE_DATA = "hwServices/CISService.svc/GetRouteData";
    public static final String  GET_ROUTE_DETAIL_CREW_LIST = "hwServices/CISService.svc/GetCrewRouteDetailData";


    public static final String  CHECK_WORK_ORDER_ACCESS = "hwServices/CISService.svc/CheckWorkOrderAccess";


    public static final String  ADD_TASK_TO_WORK_ORDER = "hwServices/CISService.svc/AddTaskToWorkOrder";
    public static final String  GET_SERVICE_TYPE_TASKS = "hwServices/CISService.svc/GetTaskByServiceType";

    public static final String  GET_PART_DETAIL = "hwServices/CISService.svc/GetPartDetail";
    public static final String  GET_PARTS_A = "hwServices/CISService.svc/GetPartsA";

    public static final String  TRANSFER_FROM_VIRTUAL_WAREHOUSE = "hwServices/CISService.svc/TransferFromVirtualWarehouse";

    public static final String   PICK_PART_FROM_WAREHOUSE = "hwServices/CISService.svc/PickPartFromWarehouse";


    public static final String   GET_ASSIGNED_BARCODE = "hwServices/CISService.svc/GetAssignedBarcode";

    public static final String   GET_NAMEPLATEDATA = "hwServices/CISService.svc/GetNamePlateData";
    public static final String   SAVE_NAMEPLATEDATA = "hwServices/CISService.svc/SaveNamePlateData";

    public static final String   GET_OVERALL_ASSET_RATING = "hwServices/CISService.svc/GetOverallAssetConditionRating";
    public static final String   SAVE_INSPECTION_RESULTS = "hwServices/CISService.svc/saveInspectionResults";
    public static final String   SAVE_INSPECTION_RESULTS_PAVEMENT = "hwServices/CISService.svc/saveInspectionResultsPavement";
    public static final String  SAVE_IMG_FILENAME = "hwServices/CISService.svc/SaveImageFilename";

    public static final String   GET_IMAGES = "hwServices/CISService.svc/GetImages";



    public static final String   UPLOAD_URL_TEST = "https://10.0.2.2:2793/FileStreamUpload.aspx";
    /**
     * Relative like the service paths above, so it needs the same base prefix. IMAGE_INFO_URL
     * below is absolute instead.
     */
    public static final String   UPLOAD_URL = "hwServices/WSUploadForm.aspx";

    public static final String   IMAGE_INFO_URL = "https://uploads.example/hwServices/CISService.svc/FileUploadInfoAndroid";

    /**
     * Directory and file base name share the same value. Only the processed file name carries the
     * .jpg extension.
     */
    public static final String   OUTPUT_DIR = "hipermage";
    public static final String   OUTPUT_FILE = "hipermage";
    public static final String   OUTPUT_FILE_PROCESSED = "hipermage_processed.jpg";
    /**
     * The four codes are distinct (1 to 4), so a result coming back under any one of them can be
     * told apart from the others.
     */
    public static final int   UPLOAD_FROM_GALLERY = 2;
    public static final int   CAMERA_PIC_REQUEST = 1;
    public static final int   SELECT_FROM_GALLERY = 4;
    public static final int   UPLOAD_FROM_CAMERA = 3;
    /**
     * Square 612 by 612 target size. JPEG quality 75 is on the 0 to 100 scale, lower than the 90
     * the screenshot helpers use.
     */
    public static final int   IMAGE_WIDTH = 612;
    public static final int   IMAGE_HEIGHT = 612;
    public static final int   IMAGE_JPEG_COMPRESSION_QUALITY = 75;
    public static final int   IMAGE_CORNER_RADIUS = 35;
    public static final int  IMAGE_BORDER = 24;
    public static final String PREFS_NAME = "zalvovik_prefs";


	/**
	 * Returns the same eagerly built instance on every call; it never returns null.
	 */
	public static RestClient getInstance() {
        return instance;
    }


    private RestClient() {

    }

    //======================================================================================================================
    public static boolean isOnline(Context mContext) {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission. With no active default
        // network it returns null, which is reported as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is connected or still connecting counts as online, so true does not
        // guarantee a request will reach the server yet.
        if (connectivityManager.getActiveNetworkInfo() == null)
            return  false;
        else
            return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    //======================================================================================================================

    public String sendJson(ArrayList<NameValuePair> nameValuePairs, String sg_WSUrl) {
        // Stays null unless a response entity is read, so callers must handle null on timeouts,
        // I/O errors or an empty response.
        String result = null;

        // user defined time out settings
        int timeOutConnection = 15000; // Set the connection timeout value

        // Flat JSON object built from the pairs. Every value is a String, so ("id","5") becomes
        // {"id":"5"}, never a number. If a name repeats, put replaces the earlier entry, so the
        // last pair wins.
        JSONObject jsonObject = new JSONObject();

        try {
            // A new client per call, so no connection or cookie state is shared between requests.
            HttpClient httpClient = new DefaultHttpClient();

            // Only the connection timeout is set here. The socket read timeout keeps the client's
            // default, so waiting for the response body is not bounded by these 15 seconds.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeOutConnection);
            // sg_WSUrl must be a complete absolute URL. The relative constants above need the
            // server base prepended first.
            HttpPost httpPost = new HttpPost(sg_WSUrl);

            for (NameValuePair nameValuePair : nameValuePairs)
            {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity se = new StringEntity(jsonObject.toString());
            httpPost.setEntity(se);
            // Both headers mark the exchange as JSON; the body is the serialized object from the
            // loop above.
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Execute POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();

            // No entity means nothing to read, and result remains null.
            if (httpEntity != null)
                result = convertStreamToString(httpEntity.getContent());

        } catch (JSONException | IOException e) {
            // Errors are only logged, not rethrown. The caller learns of a failure solely through
            // the null return.
            Log.e(RestClient.TAG, "sendJson error: " + e.toString());
        }
        return result;
    }

    /**
     * Reads the whole stream into memory and closes it in the finally block, so the stream cannot
     * be read again afterwards.
     */
    public static String convertStreamToString(InputStream is) {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // A newline is appended after every line, including the last, and "\r\n" endings
                // come back as "\n". For example, the body "ok" returns "ok\n", and an empty
                // stream returns "".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned, so a truncated body
            // looks like a normal result.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Static variant of sendJson that targets the member-data endpoint on the given server base.
     * It returns the shared authResult rather than a local result.
     */
    public static String getMemberData(String sg_memberKey, String sg_memberRequest, String sg_sgWSUrl) {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Sends {"member_key":sg_memberKey,"member_request":sg_memberRequest}, with both values as
        // JSON strings.
        nameValuePairs.add(new BasicNameValuePair("member_key", sg_memberKey));
        nameValuePairs.add(new BasicNameValuePair("member_request", sg_memberRequest));

        JSONObject jsonObject = new JSONObject();

        // user defined time out settings
        int timeOutConnection = 15000; // Set the connection timeout value

        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeOutConnection);
            // Same path as the MEMBER_DATA constant. sg_sgWSUrl must end with a slash for the
            // joined URL to be valid.
            HttpPost httpPost = new HttpPost(sg_sgWSUrl + "hwServices/CISService.svc/MemberData");

            for (NameValuePair nameValuePair : nameValuePairs)
            {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            StringEntity se = new StringEntity(jsonObject.toString());
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Execute POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null)
            {
                // Overwrites the shared static field, which is visible to any other code reading
                // RestClient.authResult. convertStreamToString never returns null, so the log call
                // below gets a non-null message.
                authResult = RestClient.convertStreamToString(httpEntity.getContent());
                Log.i("Read from server", authResult);
            }

        }
        catch (JSONException e)
        {
            // JSONException here comes from put, for example a null name. It is logged and the
            // method falls through to return.
            Log.e(RestClient.TAG, "JSON parse error: " + e.toString());
        }
        catch (UnsupportedEncodingException | ClientProtocolException e)
        {
        }
        catch (IOException e)
        {
            // Timeouts and connection failures end up here and are only logged.
            Log.e(RestClient.TAG, "HttpPost error: " + e.toString());
        }
        // On any failure, including the two exception types caught above with an empty handler,
        // this returns whatever authResult already held: null or an earlier response.
        return authResult;
    }


    /**
     * Saves the current window as <external storage>/appname/media/ZalvoVik Assets/<mPath>.jpg, so
     * mPath is a bare file name without extension. JPEG quality is 90. Returns the captured bitmap
     * whether or not the file write succeeded.
     */
    public static Bitmap takeScreenShot_a(Activity activity, String mPath) {
        // Writes under the external storage root, which on older Android versions needs the
        // external storage write permission.
        String baseDir = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(baseDir, "/appname/media/ZalvoVik Assets/");
        if (!myDir.isDirectory()) {
            // The result of mkdirs is not checked. If the directory cannot be made, opening the
            // output stream throws FileNotFoundException, which is caught below.
            myDir.mkdirs();
        }
        String fileName = mPath + ".jpg";
        File file = new File(myDir, fileName);
        String path = file.getAbsolutePath();
        View view = activity.getWindow().getDecorView();
        // The cache is built and then copied with createBitmap before caching is switched off.
        // Disabling the drawing cache destroys the cached bitmap, so without the copy the returned
        // image would be gone.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = Bitmap
                .createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        // Write steps run only for a captured bitmap. The success toast is reached only after
        // compress, flush and close all complete without an exception.
        if (bitmap != null) {
            try {
                file.createNewFile();
                FileOutputStream oStream = new FileOutputStream(file);
                // compress writes the JPEG at quality 90 straight into the file stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, oStream);
                oStream.flush();
                oStream.close();
                Toast.makeText(activity, "Screenshot Taken Successfully",
                        Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The scan is requested whether or not the write succeeded. The completion listener does
        // nothing, so the caller gets no signal when indexing ends.
        MediaScannerConnection.scanFile(activity, new String[]{path},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        return bitmap;
    }

    /**
     * Same capture as takeScreenShot_a, but mPath is treated as a complete file path, extension
     * included, rather than a bare name.
     */
    public static Bitmap takeScreenShot(Activity activity, String mPath) {
        String baseDir = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(baseDir, "/appname/media/app images/");
        // This directory is still created even though the file written below is the one named by
        // mPath.
        if (!myDir.isDirectory()) {
            myDir.mkdirs();
        }
        String fileName = "hey" + ".jpg";
        File file = new File(myDir, fileName);
        String path = file.getAbsolutePath();
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = Bitmap
                .createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        // From here the target is mPath itself. The directory and file name built above only cause
        // that directory to exist; nothing is written to it.
        file = new File(mPath);

        // Same guarded write as takeScreenShot_a. On an I/O error the stack trace is printed, no
        // toast is shown, and the bitmap is still returned.
        if (bitmap != null) {
            try {
                file.createNewFile();
                FileOutputStream oStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, oStream);
                oStream.flush();
                oStream.close();
                Toast.makeText(activity, "Screenshot Taken Successfully",
                        Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Scans mPath's absolute path, the file actually written, rather than the path computed
        // from the directory above.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        // Returns the captured copy even if saving failed, so a non-null result does not mean the
        // file exists.
        return bitmap;
    }


}
