package com.zalvovik.hiperwebroutes.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zalvovik.hiperwebroutes.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Started service that posts fused location fixes to the member web service. It also implements
 * the older GoogleApiClient listener callbacks.
 */
public class UpdateLocation extends Service implements LocationListener,
		ConnectionCallbacks, OnConnectionFailedListener {

	private static final String TAG = "LocationService";
	private double prevLong, prevLat;
	private final String DEBUG_TAG = "UpdateLocation::Service";
    public SharedPreferences prefs;

    @Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers must use start and stop.
		return null;
	}

	private GoogleApiClient locationClient;
	private LocationRequest locationRequest;
	private double latitude, longitude;
	private boolean currentlyProcessingLocation = false;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 30;
	private LocationRequest mLocationRequest;
	private FusedLocationProviderClient mFusedLocationClient;
	private LocationCallback mLocationCallback;

    final String TRACK_QUERY = "select _id, email, crew from hw_crew";

    @Override
    public void onCreate() {
        // From API 26, a started service must go foreground soon after starting, so the
        // notification is posted as soon as the service is created.
        if(Build.VERSION.SDK_INT>=26) {
            startMyOwnForeground();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        if(Build.VERSION.SDK_INT>=26) {
            String NOTIFICATION_CHANNEL_ID = "com.zalvovik.hiperwebroutes";
            String channelName = "Location Background Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.setLightColor(Color.BLUE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            // The channel id must match the one the channel was created with above.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("Zalvovik Location Service")
                    .setContentText("App is running in background")
                    .setSmallIcon(R.drawable.hw_icon)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            try {
                // The id must be nonzero. Any failure is swallowed, and the service then keeps
                // running without foreground status.
                startForeground(2, notification);
            } catch (Exception ex) {
            }
        }
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stops repeated start commands from registering a second location callback.
		if (!currentlyProcessingLocation) {
			currentlyProcessingLocation = true;
			startTracking();
		}
		// If the process is killed, the service is not recreated until something starts it again.
		return START_NOT_STICKY;
	}

	private void startTracking() {
		requestLocationUpdates();
	}

	/**
	 * 1000 * 60 * 2 = 120000 ms.
	 */
	private static final long UPDATE_INTERVAL = 1000 * 60 * 2;  			// 2 Mins in milliseconds

	public void requestLocationUpdates() {
		mLocationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				// One result can batch several fixes; each one is processed in order.
				for (Location location : locationResult.getLocations()) {
					Log.i("MainActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
					trackLocation(location);
				}
			}
		};
		// The fastest interval equals the interval, so fixes requested by other apps do not speed
		// up delivery here.
		mLocationRequest = LocationRequest.create()
				.setInterval(UPDATE_INTERVAL)
				.setFastestInterval(UPDATE_INTERVAL)
				.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Without fine location permission nothing is requested. currentlyProcessingLocation stays
		// true, so later start commands do not retry.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (mFusedLocationClient == null) {
				mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			}
			// Callbacks arrive on the looper of the calling thread, which is the main thread when
			// called from onStartCommand.
			mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
		}
	}

	@Override
	public void onDestroy() {
		stopLocationUpdates();
		super.onDestroy();
	}

	public static final String LOCATION_CHANGED = "location_changed";
	public static final String LOCATION_EXTRA = "location_extra";
	public static final String LOCATION_TRACKED = "location_tracked";

	private String trackLocation(Location location) {
		String sMessage = "";
		if (location != null) {
			prefs = getSharedPreferences("GPSPrefs", MODE_PRIVATE);
			SharedPreferences loginpreferences = getApplicationContext().getSharedPreferences("login_data", MODE_PRIVATE);
			final String memberKey = loginpreferences.getString("memberKey", null);
			final String userCode = loginpreferences.getString("userCode", null);
			SharedPreferences mPreferences = getApplicationContext().getSharedPreferences("membership_data", MODE_PRIVATE);
			final String urlWebservice = mPreferences.getString("member_url_web_services", null);
			final String crew_code = loginpreferences.getString("crew_code", null);
			final String crew_id = loginpreferences.getString("crew_id", null);
			// The previous position is stored as text and defaults to "0" on the first fix.
			String lat = loginpreferences.getString("com.gps.tracker.listener.lat", "0");
			String lng = loginpreferences.getString("com.gps.tracker.listener.lng", "0");

			prevLat = Double.parseDouble(lat);
			prevLong = Double.parseDouble(lng);

			longitude = location.getLongitude();
			latitude = location.getLatitude();

			// A change of latitude or longitude triggers a post; a fix at the same place sends nothing.
			if (isLocationChanged(prevLat, latitude, prevLong, longitude)) {

				parseTime(location.getTime());
				new ContentValues();

					// Network calls must stay off the main thread. The thread reads the latitude
					// and longitude fields when it runs, so a newer fix that arrives first changes
					// what gets sent.
					new Thread() {
						@Override public void run() {
							try {
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
								nameValuePairs.add(new BasicNameValuePair("user_code", userCode));
								nameValuePairs.add(new BasicNameValuePair("Latitude", Double.toString(latitude)));
								nameValuePairs.add(new BasicNameValuePair("Longitude", Double.toString(longitude)));
								nameValuePairs.add(new BasicNameValuePair("TaskID", ""));
								nameValuePairs.add(new BasicNameValuePair("SvcType", ""));
								nameValuePairs.add(new BasicNameValuePair("rec_source", "UPDATE_COORDINATES_CREW"));
								nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", crew_id));
								nameValuePairs.add(new BasicNameValuePair("crew_id", crew_code));
								RestClient restClient = RestClient.getInstance();
								restClient.sendJson(nameValuePairs, urlWebservice + "hwServices/CISService.svc/GPSTracker");
								prevLong = longitude;
							} catch(Exception ex) {
								// A failed post is only logged. The coordinates are still saved
								// below, so that fix is not sent again.
								ex.printStackTrace();
							}
						}
					}.start();

			}

			// Saved after every fix, whether or not a post was made; commit writes synchronously.
			prevLat = latitude;
			prevLong = longitude;

            loginpreferences.edit().putString("com.gps.tracker.listener.lng", Double.toString(prevLong)).commit();
            loginpreferences.edit().putString("com.gps.tracker.listener.lat", Double.toString(prevLat)).commit();

			sMessage = "Location: " + Double.toString(longitude) + ", " + Double.toString(latitude);
		} else {
			sMessage = "Location currently unavailable.";
		}
		return sMessage;
	}

	private String parseTime(long timestamp) {
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		// Uses a fixed GMT-4 offset, whatever the device time zone is.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT-4"));
		return timeFormat.format(timestamp);
	}

	@Override
	public void onLocationChanged(Location location) {
        if (location != null) {
            Log.e(TAG, "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());

            // Accuracy is a radius in metres; a fix at 1499 m is tracked and one at 1500 m is
            // dropped.
            if (location.getAccuracy() < 1500) {
                trackLocation(location);      // Tracks Location
            }
        }

	}

	private void stopLocationUpdates() {
		if (mFusedLocationClient != null) {
			mFusedLocationClient.removeLocationUpdates(mLocationCallback);
		}
	}

	public void onProviderDisabled(String provider) {
		Log.w(DEBUG_TAG, ">>>provider disabled: " + provider);
	}

	public void onProviderEnabled(String provider) {
		Log.w(DEBUG_TAG, ">>>provider enabled: " + provider);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.w(DEBUG_TAG, ">>>provider status changed: " + provider);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Without a connection no updates can arrive, so the service stops itself.
		stopLocationUpdates();
		stopSelf();
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		locationRequest = LocationRequest.create();
		locationRequest.setInterval(10000);		// milliseconds
		locationRequest.setFastestInterval(5000);	// the fastest rate in milliseconds at which your app can handle location updates
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this); 		// Request Interval
		} catch (SecurityException se) {
			;  	// Ignored when the location permission is missing
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {  }

	/**
	 * Uses exact double comparison, so a change of 0.000001 in either value counts as a move.
	 */
	public boolean isLocationChanged(double prevLat, double newLat, double  prevLong, double  newLong) {

		if ( (prevLat != newLat)  || (prevLong != newLong)  )
			return true;
		else
			return false;

	}
} // End Class
