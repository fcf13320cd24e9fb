package com.obmevo.common.bean;

import java.io.Serializable;

/**
 * A friend relation to change on the server.
 */
public class RelationInfo implements Serializable {
    private long friend_id;
    private String friend_alias_name;
    private int flag;

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public void setFriend_alias_name(String friend_alias_name) {
        this.friend_alias_name = friend_alias_name;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
