// Stand-in for Google Play services' Geofence: the app only uses it as a list element type.
package com.google.android.gms.location;

public interface Geofence {
}
