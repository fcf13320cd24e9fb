/*
 * Callback contract for an add-friend request, reporting only success or failure without details.
 */
package com.jalnevo.qmsdk.listener;

/**
 * 关于对方
 * 
 *
 */
public class FriendListener {
    /**
     * 添加对方
     *
     */
    public interface addFriendListener {
        void addFriendFail();
        void addFriendSuc();
    }
}
