// Stand-in for the map library's Overlay, which no registry serves: a layer of the map that
// may take a tap at a point.
package com.google.android.maps;

public abstract class Overlay {
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
