// Stand-in for the Xiaomi push SDK (not served): replaces com.xiaomi.mipush.sdk.MiPushCommandMessage.
package com.xiaomi.mipush.sdk;

/** Result of a push command (register, set-alias...); result code 0 is success. */
public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;
    /**
     * No getReason here, unlike the SDK class; reason appears only in toString.
     */
    private final String reason;

    public MiPushCommandMessage(String command, long resultCode, String reason) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", reason=" + reason + "}";
    }
}
