package com.obmevo.common.c2s;

import com.obmevo.common.bean.FriendInfo;

import java.util.List;

/**
 * Reply of /app/relation/getfriend.
 */
public class FriendListResult {
    private List<FriendInfo> friendlst;

    public List<FriendInfo> getFriendlst() {
        return friendlst;
    }

    public void setFriendlst(List<FriendInfo> friendlst) {
        this.friendlst = friendlst;
    }
}
