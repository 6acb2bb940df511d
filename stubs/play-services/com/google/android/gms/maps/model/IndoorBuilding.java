// Stand-in for Google Play services' IndoorBuilding: levels and the active level index; the stand-in map never focuses one.
package com.google.android.gms.maps.model;

import java.util.List;

public final class IndoorBuilding {
    private final List<IndoorLevel> levels;
    private final int activeLevelIndex;

    IndoorBuilding(List<IndoorLevel> levels, int activeLevelIndex) {
        this.levels = levels;
        this.activeLevelIndex = activeLevelIndex;
    }

    public List<IndoorLevel> getLevels() {
        return levels;
    }

    public int getActiveLevelIndex() {
        return activeLevelIndex;
    }
}
