// Stand-in for the Tencent QQ SDK (open platform, not served): replaces com.tencent.tauth.IUiListener.
package com.tencent.tauth;

/** Answer of a QQ login, share or user-info request. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
