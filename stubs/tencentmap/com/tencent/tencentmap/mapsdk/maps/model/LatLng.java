package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map's point: latitude and longitude. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
