// Stand-in for the AMap location SDK (old API, not served): replaces com.amap.api.location.core.AMapLocException.
package com.amap.api.location.core;

/** Error state of a fix; 0 means success. */
public class AMapLocException {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
