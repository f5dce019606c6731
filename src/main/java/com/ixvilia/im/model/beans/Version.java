/*
 * Bean for an update-check reply, filled through its setters; a field stays null when the reply
 * lacks its key.
 */
package com.ixvilia.im.model.beans;

import java.util.List;

/**
 * 检查更新返回的新版本信息。
 */
public class Version {

    /** M */
    private String size;
    /** apk 下载地址 */
    private String link;
    /**
     * Kept as text; no comparison with the installed version happens here.
     */
    private String version;
    /** 更新说明 */
    private List<String> msgList;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<String> msgList) {
        this.msgList = msgList;
    }

}
