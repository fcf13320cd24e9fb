/*
 * Converts a contact list to and from JSON by wrapping it in a FriendListResult, the form App uses
 * to persist contacts.
 */
package com.jalnevo.qmsdk.common.util;

import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendListConverter {

    public static List<FriendInfo> String2ContactList(String obj){
        // Null or empty input yields a new empty list without parsing.
        if(obj==null||obj.isEmpty()){
            return new ArrayList<>();
        }
        FriendListResult response = JsonUtils.jsonToBean(obj,FriendListResult.class);
        return response.getFriendlst();
    }

    public static String ContactList2String(List<FriendInfo> list){
        FriendListResult result = new FriendListResult();
        result.setFriendlst(list);
        return JsonUtils.objectToJson(result);
    }
}
