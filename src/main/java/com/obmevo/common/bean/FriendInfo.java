package com.obmevo.common.bean;

import java.io.Serializable;

/**
 * A friend (contact) of the user as the server lists it.
 */
public class FriendInfo implements Serializable, Cloneable {
    private long friend_id;
    private String topic_tome;
    private String topic_aboutme;
    private int friend_flag;
    private String friend_alias_name;
    private String user_name;
    private String user_tel;
    private int user_type;
    private int user_online;
    private String dev_status;
    private String client_version;
    private String user_photo;
    private String device_serial_num;

    public long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public String getTopic_tome() {
        return topic_tome;
    }

    public void setTopic_tome(String topic_tome) {
        this.topic_tome = topic_tome;
    }

    public String getTopic_aboutme() {
        return topic_aboutme;
    }

    public void setTopic_aboutme(String topic_aboutme) {
        this.topic_aboutme = topic_aboutme;
    }

    public int getFriend_flag() {
        return friend_flag;
    }

    public void setFriend_flag(int friend_flag) {
        this.friend_flag = friend_flag;
    }

    public String getFriend_alias_name() {
        return friend_alias_name;
    }

    public void setFriend_alias_name(String friend_alias_name) {
        this.friend_alias_name = friend_alias_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getUser_online() {
        return user_online;
    }

    public void setUser_online(int user_online) {
        this.user_online = user_online;
    }

    public String getDev_status() {
        return dev_status;
    }

    public void setDev_status(String dev_status) {
        this.dev_status = dev_status;
    }

    public String getClient_version() {
        return client_version;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getDevice_serial_num() {
        return device_serial_num;
    }

    public void setDevice_serial_num(String device_serial_num) {
        this.device_serial_num = device_serial_num;
    }

    @Override
    public FriendInfo clone() {
        try {
            return (FriendInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
