/*
 * Builds signalling and performance reports for a call and sends each to one fixed performance-log
 * topic through C2CMessageUtil. Both reports carry group, call and peer ids and are stamped with
 * the local time as "yyyy-MM-dd HH:mm:ss". They differ in notify type, 1141 or 1142, and in their
 * payload fields.
 */
package com.jalnevo.qmsdk.common;

import com.jalnevo.qmsdk.entity.ReportPerformanceNotification;
import com.jalnevo.qmsdk.entity.ReportSignallingNotification;
import com.jalnevo.qmsdk.net.C2CMessageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadComonMethod {

    public static void reportSignalling(String group_id,String callId,String deviceId,String type)
    {
        ReportSignallingNotification reportNotification=new ReportSignallingNotification();
        reportNotification.setGroupid(group_id);
        // A formatter is created on every call because SimpleDateFormat is not thread-safe, so
        // concurrent reports never share one; the device's default time zone applies.
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt=new Date();
        String date=dateFormat.format(dt);
        reportNotification.setTime(date);
        reportNotification.setCall_uid(callId);
        reportNotification.setPeer_uid(deviceId);
        reportNotification.setType(type);
        reportNotification.setNotify_type(1141);
        C2CMessageUtil.sendmsgbytopic("performance_log_topic_xiangjiabao",reportNotification);
    }

    public static void reportPerformance(String group_id,String callId,
                                         String deviceId,String packetLoss,String fps,String cpu,String netspeed)
    {
        ReportPerformanceNotification reportPerformanceNotification=new ReportPerformanceNotification();
        reportPerformanceNotification.setGroupid(group_id);
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt=new Date();
        String date=dateFormat.format(dt);
        reportPerformanceNotification.setTime(date);
        reportPerformanceNotification.setCall_uid(callId);
        reportPerformanceNotification.setPeer_uid(deviceId);
        // The metrics are passed through as caller-formatted strings, with no parsing or
        // validation.
        reportPerformanceNotification.setPacket_loss(packetLoss);
        reportPerformanceNotification.setFps(fps);//视频通话帧数
        reportPerformanceNotification.setCpu(cpu);//cpu占用率
        reportPerformanceNotification.setNet_speed(netspeed);//网络速率
        reportPerformanceNotification.setNotify_type(1142);
        C2CMessageUtil.sendmsgbytopic("performance_log_topic_xiangjiabao",reportPerformanceNotification);
    }
}
