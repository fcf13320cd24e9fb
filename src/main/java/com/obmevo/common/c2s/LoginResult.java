package com.obmevo.common.c2s;

import com.obmevo.common.bean.UserInfo;

import java.util.List;

/**
 * Reply of /app/login: the session and the user (first of the list).
 */
public class LoginResult {
    private String sessionid;
    private List<UserInfo> user;

    public String getSessionid() {
        return sessionid;
    }

    public List<UserInfo> getUser() {
        return user;
    }
}
