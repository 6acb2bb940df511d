// Stand-in for Google Play services' LocationServices: the API token, the GoogleApiClient-based FusedLocationApi and fused-client factories, all fed by Android's LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.IdentityHashMap;
import java.util.Map;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new ClientApi();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** FusedLocationApi: GPS updates from the client's context, forwarded to the gms LocationListener. */
    private static final class ClientApi implements FusedLocationProviderApi {
        private final Map<LocationListener, Registration> registered = new IdentityHashMap<>();

        private static final class Registration {
            final GoogleApiClient client;
            final android.location.LocationListener listener;

            Registration(GoogleApiClient client, android.location.LocationListener listener) {
                this.client = client;
                this.listener = listener;
            }
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            synchronized (registered) {
                stop(registered.remove(listener));
                android.location.LocationListener forwarder = DeviceFixes.start(client.getContext(), request.getInterval(), null,
                        new DeviceFixes.Sink() {
                            @Override
                            public void onFix(Location location) {
                                listener.onLocationChanged(location);
                            }
                        });
                if (forwarder != null) {
                    registered.put(listener, new Registration(client, forwarder));
                }
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            synchronized (registered) {
                stop(registered.remove(listener));
            }
        }

        private static void stop(Registration registration) {
            if (registration != null) {
                DeviceFixes.stop(registration.client.getContext(), registration.listener);
            }
        }
    }
}
