package com.tencent.map.geolocation;

/** Stand-in for the Tencent location SDK's TencentLocationRequest: what a location request asks for. */
public final class TencentLocationRequest {
    private boolean gpsFirst;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }
}
