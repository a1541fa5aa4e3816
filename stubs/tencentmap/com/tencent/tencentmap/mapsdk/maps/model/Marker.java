package com.tencent.tencentmap.mapsdk.maps.model;

import android.view.View;

/** Stand-in for a marker on the Tencent map: its options and whether its info window (the title) shows. */
public class Marker {
    private final MarkerOptions options;
    private final View map;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, View map) {
        this.options = options;
        this.map = map;
    }

    public String getTitle() {
        return options.title;
    }

    public boolean isInfoWindowEnable() {
        return options.infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        options.infoWindowEnable = enable;
    }

    public void showInfoWindow() {
        infoWindowShown = options.infoWindowEnable;
        map.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
