// Stand-in for Google Play services' IndoorLevel: activate() does nothing, as nothing is drawn.
package com.google.android.gms.maps.model;

public final class IndoorLevel {
    IndoorLevel() {
    }

    public void activate() {
    }
}
