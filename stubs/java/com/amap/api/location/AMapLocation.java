// Stand-in for the AMap location SDK (old API, not served): replaces com.amap.api.location.AMapLocation.
// A platform Location whose place names come from its extras ("city", "district"), so a run or a
// test sets them on the fix it simulates.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return extra("city");
    }

    public String getDistrict() {
        return extra("district");
    }

    /** Fixes only come from the platform provider, so they are all successes. */
    public AMapLocException getAMapException() {
        return new AMapLocException(0);
    }

    private String extra(String key) {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString(key);
    }
}
