// Stand-in for Google Play services' Polyline: the app only declares it as a type, so it is empty.
package com.google.android.gms.maps.model;

public final class Polyline {
    Polyline() {
    }
}
