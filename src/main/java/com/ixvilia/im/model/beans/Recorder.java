/*
 * Fixed pair of a recording length in seconds, held as a float, and the path of its file; there
 * are no setters, so both values are set only by the constructor.
 */
package com.ixvilia.im.model.beans;

/**
 * 一段录音：时长(秒)和文件路径。
 */
public class Recorder {

    private float time;
    private String filePath;

    public Recorder(float time, String filePath) {
        this.time = time;
        this.filePath = filePath;
    }

    public float getTime() {
        return time;
    }

    public String getFilePath() {
        return filePath;
    }
}
