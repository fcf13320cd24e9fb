package com.obmevo.common.bean;

import java.io.Serializable;

/**
 * Content of a voice message: where the file is and how long it plays (s).
 */
public class VoiceInfo implements Serializable {
    private String path;
    private int time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
