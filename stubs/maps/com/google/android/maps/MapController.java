// Stand-in for the map library's MapController, which no registry serves: it keeps the centre
// that it is given.
package com.google.android.maps;

public class MapController {
    GeoPoint center;

    public void setCenter(GeoPoint point) {
        center = point;
    }

    public int setZoom(int zoomLevel) {
        return zoomLevel;
    }
}
