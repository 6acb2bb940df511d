// Stand-in for Google Play services' FusedLocationProviderClient: fixes come from Android's LocationManager (see DeviceFixes); results are real Tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.IdentityHashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, android.location.LocationListener> registered = new IdentityHashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Succeeds with the newest last-known fix, or with null when there is none. */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(DeviceFixes.lastLocation(context));
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        synchronized (registered) {
            DeviceFixes.stop(context, registered.remove(callback));
            android.location.LocationListener listener = DeviceFixes.start(context, request.getInterval(), looper,
                    new DeviceFixes.Sink() {
                        @Override
                        public void onFix(Location location) {
                            callback.onLocationResult(LocationResult.create(java.util.Collections.singletonList(location)));
                        }
                    });
            if (listener != null) {
                registered.put(callback, listener);
            }
        }
        return done();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (registered) {
            DeviceFixes.stop(context, registered.remove(callback));
        }
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
