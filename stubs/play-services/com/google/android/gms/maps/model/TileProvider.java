// Stand-in for Google Play services' TileProvider: the app only uses it as a type, so it declares no methods.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
