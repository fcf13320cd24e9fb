package com.jalnevo.qmsdk.common;

/**
 * One party of a multi-party call as listed in an offer: uid, topic, and a flag ("" for a peer
 * already in the call, "wait" for one still being invited).
 */
public class Attendant {
    private long uid;
    private String topic;
    private String flag;
    private String name;

    public Attendant(long uid, String topic, String flag) {
        this.uid = uid;
        this.topic = topic;
        this.flag = flag;
    }

    public long getUid() {
        return uid;
    }

    public String getTopic() {
        return topic;
    }

    public String getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
