package com.jalnevo.qmsdk.common;

import com.obmevo.common.IceServer;
import com.obmevo.common.Notification;

import java.util.LinkedList;
import java.util.List;

/**
 * Call signalling (notify_type 2001): msg holds the JSON of the offer, answer, candidate, bye or
 * hangup. iceServers is declared here because C2CMessageUtil finds it with getDeclaredField and
 * swaps in the converted list before sending.
 */
public class WebRtcIIExpNotification extends Notification {
    private String msg;
    private String name;
    private String topic;
    private List<Attendant> attendants;
    private LinkedList<IceServer> iceServers;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<Attendant> getAttendants() {
        return attendants;
    }

    public void setAttendants(List<Attendant> attendants) {
        this.attendants = attendants;
    }

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }
}
