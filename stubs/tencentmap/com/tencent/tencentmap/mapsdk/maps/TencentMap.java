package com.tencent.tencentmap.mapsdk.maps;

import java.util.ArrayList;
import java.util.List;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/** Stand-in for the Tencent map: keeps the camera position and the markers that its MapView draws. */
public class TencentMap {
    final List<Marker> markers = new ArrayList<>();
    private final MapView view;
    private CameraPosition cameraPosition;

    TencentMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        view.invalidate();
    }

    /**
     * Here this stays null until moveCamera runs, whereas the real map always reports its current
     * camera.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }
}
