package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map's marker options, as a builder. */
public class MarkerOptions {
    final LatLng position;
    /**
     * Icon, draggable, flat and alpha are stored but never used, unlike on the real map.
     */
    BitmapDescriptor icon;
    boolean draggable;
    boolean flat;
    float alpha = 1f;
    boolean infoWindowEnable = true;
    String title;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
