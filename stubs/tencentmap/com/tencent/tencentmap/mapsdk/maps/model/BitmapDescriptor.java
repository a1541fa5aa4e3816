package com.tencent.tencentmap.mapsdk.maps.model;

/** Stand-in for the Tencent map's marker image: the drawable resource it comes from. */
public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
