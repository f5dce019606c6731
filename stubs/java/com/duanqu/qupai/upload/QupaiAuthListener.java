// Stand-in for the Qupai recorder SDK (not served): replaces com.duanqu.qupai.upload.QupaiAuthListener.
package com.duanqu.qupai.upload;

public interface QupaiAuthListener {
    void onAuthError(int errorCode, String message);

    void onAuthComplte(int responseCode, String responseMessage);
}
