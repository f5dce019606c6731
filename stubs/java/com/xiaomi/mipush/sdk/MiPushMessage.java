// Stand-in for the Xiaomi push SDK (not served): replaces com.xiaomi.mipush.sdk.MiPushMessage.
package com.xiaomi.mipush.sdk;

/** A pushed message, read from the broadcast's extras by PushMessageReceiver. */
public class MiPushMessage {
    /**
     * No getters here, unlike the SDK class's getContent, getTitle and the like.
     */
    private final String messageId;
    private final String title;
    private final String description;
    private final String content;

    public MiPushMessage(String messageId, String title, String description, String content) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title
                + ", description=" + description + ", content=" + content + "}";
    }
}
