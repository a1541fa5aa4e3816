/*
 * Declares only getCity(); the SDK's interface also has getters such as getLatitude and
 * getLongitude.
 */
package com.tencent.map.geolocation;

/** Stand-in for the Tencent location SDK's TencentLocation: a fix, of which the app reads the city. */
public interface TencentLocation {
    String getCity();
}
