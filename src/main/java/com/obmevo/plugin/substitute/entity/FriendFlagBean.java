/*
 * Holds one flag set on a friend: the friend's id, the kind of flag and its result, all plain
 * numbers.
 */
package com.obmevo.plugin.substitute.entity;

public class FriendFlagBean {
    private long friend_id;            //好友id
    /**
     * An int whose values are not defined in this class; the setter accepts any int.
     */
    private int flag_type;         //好友标记类型
    /**
     * Read together with flag_type, since one result value can mean different things under
     * different types.
     */
    private int flag_result;       //好友标记结果

    public long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public int getFlag_type() {
        return flag_type;
    }

    public void setFlag_type(int flag_type) {
        this.flag_type = flag_type;
    }

    public int getFlag_result() {
        return flag_result;
    }

    public void setFlag_result(int flag_result) {
        this.flag_result = flag_result;
    }
}
