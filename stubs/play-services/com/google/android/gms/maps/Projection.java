// Stand-in for Google Play services' Projection: with no drawn map every point is at screen (0, 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    Projection() {
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(0, 0);
    }
}
