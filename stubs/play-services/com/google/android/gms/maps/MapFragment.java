// Stand-in for Google Play services' MapFragment (the platform-fragment map): the app only declares it as a field type.
package com.google.android.gms.maps;

public class MapFragment extends android.app.Fragment {
    public MapFragment() {
    }
}
