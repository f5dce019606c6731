// Stand-in for the Qupai recorder SDK (not served): replaces com.duanqu.qupai.recorder.EditorCreateInfo.
package com.duanqu.qupai.recorder;

import android.content.Intent;

import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

/** Where and how the recorder leaves its video and thumbnail. */
public class EditorCreateInfo {
    private VideoSessionCreateInfo sessionCreateInfo;
    private String outputVideoPath;
    private String outputThumbnailPath;
    private int thumbnailWidth = 320;
    private int thumbnailHeight = 320;

    public void setSessionCreateInfo(VideoSessionCreateInfo info) {
        sessionCreateInfo = info;
    }

    public VideoSessionCreateInfo getSessionCreateInfo() {
        return sessionCreateInfo;
    }

    /** The stand-in recorder opens no next screen. */
    public void setNextIntent(Intent intent) {
    }

    public void setOutputThumbnailSize(int width, int height) {
        thumbnailWidth = width;
        thumbnailHeight = height;
    }

    public int getOutputThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getOutputThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setOutputVideoPath(String path) {
        outputVideoPath = path;
    }

    public String getOutputVideoPath() {
        return outputVideoPath;
    }

    public void setOutputThumbnailPath(String path) {
        outputThumbnailPath = path;
    }

    public String getOutputThumbnailPath() {
        return outputThumbnailPath;
    }
}
