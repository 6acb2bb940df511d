// Stand-in for Google Play services' LocationCallback: receives fixes requested through FusedLocationProviderClient.
package com.google.android.gms.location;

public class LocationCallback {
    public LocationCallback() {
    }

    public void onLocationResult(LocationResult result) {
    }
}
