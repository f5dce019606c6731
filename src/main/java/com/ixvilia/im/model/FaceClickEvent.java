/*
 * Immutable event that carries a single message string, read back through getMsg.
 */
package com.ixvilia.im.model;

public class FaceClickEvent {

    private String mMsg;

    public FaceClickEvent(String msg) {
        this.mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
