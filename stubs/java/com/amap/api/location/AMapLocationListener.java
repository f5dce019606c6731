// Stand-in for the AMap location SDK (old API, not served): replaces com.amap.api.location.AMapLocationListener.
package com.amap.api.location;

import android.location.LocationListener;

/** A platform LocationListener that also gets AMap fixes. */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
