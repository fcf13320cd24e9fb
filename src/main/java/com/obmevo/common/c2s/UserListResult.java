package com.obmevo.common.c2s;

import com.obmevo.common.bean.UserInfo;

import java.util.List;

/**
 * Reply of /app/user/search.
 */
public class UserListResult {
    private List<UserInfo> user;

    public List<UserInfo> getUser() {
        return user;
    }
}
