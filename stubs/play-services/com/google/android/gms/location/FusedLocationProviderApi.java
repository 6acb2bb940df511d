// Stand-in for Google Play services' FusedLocationProviderApi (the GoogleApiClient-based location API); LocationServices.FusedLocationApi implements it.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
