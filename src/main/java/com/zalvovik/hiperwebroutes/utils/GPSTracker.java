package com.zalvovik.hiperwebroutes.utils;

/**
 * Declared as a field type by the map fragments, which never create or use it. The crew's
 * positions are posted to the GPSTracker service by UpdateLocation and UpdateUserLocation.
 */
public class GPSTracker {
}
