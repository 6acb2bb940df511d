// Part of the Play services location stand-in (no real counterpart): reads fixes from Android's own LocationManager, so tests can feed them with Robolectric's ShadowLocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

final class DeviceFixes {
    /** Where fixes are forwarded to. */
    interface Sink {
        void onFix(Location location);
    }

    private static final String FUSED_PROVIDER = "fused";

    private DeviceFixes() {
    }

    /** The application's LocationManager (null when there is none). */
    static LocationManager locationManager(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        Context source = app != null ? app : context;
        return (LocationManager) source.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix over the GPS, network and fused providers that exist; null when there is none or access is refused. */
    static Location lastLocation(Context context) {
        LocationManager manager = locationManager(context);
        if (manager == null) {
            return null;
        }
        List<String> existing;
        try {
            existing = manager.getAllProviders();
        } catch (RuntimeException e) {
            return null;
        }
        Location newest = null;
        String[] wanted = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, FUSED_PROVIDER};
        for (String provider : wanted) {
            if (existing == null || !existing.contains(provider)) {
                continue;
            }
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                fix = null;
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    /**
     * Asks the GPS provider for updates (the given interval, minimum distance 0) and forwards each fix to the sink.
     * Returns the registered listener to pass to stop(), or null when nothing could be registered.
     */
    static android.location.LocationListener start(Context context, long intervalMillis, Looper looper, final Sink sink) {
        LocationManager manager = locationManager(context);
        if (manager == null) {
            return null;
        }
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                sink.onFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper target = looper != null ? looper : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMillis, 0f, listener, target);
            return listener;
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Unregisters a listener returned by start(). */
    static void stop(Context context, android.location.LocationListener listener) {
        if (listener == null) {
            return;
        }
        LocationManager manager = locationManager(context);
        if (manager == null) {
            return;
        }
        try {
            manager.removeUpdates(listener);
        } catch (RuntimeException e) {
            // nothing registered any more
        }
    }
}
