/*
 * A Notification subtype that carries one performance sample as eight string fields: network
 * speed, frame rate, CPU, packet loss, a group id, a time and the two user ids at each end of a
 * call. Every value is stored as text, so the caller filling it in decides any number format or
 * unit. The class only holds and returns values and computes nothing itself.
 */
package com.jalnevo.qmsdk.entity;

import com.obmevo.common.Notification;

/**
 * 描述:性能数据上报
 */

public class ReportPerformanceNotification extends Notification {
    String net_speed;  //网络速度
    String fps;  //帧率
    String cpu;  //cpu
    String packet_loss; //丢包率
    String groupid;
    /**
     * Supplied by the caller as text; no clock is read here.
     */
    String time;  //当前时间
    String call_uid;  //当前登录用户的id
    String peer_uid;   //通信的用户id

    public String getNet_speed() {
        return net_speed;
    }

    public void setNet_speed(String net_speed) {
        this.net_speed = net_speed;
    }

    public String getFps() {
        return fps;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getPacket_loss() {
        return packet_loss;
    }

    public void setPacket_loss(String packet_loss) {
        this.packet_loss = packet_loss;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCall_uid() {
        return call_uid;
    }

    public void setCall_uid(String call_uid) {
        this.call_uid = call_uid;
    }

    public String getPeer_uid() {
        return peer_uid;
    }

    public void setPeer_uid(String peer_uid) {
        this.peer_uid = peer_uid;
    }
}
