// Stand-in for the AMap location SDK (old API, not served): replaces com.amap.api.location.LocationProviderProxy.
package com.amap.api.location;

public class LocationProviderProxy {
    /** AMap's network (cell/Wi-Fi) provider; handed on to the platform "network" provider. */
    public static final String AMapNetwork = "lbs";
}
