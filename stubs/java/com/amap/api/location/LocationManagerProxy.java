// Stand-in for the AMap location SDK (old API, not served): replaces com.amap.api.location.LocationManagerProxy.
// Hands requests on to android.location.LocationManager, so a fix comes from the platform (under
// Robolectric: ShadowLocationManager.simulateLocation on the "network" or "gps" provider).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private static final String TAG = "LocationManagerProxy";

    private final LocationManager locationManager;
    /** The platform listener that forwards to each AMap listener. */
    private final Map<AMapLocationListener, LocationListener> forwards = new HashMap<>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Registers on the platform provider (AMapNetwork -> "network", others by name) and passes each
     * fix to the listener as an AMapLocation, on the main thread. A last known fix is passed at once.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        String platformProvider = LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        forwards.put(listener, forward);
        try {
            locationManager.requestLocationUpdates(platformProvider, minTime, minDistance, forward, Looper.getMainLooper());
            final Location last = locationManager.getLastKnownLocation(platformProvider);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationChanged(new AMapLocation(last));
                    }
                });
            }
        } catch (SecurityException e) {
            // Without the location permission there are no fixes; the screen goes on without them.
            Log.w(TAG, "no location permission", e);
        }
    }

    /** Stops the fixes requested for the listener. */
    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = forwards.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    /** The platform provider asked for is the only one used, so there is nothing to switch. */
    public void setGpsEnable(boolean enable) {
    }
}
