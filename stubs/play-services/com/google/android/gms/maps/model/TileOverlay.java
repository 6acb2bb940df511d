// Stand-in for Google Play services' TileOverlay: keeps only its visibility flag; the app never creates one.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private boolean visible = true;

    TileOverlay() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
