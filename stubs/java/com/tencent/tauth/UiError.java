// Stand-in for the Tencent QQ SDK (open platform, not served): replaces com.tencent.tauth.UiError.
package com.tencent.tauth;

/** Error handed to IUiListener.onError. */
public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage;
    }
}
